/*
 * Builds named analytics events, each a fixed event name paired with a Bundle of parameters. Every
 * nested subclass has a private constructor, so its companion newInstance is the only way to
 * create one. Each factory packs its arguments with bundleOf and passes that Bundle through
 * addOrganizationId before handing it to the constructor. addOrganizationId reads the current ID
 * token from CognitoContext, decodes its payload and, when an organization claim is found, adds it
 * as organization_id. So building any event triggers a token read and decode, and a token without
 * a '.' separator makes the factory throw instead of returning an event.
 */
package com.bramerel.dropin.core.event

import android.os.Bundle
import android.util.Base64
import androidx.core.os.bundleOf
import com.bramerel.dropin.core.ui.component.ShareType
import com.bramerel.dropin.core.utils.logD
import com.bramerel.map.auth.CognitoContext
import org.json.JSONException
import org.json.JSONObject

/**
 * name is the event name each subclass passes to this constructor; data holds the parameters,
 * including organization_id when addOrganizationId found one.
 */
sealed class DataCollectionBean(val name: String, val data: Bundle) {

    companion object {

        /**
         * 将组织 ID 添加到事件中发送
         * @param bundle 与事件一起发送的附加 Bundle 参数
         * @return 包含 organization_id 的 bundle 参数
         */
        private fun addOrganizationId(bundle: Bundle): Bundle {
            // The token is fetched on every call, so each event reflects the token current at the
            // moment newInstance runs.
            val idToken = CognitoContext.getIdToken()
            // The token is treated as a JWT of the form header.payload.signature. At least one '.'
            // is required, otherwise idTokenArray[1] throws IndexOutOfBoundsException and the
            // event is never built.
            val idTokenArray = idToken.split(".")
            // The payload segment uses URL-safe Base64 (with - and _ instead of + and /), which is
            // why URL_SAFE is passed; the decoded bytes are read as UTF-8 JSON text.
            val base64 = String(Base64.decode(idTokenArray[1], Base64.URL_SAFE), Charsets.UTF_8)

            var jsonObject: JSONObject? = null
            var organizationId: String? = null
            try {
                // A payload that is not valid JSON is swallowed here; jsonObject stays null and
                // the bundle comes back without organization_id rather than failing.
                jsonObject = JSONObject(base64)
            } catch (ignore: JSONException) {
            }
            jsonObject?.let {
                // With a null fallback, a payload that lacks the organization key leaves
                // organizationId null, so nothing is added.
                organizationId = it.optString("organization", null)
            }
            organizationId?.let {
                "addOrganizationId:$it".logD()
                // The incoming bundle is changed in place; when no organization was found the key
                // is simply absent from it.
                bundle.putString("organization_id", it)
            }

            // Returns the same Bundle instance it received, so each factory can wrap a fresh
            // bundleOf(...) inline and pass the result straight on.
            return bundle
        }
    }

    /**
     * 初始化事件
     */
    class Entrance private constructor(data: Bundle) :
        DataCollectionBean(name = "init_app", data = data) {
        companion object {

            private const val name = "init_app"

            /**
             * @param venueId 场馆ID
             * @param initId 初始化 id
             */
            fun newInstance(venueId: String, initId: String): Entrance {
                // For example newInstance("v1", "i1") yields name init_app with venue_id=v1 and
                // init_id=i1, plus organization_id when the token carries one.
                return Entrance(
                    addOrganizationId(
                        bundleOf(
                            "venue_id" to venueId,
                            "init_id" to initId
                        )
                    )
                )
            }
        }
    }

    /**
     * POI 页面事件
     */
    class POI private constructor(data: Bundle) :
        DataCollectionBean(name = "poi_page", data = data) {
        companion object {

            private const val name = "poi_page"

            /**
             * @param venueId 场馆ID
             * @param from 进入 POI 页面的来源
             * @param poiId POI id
             */
            fun newInstance(venueId: String, from: String, poiId: String): POI {
                return POI(
                    addOrganizationId(
                        bundleOf(
                            "venue_id" to venueId,
                            "poi_source" to from,
                            "poi_id" to poiId,
                        )
                    )
                )
            }

        }
    }

    /**
     * 关键词搜索事件
     */
    class SearchByKeyword private constructor(data: Bundle) :
        DataCollectionBean(name = "search_input_click", data = data) {
        companion object {

            private const val name = "search_input_click"

            /**
             * @param venueId 场馆ID
             * @param from 搜索的入口
             * @param text 搜索文本
             * @param isCancel 是否取消搜索
             */
            fun newInstance(
                venueId: String,
                from: String,
                text: String,
                isCancel: Boolean,
            ): SearchByKeyword {
                // search_cancel goes in as a Boolean value rather than a string, so readers of the
                // bundle must fetch it with getBoolean.
                return SearchByKeyword(
                    addOrganizationId(
                        bundleOf(
                            "venue_id" to venueId,
                            "search_page" to from,
                            "search_text" to text,
                            "search_cancel" to isCancel
                        )
                    )
                )
            }
        }
    }

