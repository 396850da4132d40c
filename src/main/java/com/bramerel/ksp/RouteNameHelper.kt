/*
 * Exposes each listed screen's route name as an extension property on the Routes companion, so
 * callers can write Routes.ShareLocationRoute and similar. Every getter returns a fixed fully
 * qualified class name built from package plus class. Nothing is computed, cached or looked up, so
 * each read yields an equal string.
 */
package com.bramerel.ksp

import com.bramerel.dropin.core.ui.route.Routes

/**
 * Each value is a plain literal, so renaming or moving the named class leaves this string
 * unchanged.
 */
val Routes.Companion.ShareLocationRoute: String
    get() = "com.bramerel.dropin.core.ui.screen.share.ShareLocationRoute"

val Routes.Companion.SearchByKeywordRoute: String
    get() = "com.bramerel.dropin.core.ui.screen.search.SearchByKeywordRoute"

val Routes.Companion.SelectLocationOnMapRoute: String
    get() = "com.bramerel.dropin.core.ui.screen.navigation.SelectLocationOnMapRoute"

val Routes.Companion.SearchInNavigationRoute: String
    get() = "com.bramerel.dropin.core.ui.screen.search.SearchInNavigationRoute"

val Routes.Companion.DispatchRoute: String
    get() = "com.bramerel.dropin.core.ui.screen.dispatch.DispatchRoute"

val Routes.Companion.RouteStartRoute: String
    get() = "com.bramerel.dropin.core.ui.screen.navigation.RouteStartRoute"

val Routes.Companion.RouteNavigationRoute: String
    get() = "com.bramerel.dropin.core.ui.screen.navigation.RouteNavigationRoute"

val Routes.Companion.PoiDetailRoute: String
    get() = "com.bramerel.dropin.core.ui.screen.poi.PoiDetailRoute"

val Routes.Companion.BuildingDetailRoute: String
    get() = "com.bramerel.dropin.core.ui.screen.building.BuildingDetailRoute"

val Routes.Companion.VenueDetailRoute: String
    get() = "com.bramerel.dropin.core.ui.screen.venue.VenueDetailRoute"

val Routes.Companion.EventDetailRoute: String
    get() = "com.bramerel.dropin.core.ui.screen.event.EventDetailRoute"

val Routes.Companion.SearchByCategoryRoute: String
    get() = "com.bramerel.dropin.core.ui.screen.search.SearchByCategoryRoute"
