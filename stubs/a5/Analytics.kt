// Stand-in for the analytics SDK's instance and its auto-logging setting.
package a5

/** The SDK's single instance. */
class x_2 private constructor() {
    companion object {
        @JvmField val a = x_2()
    }
}

object o0_2 {
    /** Whether app events are logged automatically; on by default. */
    @JvmField var autoLogAppEventsEnabled = true

    @JvmStatic fun c(): Boolean = autoLogAppEventsEnabled
}
