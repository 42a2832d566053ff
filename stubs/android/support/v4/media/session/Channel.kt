// Stand-in for a library class that serves two roles: the UI engine's accessibility message channel
// (messenger, name, codec, 24) and a holder of a context and two clocks (context, clocks, 16).
package android.support.v4.media.session

import android.content.Context
import app.flutter.host.MultiRoleHandler

class u_2 private constructor(
    @JvmField val a: Any,
    @JvmField val b: Any,
    @JvmField val c: Any,
    @JvmField val d: Int
) {
    /** The accessibility handler, an io.flutter.view.c_2, or null while there is none. */
    @JvmField var p: Any? = null

    /** Messages sent on [name] go to a role-24 handler of this channel. */
    constructor(messenger: lb.f_2, name: String, codec: lb.k_2, role: Int) : this(messenger as Any, name, codec, role) {
        messenger.setMessageHandler(name, MultiRoleHandler(24, this))
    }

    constructor(context: Context, wallClock: o3.i_2, uptimeClock: o3.i_2, flags: Int) :
        this(context as Any, wallClock, uptimeClock, flags)
}
