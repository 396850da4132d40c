/*
 * Adapts a signal to the CharSequence form that joinToString needs by returning its hashValue.
 */
package app.bootstrap

import kotlin.jvm.internal.Lambda
import signals.Signal

class SignalValueExtractor(arity: Int) : Lambda<CharSequence>(arity), Function1<Signal<*>, CharSequence> {
    override fun invoke(signal: Signal<*>): CharSequence {
        return signal.hashValue()
    }

    /**
     * A single shared instance serves as the joinToString transform.
     */
    companion object {
        @JvmField
        val instance = SignalValueExtractor(1)
    }

}
