// Stand-in for a library's owner of a repeating timer on a Handler.
package timing

import android.os.Handler

class Scheduler(private val handler: Handler, private val tick: Runnable) {
    private var active = false

    fun start() {
        active = true
        handler.post(tick)
    }

    fun isActive(): Boolean = active

    fun stop() {
        active = false
        handler.removeCallbacks(tick)
    }
}

class TimerOwner(@JvmField val scheduler: Scheduler)
