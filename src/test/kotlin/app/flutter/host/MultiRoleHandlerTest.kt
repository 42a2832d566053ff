/*
 * Exercises MultiRoleHandler, whose constructors each wrap a different target, by building one
 * handler per role and checking that each call reaches its target with the expected arguments or
 * result. Every test runs under Robolectric, and the RecordingMediaCodec shadow replaces two
 * MediaCodec methods for the whole class, appending their arguments to one static list that only
 * the codec test reads. Message-channel tests go through the send helper, which keeps the reply
 * object so a test can check both that a reply came and what it carried. Beyond that list, the
 * tests share only the auto-logging switch, which its test restores, and the shared instance.
 */
package app.flutter.host

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.media.MediaCodec
import android.media.MediaFormat
import android.os.Binder
import android.os.Bundle
import android.os.Parcel
import android.support.v4.media.session.u_2
import android.text.Editable
import android.text.TextWatcher
import android.view.ContentInfo
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.tasks.TaskRunnable
import credentials.signin.SignInCredentialProvider
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import k8.s_2
import lb.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowMediaCodec

/**
 * The shadow is registered for the whole class, so any MediaCodec created in these tests records
 * secure queueing and parameter calls instead of running the framework's own code for them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MultiRoleHandlerTest.RecordingMediaCodec::class])
class MultiRoleHandlerTest {
    /**
     * The Robolectric application; its package manager is shadowed, so tests can add system
     * features, packages and services to it.
     */
    private val app: Context = RuntimeEnvironment.getApplication()

    /**
     * Passes a fresh reply object into messenger.send and returns it, so the caller can read
     * replied and result once the message has been handled.
     */
    private fun send(messenger: lb.f_2, channel: String, message: Any?): s_2 {
        val reply = s_2(null)
        messenger.send(channel, message, reply)
        return reply
    }

    /**
     * Each step builds on the package-manager state left by the one before, so the order of the
     * feature flags and installs decides every expected result.
     */
    @Test
    fun credentialProviderChoice() {
        val packages = shadowOf(app.packageManager)
        val factory = MultiRoleHandler(app, 25)
        val request = l0.i_2(listOf(l0.k_2()))
        // With only the credentials feature reported, the factory returns an l0.f_2 instance.
        packages.setSystemFeature(PackageManager.FEATURE_CREDENTIALS, true)
        assertTrue(MultiRoleHandler.createCredentialProvider(factory, request) is l0.f_2)

        // Adding the leanback feature while no package named
        // SignInCredentialProvider.SERVICE_PACKAGE is installed makes the result null.
        packages.setSystemFeature("android.software.leanback", true)
        assertNull(MultiRoleHandler.createCredentialProvider(factory, request))
        packages.installPackage(PackageInfo().apply { packageName = SignInCredentialProvider.SERVICE_PACKAGE })
        // Replaces the services of the app's own package with one per class name, each carrying
        // that name under the credential provider metadata key, and reinstalls the package so
        // later lookups see only this list.
        val named = { classNames: List<String> ->
            val info = app.packageManager.getPackageInfo(app.packageName, 0)
            info.services = classNames.map { className ->
                ServiceInfo().apply {
                    name = "Service$className"
                    packageName = app.packageName
                    metaData = Bundle().apply { putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", className) }
                }
            }.toTypedArray()
            packages.installPackage(info)
        }
        // A class that can't be loaded is skipped.
        named(listOf("no.such.Provider", SignInCredentialProvider::class.java.name))
        assertTrue(MultiRoleHandler.createCredentialProvider(factory, request) is SignInCredentialProvider)
        // Two services that both name a loadable class give null rather than either provider, so a
        // provider comes back only when one loadable class is listed.
        named(listOf(SignInCredentialProvider::class.java.name, SignInCredentialProvider::class.java.name))
        assertNull(MultiRoleHandler.createCredentialProvider(factory, request))
    }

    @Test
    fun keyboardAndScribeChannelsAnswerCalls() {
        val messenger = cb.b_2()
        // Both constructors get the same messenger, and between them they register the keyboard
        // and scribe channels; the sends below are answered only because of that.
        MultiRoleHandler(messenger as lb.f_2)
        MultiRoleHandler(messenger, 0)
        // getKeyboardState answers with an empty map and Scribe.isFeatureAvailable with true.
        assertEquals(HashMap<Any?, Any?>(), send(messenger, "flutter/keyboard", MethodCall("getKeyboardState", null)).result)
        assertEquals(true, send(messenger, "flutter/scribe", MethodCall("Scribe.isFeatureAvailable", null)).result)
        // A method the channel does not know is still answered, with a null result, instead of
        // being left without a reply.
        val unknown = send(messenger, "flutter/keyboard", MethodCall("noSuchMethod", null))
        assertTrue(unknown.replied)
        assertNull(unknown.result)
    }

    /**
     * The first tap is sent before channel.p is given anything and must still be answered; the
     * remaining messages run after channel.p wraps bridge.
     */
    @Test
    fun accessibilityMessagesReachTheBridge() {
        val messenger = cb.b_2()
        val channel = MultiRoleHandler(messenger, 24).target as u_2
        val tap = hashMapOf("type" to "tap", "nodeId" to 3)
        assertTrue(send(messenger, "flutter/accessibility", tap).replied)

        val announced = ArrayList<CharSequence>()
        // The anonymous View captures any text that reaches announceForAccessibility, so the test
        // can see which messages are announced.
        val root = object : View(app) {
            override fun announceForAccessibility(text: CharSequence) {
                announced.add(text)
            }
        }
        val bridge = io.flutter.view.j(root)
        channel.p = io.flutter.view.c_2(bridge)
        val replies = listOf(
            tap,
            hashMapOf("type" to "focus", "nodeId" to 4),
            hashMapOf("type" to "longPress", "nodeId" to 5),
            hashMapOf("type" to "longPress"),
            hashMapOf("type" to "announce", "data" to hashMapOf("message" to "hello")),
            hashMapOf("type" to "tooltip", "data" to hashMapOf("message" to "tip")),
            hashMapOf("type" to "unknown")
        ).map { send(messenger, "flutter/accessibility", it) }
        // Each pair is a node id and the number recorded for its message type: tap gives 1, focus
        // 8 and longPress 2, while the longPress without a nodeId adds nothing.
        assertEquals(listOf(Pair(3, 1), Pair(4, 8), Pair(5, 2)), bridge.nodeEvents)
        // Only the announce message reaches the view; the tooltip text is not announced, and
        // nothing lands in bridge.sent.
        assertEquals(listOf<CharSequence>("hello"), announced)
        assertTrue(bridge.sent.isEmpty())
        // Every message, the unknown type included, is answered with a null result.
        assertTrue(replies.all { it.replied && it.result == null })
    }

    @Implements(MediaCodec::class)
    class RecordingMediaCodec : ShadowMediaCodec() {
        @Implementation
        protected fun native_queueSecureInputBuffer(index: Int, offset: Int, info: MediaCodec.CryptoInfo, timeUs: Long, flags: Int) {
            calls.add(listOf(index, offset, info, timeUs, flags))
        }

        @Implementation
        protected fun setParameters(keys: Array<String>, values: Array<Any>) {
            calls.add(keys.zip(values))
        }

        companion object {
            /**
             * Kept in the companion object, so it collects calls from every codec in the run and
             * is never cleared; the codec test expects it to hold exactly the two calls made
             * there.
             */
            val calls = ArrayList<Any>()
        }
    }

    @Test
    fun codecBuffersAreQueuedAtOffsetZero() {
        // The raw audio decoder copies each input buffer to the output unchanged, so the output
        // bytes can be compared with what was queued.
        ShadowMediaCodec.addDecoder("audio/raw", ShadowMediaCodec.CodecConfig(16, 16) { input, output -> output.put(input) })
        val codec = MediaCodec.createDecoderByType("audio/raw")
        codec.configure(MediaFormat.createAudioFormat("audio/raw", 8000, 1), null, null, 0)
        codec.start()
        val handler = MultiRoleHandler(0, codec)
        val index = codec.dequeueInputBuffer(0)
        codec.getInputBuffer(index)!!.put(byteArrayOf(7, 8, 9))
        // Three bytes were written at the start of the buffer; getting back exactly 7, 8, 9 at 42
        // microseconds shows the handler queued them from offset 0.
        handler.queueInputBuffer(index, 3, 42L, 0)
        val info = MediaCodec.BufferInfo()
        var out = codec.dequeueOutputBuffer(info, 0)
        // The first output dequeue can report a format change instead of a buffer index, so one
        // more dequeue fetches the data.
        if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            out = codec.dequeueOutputBuffer(info, 0)
        }
        val bytes = ByteArray(info.size).also { codec.getOutputBuffer(out)!!.get(it) }
        assertEquals(listOf<Byte>(7, 8, 9), bytes.toList())
        assertEquals(42L, info.presentationTimeUs)

        val crypto = y1.b_2()
        // The recorded calls show the handler passes offset 0 and the i field of the y1.b_2
        // object, and turns the Bundle into matching key and value arrays.
        handler.queueSecureInputBuffer(2, crypto, 7L, 1)
        handler.setParameters(Bundle().apply { putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, 1000) })
        assertEquals(
            listOf(listOf(2, 0, crypto.i, 7L, 1), listOf(Pair(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, 1000))),
            RecordingMediaCodec.calls
        )
    }

    /**
     * The local Binder checks the interface descriptor, then records the code, the flags, the
     * first int and, when more data follows, a string.
     */
    @Test
    fun remoteCallSendsOneWayTransaction() {
        val received = ArrayList<Any?>()
        val binder = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                data.enforceInterface("service.Descriptor")
                received.addAll(listOf(code, flags, data.readInt()))
                if (data.dataAvail() > 0) {
                    received.add(data.readString())
                }
                return true
            }
        }
        val client = f7.f_2(f7.c_2(binder, "service.Descriptor"))
        val task = b8.j()
        // With a request value, the transaction carries code 1, one-way flags, then 1 and the
        // string; with null it carries 0 and nothing after it.
        MultiRoleHandler(0, d7.i_2("request")).accept(client, task)
        MultiRoleHandler(0, null).accept(client, b8.j())
        assertEquals(listOf(1, Binder.FLAG_ONEWAY, 1, "request", 1, Binder.FLAG_ONEWAY, 0), received)
        // Only the first task is checked: it completes with a null result, since a one-way
        // transaction brings back no reply.
        assertTrue(task.complete)
        assertNull(task.result)
    }

    @Test
    fun menuCallbacksAreForwarded() {
        val root = l.m_2()
        val sub = l.f0_2(root, RoboMenuItem())
        val presenter = m.j(root)
        val calls = ArrayList<Any?>()
        presenter.q = object : l.y_2 {
            override fun onCloseMenu(menu: l.m_2?, allMenusAreClosing: Boolean) {
                calls.add(menu)
            }

            // ArrayList.add returns true, so the callback reports that it handled the submenu.
            override fun onOpenSubMenu(menu: l.m_2?): Boolean = calls.add(menu)
        }
        val handler = MultiRoleHandler(0, presenter)
        // Closing the submenu closes the root menu and passes the submenu to the callback.
        handler.onCloseMenu(sub, false)
        assertTrue(root.closed)
        // Opening the submenu is forwarded and returns the callback's answer; opening the root is
        // not forwarded and returns false, which is why calls holds sub twice.
        assertTrue(handler.onOpenSubMenu(sub))
        assertFalse(handler.onOpenSubMenu(root))
        assertEquals(listOf<Any?>(sub, sub), calls)
    }

    @Test
    fun contentInfoIsWrapped() {
        val clip = ClipData.newPlainText("label", "text")
        val info = ContentInfo.Builder(clip, ContentInfo.SOURCE_CLIPBOARD).setFlags(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT).build()
        val handler = MultiRoleHandler(info)
        // Every getter returns the value of the wrapped ContentInfo unchanged.
        assertSame(info, handler.getWrapped())
        assertSame(clip, handler.getClip())
        assertEquals(ContentInfo.SOURCE_CLIPBOARD, handler.getSource())
        assertEquals(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT, handler.getFlags())
        // toString puts the wrapped object's own string inside ContentInfoCompat braces.
        assertEquals("ContentInfoCompat{$info}", handler.toString())
    }

    /**
     * The test expects results to be matched against the records in manager.E, the newest first:
     * with no records a result is dropped, the record naming an unknown fragment takes the next
     * result, and only the result after that reaches the fragment.
     */
    @Test
    fun activityResultReachesTheNewestLaunchedFragment() {
        val manager = androidx.fragment.app.x0_2()
        val fragment = androidx.fragment.app.Fragment()
        manager.c.added.add(fragment)
        val handler = MultiRoleHandler(0, manager)
        val data = Intent("done")
        handler.onActivityResult(f.a_2(Activity.RESULT_OK, data))
        manager.E.add(androidx.fragment.app.t0_2(fragment.who, 1))
        manager.E.add(androidx.fragment.app.t0_2("unknown", 2))
        handler.onActivityResult(f.a_2(Activity.RESULT_OK, data))
        assertNull(fragment.result)
        handler.onActivityResult(f.a_2(Activity.RESULT_CANCELED, data))
        // The fragment receives request code 1 from its own record, together with the result code
        // and Intent of this third call.
        assertEquals(Triple(1, Activity.RESULT_CANCELED, data), fragment.result)
    }

    /**
     * After each resume, host.d is a listener of the last renderer passed to t and of no other;
     * after i, the host view is transparent, host.b is null and neither renderer keeps the
     * listener.
     */
    @Test
    fun renderSurfaceAttachesOneRenderer() {
        val host = ab.o0_2(View(app))
        val first = io.flutter.embedding.engine.renderer.j()
        val second = io.flutter.embedding.engine.renderer.j()
        val handler = MultiRoleHandler(0, host)
        handler.t(first)
        handler.onResume()
        assertEquals(setOf(host.d), first.listeners)
        handler.t(second)
        handler.onResume()
        assertTrue(first.listeners.isEmpty())
        assertEquals(setOf(host.d), second.listeners)
        handler.i()
        assertEquals(0.0f, host.a.alpha)
        assertNull(host.b)
        assertTrue(second.listeners.isEmpty())
    }

    @Test
    fun dialogFragmentViewBecomesTheDialogContent() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = Dialog(activity)
        val fragment = androidx.fragment.app.s_2(dialog)
        val owner = object : androidx.lifecycle.LifecycleOwner {
            override val lifecycle = androidx.lifecycle.LifecycleRegistry(this)
        }
        val handler = MultiRoleHandler(0, fragment)
        fragment.view = TextView(activity)
        handler.o(owner)
        // After o runs with a lifecycle owner, the fragment's view must sit directly inside the
        // dialog's android.R.id.content view.
        assertSame(dialog.findViewById<View>(android.R.id.content), fragment.view!!.parent)

        // This second view already has a FrameLayout parent, and that is the case the expected
        // failure message refers to.
        fragment.view = TextView(activity).also { FrameLayout(activity).addView(it) }
        assertEquals(
            "DialogFragment can not be attached to a container view",
            runCatching { handler.o(owner) }.exceptionOrNull()?.message
        )
    }

    @Test
    fun lastPreparedChildMergesTrackGroups() {
        val groups = Array(3) { s1.p0_2() }
        val events = ArrayList<String>()
        val callback = object : f2.PeriodCallback {
            override fun n(period: f2.l_2) {
                events.add("prepared")
            }

            override fun onContinueLoadingRequested(source: l2.a1) {
                events.add("continue")
            }
        }
        val children = arrayOf(f2.MediaPeriod(l2.h1_2(groups[0], groups[1])), f2.MediaPeriod(l2.h1_2(groups[2])))
        val period = f2.l_2(callback, children)
        val handler = MultiRoleHandler(0, period)
        // The handler counts onPrepared calls against the two children: after the first, period.E
        // is still null and the callback has heard nothing.
        handler.onPrepared()
        assertNull(period.E)
        handler.onPrepared()
        // After the second call, the groups of both children are merged in child order, two from
        // the first child and one from the second.
        assertEquals(groups.toList(), period.E!!.groups.toList())
        handler.onContinueLoadingRequested(period)
        // The callback's n ran once, only after both children were prepared, and the
        // continue-loading request was forwarded to it with the period.
        assertEquals(listOf("prepared", "continue"), events)
    }

    /**
     * Native graphics mode gives real PNG encoding and decoding, so the bitmap's 3 by 2 size comes
     * from the encoded data.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun imageBytesDecodeToABitmap() {
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val handler = MultiRoleHandler(0, null)
        val bitmap = handler.decodeBitmap(ByteBuffer.wrap(png), eb.d_2())!!
        assertEquals(Pair(3, 2), Pair(bitmap.width, bitmap.height))
        // Three bytes that form no image give null rather than an exception.
        assertNull(handler.decodeBitmap(ByteBuffer.wrap(byteArrayOf(1, 2, 3)), eb.d_2()))
    }

    @Test
    fun localizedStringFollowsTheLocale() {
        // The framework's own strings stand in for an app's: the context reports their package.
        val context = object : ContextWrapper(app) {
            override fun getPackageName() = "android"
        }
        val handler = MultiRoleHandler(0, mb.a_2(context))
        // Without a locale tag the default resources answer; fr-FR picks the French ones, and an
        // unknown string name gives null.
        assertEquals("Cancel", handler.getLocalizedString("cancel", null))
        assertEquals("Annuler", handler.getLocalizedString("cancel", "fr-FR"))
        assertNull(handler.getLocalizedString("no_such_string", "fr-FR"))
    }

    /**
     * The auto-logging switch is static state, so it is restored in finally even if the second
     * call throws, keeping it on for later tests.
     */
    @Test
    fun eventsAreLoggedWhileAutoLoggingIsOn() {
        val handler = MultiRoleHandler(app, "app-id")
        val logger = handler.target as b5.l_2
        handler.logEvent("opened", null)
        a5.o0_2.autoLogAppEventsEnabled = false
        try {
            handler.logEvent("closed", null)
        } finally {
            a5.o0_2.autoLogAppEventsEnabled = true
        }
        // Only the event logged while the switch was on reaches the logger.
        assertEquals(listOf(Pair<String?, Bundle?>("opened", null)), logger.events)
    }

    @Test
    fun sharedEntriesArePutAndRemoved() {
        val shared = MultiRoleHandler.getSharedInstance()
        // getSharedInstance returns the same object on every call.
        assertSame(shared, MultiRoleHandler.getSharedInstance())
        val value = bb.c_2()
        // A non-null value is stored under the key, and null removes the key instead of storing
        // null.
        shared.putOrRemoveEntry("key", value)
        assertSame(value, (shared.target as Map<*, *>)["key"])
        shared.putOrRemoveEntry("key", null)
        assertFalse((shared.target as Map<*, *>).containsKey("key"))
    }

    @Test
    fun providerGetsContextAndClocks() {
        val handler = MultiRoleHandler(0, x6.i_2(app))
        val made = handler.get() as u_2
        // The built object holds the application context passed to x6.i_2.
        assertSame(app, made.a)
        assertEquals(listOf(12, 11, 16), listOf((made.b as o3.i_2).a, (made.c as o3.i_2).a, made.d))
        // Each get builds a new object rather than returning the earlier one.
        assertNotSame(made, handler.get())
    }

    @Test
    fun textViewShowsItsTextAgain() {
        val view = TextView(app)
        // The text is set before the watcher is added, so the watcher sees only the change made by
        // the job, which sets the same text again.
        view.text = "shown"
        val changes = ArrayList<String>()
        view.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                changes.add(s.toString())
            }
        })
        TaskRunnable(12, MultiRoleHandler(view)).run()
        assertEquals(listOf("shown"), changes)
    }
}
