// Stand-in for the sign-in library's picker request.
package chooser

class PickerRequest(private val callback: selection.SelectorCallback) {
    fun callback(): selection.SelectorCallback = callback
}
