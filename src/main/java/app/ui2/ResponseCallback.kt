/*
 * Parses a JSON text response and applies it to UI, map or database state, with the kind of
 * handling picked by the integer type code. invoke dispatches on that code: 0 fills and caches a
 * route row's remark view, 1 turns parking records into markers in OnStreetMarkerManager, 2 stores
 * sub-category rows with SQL and then shows them, 3 builds coloured route polylines and adds the
 * three route lines to the map, and any other code parses a walking leg into steps and lines. The
 * target and callback are cast to whatever the branch expects. Only JSONException is caught, and
 * it is logged.
 */
package app.ui2

import android.graphics.Color
import android.os.Build
import android.view.View
import app.binding.PtRouteSearchDetail
import app.carpark2.OnStreetMarkerManager
import app.map.marker.LatLngPoint
import app.map.marker.MapMarker
import app.map.marker.Polyline
import app.model2.AccessInfo
import app.poi.PoiSubCategoryView
import app.routesearch.RouteSearchP2PDetailPresenter
import app.routesearch.RouteTaskLambda
import app.util2.Helpers
import app.util2.UiHelper
import com.galbefen.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A function object whose behaviour depends on type. The meaning of position also depends on the
 * branch: it is the adapter row for 0, a marker field for 1, the argument to showSubCategories for
 * 2, a 1-based line group for 3, and an index into the walk lists otherwise. Codes 0 and 2 can
 * only be set through this primary constructor.
 */
