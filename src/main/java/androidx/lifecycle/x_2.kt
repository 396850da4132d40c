package androidx.lifecycle

class x_2 {

    lateinit var a: o_2
    lateinit var b: t_2
    fun a(owner: v_2?, event: n_2){
        val newState = event.a()
        // Lowered to the smaller state during dispatch, then set to newState.
        a = if (newState < a) newState else a
        b.a(owner!!, event)
        a = newState
    }
}
