// Stand-in for the messaging SDK's queue that is kept in shared preferences.
package persistence

import android.content.SharedPreferences
import java.util.ArrayDeque

class PersistentQueue(
    @JvmField val preferences: SharedPreferences,
    @JvmField val key: String,
    @JvmField val separator: String
) {
    @JvmField val items = ArrayDeque<String>()
}
