/*
 * Bundles many unrelated callbacks into one class whose behavior depends on an integer role and an
 * untyped target object fixed by the constructor. Each secondary constructor picks a role and
 * builds the target. Some constructors also register this object as a handler on a Flutter message
 * channel. Most methods cast target to the single type their role expects, so calling a method
 * meant for another role throws a ClassCastException. The companion keeps a shared instance that
 * is built on first use, and it picks a credential provider by device features and SDK level.
 */
package app.flutter.host

import ab.n0_2
import ab.o0_2

import android.content.ClipData
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.media.MediaCodec
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.support.v4.media.session.u_2
import android.util.Log
import android.view.ContentInfo
import android.view.accessibility.AccessibilityEvent
import android.widget.TextView

import androidx.fragment.app.x0_2
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.c0_2

import b8.j

import c7.i_2

import f2.l_2

import h0.e_2

import i2.k_2

import java.io.IOException
import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

import k8.s_2

import l.f0_2
import l.y_2

import l0.d_2
import l0.f_2

import l2.a1
import l2.h1_2
import l2.z0_2

import lb.q_2

import m.k1_2
import m.m3_2
import m.m_2

import s1.p0_2

/**
 * role decides which methods make sense, and target is a var, so it can be replaced later; no code
 * here checks that the target's type matches the role.
 */
