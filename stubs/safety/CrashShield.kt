// Stand-in for the analytics SDK's crash shield: a class that threw is no longer run.
package safety

import android.util.Log

object CrashShield {
    @JvmField val crashingClasses: MutableSet<Class<*>> = HashSet()

    @JvmStatic fun isObjectCrashing(type: Class<*>): Boolean = crashingClasses.contains(type)

    @JvmStatic fun handleThrowable(throwable: Throwable, type: Class<*>) {
        Log.w("CrashShield", "${type.name} threw; it is no longer run", throwable)
        crashingClasses.add(type)
    }
}
