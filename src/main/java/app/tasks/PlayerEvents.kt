package app.tasks

import android.os.SystemClock

/** A player event of [type]; 5 is "player released". */
class ListenerEvent(val type: Int)

fun interface PlayerEventListener {
    fun onEvent(eventTime: Long, eventFlag: Int, event: ListenerEvent)
}

/** The listeners of a player. Once released, it holds and delivers nothing. */
class PlayerListeners {
    private val listeners = ArrayList<PlayerEventListener>()
    private var released = false

    fun add(listener: PlayerEventListener) {
        if (!released) {
            listeners.add(listener)
        }
    }

    fun send(eventTime: Long, eventFlag: Int, event: ListenerEvent) {
        for (listener in ArrayList(listeners)) {
            listener.onEvent(eventTime, eventFlag, event)
        }
    }

    fun release() {
        released = true
        listeners.clear()
    }
}

/** Collects a player's events and hands them to its listeners. */
class PlayerEventCollector {
    val listeners = PlayerListeners()

    fun currentEventTime(): Long = SystemClock.elapsedRealtime()

    fun sendEvent(eventTime: Long, eventFlag: Int, event: ListenerEvent) {
        listeners.send(eventTime, eventFlag, event)
    }
}

/** A callback whose [type] picks its job; 17 runs the holder's first value once dispatched. */
class TaskCallback(val type: Int, val target: Any) : Runnable {
    override fun run() {
        when (type) {
            17 -> ((target as messaging.SharedHolder).first as Runnable).run()
        }
    }
}
