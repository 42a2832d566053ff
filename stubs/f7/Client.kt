// Stand-in for the services library's client and the remote service it is bound to.
package f7

import android.os.IBinder

/** A bound service: [f] its binder, [g] its interface descriptor. */
class c_2(@JvmField val f: IBinder, @JvmField val g: String)

class f_2(@JvmField val a: c_2) {
    fun i(): c_2 = a
}
