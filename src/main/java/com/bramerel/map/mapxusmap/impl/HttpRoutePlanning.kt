package com.bramerel.map.mapxusmap.impl

import android.os.Handler
import android.os.Looper
import com.bramerel.map.mapxusmap.R
import com.bramerel.map.mapxusmap.api.map.BramerelMapContext
import com.bramerel.map.mapxusmap.api.services.RoutePlanning
import com.bramerel.map.mapxusmap.api.services.interfaces.IRoutePlanning
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningPoint
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningQueryRequest
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningRequest
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningResult
import com.google.gson.Gson
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException

/**
 * Route planning by the map server: POSTs the request as JSON to api/v3/route on the base URL of
 * R.string.digital_map_base_url + R.string.mapserver_url and answers the listener on the main
 * thread; a failed call answers status -1.
 */
class HttpRoutePlanning : IRoutePlanning {
    private var listener: RoutePlanning.RoutePlanningResultListener? = null
    private val client = OkHttpClient()
    private val gson = Gson()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val calls = mutableListOf<Call>()

    override fun destroy() {
        calls.forEach { it.cancel() }
        calls.clear()
        listener = null
    }

    override fun setRoutePlanningListener(listener: RoutePlanning.RoutePlanningResultListener) {
        this.listener = listener
    }

    override fun route(origin: RoutePlanningPoint, destination: RoutePlanningPoint) =
        route(RoutePlanningQueryRequest(listOf(origin, destination)))

    override fun route(origin: RoutePlanningPoint, destination: RoutePlanningPoint, mode: String) =
        route(RoutePlanningQueryRequest(listOf(origin, destination)).apply { vehicle = mode })

    @Deprecated("use a RoutePlanningQueryRequest")
    override fun route(routePlanningPoint: RoutePlanningPoint, point: RoutePlanningPoint, calcIfNotFound: Boolean?) =
        route(routePlanningPoint, point)

    @Deprecated("use a RoutePlanningQueryRequest")
    override fun route(routePlanningPoint: RoutePlanningPoint, point: RoutePlanningPoint, mode: String, calcIfNotFound: Boolean?) =
        route(routePlanningPoint, point, mode)

    @Deprecated("use a RoutePlanningQueryRequest")
    override fun route(requestOption: RoutePlanningRequest) = route(requestOption, listener)

    @Deprecated("use a RoutePlanningQueryRequest")
    override fun route(requestOption: RoutePlanningRequest, listener: RoutePlanning.RoutePlanningResultListener?): Boolean {
        val from = RoutePlanningPoint(requestOption.fromLon ?: return false, requestOption.fromLat ?: return false)
        val to = RoutePlanningPoint(requestOption.toLon ?: return false, requestOption.toLat ?: return false)
        return route(RoutePlanningQueryRequest(listOf(from, to)), listener)
    }

    override fun route(requestOption: RoutePlanningQueryRequest) = route(requestOption, listener)

    override fun route(requestOption: RoutePlanningQueryRequest, listener: RoutePlanning.RoutePlanningResultListener?): Boolean {
        val context = BramerelMapContext.getContext()
        val url = com.bramerel.dropin.api.constant.DIGITAL_MAP_BASE_URL + context.getString(R.string.mapserver_url) + "api/v3/route"
        val body = gson.toJson(requestOption).toRequestBody("application/json".toMediaType())
        val call = client.newCall(Request.Builder().url(url).post(body).build())
        calls += call
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { calls.remove(call) }
                answer(listener, RoutePlanningResult(-1, e.message))
            }

            override fun onResponse(call: Call, response: Response) {
                mainHandler.post { calls.remove(call) }
                val result = response.use {
                    runCatching { gson.fromJson(it.body?.string(), RoutePlanningResult::class.java) }.getOrNull()
                }
                answer(listener, result ?: RoutePlanningResult(-1, "HTTP ${response.code}"))
            }
        })
        return true
    }

    private fun answer(listener: RoutePlanning.RoutePlanningResultListener?, result: RoutePlanningResult) {
        mainHandler.post { listener?.onGetRoutePlanningResult(result) }
    }
}
