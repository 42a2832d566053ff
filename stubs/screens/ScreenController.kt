// Stand-in for a library's screen controller.
package screens

import android.view.View

class ScreenController(@JvmField val screen: View) {
    /** Lays the screen out and draws it again. */
    fun refresh() {
        screen.requestLayout()
        screen.invalidate()
    }
}
