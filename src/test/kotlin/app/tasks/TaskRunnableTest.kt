/*
 * Checks TaskRunnable, which pairs a number with a target and runs the job that number selects, by
 * building a small target for each number, running it once or several times and asserting the side
 * effect. Some jobs touch process-wide state, such as ConversionsGateway's credentials and queued
 * events, CrashShield's crashing classes and ViewIndexer's attached list, and the tests set up or
 * clear that state themselves. Conversion uploads go to a loopback HTTP server, and the send
 * helper waits on Utility.backgroundExecutor before the assertions read what the server received.
 */
package app.tasks

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.google.firebase.messaging.FirebaseMessaging
import com.ryanheise.audioservice.AudioService
import com.sun.net.httpserver.HttpServer
import conversions.ConversionsGateway
import java.io.File
import java.net.InetSocketAddress
import java.util.AbstractMap
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TaskRunnableTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Running job 0 sends the listeners an event of type 5 with flag 1028 and leaves them holding
     * nothing, so the event sent afterwards is not recorded.
     */
    @Test
    fun releasedPlayerSendsItsLastEvent() {
        val collector = PlayerEventCollector()
        val events = ArrayList<Pair<Int, Int>>()
        collector.listeners.add { _, flag, event -> events.add(Pair(flag, event.type)) }
        TaskRunnable(0, collector).run()
        collector.sendEvent(collector.currentEventTime(), 1, ListenerEvent(1))
        assertEquals(listOf(Pair(1028, 5)), events)
    }

    @Test
    fun deferredActionIsPerformed() {
        val done = ArrayList<String>()
        TaskRunnable(1, graph.DeferredAction { done.add("performed") }).run()
        assertEquals(listOf("performed"), done)
    }

    @Test
    fun screenIsRefreshed() {
        // Laying the view out first clears any pending layout request, so isLayoutRequested after
        // the run shows that the job asked for a new layout.
        val screen = View(app).apply { layout(0, 0, 1, 1) }
        TaskRunnable(4, screens.ScreenController(screen)).run()
        assertTrue(screen.isLayoutRequested)
    }

    @Test
    fun drawIsReported() {
        val done = ArrayList<String>()
        TaskRunnable(7, component.DrawnReporter { done.add("drawn") }).run()
        assertEquals(listOf("drawn"), done)
    }

    @Test
    fun engineFontManagerIsPrefetched() {
        val warmup = startup.EngineWarmup(startup.EngineLoader(startup.EngineJni()))
        TaskRunnable(13, warmup).run()
        // The prefetch is seen through the JNI object held by the warmup's loader.
        assertTrue(warmup.loader.jni.defaultFontManagerPrefetched)
    }

    @Test
    fun platformViewFlagIsCleared() {
        val platformViews = io.flutter.plugin.platform.u_2()
        TaskRunnable(15, platformViews).run()
        assertFalse(platformViews.a)
    }

    @Test
    fun methodCallIsAnsweredNotImplemented() {
        val result = channels.MethodResult()
        TaskRunnable(16, result).run()
        assertEquals("notImplemented", result.answer)
    }

    @Test
    fun pendingOperationIsExecuted() {
        val done = ArrayList<String>()
        TaskRunnable(22, util.PendingOperation { done.add("executed") }).run()
        assertEquals(listOf("executed"), done)
    }

    @Test
    fun resultIsConvertedAndRelayed() {
        val results = ArrayList<Any?>()
        TaskRunnable(23, util.ResultRelay({ results.add(it) }, Bundle().apply { putInt("code", 1) })).run()
        assertEquals(listOf(mapOf("code" to 1)), results)
    }

    /**
     * Across the three runs the observer records ON_PAUSE twice and then ON_STOP; the first run,
     * with the fields as set here, dispatches nothing, and owner.p is true at the end.
     */
    @Test
    fun processLifecyclePausesThenStops() {
        val owner = androidx.lifecycle.g0_2()
        val events = ArrayList<Lifecycle.Event>()
        owner.r.addObserver(LifecycleEventObserver { _, event -> events.add(event) })
        owner.n = 1
        owner.o = false
        TaskRunnable(2, owner).run()
        assertTrue(events.isEmpty())
        owner.n = 0
        owner.m = 1
        TaskRunnable(2, owner).run()
        owner.m = 0
        owner.p = false
        TaskRunnable(2, owner).run()
        assertEquals(listOf(Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP), events)
        assertTrue(owner.p)
    }

    /**
     * Five minutes is 300,000 ms: one millisecond short leaves the flag unset, while reaching it
     * sets the flag and resets idleMillis to 0.
     */
    @Test
    fun idleTimeoutIsFlaggedAfterFiveMinutes() {
        val state = playback.PlayerState()
        val timer = playback.IdleTimer(playback.PlayerHost(state))
        timer.idleMillis = 299_999L
        TaskRunnable(3, timer).run()
        assertFalse(state.idleTimeoutReached)
        timer.idleMillis = 300_000L
        TaskRunnable(3, timer).run()
        assertTrue(state.idleTimeoutReached)
        assertEquals(0L, timer.idleMillis)
    }

    /**
     * The executor runs tasks on the calling thread, yet a task submitted from inside a running
     * one waits until that task returns, so first ends comes before second, and third, submitted
     * later, follows second.
     */
    @Test
    fun serialExecutorRunsOneAtATimeInOrder() {
        val order = ArrayList<String>()
        val serial = concurrent.SerialExecutor { it.run() }
        serial.execute {
            order.add("first starts")
            serial.execute { order.add("second") }
            order.add("first ends")
        }
        serial.execute { order.add("third") }
        assertEquals(listOf("first starts", "first ends", "second", "third"), order)
    }

    /**
     * A second run finds nothing to do, so the pending runnable runs at most once.
     */
    @Test
    fun pendingRunnableRunsOnce() {
        val holder = component.PendingRunnableHolder()
        var runs = 0
        holder.pending = Runnable { runs++ }
        TaskRunnable(6, holder).run()
        TaskRunnable(6, holder).run()
        assertEquals(1, runs)
    }

    /**
     * Binding port 0 on loopback lets the system pick a free port, which url then reports. Each
     * body posted to the events path is parsed as JSON and stored under a lock, since the handler
     * runs on the server's own thread, then answered with 200 and the two bytes of ok.
     */
    private class Server : AutoCloseable {
        val bodies = ArrayList<JSONObject>()
        private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/capi/dataset/events") { exchange ->
                synchronized(bodies) { bodies.add(JSONObject(exchange.requestBody.reader().readText())) }
                exchange.sendResponseHeaders(200, 2)
                exchange.responseBody.use { it.write("ok".toByteArray()) }
            }
            start()
        }
        val url = "http://127.0.0.1:${server.address.port}"

        override fun close() = server.stop(0)
    }

    /**
     * Runs job 8 on a GraphRequest built from the path, the event name plus fields and the custom
     * events, then waits up to 10 seconds for an empty task on Utility.backgroundExecutor before
     * the test reads what the server received.
     */
    private fun send(path: String?, event: String, fields: Map<String, Any>, customEvents: String? = "[]") {
        val request = graph.GraphRequest(path, JSONObject(mapOf("event" to event) + fields), customEvents)
        TaskRunnable(8, request).run()
        util.Utility.backgroundExecutor.submit {}.get(10, TimeUnit.SECONDS)
    }

    @Test
    fun conversionsAreTransformedAndSent() {
        // The static credentials field is set to null directly, so the first install event is sent
        // with no credentials, and the queued events are cleared too.
        ConversionsGateway::class.java.getDeclaredField("credentials").set(null, null)
        ConversionsGateway.transformedEvents.clear()
        Server().use { server ->
            send("app/activities", "MOBILE_APP_INSTALL", mapOf("install_timestamp" to 1000))
            // From here, uploads go to the local server with the given access key and dataset.
            ConversionsGateway.credentials = conversions.Credentials("secret", "dataset", server.url)
            val customEvents = JSONArray(
                listOf(
                    JSONObject(mapOf("_eventName" to "app_purchase", "_logTime" to 7, "_valueToSum" to "9.5")).toString(),
                    JSONObject(mapOf("_eventName" to "opened", "_logTime" to 8)).toString()
                )
            ).toString()
            val fields = mapOf(
                "ud" to "{\"em\":\"hashed\"}",
                "advertiser_id" to "ad",
                "application_version" to "2.0",
                "install_referrer" to "dropped",
                "data_processing_options_country" to 1
            )
            // Of the five sends starting here, only the custom events and the install on
            // app/activities reach the server; OTHER_EVENT, the activities path and a null path
            // send nothing.
            send("app/activities", "CUSTOM_APP_EVENTS", fields, customEvents)
            send("app/activities", "MOBILE_APP_INSTALL", mapOf("install_timestamp" to 1000))
            send("app/activities", "OTHER_EVENT", fields)
            send("activities", "MOBILE_APP_INSTALL", mapOf("install_timestamp" to 1000))
            send(null, "MOBILE_APP_INSTALL", mapOf("install_timestamp" to 1000))

            assertEquals(2, server.bodies.size)
            val custom = server.bodies[0]
            assertEquals("secret", custom.getString("accessKey"))
            val purchase = custom.getJSONArray("data").getJSONObject(0)
            val opened = custom.getJSONArray("data").getJSONObject(1)
            // app_purchase is renamed Purchase and _logTime becomes event_time; _valueToSum, given
            // as text, becomes custom_data.value 9.5, and an event without it has no custom_data.
            assertEquals(listOf("Purchase", 7, "opened", 8), listOf(purchase["event_name"], purchase["event_time"], opened["event_name"], opened["event_time"]))
            assertEquals(9.5, purchase.getJSONObject("custom_data").getDouble("value"), 0.0)
            assertFalse(opened.has("custom_data"))
            // Shared fields go into every event: the ud JSON plus advertiser_id as madid form
            // user_data, application_version forms app_data, install_referrer is dropped, and the
            // country option is copied.
            for (event in listOf(purchase, opened)) {
                assertEquals("app", event.getString("action_source"))
                assertEquals(1, event.getInt("data_processing_options_country"))
                assertEquals("{\"em\":\"hashed\",\"madid\":\"ad\"}", event.getJSONObject("user_data").toString())
                assertEquals("{\"application_version\":\"2.0\"}", event.getJSONObject("app_data").toString())
            }
            val install = server.bodies[1].getJSONArray("data").getJSONObject(0)
            // MOBILE_APP_INSTALL becomes MobileAppInstall, with install_timestamp as its
            // event_time.
            assertEquals(listOf("MobileAppInstall", 1000), listOf(install["event_name"], install["event_time"]))
            // Nothing is left queued once the sends have succeeded.
            assertTrue(ConversionsGateway.transformedEvents.isEmpty())
        }
    }

    @Test
    fun conversionsGoOutTenAtATimeAndComeBackWhenTheHostIsUnknown() {
        // 24 queued events plus the new install make 25; one upload takes 10, leaving 15.
        ConversionsGateway.transformedEvents = MutableList<Map<String, Any>>(24) { mapOf("event_name" to "queued$it") }
        Server().use { server ->
            ConversionsGateway.credentials = conversions.Credentials("secret", "dataset", server.url)
            send("app/activities", "MOBILE_APP_INSTALL", mapOf("install_timestamp" to 1000))
            assertEquals(10, server.bodies.single().getJSONArray("data").length())
            assertEquals(15, ConversionsGateway.transformedEvents.size)
        }
        // Against a host that does not resolve, no event is lost: the next send brings the count
        // to 16, and queued10 is still first.
        ConversionsGateway.credentials = conversions.Credentials("secret", "dataset", "http://nonexistent.invalid")
        send("app/activities", "MOBILE_APP_INSTALL", mapOf("install_timestamp" to 1000))
        assertEquals(16, ConversionsGateway.transformedEvents.size)
        assertEquals("queued10", ConversionsGateway.transformedEvents[0]["event_name"])
    }

    /**
     * The entry's key wraps the AutoInit, and the token syncs only on the run made after enabled
     * is set to true.
     */
    @Test
    fun tokenSyncsOnlyWhileAutoInitIsEnabled() {
        val sdk = FirebaseMessaging()
        val autoInit = messaging.AutoInit(sdk, false)
        val entry = AbstractMap.SimpleEntry(messaging.ComponentKey(autoInit), "value")
        TaskRunnable(entry, events.Event()).run()
        autoInit.enabled = true
        TaskRunnable(entry, events.Event()).run()
        assertEquals(1, sdk.tokenSyncs)
    }

    @Test
    fun fontLoaderReportsLoadedOrFailed() {
        val font = File.createTempFile("font", ".ttf").apply {
            writeBytes(byteArrayOf(0, 1, 0, 0, 0, 3) + ByteArray(64))
            deleteOnExit()
        }
        val results = ArrayList<Any>()
        // Each load runs job 10 with a fresh loader, and the loader's callback must be cleared
        // afterwards.
        val load = { info: emoji.FontInfo ->
            val loader = emoji.FontMetadataLoader(app, Callable { info })
            loader.callback = object : emoji.LoadCallback {
                override fun onLoaded(font: messaging.SharedHolder) {
                    results.add(font)
                }

                override fun onFailed(error: Throwable) {
                    results.add(error.message!!)
                }
            }
            TaskRunnable(10, loader).run()
            assertNull(loader.callback)
        }
        // Index 0 loads, index 1 fails with a message ending in (1), and the missing file gives
        // one more callback, three in all.
        load(emoji.FontInfo(Uri.fromFile(font), 0))
        load(emoji.FontInfo(Uri.fromFile(font), 1))
        load(emoji.FontInfo(Uri.fromFile(File(font.path + ".missing")), 0))
        // The loaded holder carries a Typeface as first and the parsed FontMetadata as payload.
        assertTrue(results.toString(), results[0] is messaging.SharedHolder)
        val loaded = results[0] as messaging.SharedHolder
        assertTrue(loaded.first is android.graphics.Typeface)
        assertEquals(Pair(0x00010000, 3), (loaded.payload as support.FontMetadata).let { Pair(it.version, it.tableCount) })
        assertEquals("fetchFonts result is not OK. (1)", results[1])
        assertEquals(3, results.size)
    }

    /**
     * A LinkageError from the upload marks ReportUploader's class as crashing; later runs skip the
     * upload even though it would now succeed, until the static crashing collection is cleared.
     */
    @Test
    fun crashShieldStopsAnUploaderThatThrew() {
        val sent = ArrayList<String>()
        var fail = true
        val uploader = diagnostics.ReportUploader(mutableListOf("report")) {
            if (fail) throw LinkageError("broken")
            sent.add(it)
        }
        TaskRunnable(11, uploader).run()
        assertTrue(safety.CrashShield.isObjectCrashing(diagnostics.ReportUploader::class.java))
        fail = false
        TaskRunnable(11, uploader).run()
        assertTrue(sent.isEmpty())
        safety.CrashShield.crashingClasses.clear()
        TaskRunnable(11, uploader).run()
        assertEquals(listOf("report"), sent)
    }

    /**
     * The counter starts at 2, so two runs bring it to 0 and complete it, and a third records an
     * IllegalStateException; a closed counter neither counts down nor completes.
     */
    @Test
    fun pendingCounterCompletesAtZero() {
        val counter = sync.PendingCounter(2)
        TaskRunnable(14, counter).run()
        assertFalse(counter.completed)
        TaskRunnable(14, counter).run()
        assertTrue(counter.completed)
        TaskRunnable(14, counter).run()
        assertTrue(counter.error is IllegalStateException)
        val closed = sync.PendingCounter(1).apply { closed = true }
        TaskRunnable(14, closed).run()
        assertEquals(Pair(1L, false), Pair(closed.pendingCount, closed.completed))
    }

    /**
     * The runnable does not run when the job runs; it runs once the registry dispatches.
     */
    @Test
    fun registeredCallbackRunsWhenDispatched() {
        val registry = registry.CallbackRegistry()
        var runs = 0
        TaskRunnable(17, messaging.SharedHolder(Runnable { runs++ }, registry)).run()
        assertEquals(0, runs)
        registry.dispatch()
        assertEquals(1, runs)
    }

    /**
     * Counting down from 2 to 0 releases the wake lock; one more run goes to -1 and throws with -1
     * as the message.
     */
    @Test
    fun wakeLockIsReleasedAtZero() {
        val lock = (app.getSystemService(Context.POWER_SERVICE) as PowerManager).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "test")
        lock.acquire()
        val counter = work.RefCounter(2, lock)
        TaskRunnable(18, counter).run()
        assertTrue(lock.isHeld)
        TaskRunnable(18, counter).run()
        assertFalse(lock.isHeld)
        assertEquals("-1", assertThrows(IllegalStateException::class.java) { TaskRunnable(18, counter).run() }.message)
    }

    /**
     * Of the four views, only the one with short visible text is attached; the empty one, the one
     * of 301 characters and the password field are skipped.
     */
    @Test
    fun viewScannerAttachesShortTextsButNoPasswords() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val shown = TextView(activity).apply { text = "hello" }
        val views = listOf(shown, TextView(activity), TextView(activity).apply { text = "x".repeat(301) }, EditText(activity).apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            setText("secret")
        })
        activity.setContentView(LinearLayout(activity).apply { views.forEach { addView(it) } })
        val scanner = indexing.ViewScanner(activity)
        TaskRunnable(19, scanner).run()
        // The window's own views, such as the action bar's title, may be attached too.
        val attached = { indexing.ViewIndexer.attached.map { it.first }.filter { it in views } }
        assertEquals(listOf<View>(shown), attached())
        // With ViewScanner's class marked as crashing, the run attaches nothing, so the static
        // attached list still holds shown only once.
        safety.CrashShield.crashingClasses.add(indexing.ViewScanner::class.java)
        try {
            TaskRunnable(19, scanner).run()
        } finally {
            safety.CrashShield.crashingClasses.clear()
        }
        assertEquals(listOf<View>(shown), attached())
    }

    /**
     * Each job reports its launch failure to its own callback, one error each.
     */
    @Test
    fun selectorLaunchErrorsReachTheCallbacks() {
        val errors = ArrayList<String?>()
        TaskRunnable(20, signin.SelectorRequest { errors.add(it.message) }).run()
        TaskRunnable(25, chooser.PickerRequest { errors.add(it.message) }).run()
        assertEquals(2, errors.size)
        assertTrue(errors.all { it!!.startsWith("Failed to launch the selector UI.") })
    }

    /**
     * No notification is posted until service.F is set; then exactly one is posted, with id 1124.
     */
    @Test
    fun audioNotificationIsPostedOnlyWhileShown() {
        val service = Robolectric.setupService(AudioService::class.java)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        TaskRunnable(21, service).run()
        assertEquals(0, notifications.size())
        service.F = true
        TaskRunnable(21, service).run()
        assertEquals(1, notifications.size())
        assertTrue(notifications.getNotification(1124) != null)
    }

    /**
     * The scheduler is started and job 24 stops it; idling the main looper runs whatever is due,
     * and zero ticks show that no tick ran.
     */
    @Test
    fun timerIsStoppedWhileActive() {
        var ticks = 0
        val scheduler = timing.Scheduler(Handler(Looper.getMainLooper())) { ticks++ }
        scheduler.start()
        TaskRunnable(24, timing.TimerOwner(scheduler)).run()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(scheduler.isActive())
        assertEquals(0, ticks)
    }

    /**
     * Task 1 runs and is removed, then the failing task throws and stays at the head; once it is
     * taken out, a run with a blocker set does nothing, and after the blocker is cleared the rest
     * runs and the queue empties.
     */
    @Test
    fun taskQueueDrainsInOrderUntilBlocked() {
        val queue = queueing.TaskQueue()
        val order = ArrayList<Int>()
        val failing = records.QueuedTask { throw IllegalStateException() }
        queue.pending.addAll(listOf(records.QueuedTask { order.add(1) }, failing, records.QueuedTask { order.add(3) }))
        assertThrows(IllegalStateException::class.java) { TaskRunnable(26, queue).run() }
        assertSame(failing, queue.pending[0])
        queue.pending.removeAt(0)
        queue.blocker = Any()
        TaskRunnable(26, queue).run()
        queue.blocker = null
        assertEquals(listOf(1), order)
        TaskRunnable(26, queue).run()
        assertEquals(listOf(1, 3), order)
        assertTrue(queue.pending.isEmpty())
    }

    /**
     * Each item is followed by the separator, the last one included, which gives a,b,.
     */
    @Test
    fun persistentQueueIsWrittenToPreferences() {
        val preferences = app.getSharedPreferences("queue", Context.MODE_PRIVATE)
        val queue = persistence.PersistentQueue(preferences, "items", ",")
        queue.items.addAll(listOf("a", "b"))
        TaskRunnable(27, queue).run()
        assertEquals("a,b,", preferences.getString("items", null))
    }

    /**
     * The job completes the request's future with a null value.
     */
    @Test
    fun slowIntentIsCompletedWithNull() {
        val request = messaging.IntentRequest(Intent("action"))
        TaskRunnable(28, request).run()
        assertTrue(request.completion.isDone)
        assertNull(request.completion.get())
    }

    /**
     * Job 99 recreates the activity, seen after the main looper idles as a new instance from the
     * controller; a finishing activity is left as it is.
     */
    @Test
    fun activityIsRecreatedUnlessFinishing() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val activity = controller.get()
        TaskRunnable(99, activity).run()
        shadowOf(Looper.getMainLooper()).idle()
        val recreated = controller.get()
        assertNotSame(activity, recreated)
        recreated.finish()
        TaskRunnable(99, recreated).run()
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(recreated, controller.get())
    }
}
