/*
 * Picks localized text for building, venue, POI, category, event and address models by reading the
 * JVM default Locale at call time and returning the matching language field. setLocale writes a
 * chosen language into the context and application resource configurations and into
 * Locale.setDefault. The getters that read Locale.getDefault therefore follow the language last
 * set there, or the system language if setLocale was never called. Chinese is split into
 * simplified and traditional by country or script tag. Each getter falls back to a default or
 * English value, or to a fixed string, when the localized one is missing.
 */
package com.bramerel.dropin.core.utils

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.LocaleList
import androidx.compose.runtime.Composable
import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.core.data.remote.model.AddressWithLocale
import com.bramerel.dropin.core.data.remote.model.Building
import com.bramerel.dropin.core.data.remote.model.CategoryTreeResult
import com.bramerel.dropin.core.data.remote.model.Event
import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.data.remote.model.StringWithLocale
import com.bramerel.dropin.core.data.remote.model.Venue
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.services.model.building.Address
import com.bramerel.map.mapxusmap.api.services.model.building.IndoorBuildingInfo
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiInfo
import java.util.Locale
import java.util.TimeZone

/**
 * Reads the default time zone at call time, so the result follows any later TimeZone.setDefault;
 * the id is the zone name such as "Asia/Tokyo", not an offset.
 */
fun getZoneId(): String {
    val defaultTimeZone = TimeZone.getDefault()
    return defaultTimeZone.id
}

/**
 * 设置语言
 * @param context 上下文
 * @param language 语言类型
 */
@Suppress("DEPRECATION")
fun setLocale(
    context: Context,
    language: DIConfig.Language
) {
    // Both the given context's resources and the application's resources are updated, so strings
    // resolved through either context use the same locale.
    val resources = context.resources
    val appResources = context.applicationContext.resources
    // Any Language value not listed falls back to the first system locale; Resources.getSystem is
    // read because the app's own configuration may already hold an earlier override.
    val sLocale = when(language){
        DIConfig.Language.English -> Locale.ENGLISH
        DIConfig.Language.TraditionalChinese -> Locale.TRADITIONAL_CHINESE
        DIConfig.Language.SimplifiedChinese -> Locale.SIMPLIFIED_CHINESE
        DIConfig.Language.Japanese -> Locale.JAPANESE
        else -> Resources.getSystem().configuration.locales.get(0)
    }
    val configuration = resources.configuration
    val appConfiguration = appResources.configuration
    // The configuration objects are changed in place and then pushed with the deprecated
    // updateConfiguration, which is what the Suppress annotation covers.
    configuration.setLocales(LocaleList(sLocale))
    appConfiguration.setLocales(LocaleList(sLocale))
    resources.updateConfiguration(configuration, null)
    appResources.updateConfiguration(appConfiguration, null)
    // This line is what the getters below see; without it they would keep returning text for the
    // previous default language even after resources change.
    Locale.setDefault(sLocale)
}

/**
 * An unlisted language, or a null localized address, falls back to addressDefault.
 */
fun IndoorBuildingInfo.getAddressWithLocale() : Address {
    val appLanguage = Locale.getDefault()
    val address = when (appLanguage.language) {
        "en" -> addressEn
        "zh" -> {
            // Simplified Chinese is chosen for country CN or a tag containing "Hans": zh-CN and
            // zh-Hans-HK give addressCn, while zh-TW and zh-HK give addressZh.
            if (appLanguage.country == "CN") {
                addressCn
            } else {
                if (appLanguage.toLanguageTag().contains("Hans")) {
                    addressCn
                } else {
                    addressZh
                }
            }
        }
        "ko" -> addressKo
        "ja" -> addressJa
        else -> addressDefault
    }
    return address ?: addressDefault
}

/**
 * Fallback chain: localized name, then buildingName if that name is empty or null, then "unknown".
 * Example: a Korean locale with nameKo "" and buildingName "Tower A" returns "Tower A"; if
 * buildingName is also null the result is "unknown".
 */
fun IndoorBuilding.getNameWithLocale(): String {
    val appLanguage = Locale.getDefault()

    val buildingName = when (appLanguage.language) {
        "en" -> nameEn
        "zh" -> {
            if (appLanguage.country == "CN") {
                nameCn
            } else {
                if (appLanguage.toLanguageTag().contains("Hans")) {
                    nameCn
                } else {
                    nameZh
                }
            }
        }
        "ko" -> nameKo
        "ja" -> nameJa
        else -> this.buildingName
    }
    return buildingName?.ifEmpty {
        this.buildingName
    }?: this.buildingName ?: "unknown"
}

/**
 * Unlike the IndoorBuilding variant, an empty localized name is returned as is; only null falls
 * back, first to nameDefault and then to "unknown".
 */
