/*
 * Binds route search results of up to three legs into RecyclerView rows. Each row shows a
 * first-leg ETA remark, a travel-time and fare footer, an optional link button, a voiceover
 * button, leg icons and labels, status chips and extra remarks for each leg. onBindViewHolder
 * reads shared caches keyed by leg identifiers: etaCache, remarks and requestStatus for the
 * first-leg ETA, and etaCacheFrom, etaCacheTo and etaCacheThird for the extra remarks. On a cache
 * miss it starts a RouteDataPoster coroutine or ExtraRemarkFetcher threads. handleEtaResponse
 * writes a raw result into the first-leg caches, posts UI updates and calls notifyDataSetChanged,
 * so the next bind renders from the cache. resetEtaCache clears that first-leg state so the next
 * bind fetches again.
 */
package app.ui2

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.eta.EtaFormatter
import app.model2.RouteEtaState
import app.ui.SpecialEffectsUtils
import app.util2.Helpers
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import java.util.Arrays
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * All cache maps below are shared by every row and survive rebinding. Rows whose first legs build
 * the same key string share one entry, so one response fills all of them.
 */
class SearchResultP2pAdapter(
    val context: MainActivity,
    val data: ArrayList<RouteEtaState>,
    val clickListener: (RouteEtaState) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Another name for the constructor's MainActivity; both return the same object.
     */
    val activity: MainActivity get() = context

    companion object {}

    init {
        CoroutineScope(SupervisorJob() + Dispatchers.Main)
    }

    /**
     * SupervisorJob means one failing launched request does not cancel the others, and
     * Dispatchers.Main means the body of each RouteDataPoster.post starts on the main thread.
     */
    val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Holds 200 flags, which onCreateViewHolder sets to true each time it inflates a row.
     */
    val loadedFlags = BooleanArray(200)
    /**
     * Read once when the adapter is built, from the theme and mode current at that moment. It
     * turns dp values into pixels in createStatusChip and in the width limit of the link button.
     */
    val density: Float = SpecialEffectsUtils.getDisplayMetricsFor(Main.currentTheme, Main.currentMode, context).density

    /**
     * First-leg ETA responses by leg1Key. A null or missing value means not fetched yet, reset, or
     * timed out, and bind then renders no cached remark.
     */
    val etaCache = HashMap<String, JSONArray?>()
    /**
     * "Y" once handleEtaResponse has handled a key, which stops bind from starting another
     * request; resetEtaCache sets "N". A missing key also counts as not "Y".
     */
    val requestStatus = HashMap<String, String>()
    /**
     * Time in milliseconds of the last handled response (success or timeout) for each leg1Key.
     */
    val requestTimes = HashMap<String, Long>()
    /**
     * Footer text that bind shows in place of any remark taken from the cache when it is
     * non-empty: the timeout message, or the REMARK_DISPLAY value of a response.
     */
    val remarks = HashMap<String, String?>()

    init {
        HashMap<Any, Any>()
        System.currentTimeMillis()
    }

    /**
     * Extra-remark arrays for legs one, two and three, keyed by concatFour keys ending in -1, -2
     * and -3. A non-null value counts as loaded; an empty array renders nothing; null or missing
     * makes bind start a fetch.
     */
    val etaCacheFrom = HashMap<String, JSONArray?>()
    val etaCacheTo = HashMap<String, JSONArray?>()
    val etaCacheThird = HashMap<String, JSONArray?>()

    override fun getItemCount(): Int = data.size

    /**
     * Resets and fills every part of a recycled holder from data[position], because views keep
     * whatever the previous item set. Network work starts here only when a cache misses.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as P2pSearchResultViewHolder
        val item = data[position]
        val action = clickListener

        // Realtime refresh task
        if (Main.eTARefreshEnable) {
            // The task runs once now, then is added to the activity's refreshTasks. Each bind
            // replaces vh.refreshTask, and onViewRecycled removes the stored one from
            // refreshHandler.
            val itemtask = TaskRunnable(0, item)
            vh.refreshTask = itemtask
            itemtask.run()
            vh.adapter.context.refreshTasks.add(vh.refreshTask!!)
        } else {
            val key = item.hasEta.lowercase()
            key.contains("taxi")
        }

        // The listener gets this row's item, so a tap passes that RouteEtaState to clickListener.
        vh.itemView.setOnClickListener(ClickAction(action, item))

        // Root layout styling
        val bgColor = getThemeColor(3)
        vh.p2pItem.setBackgroundColor(bgColor)

        // Transfer icons
        vh.leg2Arrow.contentDescription = context.getString(R.string.talkback_transfer)
        vh.leg3Arrow.contentDescription = context.getString(R.string.talkback_transfer)

        // When etaIndex is 0 or more, only a debug line is logged and none of the view setup below
        // runs for this row.
        if (item.etaIndex > -1) {
            UiHelper.logDebug("[p2p debug] [$position] searchType: ${item.etaIndex} | showMoreButton: ${item.isExpanded} | showAllButton: ${item.isWalk}")
        } else {

            // show back eta layout
            vh.p2pMainView.visibility = View.VISIBLE
            vh.loadingView.visibility = View.GONE
            vh.showMoreView.visibility = View.GONE
            vh.showAllView.visibility = View.GONE
            vh.loadingAllView.visibility = View.GONE

            // leg1 logic
            val leg1Key = Helpers.concat3(
                item.leg1Eta.routeId as String,
                item.leg1Eta.routeSeq as String,
                item.leg1Eta.fromStopId as String
            )

            val etaDisabled = context.currentState().searchOptions.etaDisabled
            val statusText = item.statusText

            val remarksView = vh.footerEta
            remarksView.visibility = View.GONE
            val progressBar = vh.progressBar
            // The spinner shows by default and is hidden once a cached result, a stored remark or
            // a decision not to fetch is reached.
            progressBar.visibility = View.VISIBLE

            // Check cache
            val remarksResponse = etaCache[leg1Key]
            // Only a non-null, non-empty cached array is rendered. The remark is looked up by
            // integer Triple; for example routeId "12", routeSeq "1", fromStopId "345" gives
            // Triple(12, 1, 345). parseInt throws NumberFormatException on a non-numeric id.
            if (remarksResponse != null) {
                if (remarksResponse.length() > 0) {

                    val remarksMap = EtaFormatter.buildEtaMap(context, remarksResponse, false)

                    val checkKey = Triple(
                        Integer.parseInt(item.leg1Eta.routeId as String),
                        Integer.parseInt(item.leg1Eta.routeSeq as String),
                        Integer.parseInt(item.leg1Eta.fromStopId as String)
                    )

                    val remarkValue = remarksMap[checkKey]

                    UiHelper.logDebug("[p2psa] p2p>>>>> 1-KEY-${checkKey.first}|${checkKey.second}|${checkKey.third}|${remarkValue}|${statusText}")
                    progressBar.visibility = View.GONE
                    // The literal text "null" is treated like a missing remark, so it is never
                    // shown.
                    if (remarkValue != "" && remarkValue != "null" && remarkValue != null) {
                        remarksView.visibility = View.VISIBLE
                        remarksView.text = remarkValue
                    } else {
                        remarksView.visibility = View.GONE
                        remarksView.text = ""
                    }

                    // For MTR, visibility depends only on statusText: the footer shows unless it
                    // is "noETA", even when the remark text was cleared.
                    if (item.hasEta == "MTR") {
                        remarksView.visibility = if (statusText != "noETA") View.VISIBLE else View.GONE
                    }
                }
            }


            // Checked after the cache branch so a stored timeout message or REMARK_DISPLAY text
            // wins over the remark found in the cache.
            val hasRemark = remarks[leg1Key]
            if (hasRemark != null && hasRemark != "") {
                progressBar.visibility = View.GONE
                remarksView.visibility = View.VISIBLE
                remarksView.text = remarks[leg1Key]
            }

            val routeId1 = item.leg1Eta.routeId as String
            val cType1 = item.leg1Eta.companyCode as String
            val n1 = item.eta

            // A route is blocked either by its id or by a "company_name" key, for example cType1
            // "GMB" and eta "12" give "GMB_12".
            val isExcRoute1 = MainActivity.isEtaBlocked("routeId", routeId1) ||
                    MainActivity.isEtaBlocked("routeName", cType1 + "_" + n1)

            // For FERRY, GMB, PI and RS, a fetch needs isEtaRoute to return true for the route id.
            // Other company codes are not gated by these four flags.
            var isExcRouteFerry = false
            if (cType1 == "FERRY") {
                isExcRouteFerry = context.isEtaRoute("FERRY", routeId1)
            }

            var isExcRouteGMB = false
            if (cType1 == "GMB") {
                isExcRouteGMB = context.isEtaRoute("GMB", routeId1)
            }

            if (cType1 == "MTR") {
                context.isEtaRoute("MTR_STOP", item.leg1Eta.fromMtrStopId as String)
            }

            var isExcRoutePI = false
            if (cType1 == "PI") {
                isExcRoutePI = context.isEtaRoute("PI", routeId1)
            }

            var isExcRouteRS = false
            if (cType1 == "RS") {
                isExcRouteRS = context.isEtaRoute("RS", routeId1)
            }


            // Worked case: cType1 "GMB" with isEtaRoute false makes this false, so the spinner is
            // hidden and no request starts. A code outside the four gated ones needs only to pass
            // isNonEtaType, statusText and the block check.
            val shouldFetchEta = !MainActivity.isNonEtaType(cType1) &&
                    (cType1 != "FERRY" || isExcRouteFerry) &&
                    (cType1 != "GMB" || isExcRouteGMB) &&
                    (cType1 != "PI" || isExcRoutePI) &&
                    (cType1 != "RS" || isExcRouteRS) &&
                    (statusText != "noETA") &&
                    !isExcRoute1

            if (shouldFetchEta) {
                // A request is skipped when ETA is disabled in the search options or once
                // handleEtaResponse has marked the key "Y".
                if (!etaDisabled && requestStatus[leg1Key] != "Y") {
                    val request = RouteDataPoster(this, position, leg1Key, vh, statusText)
                    coroutineScope.launch { request.post() }
                }
            } else {
                progressBar.visibility = View.GONE
            }

            // remark layout
            UiHelper.applyTextStyleDefaults(vh.footerEta, R.dimen.font_size_normal, 72, context, null, null, 112)
            // Both chip containers are emptied before the chip loops below add chips, so chips
            // from the previous item do not pile up.
            val sbDotStatusLayou = vh.lrtRemarksView
            sbDotStatusLayou.removeAllViews()
            val sbDotStatusMtrLayou = vh.mtrRemarksView
            sbDotStatusMtrLayou.removeAllViews()

            // Travel time and fare
            val sb = item.legCount.toString() + " " + context.getString(R.string.minutes) + " $" + item.walkTime

            val tvLegCount = vh.footerLabel
            tvLegCount.text = sb

            // While the item is loading, the fare part is dropped and only the minutes show.
            if (item.loading) tvLegCount.text = item.legCount.toString() + " " + context.getString(R.string.minutes)

            // button
            val llBtn = vh.realTimeTouristView
            // Hidden unless btnInfo has entries. Only the first entry is used, and it must have
            // "n" (label) and "u" (link) or getString throws JSONException.
            llBtn.visibility = View.GONE
            val btnArray = item.btnInfo
            if (btnArray.length() > 0) {
                val btnObject = btnArray.getJSONObject(0)
                val btnString = btnObject.getString("n")
                val btnUrl = btnObject.getString("u")
                llBtn.visibility = View.VISIBLE
                val textView = vh.realTimeTouristLabel
                textView.text = btnString
                // Caps the label width in pixels; for example counterU 1080 and density 3 give
                // (1080 - 150) / 2 = 465.
                val maxWidth = (Main.counterU - 50 * density) / 2
                textView.maxWidth = maxWidth.toInt()
                Helpers.setContentDescription(btnString, context.getString(R.string.talkback_button), llBtn)
                UiHelper.applyBackgroundStyleOrDefault(vh.realTimeTouristView, 3, 37, 2, context, null, 96)
                UiHelper.applyTextStyleDefaults(vh.realTimeTouristLabel, R.dimen.font_size_normal, 6, context, null, null, 112)

                llBtn.setOnClickListener(UrlClickListener(btnUrl, this, 0))
            }

            // Spoken description
            var speakTrafficTime = UiHelper.translateCurrencyUnits(context, sb)

            if (item.loading) {
                val sb2 = item.legCount.toString() + " " + context.getString(R.string.minutes)
                speakTrafficTime = UiHelper.translateCurrencyUnits(context, sb2)
            }

            UiHelper.logDebug("SPEAK OUT $speakTrafficTime")

            val etaText = tvLegCount
            etaText.contentDescription = speakTrafficTime

            // The final spoken text for the footer reads the travel time, the fare and a hint to
            // tap for details, each on its own line.
            etaText.contentDescription = context.getString(R.string.talkback_traffic_time) + item.legCount + context.getString(R.string.minutes) + "\n" + context.getString(R.string.talkback_fare) + context.getString(R.string.talkback_hong_kong_dollar) + item.walkTime + "\n" + context.getString(R.string.talkback_click_to_detail)

            val tvTextColor = getThemeColor(6)
            etaText.setTextColor(tvTextColor)

            val tvDimension = context.getResources().getDimension(R.dimen.font_size_large)
            var adjust = tvDimension
            // The pixel dimension is cut to an int, scaled by Main.fontAdjust, then divided by
            // density, because setTextSize with one argument takes sp. For example 48 px,
            // fontAdjust 1.0 and density 3 give 16.
            var tvFontAlpha = adjust.toInt().toFloat() * Main.fontAdjust / context.getResources().getDisplayMetrics().density
            etaText.setTextSize(tvFontAlpha)
            // Style 1 is Typeface.BOLD.
            etaText.setTypeface(null, 1)


            // Hide fare when configured
            var hideEfee = false
            // The fare is hidden only when the route setting is "Y" and Main.currentMode is 1.
            // Both the visible text and the spoken text then drop the fare.
            val isHideFee = UiHelper.getRouteSetting(1, "HIDE_E_FEE")
            if (isHideFee == "Y") {
                val isNightMode = Main.currentMode
                if (isNightMode == 1) {
                    hideEfee = true
                }
            }
            if (hideEfee) {
                etaText.setText(item.legCount.toString() + " " + context.getString(R.string.minutes))
                etaText.contentDescription = context.getString(R.string.talkback_traffic_time) + item.legCount + context.getString(R.string.minutes) + "\n" + context.getString(R.string.talkback_click_to_detail)
            }

            // Voiceover button
            val tvStop = vh.speakerView

            var showVoiceover = false
            // The speaker button needs both the global flag and a non-empty item.speech.
            if (Main.voiceoverEnable) {
                val speechArray = item.speech
                if (speechArray.length > 0) showVoiceover = true
            }

            if (showVoiceover) {

                val btnAllDimen = 2
                UiHelper.applyBackgroundStyleOrDefault(vh.speakerView, 34, 0, 0, context, null, 96)

                // The listener is built with this row's position and the value 2.
                val switchClickListener = SwitchClickListener(this, position, btnAllDimen)
                val btnImage = vh.speakerImg

                btnImage.setOnClickListener(switchClickListener)

                val btnImageDrawable = R.drawable.sound_3x
                val gmbFareString = UiHelper.tintDrawableWithDefaults(context, btnImageDrawable, 8, 0, 0, null, 120)

                btnImage.setImageDrawable(gmbFareString)

                tvStop.visibility = View.VISIBLE

            } else {
                tvStop.visibility = View.GONE
            }

            // First leg

            val tvLayers = vh.leg1ImgView
            // Icons are added to the container each bind, so it is cleared first. For TRAM and
            // FERRY the label becomes a localized type name in place of item.eta.
            tvLayers.removeAllViews()

            val eTAType = item.hasEta

            tvLayers.addView(UiHelper.createTransportIconView(context, item.stopIndex, eTAType))

            var eTAText2 = item.eta

            if (eTAType == "TRAM") {
                eTAText2 = context.getString(R.string.transport_type_5)
            }
            if (eTAType == "FERRY") {
                eTAText2 = context.getString(R.string.transport_type_8)
            }

            val tvFark = vh.leg1Label
            tvFark.text = eTAText2
            tvFark.setTextColor(getThemeColor(6))
            tvFark.setTextSize(context.getResources().getDimension(R.dimen.font_size_little_large).toInt().toFloat() * Main.fontAdjust / context.getResources().getDisplayMetrics().density)

            UiHelper.setTalkbackDescriptionSimple(vh.leg1Label, eTAType, eTAText2)

            val lEta = vh.leg2View
            // INVISIBLE, not GONE, keeps the leg's space in the row when showEta is false.
            lEta.visibility = View.INVISIBLE
            if (item.showEta) {
                lEta.visibility = View.VISIBLE

                val lEtaTransportIcons = vh.leg2ImgView
                lEtaTransportIcons.removeAllViews()

                val rootType = item.routeNo

                lEtaTransportIcons.addView(UiHelper.createTransportIconView(context, item.routeIndex, rootType))

                var routeName = item.mtrRouteId

                if (rootType == "TRAM") {
                    routeName = context.getString(R.string.transport_type_5)
                }

                if (rootType == "FERRY") {
                    routeName = context.getString(R.string.transport_type_8)
                }

                val vhRouteName = vh.leg2Label

                vhRouteName.text = routeName
                vhRouteName.setTextColor(getThemeColor(6))
                vhRouteName.setTextSize(context.getResources().getDimension(R.dimen.font_size_little_large).toInt().toFloat() * Main.fontAdjust / context.getResources().getDisplayMetrics().density)

                UiHelper.setTalkbackDescriptionSimple(vh.leg2Label, rootType, routeName)
            }

            val lMtr = vh.leg3View
            // The third leg follows the same pattern, gated by showMtr. Its type comes from
            // fromStop, its icon index from toStop and its label from companyCode.
            lMtr.visibility = View.INVISIBLE

            if (item.showMtr) {
                lMtr.visibility = View.VISIBLE

                val lMTRTransportIcons = vh.leg3ImgView
                lMTRTransportIcons.removeAllViews()

                val eTAType3 = item.fromStop
                lMTRTransportIcons.addView(
                    UiHelper.createTransportIconView(
                        context,
                        item.toStop,
                        eTAType3
                    )
                )

                var eTAText3 = item.companyCode

                if (eTAType3 == "TRAM") {
                    eTAText3 = context.getString(R.string.transport_type_5)
                }
                if (eTAType3 == "FERRY") {
                    eTAText3 = context.getString(R.string.transport_type_8)
                }

                val eTAText3View = vh.leg3Label

                eTAText3View.text = eTAText3
                eTAText3View.setTextColor(getThemeColor(6))
                eTAText3View.setTextSize(context.getResources().getDimension(R.dimen.font_size_little_large).toInt().toFloat() * Main.fontAdjust / context.getResources().getDisplayMetrics().density)

                UiHelper.setTalkbackDescriptionSimple(vh.leg3Label, eTAType3, eTAText3)
            }

            val sFrom = context.getString(R.string.route_search_get_on_point) + ": " + item.ori
            // Any "<br>" markers in the boarding point text are removed before it is shown in the
            // single header line.
            val fString = sFrom.replace("<br>", "")

            val viewFrom = vh.p2pHeader
            viewFrom.text = fString

            var sDimen = R.dimen.font_size_normal
            UiHelper.applyTextStyleDefaults(vh.p2pHeader, sDimen, 6, context, null, null, 112)


            // Remark
            val lBOB = vh.remarksLabel
            // Hidden by default so that a recycled row shows no stale remark; it shows only when
            // item.remark is non-empty.
            lBOB.visibility = View.GONE
            if (item.remark != "") {
                val vhBobRemark = vh.remarksLabel

                val vhBobRemarkText = item.remark

                vhBobRemark.text = vhBobRemarkText

                val remarkColor = getThemeColor(92)

                vhBobRemark.setTextColor(remarkColor)
                vhBobRemark.setTextSize(context.getResources().getDimension(R.dimen.font_size_normal).toInt().toFloat() * Main.fontAdjust / context.getResources().getDisplayMetrics().density)

                vhBobRemark.visibility = View.VISIBLE
            }

            // Status chips
            val arrayMtr = item.mtrStatus
            // Each status object must have "color", "str" and "url"; a bad color makes
            // Color.parseColor throw IllegalArgumentException inside createStatusChip.
            if (arrayMtr.length() > 0) {
                var v = arrayMtr.length()
                for (i in 0 until v) {
                    val p1 = arrayMtr.getJSONObject(i)
                    val color = p1.getString("color")
                    val str = p1.getString("str")
                    val url = p1.getString("url")

                    val chip = createStatusChip(str, color, url)
                    sbDotStatusMtrLayou.addView(chip)
                }
            }

            val arrayLrt = item.lrtStatus
            if (arrayLrt.length() > 0) {
                var v = arrayLrt.length()
                for (i in 0 until v) {
                    val p1 = arrayLrt.getJSONObject(i)
                    val color = p1.getString("color")
                    val str = p1.getString("str")
                    val url = p1.getString("url")

                    val chip = createStatusChip(str, color, url)
                    sbDotStatusLayou.addView(chip)
                }
            }

            if (!data.isEmpty()) {
                val leg1eta = item.leg1Eta
                val leg2eta = item.leg2Eta
                val leg3eta = item.leg3Eta

                // The -1, -2 and -3 suffixes keep the three legs' keys apart even when their route
                // fields match. These keys use fromStopSeq, while leg1Key uses fromStopId.
                val etaFirstLegKey = SpecialEffectsUtils.concatFour(leg1eta.routeId as String, leg1eta.routeSeq as String, leg1eta.fromStopSeq as String, "-1")
                val etaSecondLegKey = SpecialEffectsUtils.concatFour(leg2eta.routeId as String, leg2eta.routeSeq as String, leg2eta.fromStopSeq as String, "-2")
                val connectingLibKey = SpecialEffectsUtils.concatFour(leg3eta.routeId as String, leg3eta.routeSeq as String, leg3eta.fromStopSeq as String, "-3")

                // Titles take the form "[company name route]" and head each leg's extra remarks.
                val eta1Title = "[" + UiHelper.getCompanyDisplayName(context, item.hasEta) + " " + item.eta + "]"
                val eta2Title = "[" + UiHelper.getCompanyDisplayName(context, item.routeNo) + " " + item.mtrRouteId + "]"
                val eta3Title = "[" + UiHelper.getCompanyDisplayName(context, item.fromStop) + " " + item.companyCode + "]"

                var cacheValueJO3: JSONArray?
                val extraeta2 = vh.leg1ExtraRemark

                extraeta2.removeAllViews()

                // On a hit, a non-empty array is rendered. On a miss, a new thread fetches the
                // remarks for leg one, which happens whether or not legs two and three are shown.
                // A new thread starts on each bind while the entry stays null.
                val cacheValueJO = etaCacheFrom[etaFirstLegKey]
                if (cacheValueJO != null) {
                    if (!UiHelper.isJsonArrayEmpty(cacheValueJO)) {
                        UiHelper.addRouteRemarks(cacheValueJO, context, extraeta2, eta1Title)
                    }
                } else {

                    // The request covers the stretch from fromStopSeq to the stop taken from the
                    // leg's dialog field, in the current language.
                    val jsonRequestBody = JSONObject()
                    jsonRequestBody.put("routeId", leg1eta.routeId as String)
                    jsonRequestBody.put("routeSeq", leg1eta.routeSeq as String)
                    jsonRequestBody.put("stopSeqFrom", leg1eta.fromStopSeq as String)
                    jsonRequestBody.put("stopSeqTo", leg1eta.dialog as String)
                    jsonRequestBody.put("lang", Main.languageCode)

                    val worker = ExtraRemarkFetcher(this, jsonRequestBody, etaFirstLegKey, vh, eta1Title, 0)

                    val remarkWorker = Thread(worker)
                    remarkWorker.start()
                }

                val extraeta = vh.leg2ExtraRemark

                extraeta.removeAllViews()

                cacheValueJO3 = etaCacheTo[etaSecondLegKey]
                if (cacheValueJO3 != null) {
                    if (!UiHelper.isJsonArrayEmpty(cacheValueJO3)) {
                        UiHelper.addRouteRemarks(cacheValueJO3, context, extraeta, eta2Title)
                    }
                } else {

                    // Extra remarks for leg two are fetched only when that leg is shown.
                    if (item.showEta) {

                        val jsonRequestBody = JSONObject()
                        jsonRequestBody.put("routeId", leg2eta.routeId as String)
                        jsonRequestBody.put("routeSeq", leg2eta.routeSeq as String)
                        jsonRequestBody.put("stopSeqFrom", leg2eta.fromStopSeq as String)
                        jsonRequestBody.put("stopSeqTo", leg2eta.dialog as String)
                        jsonRequestBody.put("lang", Main.languageCode)

                        val worker = ExtraRemarkFetcher(this, jsonRequestBody, etaSecondLegKey, vh, eta2Title, 1)
                        val remarkWorker = Thread(worker)
                        remarkWorker.start()
                    }
                }

                val extraeta3 = vh.leg3ExtraRemark

                extraeta3.removeAllViews()

                val cacheValueJO2 = etaCacheThird[connectingLibKey]
                if (cacheValueJO2 != null) {
                    if (!UiHelper.isJsonArrayEmpty(cacheValueJO2)) {
                        UiHelper.addRouteRemarks(cacheValueJO2, context, extraeta3, eta3Title)
                    }
                } else {

                    // Extra remarks for leg three are fetched only when that leg is shown.
                    if (item.showMtr) {

                        val jsonRequestBody = JSONObject()
                        jsonRequestBody.put("routeId", leg3eta.routeId as String)
                        jsonRequestBody.put("routeSeq", leg3eta.routeSeq as String)
                        jsonRequestBody.put("stopSeqFrom", leg3eta.fromStopSeq as String)
                        jsonRequestBody.put("stopSeqTo", leg3eta.dialog as String)
                        jsonRequestBody.put("lang", Main.languageCode)

                        val worker = ExtraRemarkFetcher(this, jsonRequestBody, connectingLibKey, vh, eta3Title, 2)

                        val remarkWorker = Thread(worker)
                        remarkWorker.start()
                    }
                }
            }
        }
    }

    /**
     * The row background comes from theme slot 3 at inflation time; onBindViewHolder sets the
     * inner p2pItem color again on each bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.search_result_item_p2p, parent, false)

        val theme = Main.currentTheme
        val mode = Main.currentMode
        val bgColor = UiHelper.themeColors(theme, mode)[3]

        view.setBackgroundColor(bgColor)

        Arrays.fill(loadedFlags, true)

        return P2pSearchResultViewHolder(this, view)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        val vh = holder as P2pSearchResultViewHolder
        // Removes the refresh task's pending callbacks from the activity's refreshHandler, so a
        // recycled holder's task no longer runs from that handler.
        val r = vh.refreshTask
        if (r != null) {
            vh.adapter.context.refreshHandler.removeCallbacks(r)
        }
    }

    /**
     * Builds a rounded, outlined chip whose border and text take the given color and whose tap
     * opens url through UrlClickListener in mode 1. With density 2, the bottom margin is 10 px,
     * vertical padding 10 px and horizontal padding 30 px. The stroke is 2 × defaultFontScale cut
     * to an int, for example 1.3 gives 2.
     */
    fun createStatusChip(text: String, color: String, url: String): TextView {
        val statusText = TextView(context)
        val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        lp.setMargins(0, 0, 0, (5 * density).toInt())
        statusText.layoutParams = lp

        val padding = (5 * density).toInt()
        val paddingHorizontal = (15 * density).toInt()
        statusText.setPadding(paddingHorizontal, padding, paddingHorizontal, padding)
        statusText.text = text
        statusText.setBackgroundResource(R.drawable.shape_round_5)

        val bgColor = getThemeColor(3)
        val fgColor = Color.parseColor(color)
        val strokeWidth = (2 * Main.defaultFontScale).toInt()
        UiHelper.applyBackgroundStyle(bgColor, fgColor, strokeWidth, statusText)
        statusText.setTextColor(Color.parseColor(color))

        statusText.setOnClickListener(UrlClickListener(url, this, 1))

        return statusText
    }


    /**
     * Handles one first-leg ETA result for data[position]. Its data parameter hides the adapter's
     * field. View changes are posted with runOnUiThread, while the cache writes and
     * notifyDataSetChanged run on the calling thread.
     */
    fun handleEtaResponse(result: String, holder: P2pSearchResultViewHolder, position: Int, data: ArrayList<RouteEtaState>, dimenX: Int) {
        UiHelper.logDebug("etaRequest [p2psa] result: $result")

        val hiderRunner = EtaVisibilityRunnable(holder, 0)
        context.runOnUiThread(hiderRunner)

        // The remark is kept in a Ref.ObjectRef so that the EtaUpdater posted at the end reads its
        // final value.
        val cacheRemark = Ref.ObjectRef<String>()
        cacheRemark.element = ""

        val item = data[position]
        val leg1eta = item.leg1Eta
        val etaKey = Helpers.concat3(leg1eta.routeId as String, leg1eta.routeSeq as String, leg1eta.fromStopId as String)

        // On "TIMEOUT", the cache is set to null but the timeout message goes into remarks and the
        // status to "Y". Bind then shows the message and does not fetch again until resetEtaCache.
        val isTimeout = result == "TIMEOUT"
        if (isTimeout) {
            cacheRemark.element = context.timeoutMessage(dimenX)
            etaCache.put(etaKey, null)
            remarks[etaKey] = cacheRemark.element
            requestTimes.put(etaKey, System.currentTimeMillis())
            requestStatus[etaKey] = "Y"
        } else {
            // A result that is not JSON, or an empty array, throws here, and then none of the
            // caches are updated.
            val etaJSONArray = JSONArray(result)
            val etaJsonObject = etaJSONArray.getJSONObject(0)
            val remark = etaJsonObject.getString("REMARK_DISPLAY")
            etaCache.put(etaKey, etaJSONArray)
            // Clearing the remark on success means a timeout message from an earlier attempt no
            // longer overrides the fresh result.
            remarks[etaKey] = ""
            requestTimes.put(etaKey, System.currentTimeMillis())
            requestStatus[etaKey] = "Y"

            val etaKeyLog = (item.leg1Eta.routeId as String) + "|" + (item.leg1Eta.routeSeq as String) + "|" + (item.leg1Eta.fromStopId as String)
            val timeStart = "etaRequest [p2psa] key "
            UiHelper.logDebug(timeStart + etaKeyLog)

            val remarksMap = EtaFormatter.buildEtaMap(context, etaJSONArray, false)

            val checkKey = Triple(
                Integer.parseInt(item.leg1Eta.routeId as String),
                Integer.parseInt(item.leg1Eta.routeSeq as String),
                Integer.parseInt(item.leg1Eta.fromStopId as String)
            )

            val remarkValue = remarksMap[checkKey]

            if (remarkValue != "" && remarkValue != "null" && remarkValue != null) {
                cacheRemark.element = remarkValue
            } else {
                cacheRemark.element = ""
            }

            // A non-empty REMARK_DISPLAY from the first object overrides the remark from the map
            // and is also stored, so later binds show it too.
            if (remark != "") {
                cacheRemark.element = remark
                remarks[etaKey] = remark
            }

            // For MTR, BackClickListener is run on the UI thread with the first leg's MTR stop id.
            if (item.hasEta == "MTR") {
                val vh_cancelButton_leg1 = item.leg1Eta.fromMtrStopId as String
                context.runOnUiThread(BackClickListener(holder, this, vh_cancelButton_leg1, 0))
            }
        }

        val etaUpdateRunner = EtaUpdater(holder, cacheRemark, 0)
        context.runOnUiThread(etaUpdateRunner)
        // Every row is rebound, and bind then reads the caches filled above.
        notifyDataSetChanged()
    }

    /**
     * Resolves a theme color slot number through UiHelper for the activity.
     */
    fun getThemeColor(id: Int): Int = UiHelper.themeColor(context, id)

    /**
     * For every row, sets the first-leg cache to null, the status to "N" and the remark to empty,
     * so the next bind fetches again. Rows that share a key just write it twice. requestTimes and
     * the extra-remark caches are left as they are, and no rebind is triggered here.
     */
    fun resetEtaCache() {
        val el = data.size
        repeat(el) { i ->

            val leg1eta = data[i].leg1Eta
            val etaKey = Helpers.concat3(leg1eta.routeId as String, leg1eta.routeSeq as String, leg1eta.fromStopId as String)
            etaCache.put(etaKey, null)
            requestStatus[etaKey] = "N"
            remarks[etaKey] = ""
        }
    }
}
