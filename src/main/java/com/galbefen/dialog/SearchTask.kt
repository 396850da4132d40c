/*
 * Runs one debounced quick-search step for a NewQuickSearchDialog. Empty text shows history.
 * Otherwise the step waits for a pause in typing, then fills the dialog's lists and views from
 * route matches or, failing that, from OSM and keyword results. It reads and writes a large amount
 * of state held on the dialog: search text, last type time, result lists, JSON arrays, request
 * handles and view visibility. Cached OSM and keyword results are used directly. On a cache miss,
 * run() starts background threads that call the two companion search functions, passing each its
 * cache key.
 */
package com.galbefen.dialog

import android.view.View
import api.ApiClient
import api.ApiRequest
import com.galbefen.AppHelper
import com.galbefen.Main
import com.galbefen.R
import model.RouteGroup
import model.RouteStop
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLEncoder

/**
 * Runnable bound to one dialog; only the source value "xbi2ContentView" makes it skip route
 * matching.
 */
class SearchTask(private val dialog: NewQuickSearchDialog,
                 private val source: String) : Runnable {

    companion object {

        /**
         * Builds a Nominatim street search URL limited to country=CN and city=HK with jsonv2
         * output, stores the request on the dialog and enqueues it; run() calls this from
         * dialog.osmApiThread.
         */
        @JvmStatic
        fun runOsmSearch(dialog: NewQuickSearchDialog,
                          searchLang: String,
                          cacheKey: String) {
            // Single quotes are stripped before logging and encoding, so "a'b" is searched as
            // "ab", while run() builds the cache key from the unstripped text.
            val replacedSearchText = dialog.searchText.replace("'","")
            AppHelper.logEvent(dialog.tag,"quicksearch osm *$replacedSearchText* search")
            // URLEncoder with UTF-8 gives form encoding, so a space becomes "+"; searchLang is
            // appended unencoded and is "en" or "zh" when it comes from run().
            val url = "https://nominatim.openstreetmap.org/search.php?street="+URLEncoder.encode(replacedSearchText, "UTF-8")+"&country=CN&city=HK&format=jsonv2&accept-language="+searchLang
            // The request is stored on the dialog before enqueue, so the dialog holds the
            // in-flight request while its callback is pending.
            dialog.osmApiRequest = ApiRequest(url)
            dialog.osmApiRequest.enqueue(OsmSearchCallback(dialog, cacheKey))

        }

        /**
         * Sends a keywordsearch request through ApiClient with the current language and the raw
         * dialog text; run() calls this from dialog.tdApiThread on a cache miss.
         */
        @JvmStatic
        fun runKeywordSearch(dialog: NewQuickSearchDialog,
                              cacheKey: String) {
            val keyword = dialog.searchText
            AppHelper.logEvent(dialog.tag, "quicksearch mappa *$keyword* search")
            // These lists are cleared here as well as in run(), so they are empty again on this
            // thread before the request is made.
            dialog.locationList.clear()
            dialog.busSearchList.clear()

            val data = JSONObject()
            data.put("lang", Main.getLanguage())
            data.put("type", "")
            data.put("keyword", keyword)
            // The returned handle is kept in dialog.tdApiRequest, and KeywordSearchCallback
            // receives the cache key.
            dialog.tdApiRequest = ApiClient.request(dialog.activity, Main.getApiKey(), "keywordsearch", data,
                    KeywordSearchCallback(dialog, cacheKey))
        }
    }

    override fun run() {
        val searchText = dialog.searchText
        // Empty text shows history and the null view at once, without waiting for the typing
        // pause.
        if (searchText == "") {
            dialog.loadHistory()
            dialog.quickSearchNullView.visibility = View.VISIBLE
            dialog.quickSearchRouteDetailView.visibility = View.GONE
            dialog.quickSearchKeywordView.visibility = View.GONE
        } else {
            val currentTime = System.currentTimeMillis()
            val lastTypedTime = dialog.lastTypeTime
            // Strictly more than 800 ms must separate now from dialog.lastTypeTime, or the task
            // reposts itself through mainHandler. For example, a last key at 1000 and a run at
            // 1500 give a gap of 500, so the task reposts itself. It runs again near 2300, where
            // the gap of 1300 passes.
            if (currentTime - lastTypedTime > 800L){
                // 800 ms passed since last key
                if (searchText == "") {
                    dialog.loadHistory()
                    dialog.quickSearchNullView.visibility = View.VISIBLE
                    dialog.quickSearchRouteDetailView.visibility = View.GONE
                    dialog.quickSearchKeywordView.visibility = View.GONE
                } else {
                    // For source "xbi2ContentView" the route list is empty, so the route branch is
                    // never taken and the text goes to OSM and keyword search.
                    val routeStopList = if (source == "xbi2ContentView") {
                        arrayListOf<RouteStop>()
                    } else {
                        dialog.searchRoutesDefault(dialog.searchText)
                    }

                    // Only text that is exactly one of these characters matches, including the
                    // full-width forms of some; "%" matches and "%1" does not. Such input gets the
                    // no-result label with every result section hidden, and no request is made.
                    if (searchText == "%" ||
                            searchText == "_" ||
                            searchText == "＆" ||
                            searchText == "@" ||
                            searchText == ">" ||
                            searchText == "<" ||
                            searchText == "\\" ||
                            searchText == "&" ||
                            searchText == "?" ||
                            searchText == "？" ||
                            searchText == "］" ||
                            searchText == "]" ||
                            searchText == "." ||
                            searchText == "," ||
                            searchText == "-" ||
                            searchText == "/" ||
                            searchText == ":" ||
                            searchText == ";" ||
                            searchText == "#" ||
                            searchText == "(" ||
                            searchText == ")" ||
                            searchText == "'" ||
                            searchText == "\"") {
                        // non-alphanumeric
                        dialog.quickSearchKeywordSearchRecycleView.visibility = View.GONE
                        dialog.quickSearchNewKeywordSearchView.visibility = View.GONE
                        dialog.quickSearchNewKeywordSearchTitleView.visibility = View.GONE
                        dialog.quickSearchNewKeywordSearchTitleViewCd.visibility = View.GONE
                        dialog.quickSearchNullView.visibility = View.GONE
                        dialog.quickSearchRouteDetailView.visibility = View.GONE
                        dialog.quickSearchKeywordView.visibility = View.VISIBLE
                        dialog.quickSearchNewKeywordSearchShowMore.visibility = View.GONE
                        dialog.quickSearchNewKeywordSearchRecycleView.visibility = View.GONE
                        dialog.quickSearchKeywordSearchStatusLabel.visibility = View.VISIBLE
                        dialog.quickSearchKeywordSearchStatusLabel.text = dialog.activity.getString(R.string.general_no_result)
                        dialog.quickSearchKeywordSearchShowMore.visibility = View.GONE
                        dialog.quickSearchBusSearchView.visibility = View.GONE
                        dialog.quickSearchBusSearchTitleView.visibility = View.GONE
                        dialog.quickSearchBusSearchTitleViewCd.visibility = View.GONE
                        dialog.quickSearchMtrLrtSearchView.visibility = View.GONE
                        dialog.quickSearchMtrLrtSearchTitleView.visibility = View.GONE
                        dialog.quickSearchMtrLrtSearchTitleViewCd.visibility = View.GONE
                    } else {
                        // A non-empty route match takes priority over OSM and keyword search; the
                        // get(0) calls below rely on this check.
                        if (!routeStopList.isEmpty()) {
                            val appHelper = AppHelper
                            appHelper.logAction("QUICK_SEARCH_RT&input="+dialog.searchText);
                            appHelper.logEvent(dialog.tag, "recordAction [search_rt] input: "+dialog.searchText);

                            dialog.routeList.clear()
                            dialog.quickSearchNullView.visibility = View.GONE
                            dialog.quickSearchRouteDetailView.visibility = View.VISIBLE
                            dialog.quickSearchKeywordView.visibility = View.GONE
                            var prevCompany = routeStopList.get(0).company
                            var prevRouteNo = routeStopList.get(0).routeNo
                            var prevServiceType = routeStopList.get(0).serviceType

                            dialog.quickSearchRouteRecycleView.t1(0)
                            for (routeStop in routeStopList) {
                                val company = routeStop.company
                                val routeNo = routeStop.routeNo
                                val serviceType = routeStop.serviceType
                                val osmJson = routeStop.osmJson
                                val tdJson = routeStop.tdJson
                                // A new group starts when company or route number differs from the
                                // previous stop, and for GMB also when service type differs. For
                                // example, KMB 1, KMB 1, KMB 2 gives group KMB 1 with two stops
                                // and group KMB 2. Only neighbours are compared, so two runs of
                                // one route separated by another route form two groups.
                                if (prevCompany!=company ||
                                    prevRouteNo!=routeNo ||
                                    (prevCompany=="GMB"&&prevServiceType!=serviceType)
                                ) {
                                    // The finished group takes the prev values, so a non-GMB group
                                    // carries its first stop's service type, plus the JSON arrays
                                    // collected on the dialog so far.
                                    dialog.routeList.add(RouteGroup(prevCompany,
                                                                    prevRouteNo,
                                                                    prevServiceType,
                                                                    dialog.osmResults, dialog.tdResults))
                                    // Fresh arrays replace the ones handed to the group rather
                                    // than being cleared, so the group keeps its own stops.
                                    dialog.osmResults = JSONArray()
                                    dialog.tdResults = JSONArray()
                                    prevCompany = company
                                    prevRouteNo = routeNo
                                    prevServiceType = serviceType
                                }
                                // Each stop adds its osmJson and tdJson in step, so both arrays
                                // keep the same length.
                                dialog.osmResults.put(osmJson)
                                dialog.tdResults.put(tdJson)
                            }
                            // The last group has no following change to close it, so it is added
                            // after the loop.
                            dialog.routeList.add(RouteGroup(prevCompany,
                                    prevRouteNo,
                                    prevServiceType,
                                    dialog.osmResults, dialog.tdResults))
                            // This reset leaves the dialog's arrays empty for the next run;
                            // anything already in them at loop start would join the first group.
                            dialog.osmResults = JSONArray()
                            dialog.tdResults = JSONArray()

                            dialog.routeAdapter.setQuery(dialog.searchText)
                            dialog.routeAdapter.refresh()

                        } else {
                            val appHelper = AppHelper
                            // Language is "en" when AppHelper.isEnglishText accepts the text,
                            // otherwise "zh"; only the OSM search uses it.
                            val searchLang = "en"
                                    .takeIf { appHelper.isEnglishText(dialog.searchText) } ?: "zh"
                            dialog.quickSearchNullView.visibility = View.GONE
                            dialog.quickSearchRouteDetailView.visibility = View.GONE
                            dialog.quickSearchKeywordView.visibility = View.VISIBLE
                            dialog.quickSearchNewKeywordSearchView.visibility = View.GONE
                            dialog.quickSearchNewKeywordSearchTitleView.visibility = View.GONE
                            dialog.quickSearchNewKeywordSearchTitleViewCd.visibility = View.GONE
                            dialog.keywordSearchList.clear()
                            dialog.newKeywordList.clear()

                            // cancelOsmRequest is called before the cache lookup, so it comes
                            // before either a new OSM thread or a cached result.
                            dialog.cancelOsmRequest()
                            // check cached results
                            val osmCacheKey = Main.getOsmCachePrefix() + "_" + dialog.searchText
                            val cachedOsmResult = appHelper.getCachedResult(dialog.activity, osmCacheKey)
                            // A cached string of 3 characters or fewer counts as a miss. For
                            // example, a 2-character value starts a new search, while a
                            // 10-character one goes to searchKeyword.
                            if (cachedOsmResult.length <= 0 || cachedOsmResult.length <= 3) {
                                dialog.osmApiThread = Thread { runOsmSearch(dialog, searchLang, osmCacheKey) }
                                // The thread is always created and stored, but it is started only
                                // when Main.isAsyncSearchEnabled() returns true.
                                if (Main.isAsyncSearchEnabled()){
                                    dialog.osmApiThread.start()
                                }
                            } else {
                                dialog.searchKeyword(dialog.searchText,cachedOsmResult)
                            }

                            // Bus and MTR/LRT searches run on every non-route search, whether the
                            // OSM result was cached or not.
                            dialog.showBusSearch(searchText)
                            dialog.searchMtrLrt(searchText)

                            dialog.quickSearchKeywordSearchShowMore.visibility = View.GONE
                            dialog.quickSearchKeywordSearchRecycleView.visibility = View.GONE
                            dialog.quickSearchKeywordSearchStatusLabel.visibility = View.VISIBLE
                            // The loading label is shown before the keyword lookup; on a cache hit
                            // the cached text goes straight to searchLocation.
                            dialog.quickSearchKeywordSearchStatusLabel.text = dialog.activity.getString(R.string.general_loading)
                            dialog.locationList.clear()
                            dialog.busSearchList.clear()
                            dialog.cancelTdRequest()
                            // check cached results
                            val tdCacheKey = Main.getTdCachePrefix() + "_" + dialog.searchText
                            val cachedTdResult = appHelper.getCachedResult(dialog.activity, tdCacheKey)
                            // The TD cache uses the same 3-character threshold as the OSM cache;
                            // unlike the OSM thread, this thread is started on every miss.
                            if (cachedTdResult.length <= 0 || cachedTdResult.length <= 3) {
                                dialog.tdApiThread = Thread { runKeywordSearch(dialog, tdCacheKey) }
                                dialog.tdApiThread.start()
                            } else {
                                dialog.searchLocation(dialog.searchText, cachedTdResult)
                            }
                        }
                    }
                }
            } else {
                // < 800 ms
                dialog.mainHandler.postDelayed(this, 800L)
            }
        }
    }
}