fun IndoorBuildingInfo.getNameWithLocale() : String {
    val appLanguage = Locale.getDefault()
    val buildingName = when (appLanguage.language) {
        "en" -> nameEn
        "zh" -> {
            if (appLanguage.country == "CN") {
                nameCn
            } else {
                if (appLanguage.toLanguageTag().contains("Hans")) {
                    nameCn
                } else {
                    nameZh
                }
            }
        }
        "ko" -> nameKo
        "ja" -> nameJa
        else -> nameDefault
    }
    return buildingName ?: this.nameDefault ?: "unknown"
}

/**
 * Fully qualified to tell the app's Address model apart from the map SDK Address imported above.
 * The result is null only when both the localized entry and default are null.
 */
fun com.bramerel.dropin.core.data.remote.model.Address.getAddressWithLocale() : AddressWithLocale? {
    val appLanguage = Locale.getDefault()
    return when (appLanguage.language) {
        "en" -> en
        "zh" -> {
            if (appLanguage.country == "CN") {
                zhHans
            } else {
                if (appLanguage.toLanguageTag().contains("Hans")) {
                    zhHans
                } else {
                    zhHant
                }
            }
        }
        "ko" -> ko
        "ja" -> ja
        else -> default
    } ?: default
}

/**
 * The Building, Venue.Building and Venue getters below delegate to StringWithLocale.getString and
 * Address.getAddressWithLocale, so they all share the same language choice and fallbacks.
 */
fun Building.getNameWithLocale() : String {
    return name.getString()
}

fun Building.getAddressWithLocale(): AddressWithLocale? {
    return address.getAddressWithLocale()
}

fun Building.getBuildingNameWithLocale() : String? {
    return buildingName?.getString()
}

fun Building.getDescriptionWithLocale(): String? {
    return description?.getString()
}

/**
 * A missing buildingName yields an empty string rather than null.
 */
fun Venue.Building.getBuildingNameWithLocale() : String {
    return buildingName?.getString() ?: ""
}

fun Venue.Building.getNameWithLocale() : String? {
    return name.getString()
}

fun Venue.Building.getAddressWithLocale(): AddressWithLocale? {
    return address.getAddressWithLocale()
}

fun Venue.getNameWithLocale() : String? {
    return name.getString()
}

fun Venue.getDescriptionWithLocale() : String? {
    return description?.getString()
}

fun Venue.getAddressWithLocale(): AddressWithLocale? {
    return address.getAddressWithLocale()
}

/**
 * A null or empty localized value falls back to default. Example: a Japanese locale with ja ""
 * returns default.
 */
fun StringWithLocale.getString() : String {
    val appLanguage = Locale.getDefault()
    val text = when (appLanguage.language) {
        "en" -> en
        "zh" -> {
            if (appLanguage.country == "CN") {
                zhHans
            } else {
                if (appLanguage.toLanguageTag().contains("Hans")) {
                    zhHans
                } else {
                    zhHant
                }
            }
        }
        "ko" -> ko
        "ja" -> ja
        else -> default
    }
    return text.takeIf { !it.isNullOrEmpty() } ?: default
}

/**
 * This is the only getter here with a Thai branch. Unlisted languages use English rather than a
 * default field. Japanese with a null title.ja falls back to JaCategoryHardCode.findJaCategoryName
 * for this category. Any null result then tries title.en and finally "unknown".
 */
fun CategoryTreeResult.getNameWithLocale(): String {
    val appLanguage = Locale.getDefault()
    "language: ${appLanguage.toLanguageTag()}".logD("CategoryLocale")
    val text = when (appLanguage.language) {
        "en" -> title.en
        "zh" -> {
            if (appLanguage.country == "CN") {
                title.zhHans
            } else {
                if (appLanguage.toLanguageTag().contains("Hans")) {
                    title.zhHans
                } else {
                    title.zhHant
                }
            }
        }
        "ko" -> title.ko
        "th" -> title.th
        "ja" -> title.ja ?: JaCategoryHardCode.findJaCategoryName(category)
        else -> title.en
    }
    return text ?: title.en ?: "unknown"
}

/**
 * Uses the Poi's own nameWithLocale property rather than the Locale lookup in this file.
 */
fun Poi.getNameWithLocale(): String = nameWithLocale

fun PoiInfo.getNameWithLocale() : String? {
    val appLanguage = Locale.getDefault()

    // Chinese is split by country only: zh-CN picks nameCn, and any other zh locale picks nameZh
    // whatever its script.
    val buildingName = when (appLanguage.language) {
        "en" -> nameEn
        "zh" -> {
            if (appLanguage.country == "CN") {
                nameCn
            } else { nameZh }
        }
        "ko" -> nameKo
        "ja" -> nameJa
        else -> nameDefault
    }
    return buildingName ?: nameDefault
}

