/*
 * Declares the shapes CompositionLocal, whose factory calls noLocalProvidedFor when it is read
 * without a provider.
 */
package com.bramerel.dropin.core.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf

import com.bramerel.dropin.core.ui.route.noLocalProvidedFor

val LocalBramerelDropInShapes = staticCompositionLocalOf<DropInShapes> {
    noLocalProvidedFor("DropInShapes")
}
