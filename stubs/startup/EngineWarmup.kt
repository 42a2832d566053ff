// Stand-in for the UI engine's loader and its native bridge, which an engine would back.
package startup

class EngineJni {
    @JvmField var defaultFontManagerPrefetched = false

    fun prefetchDefaultFontManager() {
        defaultFontManagerPrefetched = true
    }
}

class EngineLoader(@JvmField val jni: EngineJni)

class EngineWarmup(@JvmField val loader: EngineLoader)
