// Stand-in for library utilities: JSON conversion, background runs, logging, pending
// operations and result relays.
package util

import android.os.Bundle
import android.util.Log
import graph.LoggingBehavior
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

object Utility {
    /** Runs work off the UI thread, one task at a time. */
    @JvmField val backgroundExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    @JvmStatic fun toMap(json: JSONObject): Map<String, Any> {
        val map = LinkedHashMap<String, Any>()
        for (key in json.keys()) {
            map[key] = json.get(key)
        }
        return map
    }

    @JvmStatic fun toList(json: JSONArray): List<Any> = List(json.length()) { json.get(it) }

    @JvmStatic fun runOnNonUiThread(runnable: Runnable) {
        backgroundExecutor.execute(runnable)
    }
}

object Logger {
    @JvmStatic fun log(behavior: LoggingBehavior, tag: String, format: String, vararg args: Any?) {
        val priority = if (behavior == LoggingBehavior.DEVELOPER_ERRORS) Log.WARN else Log.DEBUG
        Log.println(priority, tag, String.format(format, *args))
    }
}

class PendingOperation(@JvmField val action: Runnable) {
    companion object {
        @JvmStatic fun execute(operation: PendingOperation) {
            operation.action.run()
        }
    }
}

fun interface ResultListener {
    fun onResult(result: Any?)
}

class ResultRelay(@JvmField val listener: ResultListener, @JvmField val payload: Any?)

object ResultConverter {
    /** A Bundle becomes a map of its entries; other payloads pass as they are. */
    @JvmStatic fun convert(payload: Any?): Any? {
        if (payload !is Bundle) {
            return payload
        }
        return payload.keySet().associateWith { @Suppress("DEPRECATION") payload.get(it) }
    }
}