/**
 * Entries in details are matched by exact language strings "en", "zh-Hans", "zh-Hant", "ko" and
 * "ja"; with duplicates, the first match wins. A missing entry, or one with a null name, falls
 * back to the English entry and then to "unknown". Example: a Korean locale with only an "en"
 * entry returns the English name.
 */
fun Event.getNameWithLocale() : String {
    val appLanguage = Locale.getDefault()
    return when (appLanguage.language) {
        "en" -> {
            details.firstOrNull { it.language == "en" }?.name ?: details.firstOrNull { it.language == "en" }?.name ?: "unknown"
        }
        "zh" -> {
            if (appLanguage.country == "CN") {
                details.firstOrNull { it.language == "zh-Hans" }?.name ?: details.firstOrNull { it.language == "en" }?.name ?: "unknown"
            } else {
                if (appLanguage.toLanguageTag().contains("Hans")) {
                    details.firstOrNull { it.language == "zh-Hans" }?.name ?: details.firstOrNull { it.language == "en" }?.name ?: "unknown"
                } else {
                    details.firstOrNull { it.language == "zh-Hant" }?.name ?: details.firstOrNull { it.language == "en" }?.name ?: "unknown"
                }
            }
        }
        "ko" -> {
            details.firstOrNull { it.language == "ko" }?.name ?: details.firstOrNull { it.language == "en" }?.name ?: "unknown"
        }
        "ja" -> {
            details.firstOrNull { it.language == "ja" }?.name ?: details.firstOrNull { it.language == "en" }?.name ?: "unknown"
        }
        else -> {
            details.firstOrNull { it.language == "en" }?.name ?: "unknown"
        }
    }
}

/**
 * Uses the same lookup as getNameWithLocale, but the last fallback is an empty string instead of
 * "unknown".
 */
fun Event.getDescriptionWithLocale() : String {
    val appLanguage = Locale.getDefault()
    return when (appLanguage.language) {
        "en" -> {
            details.firstOrNull { it.language == "en" }?.description ?: details.firstOrNull { it.language == "en" }?.description ?: ""
        }
        "zh" -> {
            if (appLanguage.country == "CN") {
                details.firstOrNull { it.language == "zh-Hans" }?.description ?: details.firstOrNull { it.language == "en" }?.description ?: ""
            } else {
                if (appLanguage.toLanguageTag().contains("Hans")) {
                    details.firstOrNull { it.language == "zh-Hans" }?.description ?: details.firstOrNull { it.language == "en" }?.description ?: ""
                } else {
                    details.firstOrNull { it.language == "zh-Hant" }?.description ?: details.firstOrNull { it.language == "en" }?.description ?: ""
                }
            }
        }
        "ko" -> {
            details.firstOrNull { it.language == "ko" }?.description ?: details.firstOrNull { it.language == "en" }?.description ?: ""
        }
        "ja" -> {
            details.firstOrNull { it.language == "ja" }?.description ?: details.firstOrNull { it.language == "en" }?.description ?: ""
        }
        else -> {
            details.firstOrNull { it.language == "en" }?.description ?: ""
        }
    }
}

/**
 * Builds "floor, venue" from venueName, using default when the localized name is null. Example:
 * floor "3F", a Japanese locale and a null ja give "3F, " plus default. A null floor adds no
 * prefix, but an empty floor still adds ", ".
 */
fun Event.getAddressWithLocale(floor: String?) : String {
    val appLanguage = Locale.getDefault()
    val prefix = floor?.let { "$it, " } ?: ""
    return when (appLanguage.language) {
        "en" -> {
            prefix + (venueName.en ?: venueName.default)
        }
        "zh" -> {
            if (appLanguage.country == "CN") {
                prefix + (venueName.zhHans ?: venueName.default)
            } else {
                if (appLanguage.toLanguageTag().contains("Hans")) {
                    prefix + (venueName.zhHans ?: venueName.default)
                } else {
                    prefix + (venueName.zhHant ?: venueName.default)
                }
            }
        }
        "ko" -> {
            prefix + (venueName.ko ?: venueName.default)
        }
        "ja" -> {
            prefix + (venueName.ja ?: venueName.default)
        }
        else -> {
            prefix + (venueName.default)
        }
    }
}

/**
 * Marked Composable, so it can only be called from composable code; the text comes from
 * nameWithLocale applied to name.
 */
@Composable
fun DIConfig.NavigationMode.getNameWithLocale() : String {
    return name.nameWithLocale
}
