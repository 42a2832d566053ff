// Stand-in for the compat library's typeface builder.
package fonts

import android.content.Context
import android.graphics.Typeface

class TypefaceCompatBridge {
    /** Builds the typeface of the first font, or null when its file can't be opened. */
    fun createFromFontInfo(context: Context, fonts: Array<emoji.FontInfo>, style: Int): Typeface? {
        val descriptor = context.contentResolver.openFileDescriptor(fonts[0].uri, "r") ?: return null
        return descriptor.use { Typeface.Builder(it.fileDescriptor).build() }
    }

    companion object {
        @JvmField val impl = TypefaceCompatBridge()
    }
}
