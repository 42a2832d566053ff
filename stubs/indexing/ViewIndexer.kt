// Stand-in for the analytics SDK's view indexing: the scanner of an activity, the traversal of
// its views, and the indexer that views are attached to.
package indexing

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.lang.ref.WeakReference

class ViewScanner(activity: Activity) {
    @JvmField val activityRef = WeakReference(activity)
}

object ViewTraversal {
    /** Every view below [root], depth first. */
    @JvmStatic fun collectChildren(root: View): List<View> {
        val views = ArrayList<View>()
        if (root is ViewGroup) {
            for (index in 0 until root.childCount) {
                val child = root.getChildAt(index)
                views.add(child)
                views.addAll(collectChildren(child))
            }
        }
        return views
    }

    @JvmStatic fun textOf(view: View): String = (view as? TextView)?.text?.toString() ?: ""
}

object ViewIndexer {
    /** The attached views, with their root and screen name. */
    @JvmField val attached = ArrayList<Triple<View, View, String>>()

    @JvmStatic fun attach(view: View, root: View, screenName: String) {
        attached.add(Triple(view, root, screenName))
    }
}
