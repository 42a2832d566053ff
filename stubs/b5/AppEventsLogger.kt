// Stand-in for the analytics SDK's app events logger.
package b5

import android.content.Context
import android.os.Bundle

class l_2(@JvmField val context: Context, @JvmField val appId: String?) {
    /** Events recorded for sending, in order. */
    @JvmField val events = ArrayList<Pair<String?, Bundle?>>()

    fun g(name: String?, params: Bundle?) {
        events.add(Pair(name, params))
    }
}