@Suppress("UNCHECKED_CAST", "FunctionName", "unused")
open class MultiRoleHandler(
    @JvmField val role: Int,
    @JvmField var target: Any?
) :
    n0_2, c0_2,
    f.b_2, z0_2, i_2, e_2, k1_2,
    m3_2, k_2, io.flutter.plugin.editing.a_2, k6.b_2, lb.b_2,
    y_2, m_2 {

    /**
     * Role 6 gets an empty HashMap, which putOrRemoveEntry and getSharedInstance rely on; every
     * other role gets an empty HashSet.
     */
    constructor(role: Int) : this(
        role,
        if (role == 6) HashMap<Any?, Any?>() else HashSet<Any?>()
    )

    constructor(enabled: Boolean) : this(8, AtomicBoolean(enabled))

    /**
     * Role 25 keeps the raw Context, which loadCredentialProviders and createCredentialProvider
     * cast back to Context; any other role passes the context to b5.l_2 with a null name instead.
     */
    constructor(context: Context, role: Int) : this(role, if (role == 25) context else b5.l_2(context, null))

    /**
     * Role 5's target is the object that logEvent forwards events to.
     */
    constructor(applicationContext: Context, name: String?) : this(5, b5.l_2(applicationContext, name))

    // Listens on the keyboard channel; the target stays unset for this role.
    constructor(messenger: lb.f_2) : this(22, null) {
        val handler = s_2(this)
        val channel = q_2(messenger, "flutter/keyboard", lb.x_2.a, null)
        channel.b(handler)
    }

    /**
     * Role 12's target is what notifyDataSetChanged reads the TextView from.
     */
    constructor(view: TextView) : this(12, g1.g_2(view))

    /**
     * Role 24 is the only role whose target is an object built for the flutter/accessibility
     * channel, and onMessage casts target back to it.
     */
    constructor(messenger: cb.b_2, role: Int) : this(
        role,
        if (role == 24) u_2(messenger, "flutter/accessibility", lb.k_2.a, 24) else null
    ) {
        // Role 24 gets the accessibility channel as its target. Every other role gets no target and
        // listens on the scribe channel instead.
        if (role != 24) {
            val handler = kb.b_2(7, this)
            q_2(messenger, "flutter/scribe", lb.l_2.a, null).b(handler)
        }
    }

    /**
     * The role argument is not stored; this constructor always produces role 29 with the UUID as
     * its target.
     */
    constructor(uuid: UUID, role: Int, data: ByteArray) : this(29, uuid)

    /**
     * Role 13 serves getFlags, getClip, getSource, getWrapped and toString, all of which read this
     * ContentInfo.
     */
    constructor(info: ContentInfo) : this(13, info)

    override fun queueSecureInputBuffer(
        index: Int,
        cryptoInfo: y1.b_2,
        presentationTimeUs: Long,
        flags: Int
    ) {
        val codec = target as MediaCodec
        // The offset is always 0, so the data starts at the front of buffer index; cryptoInfo.i
        // must be the platform MediaCodec.CryptoInfo that the codec expects.
        codec.queueSecureInputBuffer(index, 0, cryptoInfo.i, presentationTimeUs, flags)
    }

    /**
     * The request goes out as a parcel: first the interface token from service.g, then a presence
     * flag, then the request itself only when the flag is 1.
     */
    override fun accept(client: Any?, completion: Any?) {
        val taskSource = completion as j
        val service = (client as f7.f_2).i()
        val request = target as d7.i_2?

        val parcel = Parcel.obtain()
        parcel.writeInterfaceToken(service.g)
        // A reader of this parcel must check the 0 or 1 int before trying to read a request, which
        // is the usual encoding for a nullable Parcelable.
        if (request == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            request.writeToParcel(parcel, 0)
        }
        // One-way call carrying the optional request.
        try {
            // FLAG_ONEWAY returns without waiting for the remote side, so the completion below
            // only means the call was sent.
            service.f.transact(1, parcel, null, IBinder.FLAG_ONEWAY)
        } finally {
            // The parcel is recycled even when transact throws, but in that case taskSource.b is
            // never reached and the completion is never signalled.
            parcel.recycle()
        }
        taskSource.b(null)
    }

    override fun setParameters(bundle: Bundle) {
        val codec = target as MediaCodec
        codec.setParameters(bundle)
    }

    /**
     * For an f0_2 menu, c(false) is first called on the result of A.k(); after that, callback q,
     * when set, receives the original arguments.
     */
    override fun onCloseMenu(menu: l.m_2?, allMenusAreClosing: Boolean) {
        if (menu is f0_2) {
            menu.A.k().c(false)
        }
        val callback = (target as m.j).q
        if (callback != null) {
            callback.onCloseMenu(menu, allMenusAreClosing)
        }
    }

    override fun getFlags(): Int {
        val info = target as ContentInfo
        return info.flags
    }

    /**
     * Like the secure variant, this uses offset 0, so size counts bytes from the start of the
     * buffer.
     */
    override fun queueInputBuffer(index: Int, size: Int, presentationTimeUs: Long, flags: Int) {
        val codec = target as MediaCodec
        codec.queueInputBuffer(index, 0, size, presentationTimeUs, flags)
    }

    override fun getClip(): ClipData {
        val info = target as ContentInfo
        return info.clip
    }

    override fun flush() {}

    /**
     * Handles accessibility channel messages for role 24. While channel.p is null, every message
     * is answered with null and ignored. Otherwise the type chooses the action: tooltip and
     * announce read message from the data map, while tap, focus and longPress read a top-level
     * nodeId. A tooltip or announce message without a data map throws at data!!.
     */
    override fun onMessage(message: Any?, reply: s_2) {
        val channel = target as u_2
        if (channel.p == null) {
            reply.f(null)
            return
        }
        val map = message as HashMap<*, *>
        val type = map["type"] as String
        val data = map["data"] as HashMap<*, *>?
        when (type) {
            "tooltip" -> {
                val text = data!!["message"] as String?
                if (text != null) {
                    val bridge = (channel.p as io.flutter.view.c_2).a
                    // A tooltip is sent as a window-state-changed event only below Android P; from
                    // P onward the message is accepted but no event is sent.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        val event = bridge.e(0, AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
                        event.text.add(text)
                        bridge.i(event)
                    }
                }
            }
            "announce" -> {
                val text = data!!["message"] as String?
                if (text != null) {
                    val accessibility = channel.p as io.flutter.view.c_2
                    // On API 36 and above, a deprecation warning is logged first, but the
                    // announcement is still made through announceForAccessibility.
                    if (Build.VERSION.SDK_INT >= 36) {
                        Log.w(
                            "AccessibilityBridge",
                            "Using AnnounceSemanticsEvent for accessibility is deprecated on Android. Migrate to using semantic properties for a more robust and accessible user experience.\nFlutter: If you are unsure why you are seeing this bug, it might be because you are using a widget that calls this method. See https://github.com/flutter/flutter/issues/165510 for more details.\nAndroid documentation: https://developer.android.com/reference/android/view/View#announceForAccessibility(java.lang.CharSequence)"
                        )
                    }
                    accessibility.a.a.announceForAccessibility(text)
                }
            }
            "tap" -> {
                val nodeId = map["nodeId"] as Int?
                if (nodeId != null) {
                    val bridge = (channel.p as io.flutter.view.c_2).a
                    // The tap, focus and longPress branches differ only in the event type passed
                    // with nodeId: clicked, focused or long-clicked.
                    bridge.h(nodeId, AccessibilityEvent.TYPE_VIEW_CLICKED)
                }
            }
            "focus" -> {
                val nodeId = map["nodeId"] as Int?
                if (nodeId != null) {
                    val bridge = (channel.p as io.flutter.view.c_2).a
                    bridge.h(nodeId, AccessibilityEvent.TYPE_VIEW_FOCUSED)
                }
            }
            "longPress" -> {
                val nodeId = map["nodeId"] as Int?
                if (nodeId != null) {
                    val bridge = (channel.p as io.flutter.view.c_2).a
                    bridge.h(nodeId, AccessibilityEvent.TYPE_VIEW_LONG_CLICKED)
                }
            }
            else -> {}
        }
        // Unknown types and missing text or nodeId values all reach this same null reply.
        reply.f(null)
    }

    /**
     * A new u_2 is built on every call from the target's context m, so repeated calls never share
     * an instance.
     */
    override fun get(): Any {
        val context = (target as x6.i_2).m
        val wallClock = o3.i_2(12)
        val uptimeClock = o3.i_2(11)
        return u_2(context, wallClock, uptimeClock, 16)
    }

    override fun onActivityResult(result: Any?) {
        val activityResult = result as f.a_2
        val fragmentManager = target as x0_2
        // Pending launches are taken newest first from deque E, so each result uses up one entry.
        // An empty deque, or a fragment id m that c.C cannot find, logs a warning and drops the
        // result.
        val launched = fragmentManager.E.pollLast()
        if (launched == null) {
            Log.w("FragmentManager", "No Activities were started for result for $this")
            return
        }
        val who = launched.m
        val requestCode = launched.n
        val fragment = fragmentManager.c.C(who)
        if (fragment == null) {
            Log.w("FragmentManager", "Activity result delivered for unknown Fragment $who")
            return
        }
        fragment.o(requestCode, activityResult.m, activityResult.n)
    }

    /**
     * Sets the alpha of view a to 0, passes d to the current renderer's g, and clears b. After
     * this, onResume does nothing until t installs a renderer again.
     */
    override fun i() {
        val host = target as o0_2
        host.a.setAlpha(0.0f)
        val renderer = host.b
        if (renderer != null) {
            renderer.g(host.d)
        }
        host.b = null
    }

    override fun j() {}

    /**
     * Returns false without asking the callback when menu is the presenter's own o. Otherwise menu
     * must be an f0_2 with a non-null B, and the result comes from callback q, or is false when q
     * is unset.
     */
    override fun onOpenSubMenu(menu: l.m_2?): Boolean {
        val presenter = target as m.j
        if (menu == presenter.o) {
            return false
        }
        // The submenu item must be present.
        (menu as f0_2).B!!
        val callback = presenter.q
        if (callback != null) {
            return callback.onOpenSubMenu(menu)
        }
        return false
    }

    override fun getWrapped(): ContentInfo {
        return target as ContentInfo
    }

    override fun getSource(): Int {
        val info = target as ContentInfo
        return info.source
    }

    override fun o(owner: Any?) {
        val lifecycleOwner = owner as LifecycleOwner?
        val dialogFragment = target as androidx.fragment.app.s_2
        // Acts only when an owner is given and n0 is set. The view from F() is about to become the
        // content of dialog r0, so a view that already has a parent throws. When r0 is null, the
        // view is left alone.
        if (lifecycleOwner != null && dialogFragment.n0) {
            val view = dialogFragment.F()
            if (view.parent != null) {
                throw IllegalStateException("DialogFragment can not be attached to a container view")
            }
            if (dialogFragment.r0 != null) {
                if (x0_2.K(Log.DEBUG)) {
                    Log.d("FragmentManager", "DialogFragment $this setting the content view on ${dialogFragment.r0}")
                }
                dialogFragment.r0.setContentView(view)
            }
        }
    }

    /**
     * Passes d to the current renderer's a; once i() has cleared b, this call does nothing.
     */
    override fun onResume() {
        val host = target as o0_2
        val renderer = host.b
        if (renderer != null) {
            renderer.a(host.d)
        }
    }

    override fun onContinueLoadingRequested(source: a1) {
        val period = target as l_2
        // The source argument is ignored; C is always given the target period.
        period.C.onContinueLoadingRequested(period)
    }

    fun decodeBitmap(buffer: ByteBuffer, info: eb.d_2): Bitmap? {
        val source = ImageDecoder.createSource(buffer)
        try {
            // An IOException during decoding is logged and turned into null; any other exception
            // reaches the caller.
            return ImageDecoder.decodeBitmap(source, eb.a_2(this))
        } catch (e: IOException) {
            Log.e("FlutterImageDecoderImplDefault", "Failed to decode image", e)
            return null
        }
    }

    override fun shutdown() {}

    override fun start() {}

    /**
     * Before b takes the new renderer, any previous renderer gets g(d), just as in i(). The new
     * renderer does not get a(d) here; onResume makes that call.
     */
    override fun t(renderer: io.flutter.embedding.engine.renderer.j) {
        val host = target as o0_2
        val previous = host.b
        if (previous != null) {
            previous.g(host.d)
        }
        host.b = renderer
    }

    /** Role 12: the wrapped view shows its current text again. */
    fun notifyDataSetChanged() {
        val view = (target as g1.g_2).a
        // Assigning the text to itself makes the TextView run setText again with its current
        // content.
        view.text = view.text
    }

    override fun toString(): String {
        return when (role) {
            13 -> "ContentInfoCompat{$target}"
            else -> super.toString()
        }
    }

    /**
     * With a locale tag, a copy of the base configuration is set to that locale, and the resources
     * come from a derived context; the base context's own configuration stays unchanged. The
     * identifier is always looked up under the base context's package name. getIdentifier returns
     * 0 when no string of that name exists, and this method then returns null.
     */
    fun getLocalizedString(name: String?, localeTag: String?): String? {
        val localization = target as mb.a_2
        var context: Context = localization.b
        if (localeTag != null) {
            val locale = mb.a_2.a(localeTag)
            val configuration = Configuration(localization.b.resources.configuration)
            configuration.setLocale(locale)
            context = localization.b.createConfigurationContext(configuration)
        }
        val packageName = localization.b.packageName
        val identifier = context.resources.getIdentifier(name, "string", packageName)
        return if (identifier != 0) {
            context.resources.getString(identifier)
        } else {
            null
        }
    }

    fun logEvent(eventName: String?, parameters: Bundle?) {
        // When a5.o0_2.c() is false, the event is dropped and the caller is not told.
        if (a5.o0_2.c()) {
            (target as b5.l_2).g(eventName, parameters)
        }
    }

    fun onPrepared() {
        val period = target as l_2
        // Each call decrements D, and any call that leaves D above 0 returns at once, so only the
        // call that reaches 0 or below builds E.
        if (--period.D > 0) {
            return
        }
        // Two passes over F are made: the first sums each child's U.a to size the array, and the
        // second copies the groups in child order. For example, children with 2 and 3 groups give
        // 5 slots, with indexes 0 to 1 from the first child and 2 to 4 from the second. d() is
        // called before every read of U.
        var total = 0
        for (child in period.F) {
            child.d()
            total += child.U.a
        }
        val groups = arrayOfNulls<p0_2>(total)
        var index = 0
        for (child in period.F) {
            child.d()
            val count = child.U.a
            var groupIndex = 0
            while (groupIndex < count) {
                child.d()
                groups[index] = child.U.a(groupIndex)
                groupIndex++
                index++
            }
        }
        period.E = h1_2(*groups)
        // C.n is told only after E holds every child's groups.
        period.C.n(period)
    }

    /**
     * A null value removes the key rather than storing null, so this method never puts a null
     * value into the map.
     */
    fun putOrRemoveEntry(key: String?, value: bb.c_2?) {
        val entries = target as HashMap<String?, bb.c_2>
        if (value != null) {
            entries[key] = value
            return
        }
        entries.remove(key)
    }

    /**
     * Collects class names from the CREDENTIAL_PROVIDER_KEY meta-data of the app's own services
     * and creates each one through its public Context constructor. A class that throws while
     * loading or constructing, or that reports itself unavailable, is skipped. The first available
     * class is kept, but a second available one logs a message and makes the result null. For
     * example, A and B both available give null, while A unavailable and B available give B.
     */
    fun loadCredentialProviders(): d_2? {
        val context = target as Context
        val packageInfo = context.packageManager.getPackageInfo(
            context.packageName,
            PackageManager.GET_SERVICES or PackageManager.GET_META_DATA
        )
        val classNames = ArrayList<String>()
        val services = packageInfo.services
        if (services != null) {
            for (info in services) {
                val metaData = info.metaData
                if (metaData != null) {
                    val className = metaData.getString("androidx.credentials.CREDENTIAL_PROVIDER_KEY")
                    if (className != null) {
                        classNames.add(className)
                    }
                }
            }
        }
        val providerNames = classNames.toList()
        if (providerNames.isEmpty()) {
            return null
        }
        var provider: d_2? = null
        for (name in providerNames) {
            try {
                val candidate = Class.forName(name).getConstructor(Context::class.java).newInstance(context) as d_2
                if (!candidate.isAvailableOnDevice()) {
                    continue
                }
                if (provider == null) {
                    provider = candidate
                    continue
                }
                Log.i("CredProviderFactory", "Only one active OEM CredentialProvider allowed")
            } catch (e: Throwable) {
                continue
            }
            return null
        }
        return provider
    }

    companion object {

        @Volatile
        @JvmField
        var instance: MultiRoleHandler? = null

        @JvmField
        var sharedInstance: MultiRoleHandler? = null

        @JvmStatic
        fun getSharedInstance(): MultiRoleHandler {
            // The first call creates a role-6 handler whose target is an empty HashMap; later
            // calls return that same object.
            return sharedInstance ?: MultiRoleHandler(6).also { sharedInstance = it }
        }

        /**
         * Clear-restore requests, and devices with the leanback or automotive feature, always use
         * the meta-data providers from loadCredentialProviders.
         */
        @JvmStatic
        fun createCredentialProvider(
            factory: MultiRoleHandler,
            request: Any
        ): d_2? {
            if (request == "androidx.credentials.TYPE_CLEAR_RESTORE_CREDENTIAL") {
                return factory.loadCredentialProviders()
            }
            if (request is l0.i_2) {
                // The request's options are walked without being inspected.
                for (option in request.a as List<l0.k_2>) {
                }
            }
            val context = factory.target as Context
            if (!context.packageManager.hasSystemFeature("android.software.leanback")
                && !context.packageManager.hasSystemFeature("android.hardware.type.automotive")
            ) {
                val sdk = Build.VERSION.SDK_INT
                var provider: d_2? = null
                // On API 34 and above, the framework provider f_2 is used when it reports itself
                // available; otherwise, as on API 33 and below, the result comes from
                // loadCredentialProviders.
                if (sdk >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    val frameworkProvider = f_2(context)
                    if (frameworkProvider.isAvailableOnDevice()) {
                        provider = frameworkProvider
                    }
                    if (provider == null) {
                        return factory.loadCredentialProviders()
                    }
                    return provider
                }
                if (sdk <= Build.VERSION_CODES.TIRAMISU) {
                    return factory.loadCredentialProviders()
                }
                return null
            }
            return factory.loadCredentialProviders()
        }
    }
}
