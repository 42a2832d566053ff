// Stand-in for the UI engine's localization plug-in.
package mb

import android.content.Context
import java.util.Locale

class a_2(@JvmField val b: Context) {
    companion object {
        /** Parses a BCP-47 tag such as "fr-CA". */
        @JvmStatic fun a(localeTag: String): Locale = Locale.forLanguageTag(localeTag)
    }
}
