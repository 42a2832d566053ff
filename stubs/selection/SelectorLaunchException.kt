// Stand-in for the sign-in library's selector error and the callback that receives it.
package selection

class SelectorLaunchException(message: String) : Exception(message)

fun interface SelectorCallback {
    fun onError(error: SelectorLaunchException)
}
