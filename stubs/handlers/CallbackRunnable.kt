// Stand-in for the compat library's runnables of a relaunch: 15 hands the token to the
// callbacks, 16 unregisters the callbacks from the application.
package handlers

import android.app.Application

class CallbackRunnable(@JvmField val type: Int, @JvmField val first: Any, @JvmField val second: Any, @JvmField val flag: Boolean) : Runnable {
    override fun run() {
        if (type == 15) {
            (first as relaunch.LifecycleCheckCallbacks).token = second
        } else {
            (first as Application).unregisterActivityLifecycleCallbacks(second as Application.ActivityLifecycleCallbacks)
        }
    }
}
