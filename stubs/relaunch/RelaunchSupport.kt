// Stand-in for the compat library's activity relaunch support: the platform members it uses,
// found by reflection (null where absent), and the callbacks that watch a relaunch.
package relaunch

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import java.lang.reflect.Field
import java.lang.reflect.Method

object RelaunchSupport {
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    private val activityThread: Class<*>? = try {
        Class.forName("android.app.ActivityThread")
    } catch (e: ClassNotFoundException) {
        null
    }
    /**
     * Unlike the compat library, which gives null when a field is absent, these lookups throw when
     * this object is first used.
     */
    @JvmField val tokenField: Field = accessible(Activity::class.java.getDeclaredField("mToken"))
    @JvmField val threadField: Field = accessible(Activity::class.java.getDeclaredField("mMainThread"))
    @JvmField val relaunchMethod: Method? = method(
        "requestRelaunchActivity", android.os.IBinder::class.java, List::class.java, List::class.java,
        Int::class.javaPrimitiveType!!, Boolean::class.javaPrimitiveType!!, android.content.res.Configuration::class.java,
        android.content.res.Configuration::class.java, Boolean::class.javaPrimitiveType!!, Boolean::class.javaPrimitiveType!!
    )
    @JvmField val performStopMethod: Method? =
        method("performStopActivity", android.os.IBinder::class.java, Boolean::class.javaPrimitiveType!!, String::class.java)
    @JvmField val legacyPerformStopMethod: Method? =
        method("performStopActivity", android.os.IBinder::class.java, Boolean::class.javaPrimitiveType!!)

    private fun accessible(field: Field): Field = field.apply { isAccessible = true }

    private fun method(name: String, vararg types: Class<*>): Method? = try {
        activityThread?.getDeclaredMethod(name, *types)?.apply { isAccessible = true }
    } catch (e: NoSuchMethodException) {
        null
    }
}

/** Watches [activity] during a relaunch; [token] is the token being relaunched. */
class LifecycleCheckCallbacks(@JvmField val activity: Activity) : Application.ActivityLifecycleCallbacks {
    @JvmField var token: Any? = null

    /**
     * These callbacks do nothing in this stub, unlike the compat library's, which note when the
     * watched activity starts and is destroyed.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
