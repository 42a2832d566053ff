// Stand-in for the analytics SDK's check of views whose text must not be read.
package privacy

import android.text.InputType
import android.view.View
import android.widget.TextView

object SensitiveViews {
    private val passwordVariations = setOf(
        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD,
        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD,
        InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
    )

    /** Password inputs. */
    @JvmStatic fun isSensitive(view: View): Boolean {
        val type = (view as? TextView ?: return false).inputType
        return passwordVariations.contains(type and (InputType.TYPE_MASK_CLASS or InputType.TYPE_MASK_VARIATION))
    }
}
