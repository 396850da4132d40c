package com.bramerel.map.mapxusmap.api.services

import android.os.Handler
import android.os.Looper
import com.bramerel.map.mapxusmap.R
import com.bramerel.map.mapxusmap.api.map.BramerelMapContext
import com.bramerel.map.mapxusmap.api.services.model.PoiCategorySearchOption
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiCategoryInfo
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiCategoryResult
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * Looks up the POI categories of a building (or one of its floors) on the map server:
 * GET api/v3/categories?buildingId=&floorId= answering {"result": [PoiCategoryInfo...]}. Answers
 * come on the main thread.
 */
class PoiSearch private constructor() {
    private var listener: PoiSearchResultListener? = null
    private val client = OkHttpClient()
    private val gson = Gson()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun setPoiSearchResultListener(listener: PoiSearchResultListener) {
        this.listener = listener
    }

    fun searchPoiCategoryInSite(option: PoiCategorySearchOption) {
        search(option) { result -> listener?.onPoiCategoriesResult(result) }
    }

    fun searchPoiCategoryInSite(option: PoiCategorySearchOption, listener: PoiCategoriesResponseListener) {
        search(option) { result -> listener.onPoiCategoriesResult(result) }
    }

    private fun search(option: PoiCategorySearchOption, answer: (PoiCategoryResult) -> Unit) {
        val context = BramerelMapContext.getContext()
        val url = (com.bramerel.dropin.api.constant.DIGITAL_MAP_BASE_URL + context.getString(R.string.mapserver_url) + "api/v3/categories")
            .toHttpUrl().newBuilder().apply {
                option.buildingId?.let { addQueryParameter("buildingId", it) }
                option.floorId?.let { addQueryParameter("floorId", it) }
            }.build()
        client.newCall(Request.Builder().url(url).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { answer(PoiCategoryResult(-1, PoiCategoryResult.ErrorCode.NETWORK_ERROR)) }
            }

            override fun onResponse(call: Call, response: Response) {
                val infos = response.use {
                    runCatching {
                        val type = object : TypeToken<Map<String, List<PoiCategoryInfo>>>() {}.type
                        gson.fromJson<Map<String, List<PoiCategoryInfo>>>(it.body?.string(), type)["result"]
                    }.getOrNull()
                }
                val result = if (infos != null) PoiCategoryResult(0, poiCategoryInfos = infos)
                else PoiCategoryResult(-1, PoiCategoryResult.ErrorCode.SERVER_ERROR)
                mainHandler.post { answer(result) }
            }
        })
    }

    interface PoiSearchResultListener {
        fun onPoiCategoriesResult(poiCategoryResult: PoiCategoryResult?)
    }

    open class PoiSearchResultListenerAdapter : PoiSearchResultListener {
        override fun onPoiCategoriesResult(poiCategoryResult: PoiCategoryResult?) {}
    }

    fun interface PoiCategoriesResponseListener {
        fun onPoiCategoriesResult(result: PoiCategoryResult)
    }

    companion object {
        @JvmStatic
        fun newInstance() = PoiSearch()
    }
}
