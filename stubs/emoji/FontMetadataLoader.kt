// Stand-in for the emoji library's font loader: it fetches the font's info, and reports the
// loaded font or the failure to its callback.
package emoji

import android.content.Context
import android.net.Uri
import java.util.concurrent.Callable

/** A fetched font: [resultCode] 0 when [uri] can be read. */
class FontInfo(@JvmField val uri: Uri, @JvmField val resultCode: Int)

interface LoadCallback {
    fun onLoaded(font: messaging.SharedHolder)
    fun onFailed(error: Throwable)
}

class FontMetadataLoader(@JvmField val context: Context, private val fetch: Callable<FontInfo>) {
    @JvmField val lock = Any()
    @JvmField var callback: LoadCallback? = null

    fun retrieveFontInfo(): FontInfo = fetch.call()

    /** Ends loading: the callback is dropped. */
    fun cleanUp() {
        synchronized(lock) {
            callback = null
        }
    }
}
