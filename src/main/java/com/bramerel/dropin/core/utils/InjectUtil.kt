package com.bramerel.dropin.core.utils

import org.koin.core.context.GlobalContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.mp.KoinPlatformTools

inline fun <reified T : Any> get(qualifier: Qualifier? = null, noinline parameters: (() -> ParametersHolder)? = null
): T {
    // Resolves right away from the root scope current at this call. inject instead keeps the scope
    // and resolves on first access.
    return GlobalContext.get().get(
        T::class, qualifier, parameters
    )
}

inline fun <reified T : Any> inject(
    qualifier: Qualifier? = null,
    mode: LazyThreadSafetyMode = KoinPlatformTools.defaultLazyMode(),
    noinline parameters: (() -> ParametersHolder)? = null
): Lazy<T> {
    // The root scope is taken when inject is called, the value is resolved on first access.
    val scope = GlobalContext.get()
    return lazy(mode) {
        scope.get(
            T::class, qualifier, parameters
        )
    }
}
