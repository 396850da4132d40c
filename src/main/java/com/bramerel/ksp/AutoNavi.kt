package com.bramerel.ksp

import k6.p_2
import l6.b

/**
 * Pairs each route, given by its fully qualified class name, with the content lambda of the same
 * number. The names are plain strings, so renaming or moving a route class leaves its entry stale.
 */
fun p_2.autoImportNavi() {
    val view = `ComposableSingletons$AutoNaviKt`
    b("com.bramerel.dropin.core.ui.screen.building.BuildingDetailRoute", content = view.lambda_1)
    b("com.bramerel.dropin.core.ui.screen.dispatch.DispatchRoute", content = view.lambda_2)
    b("com.bramerel.dropin.core.ui.screen.event.EventDetailRoute", content = view.lambda_3)
    b("com.bramerel.dropin.core.ui.screen.navigation.RouteNavigationRoute", content = view.lambda_4)
    b("com.bramerel.dropin.core.ui.screen.navigation.RouteStartRoute", content = view.lambda_5)
    b("com.bramerel.dropin.core.ui.screen.navigation.SelectLocationOnMapRoute", content = view.lambda_6)
    b("com.bramerel.dropin.core.ui.screen.poi.PoiDetailRoute", content = view.lambda_7)
    b("com.bramerel.dropin.core.ui.screen.search.SearchByCategoryRoute", content = view.lambda_8)
    b("com.bramerel.dropin.core.ui.screen.search.SearchByKeywordRoute", content = view.lambda_9)
    b("com.bramerel.dropin.core.ui.screen.search.SearchInNavigationRoute", content = view.lambda_10)
    b("com.bramerel.dropin.core.ui.screen.share.ShareLocationRoute", content = view.lambda_11)
    b("com.bramerel.dropin.core.ui.screen.venue.VenueDetailRoute", content = view.lambda_12)
}
