// Stand-in for the analytics SDK's auto-logging setting.
package a5

object o0_2 {
    /** Whether app events are logged automatically; on by default. */
    @JvmField var autoLogAppEventsEnabled = true

    @JvmStatic fun c(): Boolean = autoLogAppEventsEnabled
}
