/*
 * Shows nearby transport routes as RecyclerView rows: route name, origin and destination, stop
 * name, walking distance and an arrival-time line. onBindViewHolder fills each row from its
 * TaxiStop and from caches keyed by a string built from the stop's four minutes fields. If no
 * result is recorded for that key, it launches etaRequestCoroutine in etaScope. Results are passed
 * back through onEtaResult, which stores the parsed JSONArray or a timeout message, marks the key
 * "Y" and rebinds every row so the cache is read. resetEtaCache, also reached through initItems,
 * marks every key "N" and empties its remarks, so later binds may request again.
 */
package app.nearby

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.eta.EtaFormatter
import app.transport.NearbyRouteController
import app.transport.model.TaxiStop
import app.ui.SpecialEffectsUtils
import app.ui2.EtaUiApplier
import app.ui2.TaskRunnable
import app.util2.Helpers
import app.util2.UiHelper

import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R

import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap

import kotlin.Triple

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONException

class NearbyRouteAdapter(
    private val context: MainActivity,
    private val data: ArrayList<TaxiStop>,
    private val fromView: String,
    private val clickListener: (TaxiStop) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read-only views of the constructor arguments, for helpers that take the adapter rather than
     * its fields.
     */
    val activity: MainActivity get() = context
    /** The XBI content page the rows belong to (fromView "xbiContentView"); unset, reading it throws. */
    val xbiContentView: View get() = context.getXbiContentView()
    val routes: ArrayList<TaxiStop> get() = data
    val sourceView: String get() = fromView
    /**
     * Assigned on every bind whose fromView is "transportView", from the activity; reading it
     * before such a bind throws UninitializedPropertyAccessException.
     */
    lateinit var nearbyTransportView: NearbyRouteController
    /**
     * Runs the per-row ETA request coroutines on the main dispatcher. Its own Job is not cancelled
     * on detach, only its children, so launches after a re-attach still run.
     */
    private val etaScope = CoroutineScope(Job() + Dispatchers.Main)

    /**
     * One entry per adapter position, so positions must stay below 1000. All three arrays are
     * reset each time a route view holder is created. While needRemark is true for a position, or
     * both previous ids are recorded, a bind redraws that row's remarks.
     */
    private val needRemark = BooleanArray(1000)
    private var prevRouteId = arrayOfNulls<String>(1000)
    private var prevStopId = arrayOfNulls<String>(1000)

    /**
     * Starts true; when false, bound rows hide the stop name, the distance and the walking icon.
     */
    private var isMatchedStop = true

    /**
     * All six maps share the key made by concatenating minutesA to minutesD. Status "Y" means a
     * result or timeout has been recorded, and "N" means one is still wanted.
     */
    private val cachedEtaResult = HashMap<String, Any?>()
    private val cachedRequestStatus = HashMap<String, String>()
    private val cachedRequestTime = HashMap<String, Long>()
    private val cachedRemarkDisplay = HashMap<String, JSONArray>()
    private val cachedNoteDisplay = HashMap<String, JSONArray>()
    private val cachedEtaMessage = HashMap<String, String>()
    /**
     * These return the same map instances rather than copies, so code writing through them changes
     * what the next bind reads.
     */
    val etaResults: HashMap<String, Any?> get() = cachedEtaResult
    val requestStatus: HashMap<String, String> get() = cachedRequestStatus
    val requestTimes: HashMap<String, Long> get() = cachedRequestTime

    /**
     * Collects every remark array drawn into a row; it is cleared whenever a route view holder is
     * created.
     */
    val addedViews = ArrayList<JSONArray>()

    init {
        java.util.HashMap<Any, Any>()
        System.currentTimeMillis()
    }

    /**
     * cancelChildren stops ETA requests still in flight when the list drops this adapter, so they
     * do not update rows that are gone.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        etaScope.coroutineContext.cancelChildren()
    }

    override fun getItemCount(): Int = data.size

    /**
     * Every position reports the route type, so onCreateViewHolder always takes the route branch
     * and onViewDetachedFromWindow's cast to NearbyRouteViewHolder holds.
     */
    override fun getItemViewType(position: Int): Int {
        return TYPE_ROUTE_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_STOP_ITEM -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.nearby_stop_item, parent, false)
                NearbyStopViewHolder(view).apply {
                    // The `!!` calls make a missing id in nearby_stop_item fail at inflation
                    // rather than at bind time.
                    stopItemLayout = view.findViewById<LinearLayout>(R.id.nearby_stop_item)!!
                    topBarLayout = view.findViewById<LinearLayout>(R.id.nearby_stop_item_top_bar)!!
                    stopImg = view.findViewById<ImageView>(R.id.nearby_stop_img)!!
                    stopLabel = view.findViewById<TextView>(R.id.nearby_stop_name_label)!!
                    walkImg = view.findViewById<ImageView>(R.id.nearby_stop_walk_img)!!
                    distanceLabel = view.findViewById<TextView>(R.id.nearby_stop_distance_label)!!
                    bottomBarLayout = view.findViewById<LinearLayout>(R.id.nearby_stop_item_bottom_bar)!!
                }
            }

            TYPE_ROUTE_ITEM -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.nearby_route_item, parent, false)
                // Creating any route holder resets the remark bookkeeping for every position. As a
                // result, rows bound after new holders are created redraw their remarks instead of
                // relying on earlier state.
                Arrays.fill(needRemark, true)
                prevRouteId = arrayOfNulls(1000)
                prevStopId = arrayOfNulls(1000)
                addedViews.clear()
                NearbyRouteViewHolder(this, view)
            }
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    /**
     * Records one ETA response for a key, then calls notifyDataSetChanged so onBindViewHolder
     * reapplies it. "TIMEOUT" stores a null result and the error text as the message. Any other
     * string must parse as a JSONArray; otherwise JSONException propagates before the cache or
     * status changes and without a rebind. The `data` and `index` arguments, not the adapter's
     * list, choose the Triple used to look up the text.
     */
    @Throws(JSONException::class)
    fun onEtaResult(result: String, viewHolder: NearbyRouteViewHolder, key: String, index: Int, data: ArrayList<TaxiStop>, errorPisResId: Int) {
        UiHelper.logDebug("etaRequest [nra] result: $result")
        
        // Posted to the UI thread before the result is handled, for the same holder.
        val updater = EtaViewUpdater(viewHolder, 0)
        context.runOnUiThread(updater)

        if (result == "TIMEOUT") {
            viewHolder.etaContainer.text = context.getErrorMessage(errorPisResId)
            cachedEtaResult[key] = null
            cachedEtaMessage[key] = viewHolder.etaContainer.text.toString()
            cachedRequestTime[key] = System.currentTimeMillis()
            // "Y" stops onBindViewHolder from launching another request for this key until
            // resetEtaCache sets it back to "N".
            cachedRequestStatus[key] = "Y"
        } else {
            val json = JSONArray(result)
            cachedEtaResult[key] = json
            cachedEtaMessage[key] = ""
            cachedRequestTime[key] = System.currentTimeMillis()
            cachedRequestStatus[key] = "Y"

            val map = EtaFormatter.buildEtaMap(context, cachedEtaResult[key] as JSONArray, false)
            // buildEtaMap is keyed by (minutesA, minutesB, minutesC), so minutesD does not take
            // part in the lookup. A missing entry gives null text.
            val etaText = map[Triple(data[index].minutesA, data[index].minutesB, data[index].minutesC)] as String?
            
            UiHelper.logDebug("near by>>>>>02 ${data[index].minutesA}-etaRes:$etaText")
            
            context.runOnUiThread(EtaUiApplier(1, etaText, viewHolder))
        }
        notifyDataSetChanged()
    }

    /**
     * Returns the company's localized name in parentheses, for spoken descriptions, or "" for an
     * unknown code. "+" and "/" forms of a joint code share one label. "XB" picks between two
     * strings by Main.isXbV2.
     */
    fun getTransportLabel(companyCode: String): String {
        return when (companyCode) {
            "KMB" -> "(${context.getString(R.string.transport_KMB)})"
            "FERRY" -> "(${context.getString(R.string.transport_FERRY)})"
            "CTB" -> "(${context.getString(R.string.transport_CTB)})"
            "NWFB" -> "(${context.getString(R.string.transport_NWFB)})"
            "LWB" -> "(${context.getString(R.string.transport_LWB)})"
            "LWB+CTB", "LWB/CTB" -> "(${context.getString(R.string.transport_LWB_CTB)})"
            "KMB+CTB", "KMB/CTB" -> "(${context.getString(R.string.transport_KMB_CTB)})"
            "KMB+NWFB", "KMB/NWFB" -> "(${context.getString(R.string.transport_KMB_NWFB)})"
            "NLB" -> "(${context.getString(R.string.transport_NLB)})"
            "XB" -> {
                val resId = if (Main.isXbV2) R.string.transport_XB_v2 else R.string.transport_XB
                "(" + context.getString(resId) + ")"
            }
            "LRTFeeder" -> "(${context.getString(R.string.transport_LRTFeeder)})"
            "PTRAM" -> "(${context.getString(R.string.transport_PTRAM)})"
            "GMB" -> "(${context.getString(R.string.transport_GMB)})"
            "LRT" -> "(${context.getString(R.string.transport_LRT)})"
            "DB" -> "(${context.getString(R.string.transport_DB)})"
            "TRAM" -> "(${context.getString(R.string.transport_TRAM)})"
            "PI" -> "(${context.getString(R.string.transport_PI)})"
            "RS" -> "(${context.getString(R.string.transport_RS)})"
            else -> ""
        }
    }

    /**
     * Rebuilds a route row from scratch on every bind, because holders are recycled. Visibility
     * and text are first reset, then restored from the caches, the TaxiStop and the
     * company-specific rules.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val remarkStore = cachedRemarkDisplay
        val noteStore = cachedNoteDisplay
        val uiHelper = UiHelper
        
        val totalItems = data.size
        UiHelper.logDebug("data = $totalItems | type: " + getItemViewType(position))

        if (getItemViewType(position) == TYPE_ROUTE_ITEM) {
            val routeHolder = holder as NearbyRouteViewHolder
            
            // Style distance/walk icon
            val walkImgDrawable = UiHelper.tintDrawableWithDefaults(context, R.drawable.walking_3x, 37, 0, 0, null, 120)
            // The walking icon and its spoken description are set on every bind.
            routeHolder.stopImg.setImageDrawable(walkImgDrawable)
            routeHolder.stopImg.contentDescription = context.getString(R.string.talkback_walking_distance)
            
            val etaButtonLabel = routeHolder.stopLabel1
            val etaMessageLabel = routeHolder.stopLabel2
            
            if (!isMatchedStop) {
                etaButtonLabel.visibility = View.GONE
                etaMessageLabel.visibility = View.GONE
                routeHolder.stopImg.visibility = View.GONE
            } else {
                etaButtonLabel.visibility = View.VISIBLE
                etaMessageLabel.visibility = View.VISIBLE
                routeHolder.stopImg.visibility = View.VISIBLE
            }

            UiHelper.logDebug("view type =" + data[position].companyCode + " , routeId = " + data[position].queueIndex)
            val nearbyRoute = data[position]
            // The listener captures the TaxiStop present at bind time, so a later list change only
            // takes effect on the next bind.
            routeHolder.itemView.setOnClickListener { clickListener(nearbyRoute) }

            // Concatenated with no separator: if the four values print as 12, 3, 45 and 6, the key
            // is "123456". resetEtaCache builds the same key.
            val etaKey = "" + data[position].minutesA + data[position].minutesB + data[position].minutesC + data[position].minutesD
            val etaResult = cachedEtaResult[etaKey]
            val routeName = data[position].routeName
            val stopName = data[position].stopName
            
            UiHelper.logDebug("key = $etaKey ,etaResult $etaResult , route Name = $routeName , stop Name = $stopName")

            // The route id as a string, used both for the per-company ETA support checks and for
            // the route-id exclusion.
            val d1 = data[position].minutesA.toString()
            val containsFerry = context.isEtaSupported("FERRY", d1)
            val containsGMB = context.isEtaSupported("GMB", d1)
            val containsPI = context.isEtaSupported("PI", d1)
            val containsRS = context.isEtaSupported("RS", d1)
            val companyCode = data[position].companyCode
            val displayRouteName = data[position].routeName
            
            // A row is treated as stop-only when its route id is excluded, or when its
            // "company_route" key is excluded, for example "KMB_1A" for company KMB and route 1A.
            val isStopOnly = MainActivity.isEtaExcluded("routeId", d1) || MainActivity.isEtaExcluded("routeName", companyCode + "_" + displayRouteName)
            
            // GMB, FERRY, PI and RS qualify only when the activity reports ETA support for this
            // route id. Any code containing CTB, NWFB or KMB qualifies, which covers joint codes
            // such as "KMB+CTB", as do LWB, NLB, LRT and TRAM.
            val shouldHideEta = if ((companyCode == "GMB" && containsGMB) || 
                companyCode.indexOf("CTB") >= 0 || 
                companyCode.indexOf("NWFB") >= 0 || 
                companyCode.indexOf("KMB") >= 0 || 
                companyCode == "LWB" || 
                companyCode == "NLB" || 
                companyCode == "LRT" || 
                companyCode == "TRAM" || 
                (companyCode == "FERRY" && containsFerry) || 
                (companyCode == "PI" && containsPI) || 
                (companyCode == "RS" && containsRS)) {
                // 0 and 8 are View.VISIBLE and View.GONE, so the value holds a visibility, not a
                // flag.
                if (UiHelper.isNetworkAvailable()) 0 else 8 // Allowed to show and it has network
            } else {
                8 // Hide by default
            }

            // The spinner starts from the company rule and may be turned off three ways: for
            // stop-only routes, when a cached result exists, or when a cached message exists.
            routeHolder.etaProgressBar.visibility = shouldHideEta
            if (isStopOnly) {
                routeHolder.etaProgressBar.visibility = View.GONE
            }

            // Cleared before the cached values are reapplied, so a recycled holder never keeps
            // text or remarks from another row.
            routeHolder.etaContainer.visibility = View.GONE
            routeHolder.extraRemark.visibility = View.GONE
            routeHolder.extraRemarkStop.visibility = View.GONE
            routeHolder.etaContainer.text = ""

            val source = fromView
            // The result decides whether a request may start: a request is launched only when it
            // is false. On the transport view it is the controller's isEtaDisabled. Unknown
            // sources give false.
            val shouldRequestEta = when (source) {
                "xbiContentView" -> {
                    context.getXbiContentView()
                    // the lateinit xbiContentView is never set on this path
                    throw UninitializedPropertyAccessException("lateinit property xbiContentView has not been initialized")
                }
                "StopDetailView" -> {
                    context.getStopDetailView()
                    // the lateinit stopDetailView is never set on this path
                    throw UninitializedPropertyAccessException("lateinit property stopDetailView has not been initialized")
                }
                "transportView" -> {
                    nearbyTransportView = context.getNearbyTransportView()
                    nearbyTransportView.isEtaDisabled
                }
                else -> {
                    UiHelper.logDebug("fromView 1:$source")
                    false
                }
            }

            UiHelper.logDebug("near by>>>>>02 KEY etaResult ${data[position].minutesA}-etaResult[key]:${cachedEtaResult[etaKey]}")

            // Checks for both a missing entry and a stored null. Only a real JSONArray reaches the
            // cast below, and it hides the spinner.
            if (cachedEtaResult[etaKey] != null && cachedEtaResult[etaKey].toString() != "null") {
                routeHolder.etaProgressBar.visibility = View.GONE
                val etaFormatted = EtaFormatter.buildEtaMap(context, cachedEtaResult[etaKey] as JSONArray, false)
                val etaValue = data[position].minutesA
                val etaTime = data[position].minutesB
                val etaDest = data[position].minutesC
                val etaText = etaFormatted[Triple(etaValue, etaTime, etaDest)] as String?
                
                UiHelper.logDebug("near by>>>>>02 KEY 4 ${data[position].minutesA}-eta:$etaText")
                
                // An empty formatted text hides the ETA line. Any other value, including null from
                // a missing map entry, is shown.
                if (etaText != "") {
                    routeHolder.etaContainer.visibility = View.VISIBLE
                    routeHolder.etaContainer.text = etaText
                } else {
                    routeHolder.etaContainer.text = ""
                    routeHolder.etaContainer.visibility = View.GONE
                }
            }

            // Checked after the result, so a non-empty message, such as the timeout error,
            // replaces any ETA text and always shows the line.
            if (cachedEtaMessage[etaKey] != null && cachedEtaMessage[etaKey] != "") {
                routeHolder.etaProgressBar.visibility = View.GONE
                routeHolder.etaContainer.visibility = View.VISIBLE
                routeHolder.etaContainer.text = cachedEtaMessage[etaKey]
            }

            // Remarks are redrawn only while the network is available and the position is still
            // flagged or already has recorded ids.
            if ((needRemark[position] || prevRouteId[position] != null && prevStopId[position] != null) && UiHelper.isNetworkAvailable()) {
                UiHelper.logDebug("near by>>>>> extra remark-1|" + data[position].minutesC)
                // A key with no stored remark prints "null", not "[]", so it passes this test. The
                // null check below then skips it. resetEtaCache stores "[]", which skips the block
                // outright.
                if (remarkStore[etaKey].toString() != "[]") {
                    UiHelper.logDebug("near by>>>>> extra remark-2|" + data[position].minutesC)
                    val remarkJson = remarkStore[etaKey]
                    // Old remark views are removed first, so repeated binds of the same holder do
                    // not stack copies.
                    routeHolder.extraRemark.removeAllViews()
                    if (remarkJson != null) {
                        uiHelper.addRouteRemarks(remarkJson, context, routeHolder.extraRemark, "")
                        // Recording both ids keeps this position qualifying for remark redraws on
                        // later binds.
                        prevRouteId[position] = data[position].minutesA.toString()
                        prevStopId[position] = data[position].minutesB.toString()
                        addedViews.add(remarkJson)
                        routeHolder.extraRemark.visibility = View.VISIBLE
                        UiHelper.logDebug("near by>>>>> extra remark-3|" + data[position].minutesC + "|" + remarkJson)
                    }
                }

                // Stop notes follow the same rules as route remarks but draw into extraRemarkStop.
                val noteJson = noteStore[etaKey]
                if (noteJson.toString() != "[]") {
                    val remarkJsonStop = noteStore[etaKey]
                    routeHolder.extraRemarkStop.removeAllViews()
                    if (remarkJsonStop != null) {
                        uiHelper.addRouteRemarks(remarkJsonStop, context, routeHolder.extraRemarkStop, "")
                        prevRouteId[position] = data[position].minutesA.toString()
                        prevStopId[position] = data[position].minutesB.toString()
                        addedViews.add(remarkJsonStop)
                        routeHolder.extraRemarkStop.visibility = View.VISIBLE
                        UiHelper.logDebug("near by>>>>> extra remark-3|" + data[position].minutesC + "|" + remarkJsonStop)
                    }
                }
            }

            // A request is launched only when the source allows it and no result is recorded for
            // the key. Until the first response arrives, later binds of the same key can launch
            // further requests.
            if (!shouldRequestEta && cachedRequestStatus[etaKey] != "Y") {
                etaScope.launch { etaRequestCoroutine(this@NearbyRouteAdapter, position, displayRouteName, etaKey, routeHolder) }
            }

            val bgColor = UiHelper.getColorResource(context, 3)
            routeHolder.routeItem.setBackgroundColor(bgColor)

            // Clear previous icon views and add the new transport icon view
            routeHolder.companyImgView.removeAllViews()
            // The container is emptied first, so each bind shows exactly one company icon.
            val iconView = UiHelper.createTransportIconView(context, data[position].routeId, data[position].companyCode)
            routeHolder.companyImgView.addView(iconView)

            val isLrt = data[position].companyCode == "LRT"
            val mainLabel = routeHolder.idLabel2
            val lrtSuffix = context.getString(R.string.lrt_station)
            
            // For LRT, English puts a space before the station suffix and other languages append
            // it directly. Route 505, for example, gives "… 505 <suffix>" or "… 505<suffix>".
            if (isLrt) {
                if (Main.languageCode == "EN") {
                    mainLabel.text = UiHelper.getCompanyDisplayName(context, data[position].companyCode) + " " + data[position].routeName + " " + lrtSuffix
                    mainLabel.contentDescription = data[position].routeName + " " + lrtSuffix + " " + getTransportLabel(data[position].companyCode)
                } else {
                    mainLabel.text = UiHelper.getCompanyDisplayName(context, data[position].companyCode) + " " + data[position].routeName + lrtSuffix
                    mainLabel.contentDescription = UiHelper.getCompanyDisplayName(context, data[position].companyCode) + " " + data[position].routeName + " " + lrtSuffix
                }
            } else {
                // Rail companies show only company and route. Other companies also show a
                // bracketed stop index, built by replacing "@#" in eta_stop_index with the result
                // of findIndex.
                if (UiHelper.isRailCompany(companyCode)) {
                    Helpers.setTextConcat(UiHelper.getCompanyDisplayName(context, data[position].companyCode), " ", data[position].routeName, mainLabel)
                    mainLabel.contentDescription = UiHelper.getCompanyDisplayName(context, data[position].companyCode) + " " + data[position].routeName
                } else {
                    val stopIndex = UiHelper.findIndex(data[position].minutesA.toString(), data[position].minutesB.toString(), data[position].minutesC.toString(), data[position].minutesD.toString())
                    val stopIndexLabel = context.getString(R.string.eta_stop_index).replace("@#", stopIndex.toString())
                    mainLabel.text = SpecialEffectsUtils.buildFive(UiHelper.getCompanyDisplayName(context, data[position].companyCode), " ", data[position].routeName, " [", stopIndexLabel).append("]").toString()
                    mainLabel.contentDescription = SpecialEffectsUtils.buildFive(UiHelper.getCompanyDisplayName(context, data[position].companyCode), " ", data[position].routeName, " [", context.getString(R.string.eta_stop_index).replace("@#", stopIndex.toString())).append("]").toString()
                }

                if (UiHelper.isBusCompany(companyCode)) {
                    val stopIndex = UiHelper.findIndex(data[position].minutesA.toString(), data[position].minutesB.toString(), data[position].minutesC.toString(), data[position].minutesD.toString())
                    val indexTag = "[${context.getString(R.string.eta_stop_index).replace("@#", stopIndex.toString())}]"
                    // For bus companies this call sets the spoken description again with the
                    // company label and stop index, following the description written just above.
                    UiHelper.setTalkbackDescription(mainLabel, companyCode, routeName, "@% " + getTransportLabel(data[position].companyCode) + " " + indexTag)
                }
            }

            UiHelper.applyStyle(mainLabel, R.dimen.font_size_large, 6, context, "COLOR_TD_SURFACE_TEXT_PRI", null, 96)
            mainLabel.setTypeface(null, Typeface.BOLD)

            // Style destination label
            val destLabel = routeHolder.destLabel2
            // The origin–destination line is hidden for LRT and MTR, and for any code containing
            // "TAXI".
            if (data[position].companyCode == "LRT" || data[position].companyCode == "MTR" || data[position].companyCode.indexOf("TAXI") != -1) {
                destLabel.visibility = View.GONE
            } else {
                destLabel.visibility = View.VISIBLE
            }

            // Handle specific view type or container hiding
            val isStopOnlyView = fromView == "xbiContentView" && (data[position].companyCode == "LRT" || data[position].companyCode == "MTR")
            routeHolder.stopView.visibility = if (isStopOnlyView) View.GONE else View.VISIBLE

            Helpers.setTextConcat(data[position].origin, " - ", data[position].destination, destLabel)
            destLabel.contentDescription = context.getString(R.string.transport_info_eta_from) + data[position].origin + context.getString(R.string.transport_info_eta_to) + data[position].destination
            
            UiHelper.applyStyle(destLabel, R.dimen.font_size_normal, 2, context, null, null, 112)

            // "<br>" is stripped from the stop name. A name with exactly one "-", such as
            // "North-South", is read aloud as "North", the talkback_to string, then "South". Any
            // other name is read as shown.
            etaButtonLabel.text = data[position].stopName.replace("<br>", "")
            val stopNameParts = etaButtonLabel.getText().split("-")
            val stopNameDescription = if (stopNameParts.size == 2) {
                stopNameParts[0] + context.getString(R.string.talkback_to) + stopNameParts[1]
            } else {
                etaButtonLabel.getText().toString()
            }
            etaButtonLabel.setContentDescription(stopNameDescription)
            
            // Set distance label using string concatenation
            etaMessageLabel.setText("(" + data[position].distance + " " + context.getString(R.string.general_meter) + ")")

            // The remark holds a literal backslash followed by n, which is turned into a real line
            // break before display.
            if (data[position].fareRemark.length > 0 && data[position].fareRemark != "") {
                routeHolder.fareRemarkLabel.text = data[position].fareRemark.replace("\\n", "\r\n")
                routeHolder.fareRemarkLabel.visibility = View.VISIBLE
                UiHelper.applyStyle(routeHolder.fareRemarkLabel, R.dimen.font_size_normal, 2, context, null, null, 112)
            } else {
                routeHolder.fareRemarkLabel.visibility = View.GONE
            }

            UiHelper.applyStyle(etaButtonLabel, R.dimen.font_size_normal, 6, context, null, null, 112)
            etaButtonLabel.setTypeface(null, Typeface.BOLD)
            UiHelper.applyStyle(etaMessageLabel, R.dimen.font_size_normal, 6, context, null, null, 112)
            etaMessageLabel.setTypeface(null, Typeface.BOLD)

            val etaContainer = routeHolder.etaContainer
            UiHelper.applyStyle(etaContainer, R.dimen.font_size_normal, 72, context, null, null, 112)
            
            val comingImgColor = UiHelper.getColorResource(context, 2)
            routeHolder.comingImg.setColorFilter(comingImgColor)

            val mtrButton = routeHolder.mtrEtaButton
            UiHelper.applyStyle(mtrButton, R.dimen.font_size_normal, 18, context, null, null, 112)
            // Hidden by default. Only the MTR and LRT branches below can show it again.
            mtrButton.visibility = View.GONE

            // For MTR the button appears only when this row's minutesC matches an entry in the
            // activity-wide "MTR_STOP" array. The layout's click listener is set whether or not
            // the button is shown.
            if (data[position].companyCode == "MTR") {
                if (Main.etaTransportMap.get("MTR_STOP") != null) {
                    val etaTransportMapJson = Main.etaTransportMap.get("MTR_STOP") as JSONArray
                    for (i in 0 until etaTransportMapJson.length()) {
                        if (data[position].minutesC.toString() == etaTransportMapJson.getString(i)) {
                            mtrButton.visibility = View.VISIBLE
                        }
                    }
                }
                routeHolder.mtrEtaButtonLayout.setOnClickListener(NearbyRouteClickListener(this, position, 0))
            } else if (data[position].companyCode == "LRT") {
                // Every LRT row shows the button, with mode 1 instead of MTR's mode 0.
                mtrButton.visibility = View.VISIBLE
                mtrButton.setOnClickListener(NearbyRouteClickListener(this, position, 1))
            }

            routeHolder.goView.visibility = View.GONE
            val id = data[position].id
            // The details view is shown only for these ids.
            if (id == 1 || id == 2 || id == 5 || id == 8 || id == 11) {
                routeHolder.goView.visibility = View.VISIBLE
            } else {
                routeHolder.goView.visibility = View.GONE
            }

            if (fromView == "xbiContentView") {
                routeHolder.goView.visibility = View.GONE
            }

            Helpers.setContentDescription(
                context.getString(R.string.general_details),
                context.getString(R.string.talkback_button),
                routeHolder.goView
            )

            // Set on every bind, whatever the view's visibility, with mode 2 for this position.
            routeHolder.goView.setOnClickListener(NearbyRouteClickListener(this, position, 2))
        }
    }

    /**
     * Clears the ETA line as a row leaves the screen. The next bind restores it from the cache for
     * whichever row the holder then shows.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        val routeHolder = holder as NearbyRouteViewHolder

        val etaContainer = routeHolder.etaContainer
        etaContainer.text = ""
        etaContainer.visibility = View.GONE
    }

    /**
     * Pending activity tasks are cleared first, then the new task runs at once on the calling
     * thread and stays registered in pendingTasks.
     */
    fun refreshEtas() {
        context.clearPendingTasks()
        val updateEtaTask = TaskRunnable(2, this)
        updateEtaTask.run()
        context.pendingTasks.add(updateEtaTask)
    }

    /**
     * Writes the empty state for every row's key. Status "N" lets the next bind request again, and
     * the "[]" arrays make the remark blocks skip. Rows sharing a key simply rewrite the same
     * entries. It does not notify the RecyclerView, so nothing changes on screen until the next
     * bind.
     */
    fun resetEtaCache() {
        for (index in 0 until data.size) {
            val key = "" + data[index].minutesA + data[index].minutesB + data[index].minutesC + data[index].minutesD
            cachedEtaResult[key] = null
            cachedRequestStatus[key] = "N"
            cachedRemarkDisplay[key] = JSONArray("[]")
            cachedNoteDisplay[key] = JSONArray("[]")
            cachedEtaMessage[key] = ""
        }
    }

    companion object {
        /**
         * getItemViewType only ever returns the route type.
         */
        private const val TYPE_STOP_ITEM = 1
        private const val TYPE_ROUTE_ITEM = 2
    }
    /** The route and stop ids last shown at each position, and the remarks by key (the extra remark task fills them). */
    val cachedRouteIds: Array<String?> get() = prevRouteId
    val cachedStopIds: Array<String?> get() = prevStopId
    val remarkViews: HashMap<String, JSONArray> get() = cachedRemarkDisplay

    // region the transport page's colour and item refresh
    /** Rows take the theme's colours when bound, so rebinding them applies the current theme. */
    fun applyColors() = notifyDataSetChanged()
    /**
     * Another name for applyColors, with the same full rebind.
     */
    fun refreshColors() = applyColors()
    /** Starts every row with its arrival times not yet requested. */
    fun initItems() = resetEtaCache()
    // endregion
}
