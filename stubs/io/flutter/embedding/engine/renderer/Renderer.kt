// Stand-in for the UI engine's renderer: it keeps the display listeners attached to it.
package io.flutter.embedding.engine.renderer

class j {
    @JvmField val listeners = LinkedHashSet<Runnable>()

    fun a(listener: Runnable) {
        listeners.add(listener)
    }

    fun g(listener: Runnable) {
        listeners.remove(listener)
    }
}
