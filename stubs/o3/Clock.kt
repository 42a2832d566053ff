// Stand-in for the transport library's clock: kind 11 reads uptime, 12 wall time.
package o3

import android.os.SystemClock

class i_2(@JvmField val a: Int) {
    fun millis(): Long = if (a == 11) SystemClock.uptimeMillis() else System.currentTimeMillis()
}
