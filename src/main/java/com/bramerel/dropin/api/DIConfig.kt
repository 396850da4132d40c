/*
 * Holds the immutable settings for the DropIn UI: map style, theme, labels, POI detail sections,
 * navigation modes, category lists and many on/off switches, each with a default so callers set
 * only what they change. Property initializers and the init block run in declaration order, so
 * poiDetails and showPoiDetail are derived from poiDetailInfos before validation runs. Validation
 * then throws IllegalStateException on an empty navigationModes list or any blank key. The nested
 * types supply the values several fields take, and a top-level list built once backs the
 * categoryListConfig default.
 */
package com.bramerel.dropin.api

import com.bramerel.dropin.R
import com.bramerel.dropin.core.beans.Bounds
import com.bramerel.dropin.core.beans.StringsWithLanguage
import com.bramerel.dropin.core.ui.theme.DropInColors
import com.bramerel.dropin.core.ui.theme.DropInShapes
import com.bramerel.dropin.core.ui.theme.DropInTextStyles

/**
 * DropIn 配置类。
 *
 * @param textureMode
 * 是否启用 Texture 模式渲染地图与楼层，默认 false。
 * - true：启用 Texture 模式（将地图/楼层以纹理形式渲染）。
 * - false：保持矢量渲染。
 *
 */
