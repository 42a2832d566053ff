// Stand-in for the UI engine's result of a method call.
package channels

class MethodResult {
    /** "notImplemented" once answered so; null while unanswered. */
    @JvmField var answer: String? = null

    fun notImplemented() {
        answer = "notImplemented"
    }
}
