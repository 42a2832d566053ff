// Stand-in for the analytics SDK's helper that finds an activity's views.
package viewtree

import android.app.Activity
import android.view.View

object ActivityViews {
    @JvmStatic fun rootViewOf(activity: Activity?): View? = activity?.window?.decorView?.rootView
}
