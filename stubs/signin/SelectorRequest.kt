// Stand-in for the sign-in library's account selector request.
package signin

class SelectorRequest(private val callback: selection.SelectorCallback) {
    fun callback(): selection.SelectorCallback = callback
}