    /**
     * 按分类搜索事件
     */
    class SearchByCategory private constructor(data: Bundle) :
        DataCollectionBean(name = "search_category_click", data = data) {
        companion object {
            private const val name = "search_category_click"

            /**
             * @param venueId 场馆ID
             * @param category  POI分类ID
             * @param buildingId 建筑物id，如果点击搜索是在建筑物页面，则传入，否则传null
             */
            fun newInstance(venueId: String, category: String, buildingId: String?):
                    SearchByCategory {
                return SearchByCategory(
                    addOrganizationId(
                        bundleOf(
                            "venue_id" to venueId,
                            "category_page" to (if (buildingId == null) "venue" else "building"),
                            "category_id" to category,
                        )
                    )
                )
            }
        }
    }

    /**
     * 导航事件
     */
    class Navigation private constructor(data: Bundle) :
        DataCollectionBean(name = "navigation_btn_click", data = data) {
        companion object {

            private const val name = "navigation_btn_click"

            /**
             * @param startType 导航起点定位类型
             * @param startPoint 导航开始点
             * @param startPointName 起始点的名称
             * @param startPointId 起始点的id
             * @param destinationType 导航目的地类型
             * @param destinationPoint 导航目的地点
             * @param destinationPointName 目的地点的名称
             * @param destinationPointId 目的地点的id
             * @param navigationMode 导航模式
             * @param estimatedTime 估计时间
             * @param actualTime 实际时间
             * @param isComplete 是否完成了导航
             * @param venueId 场馆ID
             */
            fun newInstance(
                startType: String,
                startPoint: String,
                startPointName: String,
                startPointId: String?,
                destinationType: String,
                destinationPoint: String,
                destinationPointName: String,
                destinationPointId: String?,
                navigationMode: String,
                estimatedTime: Int,
                actualTime: Int,
                isComplete: Boolean,
                venueId: String,
            ): Navigation {
                // When startPointId or destinationPointId is null, bundleOf still adds the key,
                // holding a null value. estimated_time and actual_time are stored as Int in
                // whatever unit the caller uses; nothing here converts them.
                return Navigation(
                    addOrganizationId(
                        bundleOf(
                            "start_type" to startType,
                            "start_point" to startPoint,
                            "start_point_name" to startPointName,
                            "start_point_id" to startPointId,
                            "destination_type" to destinationType,
                            "destination_point" to destinationPoint,
                            "destination_point_name" to destinationPointName,
                            "destination_point_id" to destinationPointId,
                            "navigation_mode" to navigationMode,
                            "estimated_time" to estimatedTime,
                            "actual_time" to actualTime,
                            "is_complete" to isComplete,
                            "venue_id" to venueId
                        )
                    )
                )
            }
        }
    }

    /**
     * 活动事件
     */
    class EventClick private constructor(data: Bundle) :
        DataCollectionBean(name = "event_click", data = data) {
        companion object {

            private const val name = "event_click"

            /**
             * @param venueId 场馆ID
             * @param eventId 活动ID
             * @param from 活动来源
             */
            fun newInstance(venueId: String, eventId: String, from: From): EventClick {
                return EventClick(
                    addOrganizationId(
                        bundleOf(
                            "venue_id" to venueId,
                            "event_id" to eventId,
                            "event_source" to when (from) {
                                // The when covers every From constant, so adding a constant fails
                                // compilation until it gets a source string here; the sent strings
                                // differ from the constant names, e.g. EVENT_BAR becomes "event
                                // bar" with a space.
                                From.EVENT_BAR -> "event bar"
                                From.POI -> "poi"
                                From.MARKER -> "event marker"
                            }
                        )
                    )
                )
            }
        }

        /**
         * Entry points of an event click; each maps to a fixed event_source string in newInstance
         * rather than being sent by its constant name.
         */
        enum class From {
            EVENT_BAR,
            POI,
            MARKER,
        }
    }

    /**
     * 分享事件
     */
    class Share private constructor(data: Bundle) :
        DataCollectionBean(name = "share_btn_click", data = data) {
        companion object {

            private const val name = "share_btn_click"

            /**
             * @param venueId 场馆ID
             * @param enter 分享入口
             * @param id 对应入口的id
             */
            fun newInstance(venueId: String?, enter: ShareType, type: String, id: String?):
                    Share {
                // enter_share is the lowercased name of enter. venue_id and share_page_id may be
                // null and are then stored as keys with null values, and type is sent unchanged as
                // share_content_type.
                return Share(
                    addOrganizationId(
                        bundleOf(
                            "venue_id" to venueId,
                            "enter_share" to enter.name.lowercase(),
                            "share_content_type" to type,
                            "share_page_id" to id
                        )
                    )
                )
            }
        }
    }

    /**
     * 按钮点击方向事件
     */
    class BtnDirectionClick private constructor(data: Bundle) :
        DataCollectionBean(name = "btn_direction_click", data = data) {

        companion object {
            private const val name = "btn_direction_click"

            /**
             * @param clickPage 点击和出现的地方
             * @param venueId 场馆ID
             */
            fun newInstance(
                clickPage: ClickPage,
                destinationId: String,
                destinationName: String,
                venueId: String
            ): BtnDirectionClick {
                return BtnDirectionClick(
                    addOrganizationId(
                        bundleOf(
                            "click_page" to clickPage.name.lowercase(),
                            "destination_id" to destinationId,
                            "destination_name" to destinationName,
                            "venue_id" to venueId
                        )
                    )
                )
            }
        }

        enum class ClickPage {
            POI,
            BUILDING
        }
    }
}
