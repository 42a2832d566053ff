// Stand-in for the UI engine's platform view controller.
package io.flutter.plugin.platform

class u_2 {
    /** Whether platform views are drawn through the engine's overlay. */
    @JvmField var a = true

    fun e(flag: Boolean) {
        a = flag
    }
}