data class DIConfig(
    // SDK 不传 venueId 时，用于限制搜索范围。
    val restrictBounds: Bounds? = null,
    // 指定地图样式，样式需要在平台进行配置。
    val mapStyle: String = "drop_in_ui_v2",
    // 指定配色方案。
    val colors: DropInColors = DropInColors(),
    // 指定字体样式。
    val textStyles: DropInTextStyles = DropInTextStyles(),
    // 指定形状风格。
    val shapes: DropInShapes = DropInShapes(),
    // 常驻显示在地图上的标签类型。分类 key 由平台配置。
    val permanentlyDisplayedCategory: List<String>? = null,
    // 默认展开展示 Details 的 Poi 详情内容。
    val poiDetailInfos: List<PoiDetailInfo> = PoiDetailInfo.defaultPoiDetailInfos,
    // 选中对应商铺业态后推荐的分类或 Poi。
    // recommendCategories： 推荐分类 ；recommendPois：推荐 Poi
    val recommendCategories: List<String>? = null,
    val recommendPois: List<String>? = null,
    // 地图初始朝向。
    val initialMapBearing: Double = 0.0,
    // 指定素材路径。
    val materialPath: String = "default",
    // Venue 高亮商铺的标题。
    val venueHighLightShopTitle: StringsWithLanguage? = null,
    // POI 排序方式。
    val poiOrder: PoiOrder = PoiOrder.OrderByDistance(1000),
    // SDK 内部显示语言
    val language: Language = Language.SystemLanguage,
    // Floor Selector 展示楼层的分类，置空则全部展示默认楼层。分类 key 由平台配置。
    val floorSelectorCategories: List<String>? = null,
    // 是否显示建筑列表，多建筑场景下生效。
    val buildingListDisplay: Boolean = true,
    // No route found 展示的 title
    val noRouteTitle: StringsWithLanguage? = null,
    // No route found 展示的 content
    val noRouteContent: StringsWithLanguage? = null,
    // 默认导航模式
    val navigationModes: List<NavigationMode> = listOf(
        NavigationMode.getFootInstance(),
        NavigationMode.getWheelchairInstance(),
        NavigationMode.getEscalatorInstance(),
        NavigationMode.getPublicTransportInstance(),
    ),
    // 默认展示的分类标签
    val categoryListConfig: List<CategoryConfig> = getDefaultDisplayCategories(),
    // 版权标识
    val copyRightConfig: CopyrightConfig = CopyrightConfig(),
    // 导航分享按钮是否展示
    val shareButtonDisplay: Boolean = true,
    // 当只有一个建筑可选时，Venue 界面是否展示返回按钮
    val showVenueBackIcon: Boolean = false,
    // Floor Selector 限制在 Building 还是 Venue
    val floorSelect: FloorSelect = FloorSelect.Building,
    // 渲染模式，是 vector 还是 texture
    val textureMode: Boolean = false,
    // 两条道路之间允许几米内的弯路
    val roadSnap: Double? = null,
    /** 是否在选中建筑底部显示 shadowBorder，位于建筑阴影上方。 */
    val showSelectedBuildingBorder: Boolean = true,
    // 指定 even builListTitle
    val evenTitle: StringsWithLanguage? = null,
    // 指定 building builListTitle
    val buildingTitle: StringsWithLanguage? = null,
    // 指定获取的建筑信息内的项目
    val projectConfig: ProjectConfig? = null,
    // The switches and lists below come from the other version of this config (DIConfig.2);
    // every one has its default, so they change nothing unless set.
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
    val outdoorEnabled: Boolean = true,
) {
    // Validates the constructor arguments. A null list is skipped because null?.any {} gives null,
    // which is not equal to true, and an empty list passes because any on it is false. For
    // example, recommendCategories = listOf("shopping", " ") throws "recommendCategory can not be
    // blank!", while null passes.
    private fun checkParams(
        permanentlyDisplayedCategory: List<String>?,
        recommendCategory: List<String>?,
        recommendPoi: List<String>?,
        floorSelectorCategory: List<String>?,
        categoryListConfig: List<CategoryConfig>,
        navigationModes: List<NavigationMode>,
    ) {
        // navigationModes is the only list here that must hold at least one entry; the default
        // holds four.
        if (navigationModes.isEmpty()) {
            throw IllegalStateException("navigationModes can not be empty!")
        }

        if (permanentlyDisplayedCategory?.any { it.isBlank() } == true) {
            throw IllegalStateException("permanentlyDisplayedCategory can not be blank!")
        }

        if (recommendCategory?.any { it.isBlank() } == true) {
            throw IllegalStateException("recommendCategory can not be blank!")
        }

        if (recommendPoi?.any { it.isBlank() } == true) {
            throw IllegalStateException("recommendPoi can not be blank!")
        }

        if (floorSelectorCategory?.any { it.isBlank() } == true) {
            throw IllegalStateException("floorSelectorCategory can not be blank!")
        }

        // Only each entry's category key is checked, so blank strings inside include or exclude
        // still pass.
        if (categoryListConfig.any { it.category.isBlank() }) {
            throw IllegalStateException("categoryListConfig can not be blank!")
        }
    }

    /**
     * Venue 展示楼层
     * Building：只有一个建筑时，回退到建筑模式。
     */
    enum class FloorSelect {
        Building,
        Venue,
    }

    // A closed set of ten section markers, each a singleton object, so is-checks and list
    // membership work on the one shared instance.
    sealed class PoiDetailInfo {
        companion object {
            /**
             * The default order of all ten sections. poiDetails later drops Photos and Description
             * from whichever list is passed.
             */
            val defaultPoiDetailInfos = listOf(
                Photos,
                Description,
                Address,
                OpeningHours,
                Phone,
                Website,
                SpecialHours,
                ServiceHours,
                BusinessStatus,
                Email,
            )
        }

        object Photos : PoiDetailInfo()
        object Description : PoiDetailInfo()
        object Address : PoiDetailInfo()
        object OpeningHours : PoiDetailInfo()
        object Phone : PoiDetailInfo()
        object Website : PoiDetailInfo()
        object SpecialHours : PoiDetailInfo()
        object ServiceHours : PoiDetailInfo()
        object BusinessStatus : PoiDetailInfo()
        object Email : PoiDetailInfo()
    }

    // This is a plain interface rather than a sealed one, so other implementations are possible.
    // OrderByDistance is a plain class, so two instances with the same distance are not equal, and
    // neither are the DIConfig objects holding them.
    interface PoiOrder {
        object OrderByAlphabet : PoiOrder
        /**
         * The distance defaults to 1000 both here and in the DIConfig.poiOrder default.
         */
        class OrderByDistance(val distance: Int = 1000) : PoiOrder
    }

    // A category key with optional include and exclude key lists, both null unless given. As a
    // plain class it compares by identity inside DIConfig's generated equals.
    class CategoryConfig(
        val category: String, val include: List<String>? = null, val exclude: List<String>? = null
    )

    class CopyrightConfig(
        // 配置透明度
        val alpha: Float = 1.0f,
        // 配置需要展示的图片资源
        val imageRes: Int = R.drawable.bramerel_copyright,
        val imageWidth: Int = 87,
        val imageHeight: Int = 22,
    )

    /**
     * SDK 内部语言，参考 [Language]。
     * 不包含繁体情况下：[StringsWithLanguage]  中 Traditional Chinese 会被 Simplified Chinese 取代
     */
    enum class Language {
        SystemLanguage, English, TraditionalChinese, SimplifiedChinese, Japanese
    }

    class ProjectConfig(
        // 指定显示项目名称
        val name: String? = null,
    )

    // The private constructor means instances come only from the four factory functions. Each
    // fixes its Mode but lets the caller replace the icon and name. The fields are internal, so
    // code outside the module can only pass instances along.
    class NavigationMode private constructor(
        internal val icon: Int, internal val name: StringsWithLanguage,
        internal val mode: Mode,
    ) {
        enum class Mode { FOOT, WHEELCHAIR, PUBLIC_TRANSPORT, ESCALATOR }

        companion object {
            /**
             * Every call builds a new instance with a fresh default name object, so two configs
             * built with defaults never share NavigationMode objects and are not equal.
             */
            fun getFootInstance(
                icon: Int = R.drawable.icon_foot, name: StringsWithLanguage = StringsWithLanguage(null)
                    .apply {
                        // The default name is a StringsWithLanguage created with null and tied to
                        // a string resource through linkedStringRes, set inside apply before the
                        // object is passed in.
                        linkedStringRes = R.string.vehicle_foot
                    }
            ) = NavigationMode(
                icon, name, Mode.FOOT
            )

            fun getWheelchairInstance(
                icon: Int = R.drawable.icon_accessibility,
                name: StringsWithLanguage = StringsWithLanguage(null).apply {
                    linkedStringRes = R.string.vehicle_accessibility
                }) = NavigationMode(
                icon, name, Mode.WHEELCHAIR
            )

            fun getEscalatorInstance(
                icon: Int = R.drawable.icon_escalator, name: StringsWithLanguage = StringsWithLanguage(null).apply {
                    linkedStringRes = R.string.vehicle_escalator
                }
            ) = NavigationMode(
                icon, name, Mode.ESCALATOR
            )

            fun getPublicTransportInstance(
                icon: Int = R.drawable.icon_public_transport, name: StringsWithLanguage = StringsWithLanguage(null)
                    .apply {
                        linkedStringRes = R.string.vehicle_public_trans
                    }) = NavigationMode(
                icon, name, Mode.PUBLIC_TRANSPORT
            )
        }
    }

    // Keeps every section from poiDetailInfos except Description and Photos, in the given order.
    // The default list of ten leaves eight here.
    internal val poiDetails = poiDetailInfos.filter {
        it !is PoiDetailInfo.Description && it !is PoiDetailInfo.Photos
    }
    // This is false when the chosen sections are only Photos and/or Description. For example,
    // listOf(Photos, Description) leaves poiDetails empty and this false, while the default gives
    // true.
    internal val showPoiDetail: Boolean = poiDetails.isNotEmpty()

    // Runs after poiDetails and showPoiDetail are set. Because copy() goes through the primary
    // constructor, a copy with a bad list throws here too.
    init {
        checkParams(
            permanentlyDisplayedCategory, recommendCategories, recommendPois, floorSelectorCategories, categoryListConfig, navigationModes
        )
    }

    // Every field is optional and null by default. As a data class, two infos with equal fields
    // compare equal.
    data class DefaultVenueInfo(
        val defaultVenueName: String? = null,
        val defaultVenueId: String? = null,
        val defaultBuildingName: String? = null,
        val defaultBuildingId: String? = null,
        val defaultFloorName: String? = null,
        val defaultFloor: String? = null
    )

    // Unlike DefaultVenueInfo, every field is required and non-null.
    data class SearchBuildingInfo(
        val buildingName: String,
        val buildingId: String,
        val floor: String,
        val pois: String
    )

    companion object {
        /**
         * The default for verifyCategory: six keys, shared by every config that keeps the default.
         */
        val defaultVerifyCategories =
            listOf("transport", "restaurants", "shopping", "venue", "building", "poi")
    }
}

/**
 * Built once when the file's top-level properties initialize. The seventeen keys map in order to
 * CategoryConfig, and getDefaultDisplayCategories hands out this same list instance every time.
 */
private val defaultDisplayCategories = listOf(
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
    // Only the exact key "facility" gets an include list of eight subkeys. Keys such as
    // "facility.restroom" and "facility.parking" fall to the else branch with null include and
    // exclude.
    when (it) {
        "facility" -> {
            DIConfig.CategoryConfig(
                it,
                include = listOf(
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
            DIConfig.CategoryConfig(category = it)
        }
    }
}

/**
 * The default of DIConfig.categoryListConfig: the categories above, in their order.
 */
fun getDefaultDisplayCategories(): List<DIConfig.CategoryConfig> = defaultDisplayCategories
