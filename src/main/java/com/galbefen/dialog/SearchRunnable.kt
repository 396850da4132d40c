/*
 * Runs one pass of the quick search for the view's current input, choosing between history, route
 * matches and location lookups. Empty input shows history. Otherwise, once more than 800 ms have
 * passed since the view's last search time, one of three things happens: a lone special character
 * shows a no-result status, route matches are grouped into RouteGroup entries, or keyword
 * (OpenStreetMap Nominatim) and location (keywordsearch API) lookups start, each served from a
 * cache file when one exists. If the input changed too recently, the runnable reposts itself on
 * the view's handler 800 ms later. All state it touches lives on the shared view: result lists,
 * JSON buffers, request fields and worker threads.
 */
package com.galbefen.dialog

import android.view.View

import com.galbefen.AppHelper
import com.galbefen.Main
import com.galbefen.R

import h6.RouteGroup

import java.net.URLEncoder

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import qa.ApiClient
import qa.ApiRequest

/**
 * The source value is only compared with "xbi2ContentView", which turns off route matching just as
 * the two bookmark modes do.
 */
internal class SearchRunnable(
    private val view: NewQuickSearchView,
    private val source: String
) : Runnable {

    /**
     * Receives the raw Nominatim response for a keyword search started by runOsmSearch.
     */
    private class OsmSearchResultCallback(
        private val view: NewQuickSearchView,
        private val cacheKey: String
    ) : Function1<String, Unit> {
        /**
         * The view's input as it stands when the response arrives is passed, not the input that
         * started the request. The response is then cached under the key computed when the request
         * was made.
         */
        override fun invoke(result: String) {
            view.handleKeywordResult(view.inputText, result)
            AppHelper.cacheSearchResult(view.activity, cacheKey, result)
        }
    }

    /**
     * Receives the raw keywordsearch API response for a location search started by runMappaSearch.
     */
    private class MappaSearchResultCallback(
        private val view: NewQuickSearchView,
        private val cacheKey: String
    ) : Function1<String, Unit> {
        override fun invoke(result: String) {
            // If handling throws a JSONException, the error is only logged, and the cache write
            // after it is skipped, so a malformed response is never cached.
            try {
                view.handleLocationResult(view.inputText, result)
                AppHelper.cacheSearchResult(view.activity, cacheKey, result)
            } catch (ex: JSONException) {
                AppHelper.logRecord(view.tag, "Mappa Exception = $ex")
            }
        }
    }

    companion object {
        /**
         * Runs on a worker thread started by run. It builds a Nominatim street query from the
         * input and enqueues it, with the cache key handed on to the callback.
         */
        private fun runOsmSearch(
            view: NewQuickSearchView,
            searchLang: String,
            kFileName: String
        ) {
            // Single quotes are stripped before logging and encoding; run still uses the
            // unstripped input for the cache key.
            val searchKeyword = view.inputText.replace("'", "")
            AppHelper.logRecord(view.tag, "quicksearch osm *${searchKeyword}* search")
            val encodedKeyword = URLEncoder.encode(searchKeyword, "utf-8")
            // The query is limited to country CN and city HK, asks for jsonv2 output, and uses
            // searchLang ("en" or "zh") as the accepted language.
            val baseUrl = "https://nominatim.openstreetmap.org/search.php?street=${encodedKeyword}&country=CN&city=HK&format=jsonv2&accept-language=$searchLang"
            // The request is kept on the view; run calls the view's cancelOsmRequest before each
            // new keyword search.
            view.osmApiRequest = ApiRequest(baseUrl)
            view.osmApiRequest.enqueue(OsmSearchResultCallback(view, kFileName))
        }

        /**
         * Runs on a worker thread started by run. It sends the raw input (quotes kept) to the
         * keywordsearch endpoint and stores the returned request on the view.
         */
        private fun runMappaSearch(view: NewQuickSearchView, qFileName: String) {
            val searchKeyword = view.inputText
            AppHelper.logRecord(view.tag, "quicksearch mappa *$searchKeyword* search")
            // These lists were already cleared in run before the thread started; they are cleared
            // again here on the worker thread just before the request is made.
            view.mapResults.clear()
            view.locItems.clear()
            val mappaParams = JSONObject().apply {
                put("lang", Main.currentLanguage())
                // The type parameter is always sent as an empty string.
                put("type", "")
                put("keyword", searchKeyword)
            }
            view.tdApiRequest = ApiClient.request(
                view.activity,
                Main.tdApiVersion(),
                "keywordsearch",
                mappaParams,
                MappaSearchResultCallback(view, qFileName)
            )
        }
    }

    /**
     * Must run where view layouts can be changed, since it sets visibility and text directly.
     * Besides the 800 ms retry, it does not reschedule itself.
     */
    override fun run() {
        // Empty input shows search history and hides both result layouts, with no request made.
        if (view.inputText == "") {
            view.loadHistory()
            view.mainLayout.historyLayout.visibility = View.VISIBLE
            view.mainLayout.routeResultLayout.visibility = View.GONE
            view.mainLayout.searchResultLayout.visibility = View.GONE
        } else if (System.currentTimeMillis() - view.lastSearchTime > 800) {
            if (view.inputText == "") {
                view.loadHistory()
                view.mainLayout.historyLayout.visibility = View.VISIBLE
                view.mainLayout.routeResultLayout.visibility = View.GONE
                view.mainLayout.searchResultLayout.visibility = View.GONE
            } else {
                // Route matching is skipped for the xbi2ContentView source and for the set_bm_home
                // and set_bm_office modes. The empty list means the route branch below can never
                // be taken there.
                val isXbi2 = source == "xbi2ContentView"
                val paList = if (isXbi2 || view.mode == "set_bm_home" || view.mode == "set_bm_office") {
                    ArrayList()
                } else {
                    view.searchRoutes(view.inputText)
                }

                // A lone special character never yields a result
                if (
                    view.inputText == "%" ||
                    view.inputText == "_" ||
                    view.inputText == "＆" ||
                    view.inputText == "@" ||
                    view.inputText == ">" ||
                    view.inputText == "<" ||
                    view.inputText == "\\" ||
                    view.inputText == "&" ||
                    view.inputText == "?" ||
                    view.inputText == "？" ||
                    view.inputText == "］" ||
                    view.inputText == "]" ||
                    view.inputText == "." ||
                    view.inputText == "," ||
                    view.inputText == "-" ||
                    view.inputText == "/" ||
                    view.inputText == ":" ||
                    view.inputText == ";" ||
                    view.inputText == "#" ||
                    view.inputText == "(" ||
                    view.inputText == ")" ||
                    view.inputText == "'" ||
                    view.inputText == "\""
                ) {
                    // Shows the search result area holding only the no-result status text, with
                    // every result list hidden.
                    view.mainLayout.locationMoreView.visibility = View.GONE
                    view.mainLayout.keywordResultView.visibility = View.GONE
                    view.mainLayout.historyLayout.visibility = View.GONE
                    view.mainLayout.routeResultLayout.visibility = View.GONE
                    view.mainLayout.searchResultLayout.visibility = View.VISIBLE
                    view.mainLayout.newKeywordView.visibility = View.GONE
                    view.mainLayout.keywordListView.visibility = View.GONE
                    view.mainLayout.locationStatusText.visibility = View.VISIBLE
                    view.mainLayout.locationStatusText.text = view.activity.getString(R.string.general_no_result)
                    view.mainLayout.locationResultView.visibility = View.GONE
                    view.mainLayout.busKeywordView.visibility = View.GONE
                    view.mainLayout.mtrLrtKeywordView.visibility = View.GONE
                } else if (paList.isNotEmpty()) {
                    AppHelper.logEvent("QUICK_SEARCH_RT&input=" + view.inputText)
                    AppHelper.logRecord(view.tag, "recordAction [search_rt] input: " + view.inputText)

                    // The list is rebuilt from scratch each pass, so groups from an earlier input
                    // never linger.
                    view.routeList.clear()
                    view.mainLayout.historyLayout.visibility = View.GONE
                    view.mainLayout.routeResultLayout.visibility = View.VISIBLE
                    view.mainLayout.searchResultLayout.visibility = View.GONE

                    var i = 0
                    // Indexing element 0 is safe because this branch runs only for a non-empty
                    // list. The first item seeds the current group.
                    var tempCompany = paList[i].company
                    var tempRouteNo = paList[i].routeNo
                    var tempServiceType = paList[i].serviceType

                    view.mainLayout.routeRecyclerView.t1(0)

                    // Group consecutive stops of the same route into one entry
                    val paListSize = paList.size
                    // Precondition: view.routeJson and view.otherJson must be empty here. They are
                    // reset after every grouping pass and every flush, but nothing clears them
                    // just before the loop.
                    while (i < paListSize) {
                        val item = paList[i]
                        // A new group starts when company or route number changes. For GMB, a
                        // change of service type also starts one. For example, KMB 1 type 1, KMB 1
                        // type 2, KMB 2 gives two groups, the first holding two items and labelled
                        // type 1. GMB 1 type 1 then GMB 1 type 2 gives two groups.
                        if (
                            tempCompany != item.company ||
                            tempRouteNo != item.routeNo ||
                            (tempCompany == "GMB" && (tempServiceType != item.serviceType))
                        ) {
                            if (tempCompany != "GMB" || tempServiceType == item.serviceType) {
                                view.routeList.add(
                                    RouteGroup(
                                        tempCompany,
                                        tempRouteNo,
                                        tempServiceType,
                                        view.routeJson,
                                        view.otherJson
                                    )
                                )

                                // Fresh arrays replace the old ones because the previous arrays
                                // now belong to the RouteGroup just added.
                                view.routeJson = JSONArray()
                                view.otherJson = JSONArray()
                                tempCompany = item.company
                                tempRouteNo = item.routeNo
                                tempServiceType = item.serviceType
                            } else {
                                view.routeList.add(
                                    RouteGroup(
                                        tempCompany,
                                        tempRouteNo,
                                        tempServiceType,
                                        view.routeJson,
                                        view.otherJson
                                    )
                                )

                                view.routeJson = JSONArray()
                                view.otherJson = JSONArray()
                                tempCompany = item.company
                                tempRouteNo = item.routeNo
                                tempServiceType = item.serviceType
                            }
                        }

                        // Every item, including the one that opened a new group, adds its route
                        // and other JSON to the current group's buffers.
                        view.routeJson.put(item.routeJsonItem)
                        view.otherJson.put(item.otherItem)
                        i += 1
                    }

                    // The loop only flushes a group when it meets a boundary, so the last group is
                    // added here. For a single-item list, this is the only group.
                    view.routeList.add(
                        RouteGroup(
                            tempCompany,
                            tempRouteNo,
                            tempServiceType,
                            view.routeJson,
                            view.otherJson
                        )
                    )

                    // Buffers are reset so the next pass and the loop's precondition start from
                    // empty arrays.
                    view.routeJson = JSONArray()
                    view.otherJson = JSONArray()
                    view.routeAdapter.setQuery(view.inputText)
                    view.routeAdapter.l()
                } else {
                    view.resetExpandLabels()

                    // AppHelper.isEnglishText picks "en" or "zh", which is used only as the
                    // Nominatim accept-language.
                    val searchLang = if (AppHelper.isEnglishText(view.inputText)) "en" else "zh"

                    view.mainLayout.historyLayout.visibility = View.GONE
                    view.mainLayout.routeResultLayout.visibility = View.GONE
                    view.mainLayout.searchResultLayout.visibility = View.VISIBLE

                    view.mainLayout.keywordResultView.visibility = View.GONE
                    view.keywordResults.clear()
                    view.keywordItems.clear()
                    // Any earlier keyword request is cancelled before new results can arrive, so
                    // stale responses are less likely to mix with the cleared lists.
                    view.cancelOsmRequest()

                    // Cached results are used before querying the service again
                    val kFileName = Main.osmCachePrefix() + "_" + view.inputText
                    val kCachedJson = AppHelper.loadCachedResult(view.activity, kFileName)

                    // A non-empty cached result is handled at once on the current thread.
                    // Otherwise a worker thread is stored on the view and started to fetch and
                    // cache it.
                    if (kCachedJson.length > 0) {
                        view.handleKeywordResult(view.inputText, kCachedJson)
                    } else {
                        view.osmApiThread = Thread {
                            runOsmSearch(view, searchLang, kFileName)
                        }
                        view.osmApiThread.start()
                    }

                    // The bookmark modes skip the view's startSearch but still run the keyword and
                    // location lookups.
                    if (view.mode != "set_bm_home" && view.mode != "set_bm_office") {
                        view.startSearch(view.inputText)
                    }

                    view.mainLayout.locationResultView.visibility = View.GONE
                    view.mainLayout.locationMoreView.visibility = View.GONE
                    // A loading status is shown, and location results are hidden until
                    // handleLocationResult runs with cached or fetched data.
                    view.mainLayout.locationStatusText.visibility = View.VISIBLE
                    view.mainLayout.locationStatusText.text = view.activity.getString(R.string.general_loading)

                    view.mapResults.clear()
                    view.locItems.clear()
                    // Any earlier location request is cancelled before the new lookup, mirroring
                    // the keyword flow above.
                    view.cancelTdRequest()

                    val qFileName = Main.mappaCachePrefix() + "_" + view.inputText
                    val qCachedJson = AppHelper.loadCachedResult(view.activity, qFileName)

                    // A cached location result is handled immediately. Otherwise runMappaSearch
                    // runs on a new worker thread kept on the view.
                    if (qCachedJson.length > 0) {
                        view.handleLocationResult(view.inputText, qCachedJson)
                    } else {
                        view.tdApiThread = Thread {
                            runMappaSearch(view, qFileName)
                        }
                        view.tdApiThread.start()
                    }
                }
            }
        } else {
            // Input changed too recently; try again later
            view.handler.postDelayed(this, 800)
        }
    }
}
