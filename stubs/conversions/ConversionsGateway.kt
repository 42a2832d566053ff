// Stand-in for the analytics SDK's conversions gateway: its credentials and queue, the tables
// that map app event parameters and custom event fields, and trace section labels.
package conversions

/** Where events are sent, and the key they are sent with. */
class Credentials(@JvmField val accessKey: String, @JvmField val datasetId: String, @JvmField val baseUrl: String)

object ConversionsGateway {
    lateinit var credentials: Credentials
    @JvmField var transformedEvents: MutableList<Map<String, Any>> = ArrayList()
    @JvmField val acceptedStatusCodes = setOf(200, 202)
    @JvmField val retryStatusCodes = setOf(429, 503, 504)
}

/** Where a parameter goes: [section] 0 none, 1 user data, 2 app data, 3 custom data; [field] its key, 0 none. */
class FieldRule(@JvmField val section: Int, @JvmField val field: Int)

enum class AppEventParameter(val rawValue: String) {
    USER_DATA("ud"),
    ADVERTISER_ID("advertiser_id"),
    APP_VERSION("application_version"),
    INSTALL_REFERRER("install_referrer")
}

enum class CustomEventField(val rawValue: String) {
    EVENT_NAME("_eventName"),
    EVENT_TIME("_logTime"),
    VALUE_TO_SUM("_valueToSum")
}

enum class StandardEventName(val rawValue: String) {
    PURCHASE("Purchase")
}

object ParameterMappings {
    @JvmField val parameterRules = mapOf(
        AppEventParameter.USER_DATA to FieldRule(1, 0),
        AppEventParameter.ADVERTISER_ID to FieldRule(1, 1),
        AppEventParameter.APP_VERSION to FieldRule(2, 2),
        AppEventParameter.INSTALL_REFERRER to FieldRule(0, 0)
    )
    @JvmField val customEventParameterRules = mapOf(
        CustomEventField.EVENT_NAME to FieldRule(0, 1),
        CustomEventField.EVENT_TIME to FieldRule(0, 2),
        CustomEventField.VALUE_TO_SUM to FieldRule(3, 3)
    )
    @JvmField val eventNameAliases = mapOf<String, StandardEventName?>("app_purchase" to StandardEventName.PURCHASE)

    /** A value to sum is sent as a number; other values as they are. */
    @JvmStatic fun transformValue(value: Any, key: String): Any? =
        if (key == CustomEventField.VALUE_TO_SUM.rawValue) value.toString().toDouble() else value
}

object TraceSections {
    /** Trace section names are cut to the 127 characters that tracing keeps. */
    @JvmStatic fun label(name: String): String = if (name.length <= 127) name else name.substring(0, 127)
}
