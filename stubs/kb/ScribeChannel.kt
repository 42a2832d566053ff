// Stand-in for the UI engine's scribe (stylus handwriting) handler.
package kb

import android.os.Build
import k8.s_2
import lb.MethodCall

class b_2(@JvmField val a: Int, @JvmField val b: Any?) : lb.b_2 {
    /** Stylus handwriting is offered from API 34; other calls get a null result. */
    override fun onMessage(message: Any?, reply: s_2) {
        val call = message as MethodCall
        if (call.method == "Scribe.isFeatureAvailable") {
            reply.f(Build.VERSION.SDK_INT >= 34)
            return
        }
        reply.f(null)
    }
}
