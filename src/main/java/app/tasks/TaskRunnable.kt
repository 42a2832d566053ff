/*
 * Dispatches one of many small jobs from a single Runnable: the integer taskType picks a branch of
 * run(), and target is cast to whatever object that branch works on. Most branches forward one
 * call to the target, such as releasing listeners, refreshing a screen or reporting a method as
 * not implemented. A few hold real logic: a serial executor that reschedules itself, counters that
 * complete or release at zero, font metadata loading with callbacks guarded by a lock, and a
 * conversions branch that reshapes logged events, queues them in a shared capped list and posts
 * batches of up to ten over HTTP. The final branch recreates an Activity, through reflection on
 * older platform levels.
 */
package app.tasks

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.os.Trace
import android.provider.FontsContract
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.g0_2
import app.flutter.host.MultiRoleHandler
import com.google.firebase.messaging.FirebaseMessaging
import com.ryanheise.audioservice.AudioService
import events.Event
import graph.LoggingBehavior
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import messaging.IntentRequest
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import playback.IdleTimer
import playback.PlayerState
import util.Logger

/**
 * Each instance carries one task code and one target. run() casts target to the type its branch
 * expects, so pairing a code with the wrong kind of object fails with ClassCastException at that
 * cast. Codes outside 0 to 28 reach the final branch, which treats target as an Activity.
 */
class TaskRunnable(val taskType: Int, val target: Any) : Runnable {

    /**
     * Builds a code 9 task whose target is the map entry; the event argument is neither stored nor
     * read.
     */
    constructor(entry: Map.Entry<*, *>, event: Event) : this(9, entry)

