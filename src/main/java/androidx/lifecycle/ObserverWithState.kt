package androidx.lifecycle

class ObserverWithState {

    lateinit var state: Lifecycle.State
    lateinit var observer: LifecycleEventObserver
    fun dispatchEvent(owner: LifecycleOwner?, event: Lifecycle.Event){
        val newState = event.targetState
        // Lowered to the smaller state during dispatch, then set to newState.
        state = if (newState < state) newState else state
        observer.onStateChanged(owner!!, event)
        state = newState
    }
}
