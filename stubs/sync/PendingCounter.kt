// Stand-in for a library's countdown of pending work.
package sync

class PendingCounter(@JvmField var pendingCount: Long) {
    @JvmField val lock = Any()
    @JvmField var closed = false
    @JvmField var error: Throwable? = null
    @JvmField var completed = false

    fun complete() {
        completed = true
    }
}
