// Stand-in for a library's queue of tasks that a blocker holds back.
package queueing

class TaskQueue {
    @JvmField val pending = ArrayList<Any>()
    @JvmField var blocker: Any? = null
}
