// Stand-in for the media player's crypto info, which wraps the platform's.
package y1

import android.media.MediaCodec

class b_2 {
    @JvmField val i = MediaCodec.CryptoInfo()
}
