// Stand-in for the media player's codec buffer enqueuer interface.
package i2

import android.os.Bundle

interface k_2 {
    fun queueInputBuffer(index: Int, size: Int, presentationTimeUs: Long, flags: Int)
    fun queueSecureInputBuffer(index: Int, cryptoInfo: y1.b_2, presentationTimeUs: Long, flags: Int)
    fun setParameters(bundle: Bundle)
    fun flush()
    fun shutdown()
    fun start()
}
