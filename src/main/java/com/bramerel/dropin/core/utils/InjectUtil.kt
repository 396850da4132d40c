package com.bramerel.dropin.core.utils

import context.ContextHolder
import lazymode.LazyModeHolder
import parameter.ParameterSet
import qualifier.Qualifier

inline fun <reified T : Any> get(qualifier: Qualifier? = null, noinline parameters: (() -> ParameterSet)? = null
): T {
    // Resolves right away from the root scope current at this call. inject instead keeps the scope
    // and resolves on first access.
    return ContextHolder.instance.get().container().rootScope().resolve(
        T::class, qualifier, parameters
    )
}

inline fun <reified T : Any> inject(
    qualifier: Qualifier? = null,
    mode: LazyThreadSafetyMode = LazyModeHolder.holder.defaultMode(),
    noinline parameters: (() -> ParameterSet)? = null
): Lazy<T> {
    // The root scope is taken when inject is called, the value is resolved on first access.
    val scope = ContextHolder.instance.get().container().rootScope()
    return lazy(mode) {
        scope.resolve(
            T::class, qualifier, parameters
        )
    }
}
