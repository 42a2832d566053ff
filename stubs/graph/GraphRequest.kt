// Stand-in for the analytics SDK's graph parts: a request, a deferred action, logging
// behaviours and the callback of a conversions request.
package graph

import org.json.JSONObject

class GraphRequest(
    @JvmField val graphPath: String?,
    @JvmField val graphObject: JSONObject?,
    /** The custom events, as a JSON array string. */
    @JvmField val customEvents: String?
)

class DeferredAction(@JvmField val action: Runnable) {
    fun perform() {
        action.run()
    }
}

enum class LoggingBehavior {
    APP_EVENTS,
    DEVELOPER_ERRORS
}

/** Hands a sent batch and its status back: a retryable status queues the batch again, first. */
class CallbackTask(@JvmField val code: Int, @JvmField val kind: Int, @JvmField val events: List<Map<String, Any>>) : Runnable {
    override fun run() {
        if (conversions.ConversionsGateway.retryStatusCodes.contains(code)) {
            conversions.ConversionsGateway.transformedEvents.addAll(0, events)
        }
    }
}
