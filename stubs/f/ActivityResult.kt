// Stand-in for the activity result library: a result and its callback.
package f

import android.content.Intent

/** A result code [m] and its data [n]. */
class a_2(@JvmField val m: Int, @JvmField val n: Intent?)

interface b_2 {
    fun onActivityResult(result: Any?)
}
