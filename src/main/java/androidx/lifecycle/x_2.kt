package androidx.lifecycle

class x_2 {

    lateinit var a: Lifecycle.State
    lateinit var b: LifecycleEventObserver
    fun a(owner: LifecycleOwner?, event: Lifecycle.Event){
        val newState = event.targetState
        // Lowered to the smaller state during dispatch, then set to newState.
        a = if (newState < a) newState else a
        b.onStateChanged(owner!!, event)
        a = newState
    }
}