    /**
     * Runs on whatever thread executes this Runnable. Branch 8 performs blocking network I/O,
     * which Android rejects on the main thread, so that code must be posted to a background
     * executor.
     */
    override fun run() {
        when (taskType) {
            0 -> {
                val collector = target as PlayerEventCollector
                // Order matters here: sendEvent runs while the listeners object has not yet been
                // released. The values 1028 and ListenerEvent(5) are passed through unchanged.
                collector.sendEvent(collector.currentEventTime(), 1028, ListenerEvent(5))
                collector.listeners.release()
            }
            1 -> {
                val action = target as graph.DeferredAction
                // Runs the deferred action synchronously on the current thread.
                action.perform()
            }
            2 -> {
                val owner = target as g0_2
                // Two checks run in sequence. When n is 0, o is set and ON_PAUSE is dispatched to
                // r. The second check can then see o as true in the same run, so one call may
                // dispatch ON_PAUSE and then ON_STOP, in that order.
                if (owner.n == 0) {
                    owner.o = true
                    owner.r.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                // ON_STOP requires m to be 0 and o to be set, whether by the check above or by an
                // earlier run. p is set only after the stop has been dispatched.
                if (owner.m == 0 && owner.o) {
                    owner.r.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    owner.p = true
                }
            }
            3 -> {
                val timer = target as IdleTimer
                // 300_000 ms is five minutes. A timer at 300_001 sets the idle flag on the player
                // state and restarts idleMillis from 0, while a timer at 299_999 leaves both
                // untouched.
                if (timer.idleMillis >= 300_000L) {
                    (timer.host.state as PlayerState).idleTimeoutReached = true
                    timer.idleMillis = 0L
                }
            }
            4 -> {
                (target as screens.ScreenController).refresh()
            }
            5 -> {
                val serialExecutor = target as concurrent.SerialExecutor
                // compareAndSet lets only one runner drain the queue at a time. If another task
                // already holds the flag, this run does nothing and leaves the queued work to that
                // runner.
                if (serialExecutor.running.compareAndSet(false, true)) {
                    try {
                        // Exactly one queued item runs per task. An empty queue yields null, and
                        // nothing runs.
                        serialExecutor.queue.poll()?.run()
                    } finally {
                        // The finally block clears the flag and reschedules even if the polled
                        // item throws, so the flag cannot stay set. With two items queued, the
                        // first run executes one and posts a new task; the second run executes the
                        // other, finds the queue empty and posts nothing.
                        serialExecutor.running.set(false)
                        if (serialExecutor.queue.isNotEmpty()) {
                            serialExecutor.executor.execute(TaskRunnable(5, serialExecutor))
                        }
                    }
                }
            }
            6 -> {
                val task = target as component.PendingRunnableHolder
                // The pending runnable is cleared right after it runs, so this path runs it at
                // most once. A null field makes the branch a no-op apart from the clear.
                task.pending?.run()
                task.pending = null
            }
            7 -> {
                // Passes the target to the static report function rather than calling a method on
                // the instance.
                component.DrawnReporter.report(target as component.DrawnReporter)
            }
            8 -> {
                val request = target as graph.GraphRequest
                // The graph path must split into exactly two segments. "a/b" continues, while "a",
                // "a/b/c" or a null path are logged as developer errors by the else branch at the
                // end of this case.
                val graphPathComponents = request.graphPath?.split("/")
                if (graphPathComponents != null && graphPathComponents.size == 2) {
                    val baseURL = try {
                        // credentials is read inside try because reading it before it is set
                        // throws UninitializedPropertyAccessException. That case is logged, and
                        // the branch returns without queuing or sending anything.
                        val credentials = conversions.ConversionsGateway.credentials
                        "${credentials.baseUrl}/capi/${credentials.datasetId}/events"
                    } catch (e: UninitializedPropertyAccessException) {
                        Logger.log(
                            LoggingBehavior.DEVELOPER_ERRORS,
                            "CAPITransformerWebRequests",
                            "\n Credentials not initialized Error when logging: \n%s",
                            e
                        )
                        // Returns from run() entirely, so no event from this request is
                        // transformed.
                        return
                    }
                    val graphData = request.graphObject
                    // A request without a graph object is dropped silently after the URL has been
                    // built.
                    if (graphData != null) {
                        // toMutableMap gives a separate map, so adding the custom_events entry
                        // does not change the map returned by toMap.
                        val paramsBundle = util.Utility.toMap(graphData).toMutableMap()

                        // Augment payload
                        val customEvents = request.customEvents
                        // Placing the custom events in the payload lets the classification loop
                        // below handle them like any other key.
                        paramsBundle["custom_events"] = customEvents as Any

                        // Builds a "key : value" dump with one entry per line, used only for the
                        // log and not for the transformed payload.
                        val builder = StringBuilder()
                        for (key in paramsBundle.keys) {
                            builder.append(key)
                                .append(" : ")
                                .append(paramsBundle[key])
                                .append(System.getProperty("line.separator"))
                        }

                        Logger.log(
                            LoggingBehavior.APP_EVENTS,
                            "CAPITransformerWebRequests",
                            "\nGraph Request data: \n\n%s \n\n",
                            builder
                        )

                        // The parameter rules map each known app event parameter to a section and
                        // a field code. Together these decide whether a key lands in user data, in
                        // app data or nowhere.
                        val paramMapping = conversions.ParameterMappings.parameterRules

                        // The loop below fills four accumulators: user_data fields, app_data
                        // fields, serialized custom events, and data processing options that are
                        // copied to the top level.
                        val userDataDict = LinkedHashMap<String, Any>()
                        val appDataDict = LinkedHashMap<String, Any>()
                        val transformedDict = ArrayList<Any>()
                        val dataProcessingOptions = LinkedHashMap<String, Any>()

                        // 1 = app install, 2 = custom events, 3 = anything else (not sent)
                        val eventName = paramsBundle["event"] as String
                        // MOBILE_APP_INSTALL gives 1, CUSTOM_APP_EVENTS gives 2, and any other
                        // name gives 3. Code 3 skips both the classification loop and the payload
                        // build, so nothing is sent for it.
                        val event = when (eventName) {
                            "MOBILE_APP_INSTALL" -> 1
                            "CUSTOM_APP_EVENTS" -> 2
                            else -> 3
                        }

                        if (event != 3) {
                            // Every key of the augmented payload is classified. Keys named by
                            // AppEventParameter go to user data or app data according to their
                            // rule. custom_events on a custom event becomes serialized events. All
                            // other keys are checked against the data processing option names.
                            for ((key, value) in paramsBundle) {
                                var matchingEnum: conversions.AppEventParameter? = null
                                // Linear search by raw name: the first enum whose rawValue equals
                                // the key wins, and no match leaves matchingEnum null.
                                for (current in conversions.AppEventParameter.values()) {
                                    if (current.rawValue == key) {
                                        matchingEnum = current
                                        break
                                    }
                                }
                                if (matchingEnum != null) {
                                    val sectionMapping = paramMapping[matchingEnum]
                                    // A parameter with no rule, or with a section value of 0, is
                                    // skipped, so a key that matched an enum can still contribute
                                    // nothing.
                                    if (sectionMapping != null && sectionMapping.section != 0) {
                                        // Section ordinal 0 is user data, 1 is app data
                                        when (enums.UnboxedEnums.ordinalOf(sectionMapping.section)) {
                                            0 -> {
                                                // USER_DATA arrives as a JSON object string, and its
                                                // entries are merged flat into user_data. An entry
                                                // with an existing key overwrites the earlier value.
                                                if (matchingEnum == conversions.AppEventParameter.USER_DATA) {
                                                    try {
                                                        val dict =
                                                            util.Utility.toMap(JSONObject(value as String))
                                                        userDataDict.putAll(dict)
                                                    } catch (e: JSONException) {
                                                        // Malformed user data JSON is logged and skipped;
                                                        // the rest of the event is still built.
                                                        Logger.log(
                                                            LoggingBehavior.APP_EVENTS,
                                                            "AppEventsConversionsAPITransformer",
                                                            "\n transformEvents JSONException: \n%s\n%s",
                                                            value,
                                                            e
                                                        )
                                                    }
                                                } else {
                                                    val mapping = paramMapping[matchingEnum]
                                                    // A field code of 0 yields no output key, so the
                                                    // value is dropped. Any other code supplies the key
                                                    // through dataFieldKey.
                                                    if (mapping != null && mapping.field != 0) {
                                                        userDataDict[unnamed.ParameterKeys.dataFieldKey(mapping.field)] = value
                                                    }
                                                }
                                            }
                                            1 -> {
                                                val mapping = paramMapping[matchingEnum]
                                                // App data keys go through the same field lookup as
                                                // user data, but the values are stored in
                                                // appDataDict.
                                                if (mapping != null && mapping.field != 0) {
                                                    appDataDict[unnamed.ParameterKeys.dataFieldKey(mapping.field)] = value
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    val isCustomEvents = key == "custom_events"
                                    val isStringValue = value is String
                                    // Only code 2 events parse custom_events, and only when the
                                    // value is a String. Otherwise the key falls to the option
                                    // check below, matches none of the option names and is
                                    // dropped.
                                    if (event == 2 && isCustomEvents && isStringValue) {
                                        val jsonStr = value as String
                                        val dictList = ArrayList<Any>()
                                        var serializedEvents: ArrayList<Any>? = null
                                        val parsed = try {
                                            // The value is a JSON array of strings, and each
                                            // string is parsed again as its own JSON object,
                                            // giving one map per event.
                                            val jsonStrList =
                                                util.Utility.toList(JSONArray(jsonStr))
                                            for (e in jsonStrList) {
                                                dictList.add(
                                                    util.Utility.toMap(
                                                        JSONObject(e as String)
                                                    )
                                                )
                                            }
                                            // parsed records success. A JSONException leaves it
                                            // false, and any partially filled dictList is then
                                            // ignored.
                                            true
                                        } catch (e: JSONException) {
                                            Logger.log(
                                                LoggingBehavior.APP_EVENTS,
                                                "AppEventsConversionsAPITransformer",
                                                "\n transformEvents JSONException: \n%s\n%s",
                                                jsonStr,
                                                e
                                            )
                                            false
                                        }

                                        // An array that parses but holds no objects yields no
                                        // events, the same outcome as a parse failure.
                                        if (parsed && !dictList.isEmpty()) {
                                            val graphEvents = ArrayList<Any>()
                                            for (map in dictList) {
                                                val customData =
                                                    LinkedHashMap<String, Any>()
                                                val serializedEvent =
                                                    LinkedHashMap<String, Any>()
                                                val keysList = ArrayList(
                                                    (map as Map<String, Any>).keys
                                                )
                                                // Each field of one custom event is matched against
                                                // CustomEventField by raw name and then looked up in
                                                // customEventParameterRules. Unknown names, and
                                                // names without a rule, are dropped.
                                                for (currentParam in keysList) {
                                                    var paramEnum: conversions.CustomEventField? = null
                                                    for (current in conversions.CustomEventField.values()) {
                                                        if (current.rawValue == currentParam) {
                                                            paramEnum = current
                                                            break
                                                        }
                                                    }
                                                    val customParam =
                                                        conversions.ParameterMappings.customEventParameterRules[paramEnum]
                                                    if (paramEnum != null && customParam != null) {
                                                        // Section 0 fields become top-level keys of the
                                                        // serialized event, section 3 fields are gathered
                                                        // under custom_data, and fields in any other section
                                                        // are ignored.
                                                        when (customParam.section) {
                                                            0 -> {
                                                                try {
                                                                    val newKey =
                                                                        unnamed.ParameterKeys.customEventFieldKey(customParam.field)
                                                                    // Only the event name and the event time are written
                                                                    // at the top level; other section 0 fields produce
                                                                    // no key.
                                                                    if (paramEnum == conversions.CustomEventField.EVENT_NAME && map[currentParam] as String? != null) {
                                                                        val s = map[currentParam] as String
                                                                        // A name listed in eventNameAliases is replaced by
                                                                        // its alias's rawValue, or by an empty string when
                                                                        // that alias entry is null. Names not in the list
                                                                        // pass through unchanged.
                                                                        val aliasedValue =
                                                                            if (conversions.ParameterMappings.eventNameAliases.containsKey(
                                                                                    s
                                                                                )
                                                                            ) conversions.ParameterMappings.eventNameAliases[s]?.rawValue ?: "" else s
                                                                        serializedEvent[newKey] =
                                                                            aliasedValue
                                                                    } else if (paramEnum == conversions.CustomEventField.EVENT_TIME && map[currentParam] as Int? != null) {
                                                                        // The time is used only when it is an Int. Even then
                                                                        // it goes through transformValue, keyed by the
                                                                        // original field name, before it is stored.
                                                                        val fieldValue = map[currentParam] as Any
                                                                        val result =
                                                                            conversions.ParameterMappings.transformValue(
                                                                                fieldValue,
                                                                                currentParam
                                                                            ) as Any
                                                                        serializedEvent[newKey] =
                                                                            result
                                                                    }
                                                                } catch (e: ClassCastException) {
                                                                    // A value of the wrong type for the event name or
                                                                    // time is logged with its stack trace and that field
                                                                    // is skipped. The other fields of the event are
                                                                    // still processed.
                                                                    Logger.log(
                                                                        LoggingBehavior.APP_EVENTS,
                                                                        "AppEventsConversionsAPITransformer",
                                                                        "\n transformEvents ClassCastException: \n %s ",
                                                                        diagnostics.ThrowableFormat.stackTraceOf(e)
                                                                    )
                                                                }
                                                            }
                                                            3 -> {
                                                                val newKey =
                                                                    unnamed.ParameterKeys.customEventFieldKey(customParam.field)
                                                                // Custom data values are converted with
                                                                // transformValue using the original field name, then
                                                                // stored under the mapped key.
                                                                val fieldValue = map[currentParam] as Any
                                                                val result =
                                                                    conversions.ParameterMappings.transformValue(
                                                                        fieldValue,
                                                                        currentParam
                                                                    ) as Any
                                                                customData[newKey] = result
                                                            }
                                                        }
                                                    }
                                                }
                                                // custom_data is added only when at least one
                                                // section 3 field survived, so an event with only
                                                // top-level fields carries no empty custom_data
                                                // object.
                                                if (!customData.isEmpty()) {
                                                    serializedEvent["custom_data"] = customData
                                                }
                                                // Every parsed object is appended as an event, even
                                                // one that ended up with no keys.
                                                graphEvents.add(serializedEvent)
                                            }
                                            serializedEvents = graphEvents
                                        }

                                        // serializedEvents stays null when parsing failed or
                                        // produced no objects; in that case nothing is added for
                                        // this key.
                                        if (serializedEvents != null) {
                                            transformedDict.addAll(serializedEvents)
                                        }
                                    } else {
                                        // Keys that are not known parameters are compared with the
                                        // three option names produced for the values of
                                        // valuesOf(3). A match copies the value unchanged into
                                        // dataProcessingOptions, which is later merged into the
                                        // top level of every outgoing event.
                                        for (option in enums.UnboxedEnums.valuesOf(3)) {
                                            val optionKey = when (option) {
                                                1 -> "data_processing_options"
                                                2 -> "data_processing_options_country"
                                                3 -> "data_processing_options_state"
                                                else -> throw NullPointerException()
                                            }
                                            if (optionKey == key) {
                                                dataProcessingOptions[key] = value
                                                break
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // serializedData stays null for code 3 events, for installs without
                        // install_timestamp, and for custom events that produced no serialized
                        // events. A null value means nothing is queued or sent.
                        var serializedData: List<Map<String, Any>>? = null
                        if (event != 3) {
                            val installTimestamp = paramsBundle["install_timestamp"]
                            val transformedParams = LinkedHashMap<String, Any>()
                            // These are the shared fields of every outgoing event. action_source
                            // is always "app", and user_data and app_data are present even when
                            // empty.
                            transformedParams["action_source"] = "app"
                            transformedParams["user_data"] = userDataDict
                            transformedParams["app_data"] = appDataDict
                            transformedParams.putAll(dataProcessingOptions)

                            when (event) {
                                1 -> // MobileAppInstall event
                                    if (installTimestamp != null) {
                                        // The install event copies the shared fields and adds a
                                        // fixed event_name plus the raw install_timestamp as
                                        // event_time, giving a one-element list.
                                        val installDict =
                                            LinkedHashMap(transformedParams)
                                        installDict["event_name"] = "MobileAppInstall"
                                        installDict["event_time"] = installTimestamp
                                        serializedData = listOf(installDict)
                                    }
                                2 -> // Custom events
                                    if (!transformedDict.isEmpty()) {
                                        // Each serialized custom event becomes its own outgoing
                                        // record.
                                        val transformedArr = ArrayList<Map<String, Any>>()
                                        for (d in transformedDict) {
                                            val customDict =
                                                d as Map<String, Any>
                                            val finalDict =
                                                LinkedHashMap<String, Any>()
                                            // Shared fields go in first and the event's own fields
                                            // second, so when a key appears in both, the event's
                                            // value wins.
                                            finalDict.putAll(transformedParams)
                                            finalDict.putAll(customDict)
                                            transformedArr.add(finalDict)
                                        }
                                        serializedData = transformedArr
                                    }
                            }
                        }

                        if (serializedData != null) {
                            // transformedEvents is shared across calls, so new events join earlier
                            // unsent ones before a batch is taken.
                            val events = conversions.ConversionsGateway.transformedEvents
                            events.addAll(serializedData)

                            // Remove oldest requests if there are too many
                            val removeCount =
                                Math.max(
                                    0,
                                    events.size - 1000
                                )
                            // Caps the queue at 1000 by dropping from the front. With 1005 events
                            // queued after the add, the 5 oldest are removed and the newest 1000
                            // remain.
                            if (removeCount > 0) {
                                conversions.ConversionsGateway.transformedEvents = events.drop(
                                    removeCount
                                ) as MutableList<Map<String, Any>>
                            }
                            // At most ten events go out per run. With 3 queued, the batch is 3 and
                            // the queue empties; with 25 queued, the first 10 are sent and 15 stay
                            // queued.
                            val batchSize = Math.min(conversions.ConversionsGateway.transformedEvents.size, 10)
                            val sendingEvents = conversions.ConversionsGateway.transformedEvents
                            // slice copies the batch before the front of the shared list is
                            // cleared, so sendingEventsDictionaries keeps its contents after the
                            // removal.
                            val sendingEventsDictionaries = sendingEvents.slice(
                                0..batchSize - 1
                            )
                            // The batch leaves the queue before the request is made, so the events
                            // are no longer in transformedEvents whatever the send outcome.
                            conversions.ConversionsGateway.transformedEvents.subList(0, batchSize).clear()

                            val postParamsDictionary =
                                LinkedHashMap<String, Any>()
                            val serverData =
                                JSONArray(sendingEventsDictionaries)
                            // The request body has two keys: data, which is the batch as a JSON
                            // array, and accessKey, taken from the credentials.
                            postParamsDictionary["data"] = serverData
                            postParamsDictionary["accessKey"] =
                                conversions.ConversionsGateway.credentials.accessKey

                            // Two JSONObjects are built from the same map, so redacting the logged
                            // copy leaves the real key in postData.
                            val postData =
                                JSONObject(postParamsDictionary)
                            // The logged copy carries a masked access key
                            val loggedData = JSONObject(postParamsDictionary)
                            loggedData.put("accessKey", "<redacted>")
                            Logger.log(
                                LoggingBehavior.APP_EVENTS,
                                "CAPITransformerWebRequests",
                                "\nTransformed_CAPI_JSON:\nURL: %s\nFROM=========\n%s\n>>>>>>TO>>>>>>\n%s\n=============\n",
                                baseURL,
                                request,
                                loggedData.toString(2)
                            )

                            val postDataString = postData.toString()
                            val headers =
                                mapOf(
                                    "Content-Type" to "application/json"
                                )
                            var connection: HttpURLConnection? = null
                            try {
                                // A new connection is opened for each batch, and the finally block
                                // disconnects it whatever the outcome.
                                connection =
                                    URL(baseURL).openConnection() as HttpURLConnection
                                connection.requestMethod = "POST"

                                // Add any pre-defined request headers
                                for (key in headers.keys) {
                                    val value = headers[key]
                                    connection.setRequestProperty(
                                        key,
                                        value
                                    )
                                }
                                // doOutput is true here because the method was just set to POST,
                                // and it is what allows the body to be written to outputStream.
                                connection.doOutput =
                                    connection.requestMethod == "POST" || connection.requestMethod == "PUT"
                                // Only the connect timeout is set; reads use the connection's
                                // default timeout.
                                connection.connectTimeout = 60 * 1000 // 1 minute
                                val out =
                                    BufferedOutputStream(connection.outputStream)
                                val writer =
                                    BufferedWriter(
                                        OutputStreamWriter(
                                            out,
                                            "UTF-8"
                                        )
                                    )
                                // The body is written as UTF-8, and both streams are closed before
                                // responseCode is read. Reading responseCode completes the request
                                // and returns the status.
                                writer.write(postDataString)
                                writer.flush()
                                writer.close()
                                out.close()
                                val responseBody = StringBuilder()
                                // The response body is read only for status codes in
                                // acceptedStatusCodes. For any other code the logged body is empty
                                // and the error stream is not read.
                                if (conversions.ConversionsGateway.acceptedStatusCodes.contains(connection.responseCode)) {
                                    BufferedReader(
                                        InputStreamReader(
                                            connection.inputStream,
                                            "UTF-8"
                                        )
                                    ).use { br ->
                                        var line: String? =
                                            br.readLine()
                                        while (line != null) {
                                            responseBody.append(line)
                                            line = br.readLine()
                                        }
                                    }
                                }
                                Logger.log(
                                    LoggingBehavior.APP_EVENTS,
                                    "CAPITransformerWebRequests",
                                    "\nResponse Received: \n%s\n%s",
                                    responseBody.toString(),
                                    connection.responseCode
                                )
                                // The real status code, the constant 9 and the sent batch are
                                // handed to a callback task that runs off the UI thread.
                                util.Utility.runOnNonUiThread(
                                    graph.CallbackTask(
                                        connection.responseCode,
                                        9,
                                        sendingEventsDictionaries
                                    )
                                )
                            } catch (e: UnknownHostException) {
                                // UnknownHostException must be caught before IOException because
                                // it is a subclass. A failed host lookup reports a fixed 503
                                // together with the batch, unlike other I/O errors.
                                Logger.log(
                                    LoggingBehavior.APP_EVENTS,
                                    "CAPITransformerWebRequests",
                                    "Connection failed, retrying: \n%s",
                                    e.toString()
                                )
                                util.Utility.runOnNonUiThread(
                                    graph.CallbackTask(
                                        503,
                                        9,
                                        sendingEventsDictionaries
                                    )
                                )
                            } catch (e: IOException) {
                                // Other I/O failures are only logged. The batch, already removed
                                // from the queue, is not passed to any callback.
                                Logger.log(
                                    LoggingBehavior.DEVELOPER_ERRORS,
                                    "CAPITransformerWebRequests",
                                    "Send to server failed: \n%s",
                                    e.toString()
                                )
                            } finally {
                                // Runs on every path, including a failure while opening the
                                // connection, when connection is still null.
                                connection?.disconnect()
                            }
                        }
                    }
                } else {
                    // Reached when the graph path is null or does not split into exactly two
                    // parts.
                    Logger.log(
                        LoggingBehavior.DEVELOPER_ERRORS,
                        "CAPITransformerWebRequests",
                        "\n GraphPathComponents Error when logging: \n%s",
                        request
                    )
                }
            }
            9 -> {
                val entry = target as Map.Entry<*, *>
                val key = entry.key as messaging.ComponentKey
                // FirebaseMessaging is called only when the entry key's auto-init setting reports
                // enabled. Its owner is then cast to FirebaseMessaging and l() is invoked.
                if (key.autoInit.isEnabled()) {
                    val firebaseMessaging = key.autoInit.owner as FirebaseMessaging
                    firebaseMessaging.l()
                }
            }
            10 -> {
                val adapter = target as emoji.FontMetadataLoader
                // A null callback under the lock means there is nobody to notify, so the branch
                // returns before any font work starts.
                synchronized(adapter.lock) {
                    if (adapter.callback == null) {
                        return
                    }
                }
                // resultError collects the failure from every path that does not return: a thrown
                // Throwable, a failure while building the typeface, or a non-OK result code turned
                // into an exception.
                val resultError: Throwable = try {
                    val fontInfo = adapter.retrieveFontInfo()
                    if (fontInfo.resultCode == FontsContract.Columns.RESULT_CODE_FONT_UNAVAILABLE) {
                        synchronized(adapter.lock) {
                        }
                    }
                    // An OK result code builds the typeface. Any other code becomes an exception
                    // reported through onFailed.
                    if (fontInfo.resultCode == FontsContract.Columns.RESULT_CODE_OK) {
                        try {
                            val font = try {
                                // The outer trace section spans both typeface and metadata
                                // building. Each begin has a matching end in a finally block, so
                                // the sections stay balanced when a step throws.
                                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                                Trace.beginSection(conversions.TraceSections.label("TypefaceCompat.createFromFontInfo"))
                                val typeface = try {
                                    fonts.TypefaceCompatBridge.impl.createFromFontInfo(adapter.context, arrayOf(fontInfo), Typeface.NORMAL)
                                } finally {
                                    Trace.endSection()
                                }
                                // Maps the font file named by the result URI. A null buffer or a
                                // null typeface aborts with an exception that ends up in onFailed.
                                val buffer = storage.FontFiles.mapFile(
                                    adapter.context,
                                    fontInfo.uri
                                )
                                if (buffer == null || typeface == null) {
                                    throw RuntimeException("Unable to open file.")
                                }
                                try {
                                    Trace.beginSection("EmojiCompat.MetadataRepo.create")
                                    // The loaded result pairs the typeface with metadata read from
                                    // the mapped buffer.
                                    messaging.SharedHolder(typeface, support.FontSupport.readMetadata(buffer))
                                } finally {
                                    Trace.endSection()
                                }
                            } finally {
                                Trace.endSection()
                            }
                            // onLoaded runs under the lock, and only if a callback is still set at
                            // that moment.
                            synchronized(adapter.lock) {
                                adapter.callback?.onLoaded(font)
                            }
                            // After a success, cleanUp runs and the branch returns, so the
                            // onFailed call further down is not reached.
                            adapter.cleanUp()
                            return
                        } catch (t: Throwable) {
                            // A throw from building, from onLoaded or from cleanUp lands here, so
                            // in those cases onFailed runs as well.
                            t
                        }
                    } else {
                        // A result code other than OK is wrapped with the code in its message; for
                        // example, a code of 3 gives "fetchFonts result is not OK. (3)".
                        RuntimeException(
                            "fetchFonts result is not OK. (" + fontInfo.resultCode + ")"
                        )
                    }
                } catch (t: Throwable) {
                    t
                }
                // Failures are reported under the lock, again only if a callback remains, and
                // cleanUp follows.
                synchronized(adapter.lock) {
                    adapter.callback?.onFailed(resultError)
                }
                adapter.cleanUp()
            }
            11 -> {
                val uploader = target as diagnostics.ReportUploader
                // When the crash shield has flagged ReportUploader, the upload is skipped. Any
                // Throwable from upload is passed to the shield instead of propagating.
                if (safety.CrashShield.isObjectCrashing(diagnostics.ReportUploader::class.java)) {
                    return
                }
                try {
                    uploader.upload()
                } catch (t: Throwable) {
                    safety.CrashShield.handleThrowable(t, diagnostics.ReportUploader::class.java)
                }

            }
            12 -> {
                val handler = target as MultiRoleHandler
                handler.notifyDataSetChanged()
            }
            13 -> {
                (target as startup.EngineWarmup).loader.jni.prefetchDefaultFontManager()
            }
            14 -> {
                // The decrement happens under latch.lock and only while the latch is not closed.
                // From 2 the count drops to 1 and the branch returns; from 1 it reaches 0 and
                // complete() runs; from 0 it goes to -1 and error is set without completing. A
                // closed latch is left untouched.
                val latch = target as sync.PendingCounter
                synchronized(latch.lock) {
                    if (!latch.closed) {
                        val remaining = --latch.pendingCount
                        if (remaining > 0L) {
                            return
                        }
                        if (remaining < 0L) {
                            latch.error = IllegalStateException()
                            return
                        }
                        latch.complete()
                        return
                    }
                }
            }
            15 -> {
                (target as io.flutter.plugin.platform.u_2).e(false)
            }
            16 -> {
                val result = target as channels.MethodResult
                // Answers the method call as not implemented.
                result.notImplemented()
            }
            17 -> {
                val holder = target as messaging.SharedHolder
                // The holder's payload must be a CallbackRegistry. A code 17 TaskCallback wrapping
                // the same holder is queued on that registry.
                val callbackRegistry = holder.payload as registry.CallbackRegistry
                callbackRegistry.enqueue(TaskCallback(17, holder))
            }
            18 -> {
                val counter = target as work.RefCounter
                // Same counting rule as code 14 but without a lock. From 2 the count drops to 1
                // and the branch returns; from 1 it reaches 0 and the resource is released; going
                // below 0 throws, with the new count as the message.
                val remaining = counter.count - 1
                counter.count = remaining
                if (remaining > 0) {
                    return
                }
                if (remaining < 0) {
                    throw IllegalStateException(counter.count.toString())
                }
                counter.resource.release()
            }
            19 -> {
                val scanner = target as indexing.ViewScanner
                // Same crash shield gate as code 11: the scan is skipped when the class is
                // flagged, and Throwables are routed to the shield.
                if (safety.CrashShield.isObjectCrashing(indexing.ViewScanner::class.java)) {
                    return
                }
                try {
                    val root = viewtree.ActivityViews.rootViewOf(scanner.activityRef.get())
                    val activity = scanner.activityRef.get()
                    // Nothing is scanned unless both a root view and the activity are available.
                    if (root != null && activity != null) {
                        val views = indexing.ViewTraversal.collectChildren(root)
                        for (view in views) {
                            // Views judged sensitive are skipped before their text is read.
                            if (privacy.SensitiveViews.isSensitive(view)) {
                                continue
                            }
                            val text = indexing.ViewTraversal.textOf(view)
                            // Only text from 1 to 300 characters is indexed, so an empty label or
                            // a 301-character block is skipped.
                            if (text.length in 1..300) {
                                indexing.ViewIndexer.attach(view, root, activity.localClassName)
                            }
                        }
                    }
                } catch (exception: Exception) {
                } catch (error: Throwable) {
                    safety.CrashShield.handleThrowable(error, indexing.ViewScanner::class.java)
                }
            }
            20 -> {
                val launcher = target as signin.SelectorRequest
                // Reports the launch failure through the request's error callback; code 25 does
                // the same for a PickerRequest.
                launcher.callback().onError(
                    selection.SelectorLaunchException(
                        "Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context."
                    )
                )
            }
            21 -> {
                val service = target as AudioService
                // When F is true, the notification built by g() is posted with id 1124, replacing
                // any earlier notification that has the same id.
                if (service.F) {
                    val manager = service.getSystemService(
                        Context.NOTIFICATION_SERVICE
                    ) as NotificationManager?
                    manager!!.notify(1124, service.g())
                }
            }
            22 -> {
                val operation = target as util.PendingOperation
                util.PendingOperation.execute(operation)
            }
            23 -> {
                val callback = target as util.ResultRelay
                // The payload is converted before the listener sees it, and both the conversion
                // and the callback run on the current thread.
                callback.listener.onResult(
                    util.ResultConverter.convert(callback.payload)
                )
            }
            24 -> {
                val timer = target as timing.TimerOwner
                // The scheduler is stopped only when it is active; an inactive scheduler is left
                // alone.
                if (timer.scheduler.isActive()) {
                    timer.scheduler.stop()
                }
            }
            25 -> {
                val launcher = target as chooser.PickerRequest
                launcher.callback().onError(
                    selection.SelectorLaunchException(
                        "Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context."
                    )
                )
            }
            26 -> {
                val executor = target as queueing.TaskQueue
                // Drains from the head while nothing blocks. Each action runs before its record is
                // removed, so an action that throws leaves its record at the head. Setting blocker
                // during an action stops the loop once that record has been removed.
                while (executor.pending.isNotEmpty() && executor.blocker == null) {
                    val record = executor.pending[0] as records.QueuedTask
                    record.action.run()
                    executor.pending.removeAt(0)
                }
            }
            27 -> {
                val queue = target as persistence.PersistentQueue
                // The whole list is serialized under its own lock, so the saved string reflects
                // one consistent snapshot. apply() then writes the preferences asynchronously.
                synchronized(queue.items) {
                    val editor = queue.preferences.edit()
                    val key = queue.key
                    // Every entry, the last one included, is followed by the separator
                    val builder = StringBuilder()
                    // With a separator of "," and items a and b, the stored value is "a,b,".
                    for (item in queue.items) {
                        builder.append(item)
                        builder.append(queue.separator)
                    }
                    editor.putString(key, builder.toString()).apply()
                }
            }
            28 -> {
                val request = target as IntentRequest
                Log.w(
                    "FirebaseMessaging",
                    "Service took too long to process intent: " + request.intent.action + " finishing."
                )
                // Completing with null releases whatever waits on the completion, even though the
                // intent was not finished normally.
                request.completion.complete(null)
            }
            else -> {
                // An Activity that is already finishing is left alone.
                val activity = target as Activity
                // If the activity isn't finishing, recreate it.
                if (!activity.isFinishing) {
                    val mainHandler = relaunch.RelaunchSupport.mainHandler
                    val relaunchMethod = relaunch.RelaunchSupport.relaunchMethod
                    val sdkInt = Build.VERSION.SDK_INT
                    // From Android P onward, recreate() is used directly.
                    if (sdkInt >= Build.VERSION_CODES.P) {
                        activity.recreate()
                    } else {
                        // Precedence groups this as (O or O_MR1 with no relaunchMethod) or
                        // (neither perform-stop method found). For example, API 27 with
                        // relaunchMethod present and a perform-stop method found skips the direct
                        // recreate and takes the reflective path.
                        val shouldRecreate = (sdkInt == Build.VERSION_CODES.O || sdkInt == Build.VERSION_CODES.O_MR1) && relaunchMethod == null ||
                                relaunch.RelaunchSupport.performStopMethod == null && relaunch.RelaunchSupport.legacyPerformStopMethod == null
                        if (!shouldRecreate) {
                            // Relaunch through reflection; any failure falls back to recreate()
                            try {
                                // Token and thread are read from fields through reflection. If
                                // either is null, control drops to the recreate() call at the end.
                                val token = relaunch.RelaunchSupport.tokenField[activity]
                                if (token != null) {
                                    val activityThread = relaunch.RelaunchSupport.threadField[activity]
                                    if (activityThread != null) {
                                        val application = activity.application
                                        val callbacks = relaunch.LifecycleCheckCallbacks(activity)
                                        // Lifecycle callbacks are registered before the relaunch,
                                        // and a code 15 CallbackRunnable carrying the callbacks
                                        // and the token is posted to the main handler.
                                        application.registerActivityLifecycleCallbacks(callbacks)
                                        mainHandler.post(
                                            handlers.CallbackRunnable(
                                                15,
                                                callbacks,
                                                token,
                                                false
                                            )
                                        )
                                        val error: Throwable? = try {
                                            // On O and O_MR1 the relaunch is invoked reflectively
                                            // on the activity thread with the token and fixed
                                            // arguments. On older levels recreate() runs inside
                                            // the same pair of posts.
                                            if (sdkInt == Build.VERSION_CODES.O || sdkInt == Build.VERSION_CODES.O_MR1) {
                                                relaunchMethod!!.invoke(
                                                    activityThread,
                                                    token,
                                                    null,
                                                    null,
                                                    0,
                                                    false,
                                                    null,
                                                    null,
                                                    false,
                                                    false
                                                )
                                            } else {
                                                activity.recreate()
                                            }
                                            null
                                        } catch (t: Throwable) {
                                            t
                                        }

                                        // The second post, code 16 with the application and the
                                        // callbacks, is made before any error is rethrown, so it
                                        // happens whether or not the relaunch succeeded.
                                        mainHandler.post(
                                            handlers.CallbackRunnable(
                                                16,
                                                application,
                                                callbacks,
                                                false
                                            )
                                        )
                                        // A relaunch failure is rethrown into the catch below,
                                        // which swallows it and falls through to recreate().
                                        if (error != null) {
                                            throw error
                                        }
                                        // Success returns here and skips the recreate() fallback.
                                        return
                                    }
                                }
                            } catch (ignored: Throwable) {
                            }
                        }
                        // Reached when shouldRecreate is true, when a field read returned null, or
                        // when the reflective path threw.
                        activity.recreate()
                    }
                }
            }
        }
    }

}
