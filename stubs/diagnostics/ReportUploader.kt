// Stand-in for the analytics SDK's crash report uploader and stack trace formatting.
package diagnostics

import java.io.PrintWriter
import java.io.StringWriter

/** Sends each pending report with [send]; a sent report leaves [reports]. */
class ReportUploader(@JvmField val reports: MutableList<String>, private val send: (String) -> Unit) {
    fun upload() {
        for (report in ArrayList(reports)) {
            send(report)
            reports.remove(report)
        }
    }
}

object ThrowableFormat {
    @JvmStatic fun stackTraceOf(throwable: Throwable): String {
        val writer = StringWriter()
        throwable.printStackTrace(PrintWriter(writer))
        return writer.toString()
    }
}
