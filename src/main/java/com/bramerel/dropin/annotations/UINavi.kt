package com.bramerel.dropin.annotations

import com.bramerel.dropin.core.ui.route.Routes
import kotlin.reflect.KClass

/** Marks the composable that shows a route; com.bramerel.ksp.autoImportNavi lists them all. */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.SOURCE)
annotation class UINavi(val route: KClass<out Routes>)
