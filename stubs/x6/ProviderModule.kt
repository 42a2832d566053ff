// Stand-in for the module that holds the application context for providers.
package x6

import android.content.Context

class i_2(@JvmField val m: Context)
