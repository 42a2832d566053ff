// Stand-in for a library's serial executor: runnables run one at a time, in order, on [executor].
package concurrent

import app.tasks.TaskRunnable
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

class SerialExecutor(@JvmField val executor: Executor) : Executor {
    @JvmField val running = AtomicBoolean(false)
    @JvmField val queue = ConcurrentLinkedQueue<Runnable>()

    override fun execute(runnable: Runnable) {
        queue.add(runnable)
        executor.execute(TaskRunnable(5, this))
    }
}
