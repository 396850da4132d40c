/*
 * Holds one display text in several languages, filled from JSON keys such as "zh-Hans" and passed
 * between components as a Parcelable. It picks the text that matches the device locale. An
 * optional string resource id, which is not written to the parcel, overrides every language field.
 */
package com.bramerel.dropin.core.beans

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.bramerel.map.mapxusmap.api.map.BramerelMapContext
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import java.util.Locale

@Parcelize
data class StringsWithLanguage(
    val default: String?,  // 取不到时优先使用这个字段
    val en: String? = null,
    val ja: String? = null,
    val ko: String? = null,
    @SerializedName("zh-Hans")
    val zhHans: String? = null,
    @SerializedName("zh-Hant")
    val zhHant: String? = null,
) : Parcelable {

    // String resource that, when set, takes precedence over the localized names
    @IgnoredOnParcel
    internal var linkedStringRes: Int? = null

    /**
     * The text is chosen in this order: the linked resource, then the field for the default
     * locale's language, then default, then "unknown".
     */
    val nameWithLocale: String
        get() {
            linkedStringRes?.let {
                return BramerelMapContext.getContext().getString(it)
            }
            val locale = Locale.getDefault()
            val language = Locale.getDefault().language
            return when (language) {
                "zh" -> {
                    // Chinese with country "CN" gets simplified; any other region, for example
                    // zh-TW or an empty country, gets traditional.
                    if (locale.country == "CN") {
                        zhHans
                    } else {
                        zhHant
                    }
                }
                "ja" -> ja
                "ko" -> ko
                "en" -> en
                else -> default
            } ?: default ?: "unknown"
        }
}
