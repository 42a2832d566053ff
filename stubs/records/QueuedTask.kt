// Stand-in for a library's queued task record.
package records

class QueuedTask(@JvmField val action: Runnable)
