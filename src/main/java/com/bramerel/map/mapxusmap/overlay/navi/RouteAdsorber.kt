/*
 * Snaps each incoming position onto the road network of a navigation path and returns the snapped
 * position, or a fallback when snapping fails. The suspending entry point builds a floor key and
 * projects the point through RoadNetworkProjection. For outdoor fixes with no projection, it calls
 * the indoor-coding service at most once per MAX_PERIOD, takes the building and floor from the
 * result, and retries. handleProjectLocation then runs on the main thread and updates the shared
 * state: the last snapped point, the drift counter and the arrival check. stopAdsorption puts
 * every field back to the constructor defaults.
 */
package com.bramerel.map.mapxusmap.overlay.navi

import android.os.SystemClock
import android.util.Log
import com.bramerel.map.mapxusmap.api.map.model.LatLng
import com.bramerel.map.mapxusmap.api.services.IndoorCoding
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import com.bramerel.map.mapxusmap.api.services.model.indoorcoding.IndoorCodingResult
import com.bramerel.map.mapxusmap.positioning.IndoorCodingCache
import com.bramerel.map.mapxusmap.positioning.IndoorLocation
import kotlin.DeprecationLevel
import kotlin.ReplaceWith
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

class RouteAdsorber @JvmOverloads constructor(
  private var pathDto: NavigationPathDto?,
  /**
   * 返回邻近道路网络的坐标,在此范围就认为，已偏离道路。
   */
  var maximumDrift: Double = 20.0,
  /**
   * 自由设置的时候，最多能偏移几次
   */
  var numberOfAllowedDrifts: Int = 3,
) {

  /**
   * This instance belongs to the adsorber, and stopAdsorption destroys it.
   */
  private val indoorCoding: IndoorCoding = IndoorCoding.newInstance()

  @Deprecated("")
  private var onReachListener: OnReachListener? = null

  // 最后一个indoorCoding结果，用于gps定位下
  private var lastIndoorCodingResult: IndoorCodingResult? = null

  // 上一个位置点，用于纠偏(飘移)使用如果位置点为空，则使用上上一个位置点值
  private var previousLocation: IndoorLocation? = null

  // 上一次调用indoorCoding服务的系统开机时间
  private var lastIndoorCodingRequestTime = 0L

  // 纠偏飘移计数器
  private var count = 0

  /**
   * 计算出偏移后点至终点的距离，若小于此距离，则回调给调用方
   */
  private var distanceToDestination = 1.0

  /**
   * Fired by handleProjectLocation once count has gone above numberOfAllowedDrifts.
   */
  private var onDriftsNumberExceededListener: OnDriftsNumberExceededListener? = null


  /**
   * Returns null without doing any work when no path is set, for example after stopAdsorption.
   */
  suspend fun calculateTheAdsorptionLocation(currentLocation: IndoorLocation): IndoorLocation? {
    return pathDto?.let {
      calculate(it, currentLocation)
    }
  }

  private suspend fun calculate(
    path: NavigationPathDto,
    indoorLocation: IndoorLocation
  ): IndoorLocation? = coroutineScope {

    val key = generateKey(indoorLocation.floorInfo?.id,
      indoorLocation.building, indoorLocation.floor, path)
    Log.d(TAG, "calculate start : $key $indoorLocation")

    // 室外定位且有缓存的IndoorCoding结果时，用该结果重新计算
    val indoorCodingResult = lastIndoorCodingResult

    // For an outdoor fix, a cached indoor-coding result supplies the building and floor, so the
    // service is not called again.
    var projectedResult = if (key == "outdoor" && indoorCodingResult != null) {
      Log.d(TAG, "calculate: gps 定位下 有缓存的indoor coding 信息 ${indoorCodingResult.building?.buildingId} , ${indoorCodingResult.floor}")
      this@RouteAdsorber.handleIndoorCodingResult(path, indoorCodingResult, indoorLocation)
    } else {
      // 其他情况，直接进行吸附计算
      RoadNetworkProjection.getProjectedResult(path, indoorLocation, key, maximumDrift)
    }

    Log.d(TAG, "calculate: 吸附计算完成 , $projectedResult , ${IndoorCodingCache.lastIndoorOrdinal}")
    // This branch also runs when the cached result was used and still gave no projection, so a
    // fresh request can replace the cache.
    if (key == "outdoor" && projectedResult == null) {
      // gps定位模式下，如果吸附结果为空，那么调用indoor coding接口，最多每5s调用一次
      val currentTime = SystemClock.elapsedRealtime()
      // Example: with the last request at 10000 and now 14000, the gap is 4000, which is not above
      // 5000, so nothing is sent. At 15001 a request goes out. The timestamp is stored before the
      // call, so a null result is throttled as well.
      if (currentTime - lastIndoorCodingRequestTime > MAX_PERIOD) {
        lastIndoorCodingRequestTime = currentTime
        // Whatever comes back is stored, including null, so a failed lookup clears the cached
        // result.
        lastIndoorCodingResult =
          indoorCoding.indoorCoding(
            indoorLocation.latitude,
            indoorLocation.longitude,
            IndoorCodingCache.lastIndoorOrdinal
          )
        lastIndoorCodingResult?.let { indoorCodingResult ->
          projectedResult = handleIndoorCodingResult(path, indoorCodingResult, indoorLocation)
        }
      }
    }

    // handleProjectLocation changes shared state and may invoke listeners, so it runs on
    // Dispatchers.Main.
    return@coroutineScope withContext(Dispatchers.Main) {
      handleProjectLocation(projectedResult, path, indoorLocation)
    }

  }

  /**
   * Works like calculate, but runs on the caller's thread and has no indoor-coding fallback.
   */
  private fun calculateNewLatLon(
    path: NavigationPathDto,
    indoorLocation: IndoorLocation
  ): IndoorLocation? {

    val key = generateKey(indoorLocation.floorInfo?.id,
      indoorLocation.building, indoorLocation.floor, path)

    Log.d(TAG, "calculateNewLatLon: $key $indoorLocation")

    val projectedResult =
      RoadNetworkProjection.getProjectedResult(path, indoorLocation, key, maximumDrift)

    return handleProjectLocation(projectedResult, path, indoorLocation)
  }

  /**
   * Example: when a floor id is present, the key comes straight from it. Otherwise the building id
   * and floor code are looked up in floorNameMap, and a missing entry or missing ids give
   * "outdoor".
   */
  private fun generateKey(
    floorId: String?,
    buildingId: String?,
    floorCode: String?,
    path: NavigationPathDto,
  ): String {
    return if (floorId != null) {
      NavigationPathDto.generateKeyUsingFloorId(floorId)
    } else {
      path.floorNameMap[NavigationPathDto.generateKeyUsingBuildingIdAndFloor(buildingId, floorCode)] ?: "outdoor"
    }
  }

  private fun handleIndoorCodingResult(
    path: NavigationPathDto,
    indoorCodingResult: IndoorCodingResult,
    indoorLocation: IndoorLocation
  ): IndoorLocation? {

    Log.d(TAG, "handleIndoorCodingResult 重新组建室内信息进行计算 ${lastIndoorCodingResult?.building?.buildingId} , ${lastIndoorCodingResult?.floor}")

    // The key comes from the coding result's floor, while the projection below still uses the
    // original coordinates of indoorLocation.
    val key = generateKey(indoorCodingResult.floor.id, indoorCodingResult.building.buildingId, indoorCodingResult.floor.code, path)

    Log.d(TAG, "handleIndoorCodingResult key: $key")

    val projectedResult =
      RoadNetworkProjection.getProjectedResult(path, indoorLocation, key, maximumDrift)

    // The projected location is changed in place and not copied.
    val tempResult = projectedResult?.regenerateIndoorLocation(indoorCodingResult)

    Log.d(TAG, "handleIndoorCodingResult: 吸附计算完成 , $tempResult , ${IndoorCodingCache.lastIndoorOrdinal}")

    return tempResult
  }

  private fun handleProjectLocation(
    projectLocation: IndoorLocation?,
    path: NavigationPathDto,
    indoorLocation: IndoorLocation?,
  ): IndoorLocation? {

    // A successful snap resets the drift counter and becomes the new fallback point.
    if (projectLocation != null) {
      count = 0
      previousLocation = projectLocation
      val projectLocationLatlng = LatLng(projectLocation.latitude, projectLocation.longitude)
      val endPointLatLng = LatLng(path.endPoint.latitude, path.endPoint.longitude)
      val distance = projectLocationLatlng.distanceTo(endPointLatLng)
      // With no setOnReachListener call, the threshold stays at 1.0.
      if (distance < distanceToDestination) {
        onReachListener?.onReach()
      }
      Log.d(TAG, "projectLocation!=null , handleProjectLocation: $distance")
      return projectLocation
    } else {
      // On the first failure there is no earlier snapped point, so the raw location is used.
      // Callers always pass a non-null location, which is what lets the !! below succeed.
      previousLocation = previousLocation ?: indoorLocation
      val latLng = previousLocation!!.run {
        LatLng(latitude, longitude)
      }
      val endPointLatLng = LatLng(path.endPoint.latitude, path.endPoint.longitude)
      val distance = latLng.distanceTo(endPointLatLng)
      if (distance < distanceToDestination) {
        onReachListener?.onReach()
      }
      Log.d(TAG, "handleProjectLocation: $distance")

      // Example with 3 allowed drifts: failures one to four see count 0 to 3 and return the
      // previous point. The fifth sees 4, fires the listener and returns the raw location. count
      // no longer grows after that, so every later failure fires again until a snap succeeds.
      if (count > numberOfAllowedDrifts) {
        onDriftsNumberExceededListener?.onExceeded()
        return indoorLocation
      } else {
        count++
        return previousLocation!!
      }
    }
  }

  /**
   * 重新生成当前的位置信息，需要处理楼层、建筑、floor等信息，将其设置为和indoorCoding一致
   */
  private fun IndoorLocation.regenerateIndoorLocation(indoorCodingResult: IndoorCodingResult): IndoorLocation {
    floor = indoorCodingResult.floor.code
    floorInfo =
      FloorInfo(indoorCodingResult.floor.id, indoorCodingResult.floor.code, IndoorCodingCache.lastIndoorOrdinal)
    building = indoorCodingResult.building.buildingId

    return this
  }

  @Deprecated(
    message = "Deprecated function",
    replaceWith = ReplaceWith(
      "calculateTheAdsorptionLocation(currentLocation: IndoorLocation)"
    ),
    level = DeprecationLevel.WARNING
  )
  /**
   * This is the synchronous path: it uses calculateNewLatLon, so there is no indoor-coding
   * fallback and no switch to the main thread.
   */
  fun calculateTheAdsorptionLocationFromActual(currentLocation: IndoorLocation): IndoorLocation? {
    return pathDto?.let {
      calculateNewLatLon(it, currentLocation)
    }
  }

  fun setOnDriftsNumberExceededListener(onDriftsNumberExceededListener: OnDriftsNumberExceededListener?) {
    this.onDriftsNumberExceededListener = onDriftsNumberExceededListener
  }

  /**
   * 设置到达目的地的监听器
   */
  @Deprecated("")
  fun setOnReachListener(onReachListener: OnReachListener?) {
    this.onReachListener = onReachListener
    // Calling this overload puts back the default arrival distance even if another value was set
    // earlier.
    distanceToDestination = 1.0
  }

  /**
   * 设置到达目的地的监听器和到达比较距离
   */
  @Deprecated("")
  fun setOnReachListener(onReachListener: OnReachListener?, distance: Double) {
    this.onReachListener = onReachListener
    distanceToDestination = distance
  }

  interface OnReachListener {
    fun onReach()
  }

  /**
   * The values set here match the constructor defaults. Because pathDto becomes null, later
   * calculation calls return null until a new adsorber is created.
   */
  fun stopAdsorption() {
    indoorCoding.destroy()
    pathDto = null
    numberOfAllowedDrifts = 3
    lastIndoorCodingRequestTime = 0L
    lastIndoorCodingResult = null
    maximumDrift = 20.0
    previousLocation = null
    onReachListener = null
    count = 0
    distanceToDestination = 1.0
    onDriftsNumberExceededListener = null
  }

  private companion object {
    @Deprecated("")
    private const val TAG = "RouteAdsorber"

    /**
     * Minimum gap, in milliseconds of elapsedRealtime, between indoor-coding requests.
     */
    @Deprecated("")
    private const val MAX_PERIOD = 5000 // ms
  }

  fun interface OnDriftsNumberExceededListener {
    fun onExceeded()
  }
}
