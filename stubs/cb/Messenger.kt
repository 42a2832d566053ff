// Stand-in for the UI engine's binary messenger: it keeps one handler a channel and delivers
// messages sent on a channel to it.
package cb

import k8.s_2

class b_2 : lb.f_2 {
    @JvmField val handlers = HashMap<String, lb.b_2>()

    override fun setMessageHandler(channel: String, handler: lb.b_2?) {
        if (handler == null) {
            handlers.remove(channel)
        } else {
            handlers[channel] = handler
        }
    }

    override fun send(channel: String, message: Any?, reply: s_2) {
        val handler = handlers[channel]
        if (handler == null) {
            reply.f(null)
            return
        }
        handler.onMessage(message, reply)
    }
}
