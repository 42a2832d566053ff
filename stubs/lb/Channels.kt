// Stand-in for the UI engine's channels: the messenger interface, the message handler, the
// method channel and its calls, and the codecs that channels are built with.
package lb

import k8.s_2

interface f_2 {
    fun setMessageHandler(channel: String, handler: b_2?)
    fun send(channel: String, message: Any?, reply: s_2)
}

interface b_2 {
    fun onMessage(message: Any?, reply: s_2)
}

/** A call of [method] with its [arguments], as a method channel carries it. */
class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?)

class q_2(
    @JvmField val messenger: f_2,
    @JvmField val name: String,
    @JvmField val codec: Any,
    @JvmField val taskQueue: Any?
) {
    fun b(handler: b_2?) {
        messenger.setMessageHandler(name, handler)
    }
}

/** The JSON method codec. */
class x_2 private constructor() {
    companion object {
        @JvmField val a = x_2()
    }
}

/** The standard method codec. */
class l_2 private constructor() {
    companion object {
        @JvmField val a = l_2()
    }
}

/** The standard message codec. */
class k_2 private constructor() {
    companion object {
        @JvmField val a = k_2()
    }
}
