// Stand-in for the media player's merging period, its callback and its child periods.
package f2

import java.io.IOException
import l2.a1
import l2.h1_2
import l2.z0_2

interface PeriodCallback : z0_2 {
    fun n(period: l_2)
}

/** A child period with its track groups [U]; [d] rethrows an error met while preparing. */
class MediaPeriod(@JvmField val U: h1_2) {
    @JvmField var error: IOException? = null

    fun d() {
        val failure = error
        if (failure != null) {
            throw failure
        }
    }
}

class l_2(@JvmField val C: PeriodCallback, @JvmField val F: Array<MediaPeriod>) : a1 {
    @JvmField var D = F.size
    @JvmField var E: h1_2? = null
}
