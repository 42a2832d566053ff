// Stand-in for a library's callback registry: enqueued callbacks run when it dispatches.
package registry

class CallbackRegistry {
    @JvmField val queued = ArrayList<Runnable>()

    fun enqueue(callback: Runnable) {
        queued.add(callback)
    }

    fun dispatch() {
        val callbacks = ArrayList(queued)
        queued.clear()
        for (callback in callbacks) {
            callback.run()
        }
    }
}
