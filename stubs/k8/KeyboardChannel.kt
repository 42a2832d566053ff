// Stand-in for the UI engine's keyboard handler, which is also the reply of a channel message.
package k8

import app.flutter.host.MultiRoleHandler
import lb.MethodCall

class s_2(@JvmField val a: Any?) : lb.b_2 {
    @JvmField var replied = false
    @JvmField var result: Any? = null

    /** Hands [result] back to the sender. */
    fun f(result: Any?) {
        this.result = result
        replied = true
    }

    /** Answers "getKeyboardState" with the owner's pressed keys, held in its target when set. */
    override fun onMessage(message: Any?, reply: s_2) {
        val call = message as MethodCall
        if (call.method == "getKeyboardState") {
            val pressed = (a as MultiRoleHandler).target as Map<*, *>?
            reply.f(HashMap(pressed ?: emptyMap<Any?, Any?>()))
            return
        }
        reply.f(null)
    }
}