class ResponseCallback(val target:Any,val callback :Any,val position: Int,val type :Int): (Any?) -> Any {
    /**
     * Sets code 4, which no branch tests for, so these callbacks run the final walking-leg branch.
     */
    constructor(position: Int, target:RouteSearchP2PDetailPresenter,callback:()->Unit) : this(target,callback,position,4)
    /**
     * Sets code 1. An empty target string selects on-street meter parsing, and any other string
     * selects car park parsing.
     */
    constructor(target:String,position: Int,callback:(data:Any?) -> Unit) : this(target,callback,position,1)
    /**
     * Sets code 3, the route-line branch, which ends by invoking the RouteTaskLambda.
     */
    constructor(target:RouteSearchP2PDetailPresenter,position: Int,callback:RouteTaskLambda) : this(target,callback,position,3)
    /**
     * Always returns Unit. Side effects happen only after the response parses, and a JSONException
     * partway through a loop keeps the entries already added but skips the callback.
     */
    override fun invoke(data:Any?) : Any {
        if (type==0){
            // * extraRemarkView
            var jsonArray : JSONArray
            try {
                val jsonArrayString = data as String
                // On API 31 and above the text is parsed as given. Below that, every backslash is
                // removed first, so an escaped body such as [{\"a\":1}] becomes [{"a":1}] before
                // parsing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    jsonArray = JSONArray(jsonArrayString)
                } else {
                    jsonArray = JSONArray(jsonArrayString.replace("\\",""))
                }
                // An empty array prints as "[]", so an empty response leaves the view hidden and
                // adds nothing to the cache.
                if (jsonArray.toString() != "[]") {
                    // * has content
                    UiHelper.logDebug("extraRemark = "+jsonArray)
                    val extraRemarkView = (target as RouteDetailViewHolder2).extraRemarkView
                    // Existing remark views are cleared before new ones are added, so rebinding
                    // the same row does not stack duplicate remarks.
                    extraRemarkView.removeAllViews()
                    UiHelper.addRouteRemarks(jsonArray,(callback as RouteDetailAdapter).activity, extraRemarkView, "")
                    extraRemarkView.visibility = View.VISIBLE
                    val callback2 = (callback as RouteDetailAdapter)
                    // The parsed array is cached under the adapter's data item at this row's
                    // position, not under the index itself.
                    callback2.extraRemarkCache.put(callback2.data.get(position),jsonArray)
                }
            } catch (e: JSONException) {
                Helpers.logJsonException("Exception = ", e)
            }
        } else if (type==1){

            var mJSONObject : JSONObject
            try {
                // Each array element becomes one marker, and all of them are added to the shared
                // OnStreetMarkerManager before the callback runs.
                val mJSONArray = JSONArray(data as String)
                val arrLength = mJSONArray.length()
                for (i in 0 until arrLength) {
                    mJSONObject = mJSONArray.getJSONObject(i)
                    // The target string only selects between the two record layouts. Every field
                    // read below is required, so a missing key throws JSONException and ends the
                    // loop.
                    if ((target as String)==""){
                        //onStreet
                        val vehicle_class_code =  mJSONObject.getString("vehicle_class_code")
                        val park_meter_period_str = mJSONObject.getString("park_meter_period_str")
                        val meter_type = mJSONObject.getString("meter_type")
                        val street = mJSONObject.getString("street")
                        val operating_period_str = mJSONObject.getString("operating_period_str")
                        val marker_color = mJSONObject.getString("marker_color")
                        val fee_str = mJSONObject.getString("fee_str")
                        val meter_status = mJSONObject.getString("meter_status")
                        val showEmeter = mJSONObject.getString("showEmeter")
                        val vacancyLastUpdate = mJSONObject.getString("vacancyLastUpdate")
                        val oh_day = mJSONObject.getString("oh_day")
                        val oh_day_remark = mJSONObject.getString("oh_day_remark")
                        val oh_night = mJSONObject.getString("oh_night")
                        val oh_night_remark = mJSONObject.getString("oh_night_remark")
                        val onStreetParkingMeterQuery = PtRouteSearchDetail(vehicle_class_code,park_meter_period_str,meter_type,street,operating_period_str,marker_color,fee_str,meter_status,showEmeter,vacancyLastUpdate,oh_day,oh_day_remark,oh_night,oh_night_remark)
                        val markerId = mJSONObject.getString("id")
                        val onStreetLat = mJSONObject.getDouble("lat")
                        val onStreetLon = mJSONObject.getDouble("lon")
                        // On-street markers take their id from the record, have an empty title and
                        // total, and carry the meter details in the PtRouteSearchDetail.
                        val mapMarker= MapMarker(markerId,"","",position,onStreetLat,onStreetLon,onStreetParkingMeterQuery)
                        OnStreetMarkerManager.addMarker(mapMarker)
                    }
                    else{
                        //carpark
                            val carpk_total = mJSONObject.getString("total")
                            // Car park markers use the array index as their id, so the first
                            // record gets "0", the second "1", and so on.
                            val markerId = i.toString()
                            val markerTitle = mJSONObject.getString("did")
                            val lat = mJSONObject.getDouble("lat")
                            val lon = mJSONObject.getDouble("lon")
                            // Car park records have no meter data, so all fourteen detail fields
                            // are empty strings.
                            val ptRouteSearchDetail = PtRouteSearchDetail("","","","","","","",
                                "","","","","","","")
                            val mapMarker= MapMarker(markerId,markerTitle,carpk_total,position,lat,lon,ptRouteSearchDetail)
                            mapMarker.total = carpk_total
                            OnStreetMarkerManager.addMarker(mapMarker)
                    }
                }
                (callback as (Any?) -> Unit).invoke(OnStreetMarkerManager.onStreetParkingLots)
            } catch (e: JSONException) {
                Helpers.logJsonException("getnearbyOsp exception ", e)
            }
        } else if (type==2){
            // * poi subcategory dialog  view
            var jsonArray : JSONArray
            try {
                // The response is parsed once for the log line and again for the loop.
                UiHelper.logDebug("getCategory sub res >>>> "+JSONArray(data as String))
                jsonArray = JSONArray(data as String)
                var jsonObj : JSONObject
                val arrLength = jsonArray.length()
                for(i in 0 until arrLength){
                    jsonObj = jsonArray.getJSONObject(i)
                    // Each value is wrapped in a one-entry map keyed by a single character, and
                    // the six maps go to executeSql in the same order as the SQL placeholders.
                    var map1 = hashMapOf('l' to jsonObj.getInt("rid").toString())
                    var map2 = hashMapOf('l' to jsonObj.getInt("did").toString())
                    var map3 = hashMapOf('s' to jsonObj.getString("name"))
                    var map4 = hashMapOf('s' to jsonObj.getString("address"))
                    // lat and lng are read as strings rather than numbers before being bound.
                    var map5 = hashMapOf('d' to jsonObj.getString("lat").toString())
                    var map6 = hashMapOf('d' to jsonObj.getString("lng").toString())

                    val insertParamPair = arrayListOf( map1, map2, map3, map4, map5, map6 )
                    // One INSERT runs per array element. Every element is written before the view
                    // is updated.
                    UiHelper.executeSql( "INSERT INTO poi_sub_category ( rid, did, name , address, lat, lon )  "+
                            "VALUES (?, ?, ?, ?, ?, ?)", insertParamPair)
                }
                val poiSubCategoryView = (target  as PoiSubCategoryView)
                // For this code the callback field holds a String, which is passed to
                // showSubCategories along with position.
                poiSubCategoryView.showSubCategories(position, callback as String)
                poiSubCategoryView.activity.p2.hide()

            } catch (e: JSONException) {
                Helpers.logJsonException("Exception = ", e)
            }
        } else if (type==3){
            try {
                val response = data as String
                UiHelper.logDebug("[route line] getRouteLine callback: "+response)
                // The same backslash handling as code 0, with 31 being API level S.
                val jSONArray: JSONArray = if (Build.VERSION.SDK_INT >= 31) {
                    JSONArray(response)
                } else {
                    JSONArray(response.replace("\\", ""))
                }
                if (jSONArray.length() > 0) {
                    val target2 = target as RouteSearchP2PDetailPresenter
                    val length = jSONArray.length()
                    for (i2 in 0 until length) {
                        val string = jSONArray.getJSONObject(i2).getString("LINE_COLOR")
                        // LINE_ALPHA is scaled to 0–255 and turned into hex. For example, 0.5
                        // gives 127, which is "7f", and 0.02 gives 5, which is "5" and is padded
                        // to "05", so for values from 0 to 1 the prefix is always two digits.
                        var hexString: String = Integer.toHexString((jSONArray.getJSONObject(i2).getDouble("LINE_ALPHA") * 255.0).toInt())
                        hexString = if (hexString.length == 1) {
                            "0$hexString"
                        } else if (hexString.length == 0) {
                            "00"
                        } else {
                            hexString
                        }
                        // The alpha digits are placed right after '#', so "#ff0000" with alpha
                        // "7f" becomes "#7fff0000", which parseColor reads as ARGB.
                        val parseColor = Color.parseColor(string.replace("#", "#$hexString"))
                        val jSONArray2 = jSONArray.getJSONObject(i2).getJSONArray("LINE_POINTS")
                        val length2: Int = jSONArray2.length()
                        if (length2 > 0) {
                            for (i3 in 0 until length2) {
                                // Each LINE_POINTS entry becomes its own Polyline. Every entry
                                // shares the colour of its parent line.
                                val jSONArray3 = jSONArray2.getJSONObject(i3).getJSONArray("XY")
                                val length3 = jSONArray3.length()
                                val arrayList = ArrayList<LatLngPoint>()
                                for (i4 in 0 until length3) {
                                    // Element 1 of each XY pair is passed first and element 0
                                    // second, so [114.1, 22.3] becomes LatLngPoint(22.3, 114.1).
                                    val d = jSONArray3.getJSONArray(i4).getDouble(1)
                                    val d2 = jSONArray3.getJSONArray(i4).getDouble(0)
                                    arrayList.add(LatLngPoint(d, d2))
                                }
                                (target2.routeLineGroups.get(position - 1)).add(Polyline(parseColor, "route_line", arrayList))
                            }
                        }
                    }
                    // All three route lines are added again after every response, whichever
                    // position this callback filled.
                    target2.mapOverlayController.apply {
                        addLine(target2.routeLine1)
                        addLine(target2.routeLine2)
                        addLine(target2.routeLine3)
                    }
                }
                (callback as RouteTaskLambda).invoke()
            } catch (e3: JSONException) {
                Helpers.logJsonException("Exception = ", e3)
            }


        } else {

            try {
                // A blank or whitespace-only response skips everything, including the callback.
                val str = (data as String).trim()
                UiHelper.logDebug("ROUTE SEARCH P2P WALK RESULT "+position+">>>> " + str)
                if (str.length > 0) {
                    val jSONObject = JSONObject(str)
                    // On an error response the leg's distance becomes "-" and the walk view before
                    // leg 2 or leg 3 is hidden. No view is hidden for other positions, and the
                    // callback still runs afterwards.
                    if (jSONObject.has("error")) {
                        val etaInfo = (target as RouteSearchP2PDetailPresenter).walkInfoList.get(position)
                        etaInfo["Distance"] = "-"
                        val binding = (target as RouteSearchP2PDetailPresenter).routeSearchP2PContentView.binding
                        if (position == 1) {
                            binding.walkToLeg2View.visibility = View.GONE
                        } else if (position == 2) {
                            binding.walkToLeg3View.visibility = View.GONE
                        }
                    } else {
                        val jSONObject2 = jSONObject.getJSONObject("header")
                        // The distance and time are joined with the localized unit strings. For
                        // example, dist "350" and time "5" become "350" + meter text + " " + "5" +
                        // minutes text.
                        val textualData = jSONObject2.getString("dist") + (target as RouteSearchP2PDetailPresenter).context.getString(
                            R.string.general_meter
                        ) + " " + jSONObject2.getString("time") + (target as RouteSearchP2PDetailPresenter).context.getString(
                            R.string.general_mins
                        )
                        val etaInfo2 = (target as RouteSearchP2PDetailPresenter).walkInfoList.get(position)
                        etaInfo2["Distance"] = textualData
                        val jSONArray = jSONObject.getJSONArray("textual_data")
                        // seq numbers the steps from 0 in array order and is passed to each
                        // AccessInfo.
                        var seq = 0
                        val length = jSONArray.length()
                        for (i in 0 until length) {
                            val jSONObject3 = jSONArray.getJSONObject(i)
                            val turningPointIndex = jSONObject3.getString("turning_point_index")

                            // The raw "dir" value is mapped twice: once to an icon through
                            // getDirectionIcon and once to a string resource id through
                            // getDirectionText.
                            val `dir` = UiHelper.getDirectionIcon(jSONObject3.getString("dir"))
                            val desc = jSONObject3.getString("desc")
                            val name = (target as RouteSearchP2PDetailPresenter).context.getString(
                                UiHelper.getDirectionText(jSONObject3.getString("dir")
                                )
                            )


                            // A missing or non-object "time" becomes an empty JSONObject instead
                            // of ending the parse.
                            val time =
                                try {
                                    jSONObject3.getJSONObject("time")
                                } catch (e4: Exception) {
                                    JSONObject()
                                }

                            // This local type shadows the class property for the rest of the loop
                            // body.
                            val type = jSONObject3.getString("type")


                            val showWarningSlopes = jSONObject3.getString("showWarningSlopes")
                            val showWarningNarrow = jSONObject3.getString("showWarningNarrow")
                            val showWarningStair = jSONObject3.getString("showWarningStair")
                            val showWarningCrossing = jSONObject3.getString("showWarningCrossing")
                            val showWarningEscalator = jSONObject3.getString("showWarningEscalator")
                            val showWarningNoDropKerb = jSONObject3.getString("showWarningNoDropKerb")
                            val showWarningPossibleObstacles =
                                jSONObject3.getString("showWarningPossibleObstacles")
                            val showWarningRail = jSONObject3.getString("showWarningRail")
                            val showWarningNoLight = jSONObject3.getString("showWarningNoLight")
                            val roadWarningText = jSONObject3.getString("roadWarningText")
                            val oh0 = jSONObject3.getString("oh_0")
                            val oh1 = jSONObject3.getString("oh_1")
                            val oh2 = jSONObject3.getString("oh_2")
                            val oh3 = jSONObject3.getString("oh_3")
                            val oh4 = jSONObject3.getString("oh_4")
                            val oh5 = jSONObject3.getString("oh_5")
                            val oh6 = jSONObject3.getString("oh_6")
                            val oh7 = jSONObject3.getString("oh_7")

                            // The eight l_main values are read only when l_main_0 exists, and then
                            // all eight are required. Otherwise the list stays empty.
                            var lMains: ArrayList<String>? = ArrayList()
                            if (jSONObject3.has("l_main_0")) {
                                lMains!!.add(jSONObject3.getString("l_main_0"))
                                lMains?.add(jSONObject3.getString("l_main_1"))
                                lMains?.add(jSONObject3.getString("l_main_2"))
                                lMains?.add(jSONObject3.getString("l_main_3"))
                                lMains?.add(jSONObject3.getString("l_main_4"))
                                lMains?.add(jSONObject3.getString("l_main_5"))
                                lMains?.add(jSONObject3.getString("l_main_6"))
                                lMains?.add(jSONObject3.getString("l_main_7"))
                            }

                            // remarkOh and remarkLift are read from the top-level response, not
                            // from the step, so every step of a leg gets the same values, or ""
                            // when absent.
                            var remarkOh =
                                if (jSONObject.has("remarkOh")) jSONObject.getString("remarkOh") else ""
                            var remarkLift =
                                if (jSONObject.has("remarkLift")) jSONObject.getString("remarkLift") else ""
                            var cpProviders: ArrayList<Int>? = ArrayList()
                            // rids is optional. Without it, the step gets an empty provider list.
                            if (jSONObject3.has("rids")) {
                                val cpListArr = jSONObject3.getJSONArray("rids")
                                val lenCPL = cpListArr.length()
                                for (i in 0 until lenCPL) {
                                    cpProviders?.add(cpListArr.getInt(i))
                                }
                            }
                            val lines = jSONObject3.getString("dist")
                            var strDistance = ""
                            // A step distance of "0" produces an empty distance string, while
                            // "120" produces "120" followed by the meter text.
                            if (lines != "0") {
                                strDistance =
                                    jSONObject3.getString("dist") + (target as RouteSearchP2PDetailPresenter).context.getString(
                                        R.string.general_meter
                                    )
                            }
                            (target as RouteSearchP2PDetailPresenter).legStopGroups.get(position)
                                .add(
                                    AccessInfo(
                                        seq,
                                        turningPointIndex,
                                        `dir`,
                                        desc,
                                        name,
                                        strDistance,
                                        time,
                                        type,
                                        showWarningSlopes,
                                        showWarningNarrow,
                                        showWarningStair,
                                        showWarningCrossing,
                                        showWarningEscalator,
                                        showWarningNoDropKerb,
                                        showWarningPossibleObstacles,
                                        showWarningRail, showWarningNoLight, roadWarningText,
                                        position,
                                        oh0, oh1, oh2, oh3, oh4, oh5, oh6, oh7,
                                        lMains!!, remarkOh, remarkLift, cpProviders!!
                                    )
                                )
                            // seq advances only after the step has been appended, so it matches
                            // the step's place in legStopGroups.
                            seq++
                        }

                        val jSONArray2 =
                            jSONObject.getJSONArray("line_data")
                        val length2: Int = jSONArray2.length()
                        for (i2 in 0 until length2) {
                            val jSONObject4 = jSONArray2.getJSONObject(i2)
                            // Every line_data entry must have turning_point_index, or the read
                            // throws, even though the value is not stored.
                            jSONObject4.getString("turning_point_index")
                            val jSONArray3 = jSONObject4.getJSONArray("lines")
                            val arrayList = ArrayList<LatLngPoint>()
                            val length3 = jSONArray3.length()
                            for (i3 in 0 until length3) {
                                // Each entry is an "x,y" string, and the second number is passed
                                // first, so "114.1,22.3" becomes LatLngPoint(22.3, 114.1). Each
                                // line_data entry becomes one walking Polyline in walkLineGroups
                                // at position.
                                val split = jSONArray3.getString(i3).split(",")
                                val d = split[1].toDouble()
                                val d2 = split[0].toDouble()
                                arrayList.add(LatLngPoint(d, d2))
                            }
                            (target as RouteSearchP2PDetailPresenter).walkLineGroups.get(position)
                                .add(
                                    Polyline(
                                        UiHelper.themeColors(0, 0)[39],
                                        "walking_line",
                                        arrayList
                                    )
                                )
                        }
                    }
                    (callback as  ()->Unit).invoke()
                }
            } catch (e5: JSONException) {
                Helpers.logJsonException("Exception = ", e5)
            }
        }

        // Every branch ends here, and no parsed data is returned to the caller.
        return Unit
    }



}
