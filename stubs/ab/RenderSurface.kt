// Stand-in for the UI engine's render surface and the interface of its lifecycle handler.
package ab

import android.view.View
import io.flutter.embedding.engine.renderer.j

interface n0_2 {
    fun t(renderer: j)
    fun i()
    fun j()
    fun onResume()
}

/** A surface view [a] drawn by the attached renderer [b]; [d] shows the view once a frame is displayed. */
class o0_2(@JvmField val a: View) {
    @JvmField var b: j? = null
    @JvmField val d = Runnable { a.alpha = 1.0f }
}
