// Stand-in for the services library's task completion source.
package b8

class j {
    @JvmField var complete = false
    @JvmField var result: Any? = null

    fun b(result: Any?) {
        this.result = result
        complete = true
    }
}
