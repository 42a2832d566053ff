// Stand-in for a library's callback registry: enqueued callbacks run when it dispatches.
package registry

class CallbackRegistry : dispatch.CallbackDispatcher {
    @JvmField val queued = ArrayList<Runnable>()

    override fun enqueue(callback: Runnable) {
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
