// Stand-in for the analytics SDK's output keys of the conversions fields.
package unnamed

object ParameterKeys {
    private val dataFieldKeys = arrayOf("", "madid", "application_version")
    private val customEventFieldKeys = arrayOf("", "event_name", "event_time", "value")

    @JvmStatic fun dataFieldKey(field: Int): String = dataFieldKeys[field]

    @JvmStatic fun customEventFieldKey(field: Int): String = customEventFieldKeys[field]
}
