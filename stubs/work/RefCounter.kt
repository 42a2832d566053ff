// Stand-in for the work library's counted hold on a wake lock.
package work

import android.os.PowerManager

class RefCounter(@JvmField var count: Int, @JvmField val resource: PowerManager.WakeLock)
