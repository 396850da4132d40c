/*
 * Turns a raw car park response string into map markers and a list of marker entries. It first
 * asks the overlay controller to drop markers containing "car park". It then parses the text as a
 * JSON array of car park objects and builds one MarkerInfo per object, plus one for each entry in
 * that object's run_in_out array. Main markers go into CarParkMarkers groups chosen by markerImg,
 * and run_in_out markers go into groups chosen by the entry's own type. The callback receives the
 * main entries only after every object parses; any exception is logged and the callback is
 * skipped.
 */
package app.carpark2

import android.graphics.Color
import android.os.Build
import app.carpark2.model.MarkerInfo
import app.map2.MapOverlayController
import app.util2.Helpers
import app.util2.UiHelper
import com.galbefen.MainActivity
import org.json.JSONArray
import org.json.JSONObject

/**
 * Implementing (String) -> Unit lets an instance be passed wherever a function taking the response
 * text is expected.
 */
class CarParkResponseHandler(
    private val tracker: MapOverlayController,
    private val params: JSONObject,
    private val activity: MainActivity,
    private val language: String,
    private val markerScale: Float,
    private val callback: CarParkListCallback
) : (String) -> Unit {
    override operator fun invoke(it: String) {
        // This runs before the response is inspected, so even an empty or "ERROR" response removes
        // the previous car park markers.
        tracker.removeMarkersContaining("car park")
        UiHelper.logDebug("[carpark api][car park marker] getnearbycarpark3 params: " + params + " | it: " + it)
        // Only main car park entries are collected here; run_in_out markers go to their groups but
        // never into this list.
        val markerInfoList: MutableList<MarkerInfo?> = ArrayList<MarkerInfo?>()
        try {
            // These are exact string matches, so text such as " []" with whitespace falls to the
            // parsing branch.
            when (it) {
                "[]", "", "ERROR" -> {
                    // no car parks or a failed request: nothing to show
                }

                else -> {
                    val carParkArray: JSONArray = JSONArray(it)
                    UiHelper.logDebug("getnearbycarpark3 res >>>> " + carParkArray)

                    val outboundOrigin = CarParkMarkers.generalCarParkImg

                    // Icons are initialised before the groups are cleared and filled, and the ?.
                    // calls below skip any group that is still null.
                    CarParkMarkers.initMarkerIcons(activity)
                    // Twelve groups are emptied: general, with vacancy, full and closed, each in a
                    // plain set, an EV vacancy set and an EV vacancy off set.
                    CarParkMarkers.generalCarParkList?.clearMarkers()
                    CarParkMarkers.carParkWithVacancyList?.clearMarkers()
                    CarParkMarkers.fullCarParkList?.clearMarkers()
                    CarParkMarkers.closedCarParkList?.clearMarkers()

                    CarParkMarkers.generalCarParkEVacancyList?.clearMarkers()
                    CarParkMarkers.carParkWithEVacancyList?.clearMarkers()
                    CarParkMarkers.fullCarParkEVacancyList?.clearMarkers()
                    CarParkMarkers.closedCarParkEVacancyList?.clearMarkers()

                    CarParkMarkers.generalCarParkEVacancyOffList?.clearMarkers()
                    CarParkMarkers.carParkWithEVacancyOffList?.clearMarkers()
                    CarParkMarkers.fullCarParkEVacancyOffList?.clearMarkers()
                    CarParkMarkers.closedCarParkEVacancyOffList?.clearMarkers()

                    val carparkList: JSONArray;
                    // The raw text is parsed as is on every Android version.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                        carparkList = JSONArray(it)
                    }else{
                        val cleannewres = it
                        carparkList = JSONArray(cleannewres)
                    }

                    // Every element must be a JSON object, or getJSONObject throws and the whole
                    // response is abandoned.
                    for (index in 0 until carparkList.length()) {
                        val carpark = carparkList.getJSONObject(index)
                        // getString throws on a missing key, while a JSON null comes back as the
                        // text "null".
                        var parkId = carpark.getString("park_id")
                        var epark_id: String = carpark.getString("epark_id")
                        val carParkName = carpark.getString("name")
                        val distance = carpark.getString("dist")
                        var address = carpark.getString("address")

                        // For example, "address": null arrives as "null" and is shown as an empty
                        // address.
                        if (address == "null") address = ""
                        val type = carpark.getString("type")
                        val lat = carpark.getDouble("lat")
                        val lng = carpark.getDouble("lon")
                        // getInt accepts a number or a numeric string, so 12 and "12" both give
                        // "12".
                        val vacancy = carpark.getInt("vacancy").toString()
                        val vacancy_type = carpark.getString("vacancy_type")
                        val listview = carpark.getJSONObject("listview")
                        val vacancyText = listview.getString("vacancyText")
                        val vacancyTextColor = listview.getString("vacancyTextColor")
                        val marker = carpark.getJSONObject("marker")
                        val titleObject = marker.getJSONObject("title")
                        val bodyObject = marker.getJSONObject("body")
                        val markerImg = marker.getString("markerImg")

                        val EVMarker =
                            markerImg == "VACANCY_BLUE_EV,VACANCY_GREEN_EV,VACANCY_RED_EV,VACANCY_GREY_EV"

                        val isProvideVacancy = carpark.getString("isProvideVacancy")

                        // vacancy per vehicle type, "N" by default
                        var carPParking = "N"
                        var carLGvParking = "N"
                        var carHGVParking = "N"
                        var carMBParking = "N"
                        var carCParking = "N"
                        var carMCParking = "N"
                        var carTParking = "N"
                        var carOParking = "N"

                        // vacancyCarType may be null; the defaults stay then
                        if (!carpark.isNull("vacancyCarType")) {
                            val vacancyCarType = carpark.getJSONObject("vacancyCarType")

                            // Once vacancyCarType is an object, all eight keys must be present or
                            // the response fails.
                            carPParking = vacancyCarType.getString("P")
                            carLGvParking = vacancyCarType.getString("LGV")
                            carHGVParking = vacancyCarType.getString("HGV")
                            carMBParking = vacancyCarType.getString("MB")
                            carCParking = vacancyCarType.getString("C")
                            carMCParking = vacancyCarType.getString("MC")
                            carTParking = vacancyCarType.getString("T")
                            carOParking = vacancyCarType.getString("O")
                        }

                        val titleText = titleObject.getString("text")
                        val titleBgColor = titleObject.getString("bg_color")
                        val titleColor = titleObject.getString("text_color")
                        // The "alpha" value is carried as titleVOffset and later set as the colour
                        // marker group's scale.
                        val titleVOffset = titleObject.getDouble("alpha")

                        val bodyText = bodyObject.getString("text")
                        val bodyBgColor = bodyObject.getString("bg_color")
                        val bodyTextColor = bodyObject.getString("text_color")
                        // Every argument is positional, so this order must follow MarkerInfo's
                        // parameter order exactly.
                        val markerInfo = MarkerInfo(
                            type,
                            parkId,
                            epark_id,
                            carParkName,
                            address,
                            distance,
                            vacancy, bodyBgColor,
                            lat,
                            lng, bodyText, titleText, language,
                            vacancy_type, vacancyText,
                            vacancyTextColor, titleBgColor, titleColor, titleVOffset, bodyText, bodyBgColor, bodyTextColor,markerImg,isProvideVacancy,
                            carPParking,carLGvParking,carHGVParking,carMBParking,carCParking,carMCParking,carTParking,carOParking)

                        // run_in_out is required, and a missing key throws. An empty array renders
                        // as "[]" and is skipped.
                        val subcarpark = carpark.getJSONArray("run_in_out")
                        if (subcarpark.toString() != "[]") {
                            // This range covers each index from 0 to length - 1.
                            for (runsubcarpark in 0..subcarpark.length() - 1) {
                                val subcarpark_item = subcarpark.getJSONObject(runsubcarpark)
                                if (subcarpark_item.toString() != "[]") {
                                    val carType = subcarpark_item.getString("type")
                                    UiHelper.logDebug("runInOutType = $carType")
                                    val carLat = subcarpark_item.getDouble("lat")
                                    val carLng = subcarpark_item.getDouble("lon")
                                    // Each sub-marker copies the parent's fields but takes its
                                    // position from the run_in_out entry.
                                    val carMarkerInfo = MarkerInfo(
                                        type,
                                        parkId,
                                        epark_id,
                                        carParkName,
                                        address,
                                        distance,
                                        vacancy,
                                        bodyBgColor,
                                        carLat, carLng, bodyText, titleText, language, vacancy_type, vacancyText,
                                        vacancyTextColor, titleBgColor, titleColor, titleVOffset, bodyText, bodyBgColor, bodyTextColor, markerImg,
                                        isProvideVacancy,carPParking,carLGvParking,carHGVParking,carMBParking,carCParking,carMCParking,carTParking,carOParking
                                    )
                                    // A type with no group in runInOutMarkerMap yields null, and
                                    // that marker is dropped without notice.
                                    CarParkMarkers.runInOutMarkerMap[carType]?.run { addMarker(carMarkerInfo) }
                                }
                            }
                        }
                        // The entry joins the callback list whether or not a colour group exists
                        // for its markerImg.
                        markerInfoList.add(markerInfo)

                        // Styling happens only when a title is present. Color.parseColor throws on
                        // an unparsable colour such as "", which ends the whole response in the
                        // catch.
                        if (titleText != "") {
                            // These properties are set on the group shared by every car park with
                            // this markerImg, so the last titled car park with that markerImg
                            // decides the group's styling.
                            CarParkMarkers.colorMarkerMap[markerImg]?.apply {
                                background = Color.parseColor(titleBgColor)
                            }
                            CarParkMarkers.colorMarkerMap[markerImg]?.apply {
                                color = Color.parseColor(titleColor)
                            }
                            CarParkMarkers.colorMarkerMap[markerImg]?.apply {
                                caption = "above"
                            }
                            CarParkMarkers.colorMarkerMap[markerImg]?.apply {
                                // For example, a markerScale of 1.5 gives a font size of 15.
                                fontSize = markerScale * 10f
                            }
                            CarParkMarkers.colorMarkerMap[markerImg]?.apply {
                                scale = titleVOffset
                            }

                        }
                        // An unknown markerImg finds no group, so the car park is not drawn even
                        // though it is in the list.
                        CarParkMarkers.colorMarkerMap[markerImg]?.run {
                            addMarker(markerInfo)
                        }

                    }

                    // This is reached only after every object has parsed. The empty and "ERROR"
                    // cases never call the callback.
                    callback(markerInfoList)
                }
            }
        } catch (exception: Exception) {
            // Groups filled before the failing object keep their markers, because nothing is
            // rolled back here.
            Helpers.logException("error: ", exception)
        }
    }
}
