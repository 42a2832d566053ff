// Stand-in for a library's callback dispatcher interface.
package dispatch

interface CallbackDispatcher {
    fun enqueue(callback: Runnable)
}
