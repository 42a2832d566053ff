// Stand-in for a UI component library's pending runnable holder and first-draw reporter.
package component

class PendingRunnableHolder {
    @JvmField var pending: Runnable? = null
}

class DrawnReporter(@JvmField val onDrawn: Runnable) {
    companion object {
        @JvmStatic fun report(reporter: DrawnReporter) {
            reporter.onDrawn.run()
        }
    }
}
