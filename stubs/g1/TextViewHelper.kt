// Stand-in for the emoji library's TextView wrapper.
package g1

import android.widget.TextView

class g_2(@JvmField val a: TextView)
