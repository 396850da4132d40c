/*
 * Holds three shared composable lambdas: an empty one taking tab positions, an empty no-argument
 * one, and a box-scoped one that draws FromAndToSection with fixed sample values and empty
 * callbacks.
 */
package com.bramerel.dropin.core.ui.screen.navigation

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.TabPosition
import androidx.compose.runtime.Composable

object ComposableSingletonsRoutePlannerScreenKt {
    internal val lambda_1: @Composable (List<TabPosition>) -> Unit = {}

    internal val lambda_2: @Composable () -> Unit = {}

    /**
     * FromAndToSection gets two fixed strings, a one-item list and eight empty lambdas, so
     * interacting with this block changes nothing.
     */
    internal val lambda_3: @Composable BoxScope.() -> Unit = {
        FromAndToSection(
            "aaa",
            "bbb",
            listOf("111"),
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
        )
    }
}
