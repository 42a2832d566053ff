// Stand-in for the fragment library: fragments, the fragment manager with its launched-for-result
// records, and the dialog fragment.
package androidx.fragment.app

import android.app.Dialog
import android.content.Intent
import android.util.Log
import android.view.View
import java.util.ArrayDeque
import java.util.UUID

open class Fragment {
    /** The fragment's unique id. */
    @JvmField val who = UUID.randomUUID().toString()
    @JvmField var view: View? = null
    /** The last activity result taken: request code, result code and data. */
    @JvmField var result: Triple<Int, Int, Intent?>? = null

    fun o(requestCode: Int, resultCode: Int, data: Intent?) {
        result = Triple(requestCode, resultCode, data)
    }

    fun F(): View = view ?: throw IllegalStateException("Fragment $this did not return a View")
}

class s_2(@JvmField val r0: Dialog?) : Fragment() {
    /** Whether the fragment shows as a dialog. */
    @JvmField var n0 = true
}

/** A launch for result: the fragment's id [m] and the request code [n]. */
class t0_2(@JvmField val m: String, @JvmField val n: Int)

class FragmentStore {
    @JvmField val added = ArrayList<Fragment>()

    fun C(who: String): Fragment? = added.firstOrNull { it.who == who }
}

class x0_2 {
    @JvmField val E = ArrayDeque<t0_2>()
    @JvmField val c = FragmentStore()

    companion object {
        @JvmStatic fun K(level: Int): Boolean = Log.isLoggable("FragmentManager", level)
    }
}
