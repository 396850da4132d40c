package com.bramerel.dropin.api

/**
 * Every switch defaults to true except searchKeywordAutoExecute and searchUseMyLocation. Each
 * venue, building and POI list defaults to the single entry "all".
 */
data class DIConfig(
    val addressSearchAPI: Boolean = true,
    val categorySearchAPI: Boolean = true,
    val helpDeskClickable: Boolean = true,
    val infoDeskClickable: Boolean = true,
    val lostPointClickable: Boolean = true,
    val connectorNavigationAPI: Boolean = true,
    val helpMeLeaveAPI: Boolean = true,
    val clipboardForMobile: Boolean = true,
    val clipboardForShare: Boolean = true,
    val shareLocationCanDisplay: Boolean = true,
    val displayCategories: List<CategoryConfig> = defaultDisplayCategories,
    val verifyCategory: List<String> = defaultVerifyCategories,
    val helpDeskCategory: List<String> = emptyList(),
    val lostPointCategory: List<String> = listOf("facility.lost_and_recover_point"),
    val infoDeskCategory: List<String> = listOf("facility.information_desk"),
    val exitCategory: List<String> = listOf("facility.connector.door"),
    val locateMeByVenueList: List<String> = listOf("all"),
    val locateMeByBuildingList: List<String> = listOf("all"),
    val displayPillVenueList: List<String> = listOf("all"),
    val displayRedPinMarkerVenueList: List<String> = listOf("all"),
    val displayPoiList: List<String> = listOf("all"),
    val redPinVenueList: List<String> = listOf("all"),
    val defaultVenueInfo: DefaultVenueInfo? = null,
    val searchKeyword: String = "",
    val searchKeywordAutoExecute: Boolean = false,
    val searchBuildingInfo: SearchBuildingInfo? = null,
    val checkGPSDialog: Boolean = true,
    val searchUseMyLocation: Boolean = false,
    val outdoorEnabled: Boolean = true
) {


    // top is the category key. buttomSet and buttomList are both optional, and the defaults set
    // only buttomList.
    data class CategoryConfig(val top: String, val buttomSet: Set<String>? = null, val buttomList: List<String>? = null)

    // Every field is nullable, so the venue, building and floor can each be given or left out
    // separately.
    data class DefaultVenueInfo(
        val defaultVenueName: String? = null,
        val defaultVenueId: String? = null,
        val defaultBuildingName: String? = null,
        val defaultBuildingId: String? = null,
        val defaultFloorName: String? = null,
        val defaultFloor: String? = null
    )

    // Unlike DefaultVenueInfo, every field here must be given and none may be null.
    data class SearchBuildingInfo(
        val buildingName: String,
        val buildingId: String,
        val floor: String,
        val pois: String
    )

    companion object {
        /**
         * Kept in the companion so it can be used as the default for verifyCategory.
         */
        val defaultVerifyCategories =
            listOf("transport", "restaurants", "shopping", "venue", "building", "poi")
    }
}

/**
 * This is a top-level value that builds the DIConfig.displayCategories default, and map keeps the
 * order of the source list. "facility.restroom" appears here and also in facility's sub-list.
 */
val defaultDisplayCategories = listOf(
    "event",
    "restaurants",
    "shopping",
    "facility.restroom",
    "transport",
    "facility.parking",
    "arts_entertainment",
    "facility",
    "beauty_spas",
    "health_medical",
    "local_services",
    "education",
    "public_services_government",
    "automotive",
    "sports_activities",
    "professional_services",
    "workplace"
).map {
    // Only "facility" gets a sub-list. Every other key becomes a CategoryConfig with no
    // sub-categories.
    when (it) {
        "facility" -> {
            DIConfig.CategoryConfig(
                it,
                buttomList = listOf(
                    "facility.connector.ramp",
                    "facility.steps",
                    "facility.connector.elevator",
                    "facility.connector.stairs",
                    "facility.connector.escalator",
                    "facility.building_anchor",
                    "facility.restroom",
                    "facility.attractions"
                )
            )
        }
        else -> {
            DIConfig.CategoryConfig(top = it)
        }
    }
}
