/*
 * Supplies DropInColors to Compose UI through a static composition local and defines a palette of
 * top-level colour constants. The local's default factory calls noLocalProvidedFor, so reads need
 * a provider higher in the tree. Each palette value is a lazy Long, computed on first read and
 * then reused.
 */
package com.bramerel.dropin.core.ui.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import com.bramerel.dropin.core.ui.route.noLocalProvidedFor

/**
 * Being static, changing the provided value recomposes the whole provided subtree, not only the
 * places that read it.
 */
val LocalBramerelDropInColors: ProvidableCompositionLocal<DropInColors> = staticCompositionLocalOf<DropInColors> { noLocalProvidedFor("DropInColors") }

// Palette values are ARGB colours stored as Long.

val Grey_1: Long by lazy {
    0xFFFFFFFF
}

val Grey_2: Long by lazy {
    0xFFFAFAFA
}

val Grey_3: Long by lazy {
    0xFFF5F5F5
}

val Grey_4: Long by lazy {
    0xFFF0F0F0
}

val Grey_5: Long by lazy {
    0xFFD9D9D9
}

val Grey_6: Long by lazy {
    0xFFBFBFBF
}

val Grey_7: Long by lazy {
    0xFF8C8C8C
}

val Grey_8: Long by lazy {
    0xFF595959
}

val Grey_9: Long by lazy {
    0xFF434343
}

val Grey_10: Long by lazy {
    0xFF262626
}

val Grey_11: Long by lazy {
    0xFF1F1F1F
}

val Grey_12: Long by lazy {
    0xFF141414
}

val Grey_13: Long by lazy {
    0xFF000000
}

val Black202123: Long by lazy {
    0xFF202123
}

/**
 * Tech_Blue, like Dust_Red below, runs from light to dark as its index rises.
 */
val Tech_Blue_1: Long by lazy {
    0xFFEDF1FF
}

val Tech_Blue_2: Long by lazy {
    0xFFCAD6FF
}

val Tech_Blue_3: Long by lazy {
    0xFFA4BDFF
}

val Tech_Blue_4: Long by lazy {
    0xFF7BA3FF
}

val Tech_Blue_5: Long by lazy {
    0xFF4F8BFF
}

val Tech_Blue_6: Long by lazy {
    0xFF2073EC
}

val Tech_Blue_7: Long by lazy {
    0xFF005CC7
}

val Tech_Blue_8: Long by lazy {
    0xFF004599
}

val Tech_Blue_9: Long by lazy {
    0xFF0B2F66
}

val Tech_Blue_10: Long by lazy {
    0xFF101A34
}

val Mid_Blue_1: Long by lazy {
    0xFFEEFAFF
}

val Mid_Blue_9: Long by lazy {
    0xFF074769
}

val Dust_Red_1: Long by lazy {
    0xFFFFF1F0
}

val Dust_Red_2: Long by lazy {
    0xFFFFCCC7
}

val Dust_Red_3: Long by lazy {
    0xFFFFA39E
}

val Dust_Red_4: Long by lazy {
    0xFFFF7875
}

val Dust_Red_5: Long by lazy {
    0xFFFF4D4F
}

val Dust_Red_6: Long by lazy {
    0xFFF5222D
}

val Dust_Red_7: Long by lazy {
    0xFFCF1322
}

val Dust_Red_8: Long by lazy {
    0xFFA8071A
}

val Dust_Red_9: Long by lazy {
    0xFF820014
}

val Dust_Red_10: Long by lazy {
    0xFF5C0011
}
/**
 * Literals like 0xFF52C41A exceed Int's range, so Kotlin types them as Long.
 */
val Polar_Green_6: Long by lazy {
    0xFF52C41A
}
