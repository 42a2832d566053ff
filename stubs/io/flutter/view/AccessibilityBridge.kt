// Stand-in for the UI engine's accessibility bridge, which sits between the root View and the
// engine's semantics tree, and the handler that holds it.
package io.flutter.view

import android.view.View
import android.view.accessibility.AccessibilityEvent

class c_2(@JvmField val a: j)

class j(@JvmField val a: View) {
    /** Events sent, in order. */
    @JvmField val sent = ArrayList<AccessibilityEvent>()
    /** Events sent for the engine's nodes, as (node id, event type). */
    @JvmField val nodeEvents = ArrayList<Pair<Int, Int>>()

    fun e(virtualViewId: Int, eventType: Int): AccessibilityEvent {
        val event = AccessibilityEvent(eventType)
        event.packageName = a.context.packageName
        event.setSource(a, virtualViewId)
        return event
    }

    fun i(event: AccessibilityEvent) {
        sent.add(event)
        a.parent?.requestSendAccessibilityEvent(a, event)
    }

    fun h(nodeId: Int, eventType: Int) {
        nodeEvents.add(Pair(nodeId, eventType))
    }
}
