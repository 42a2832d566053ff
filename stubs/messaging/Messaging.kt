// Stand-in for the messaging SDK's parts: a component key with its auto-init setting, a holder
// of two values, and a request to handle an intent.
package messaging

import android.content.Intent
import java.util.concurrent.CompletableFuture

/** Whether the messaging SDK [owner] starts by itself. */
class AutoInit(@JvmField val owner: Any, @JvmField var enabled: Boolean) {
    fun isEnabled(): Boolean = enabled
}

class ComponentKey(@JvmField val autoInit: AutoInit)

class SharedHolder(@JvmField val first: Any?, @JvmField val payload: Any?)

class IntentRequest(@JvmField val intent: Intent) {
    @JvmField val completion = CompletableFuture<Void?>()
}
