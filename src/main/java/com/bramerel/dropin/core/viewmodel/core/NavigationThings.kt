/*
 * Defines the route-planning contract that BramerelDropInViewModel implements: planning points,
 * the chosen vehicle, the active route, the card height and the marked location. It extends
 * SearchThings, so an implementer also supplies search bounds. Callers seed it with setUp, choose
 * a slot with changeSearchType before each produceRoutePoint, then call startNavigate and
 * finishNavigation.
 */
package com.bramerel.dropin.core.viewmodel.core

import androidx.compose.runtime.MutableState

import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.core.beans.DirectPoint
import com.bramerel.dropin.core.ui.screen.navigation.RouteNavigationRoute
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningPoint

/**
 * SearchType is sealed, so a when over it can be exhaustive without an else branch. ChangeWayPoint
 * carries the slot index. searchBoundsId and searchType are nullable here, and an implementation
 * may override them with non-null types.
 */
interface NavigationThings : SearchThings {
    /**
     * 当前规划的起点 没有则为null
     */
    val startPoint: DirectPoint?

    /**
     * 当前规划的终点 没有则为null
     */
    val desPoint: DirectPoint?

    /**
     * 当前规划的途经点
     */
    val wayPoints: List<DirectPoint>

    /**
     * 规划的路线
     */
    val currentRoute: PathDto?

    /**
     * 搜索边界的场馆id
     */
    val searchBoundsId: String?

    /**
     * 当前的搜索类型
     */
    val searchType: SearchType?

    /**
     * 当前交通工具
     */
    val vehicle: DIConfig.NavigationMode

    /**
     * 底部卡片当前的高度
     */
    val navigationCardCurrentHeight: MutableState<Int>

    /**
     * 地图上添加的当前位置点位
     */
    val markedCurrentLocation: RoutePlanningPoint?

    /**
     * 设置路线规划的初始参数
     */
    fun setUp(route: RouteNavigationRoute)

    /**
     * 创建规划起终点
     */
    fun produceRoutePoint(point: DirectPoint?)

    /**
     * 删除途经点
     */
    fun deleteWayPoint(index: Int)

    /**
     * 改变搜索类型
     */
    fun changeSearchType(searchType: SearchType)

    /**
     * 开始导航
     */
    fun startNavigate(pathDto: PathDto)

    /**
     * 更改交通工具
     */
    fun changeVehicle(vehicle: DIConfig.NavigationMode)

    /**
     * 标记地图上的当前位置
     */
    fun markCurrentLocation(location: RoutePlanningPoint)

    /**
     * 关闭导航
     */
    fun finishNavigation(isComplete: Boolean)
    /**
     * 搜索的类型
     */
    sealed interface SearchType {
        /**
         * 搜索起点
         */
        object ChangeStart : SearchType

        /**
         * 搜索终点
         */
        object ChangeDes : SearchType

        /**
         * 搜索途经点
         */
        class ChangeWayPoint(internal val index: Int) : SearchType
    }
}
