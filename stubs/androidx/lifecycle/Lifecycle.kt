// Stand-in for the lifecycle parts of AndroidX that are not on a plain class path: the
// registry of lifecycle-runtime, the process lifecycle owner and the interface that a
// handler implements.
package androidx.lifecycle

/** A lifecycle that moves with each event it is handed and tells its observers. */
class LifecycleRegistry(private val owner: LifecycleOwner) : Lifecycle() {
    private val observers = ArrayList<LifecycleEventObserver>()
    override var currentState = State.INITIALIZED
        private set

    override fun addObserver(observer: LifecycleObserver) {
        observers.add(observer as LifecycleEventObserver)
    }

    override fun removeObserver(observer: LifecycleObserver) {
        observers.remove(observer)
    }

    fun handleLifecycleEvent(event: Event) {
        currentState = event.targetState
        for (observer in ArrayList(observers)) {
            observer.onStateChanged(owner, event)
        }
    }
}

/** The process lifecycle owner: n resumed and m started activities, o pause and p stop sent. */
class g0_2 : LifecycleOwner {
    @JvmField var n = 0
    @JvmField var m = 0
    @JvmField var o = true
    @JvmField var p = true
    @JvmField val r = LifecycleRegistry(this)

    override val lifecycle: Lifecycle get() = r
}

interface c0_2 {
    fun o(owner: Any?)
}
