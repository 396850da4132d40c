/*
 * Builds the list of nearby routes for host.mainLayout.fourthView. It turns the given station
 * markers into TaxiStop entries, stages them in SQLite temporary tables, filters and sorts them
 * there, and reads them back. Markers of the three station types become one entry each, and every
 * other marker is expanded into its routes through UiHelper.findRoutesForStop, with route entries
 * enriched from TROUTE. Before each costly phase the code checks that fourthView is still on
 * screen and returns early if it is not, so an off-screen view gets no result. All SQL runs
 * against Main.transportDatabase, which must be non-null, and the finished list is posted to the
 * realtime controller through runOnUiThread.
 */
package app.transport

import android.os.Build
import androidx.lifecycle.UiJobRunnable
import com.galbefen.Main
import com.galbefen.R
import app.text.SharedHelpers
import app.transport.model.TaxiStationMarker
import app.transport.model.TaxiStop
import app.ui2.TaskRunnable2
import app.ui4.ExpandViewController
import app.util2.Helpers
import app.util2.UiHelper

/**
 * Holds the controller whose activity, layout and realtime controller are used, plus the markers
 * to process; no other state is kept, so each update call rebuilds everything from these two.
 */
class NearbyRouteUpdater(
    private val host: ExpandViewController,
    private val stops: List<TaxiStationMarker>
) {
    /**
     * Only the three Runnables are handed to the UI thread; all other work runs on whichever
     * thread calls update. Both temporary tables are dropped and recreated on every call, so rows
     * from an earlier run never mix with this one.
     */
    fun update() {
        // If fourthView is not on screen, nothing is computed or posted; the same check is
        // repeated before each later phase.
        if (!UiHelper.isViewVisibleOnScreen(host.mainLayout.fourthView)) return
        val addBookmarkDialog = host.activity.realtimeController
        // runOnUiThread runs the job at once when already on the UI thread and otherwise queues
        // it, so this job is issued before any query work begins.
        addBookmarkDialog.activity.runOnUiThread(
            UiJobRunnable(
                15,
                addBookmarkDialog
            )
        )
        // Start of the span reported in the debug log once the result list has been built.
        val startTime3 = System.currentTimeMillis()
        val allStops = ArrayList<TaxiStop>()
        for (stop in stops) {
            // When the view leaves the screen mid-loop, collection stops and the check after the
            // loop returns, unless the view is visible again by then.
            if (!UiHelper.isViewVisibleOnScreen(host.mainLayout.fourthView)) {
                break
            }
            val stopType = stop.type
            // Marker types "3", "9" and "7" are kept as a single station entry each, and any other
            // type is expanded into route entries. The three branches differ only in companyCode:
            // "MTR" for "3" and "9", "LRT" for "7".
            if (stopType == "9" || stopType == "3" || stopType == "7") {
                if (stopType == "3") {
                    // rawLat is turned into text and passed in the slot after destination. The
                    // "${stop.id}".toInt() argument below requires a numeric id string, or
                    // NumberFormatException is thrown.
                    var stationCode = stop.rawLat.toString()
                    val latitude = stop.lat
                    val longitude = stop.lng
                    var stationName = stop.name
                    // The route-level fields of a station entry are placeholders: route id and
                    // sequence are -1, origin and destination are empty, and the stop name fills
                    // both name slots.
                    allStops.add(
                        TaxiStop(
                            R.drawable.transport_mtr_svg,
                            stopType.toInt(),
                            stationName,  // STOP_NAME
                            latitude,
                            longitude,
                            stationName,
                            origin = "",
                            destination = "",
                            stationCode,
                            specialType = 0,
                            fareRemark = null,
                            companyCode = "MTR",
                            routeId = -1,
                            routeSeq = -1,
                            "${stop.id}".toInt(),
                            -1,
                            routePrefix = null,
                            routeSuffix = null
                        )
                    )
                } else if (stopType == "9") {
                    var stationCode = stop.rawLat.toString()
                    val latitude = stop.lat
                    val longitude = stop.lng
                    var stationName = stop.name
                    allStops.add(
                        TaxiStop(
                            R.drawable.transport_mtr_svg,
                            stopType.toInt(),
                            stationName,  // STOP_NAME
                            latitude,
                            longitude,
                            stationName,
                            origin = "",
                            destination = "",
                            stationCode,
                            specialType = 0,
                            fareRemark = null,
                            companyCode = "MTR",
                            routeId = -1,
                            routeSeq = -1,
                            "${stop.id}".toInt(),
                            -1,
                            routePrefix = null,
                            routeSuffix = null
                        )
                    )
                } else if (stopType == "7") {
                    var stationCode = stop.rawLat.toString()
                    val latitude = stop.lat
                    val longitude = stop.lng
                    var stationName = stop.name
                    allStops.add(
                        TaxiStop(
                            R.drawable.transport_mtr_svg,
                            stopType.toInt(),
                            stationName,  // STOP_NAME
                            latitude,
                            longitude,
                            stationName,
                            origin = "",
                            destination = "",
                            stationCode,
                            specialType = 0,
                            fareRemark = null,
                            companyCode = "LRT",
                            routeId = -1,
                            routeSeq = -1,
                            "${stop.id}".toInt(),
                            -1,
                            routePrefix = null,
                            routeSuffix = null
                        )
                    )
                }
            } else {
                // Every other marker contributes the route entries that UiHelper.findRoutesForStop
                // returns for an exact stop match, appended in the returned order.
                allStops.addAll(
                    UiHelper.findRoutesForStop(
                        stop,
                        isExactStopMatch = true,
                        isUse = false
                    )
                )
            }
        }
        if (!UiHelper.isViewVisibleOnScreen(host.mainLayout.fourthView)) return
        // The table is dropped first because a temporary table lives for the whole database
        // connection, so one left from a previous call would make CREATE fail or keep old rows.
        var sqlStr = "DROP TABLE IF EXISTS temp_nearbyRouteList"
        UiHelper.runSql(sqlStr, null, Main.transportDatabase!!)
        // MYSORT is the tie-breaker after DISTANCE in the final ORDER BY. FROM_STOP_ID, ROUTE_ID,
        // ROUTE_SEQ and FROM_STOP_SEQ are the keys later matched against TT_NEARBY_LASTSTOP.
        sqlStr =
            "CREATE TEMPORARY TABLE temp_nearbyRouteList (id INTEGER PRIMARY KEY AUTOINCREMENT,VIEW_TYPE INTEGER,IMG INTEGER,STOP_TYPE INTEGER," +
                    "STOP_NAME varchar,STOP_LAT double,STOP_LON double,ROUTE_NAME varchar,ORI varchar,DEST varchar,DISTANCE DOUBLE," +
                    "SPECIAL_TYPE varchar,COMPANY_CODE varchar,ROUTE_ID INTEGER,ROUTE_SEQ INTEGER,FROM_STOP_ID INTEGER,FROM_STOP_SEQ INTEGER," +
                    " ROUTE_PREFIX varchar, ROUTE_NUMBER INTEGER,ROUTE_SUFFIX varchar,ROUTE_TYPE INTEGER, FARE_REMARK varchar, MYSORT varchar)"

        UiHelper.runSql(sqlStr, null, Main.transportDatabase!!)

        var batchSql = ""
        // Maps the app language to the suffix of the TROUTE fare remark column. For example,
        // languageCode "SC" reads FARE_REMARK_S, and any code not listed falls back to E, the same
        // as "EN".
        val selectiveRoutesTag = when (Main.languageCode) {
            "TC" -> "C"
            "SC" -> "S"
            "EN" -> "E"
            else -> "E"
        }
        // The two texts differ only in the trailing VALUES keyword below API level S. The string
        // is written to the debug log after the inserts.
        batchSql = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            "INSERT INTO temp_nearbyRouteList (VIEW_TYPE,IMG,STOP_TYPE,STOP_NAME,STOP_LAT,STOP_LON," +
                    "ROUTE_NAME,ORI,DEST,DISTANCE,SPECIAL_TYPE,COMPANY_CODE,ROUTE_ID,ROUTE_SEQ," +
                    "FROM_STOP_ID,FROM_STOP_SEQ,ROUTE_PREFIX,ROUTE_NUMBER,ROUTE_SUFFIX,ROUTE_TYPE, FARE_REMARK, MYSORT) "
        } else {
            "INSERT INTO temp_nearbyRouteList (VIEW_TYPE,IMG,STOP_TYPE,STOP_NAME,STOP_LAT,STOP_LON," +                                  // STOP_xx
                    "ROUTE_NAME,ORI,DEST,DISTANCE,SPECIAL_TYPE,COMPANY_CODE,ROUTE_ID,ROUTE_SEQ," +              //ROUTE_xx
                    "FROM_STOP_ID,FROM_STOP_SEQ,ROUTE_PREFIX,ROUTE_NUMBER,ROUTE_SUFFIX,ROUTE_TYPE, FARE_REMARK, MYSORT) VALUES"
        }
        UiHelper.logDebug("[sql batch] temp_nearbyRouteList " + allStops.size)
        var vv = 0
        // Insert each collected stop or route into the temp table
        for (item in allStops) {
            // Stopping here leaves a partly filled table, but the visibility check after the loop
            // returns before the table is read, unless the view is visible again by then.
            if (!UiHelper.isViewVisibleOnScreen(host.mainLayout.fourthView)) {
                break
            }
            val companyCode = item.companyCode
            // Stations from the branches above and any company code containing "TAXI" are stored
            // straight from the item. Every other code is treated as a route and enriched from
            // TROUTE.
            val isNotBus = (companyCode == "MTR" ||
                    companyCode == "LRT" || companyCode.indexOf("TAXI") > -1)
            // The local names do not follow the columns, and binding is by position. item.seq goes
            // to IMG, item.id to STOP_TYPE, lat and lng to STOP_LAT and STOP_LON, routeName to
            // ROUTE_NAME, origin to ORI, destination to DEST, distance to DISTANCE and specialType
            // to SPECIAL_TYPE.
            val routeType = item.minutesC
            val timeStamp = item.specialType
            val jsonID = item.distance
            val minutesD1 = item.destination
            val minutesA = item.origin
            val trRouteId = item.routeName
            val minutesB = item.lng
            val trStopId = item.lat
            val stopName = item.stopName
            var routeType2 = item.id  //type
            val distance0 = item.seq
            val stopId = item.minutesD
            val routeId = item.routeId
            val straightDistance = item.routeSeq
            val mysort = item.mysort
            if (isNotBus) {
                // Each parameter is a one-entry map whose key character travels with the value to
                // UiHelper.runSql. The list order must match the placeholders exactly, because a
                // missing or extra entry shifts every later column.
                val b1 = arrayListOf(
                    hashMapOf('s' to "R"),  //VIEW_TYPE
                    hashMapOf('s' to distance0.toString()),            //IMG

                    hashMapOf('l' to routeType2.toString()),

                    hashMapOf('s' to stopName),

                    hashMapOf('d' to trStopId.toString()),
                    hashMapOf('d' to minutesB.toString()),
                    hashMapOf('s' to trRouteId),
                    hashMapOf('s' to minutesA),
                    hashMapOf('s' to minutesD1),
                    hashMapOf('d' to jsonID.toDouble().toString()),

                    hashMapOf('l' to timeStamp.toString()),
                    hashMapOf('s' to companyCode),
                    hashMapOf('l' to routeType.toString()),
                    hashMapOf('s' to mysort)
                )
               // Fourteen placeholders. ROUTE_ID, ROUTE_SEQ, FROM_STOP_SEQ, ROUTE_NUMBER and
               // ROUTE_TYPE are fixed at 0, and prefix, suffix and fare remark at ''. The
               // thirteenth value, item.minutesC, goes to FROM_STOP_ID and mysort goes to MYSORT.
               UiHelper.runSql(
                    "INSERT INTO temp_nearbyRouteList (VIEW_TYPE,IMG,STOP_TYPE,STOP_NAME,STOP_LAT,STOP_LON," +
                            "ROUTE_NAME,ORI,DEST,DISTANCE,SPECIAL_TYPE,COMPANY_CODE,ROUTE_ID,ROUTE_SEQ," +
                            "FROM_STOP_ID,FROM_STOP_SEQ,ROUTE_PREFIX,ROUTE_NUMBER,ROUTE_SUFFIX,ROUTE_TYPE, FARE_REMARK, MYSORT) " +
                            "VALUES(?,?,?,?,?,?,?,?,?,?," +
                            "?,?,0,0,?,0,'',0,'',0,'',?)",
                    b1,
                   Main.transportDatabase!!
                )
            } else {
                // One query per route item. A route id with several TROUTE rows produces several
                // inserted rows and one with none produces no row, so the table size can differ
                // from allStops.size.
                val rs2 = UiHelper.runSql(
                    "SELECT ROUTE_PREFIX,ROUTE_SUFFIX,ROUTE_NUMBER,ROUTE_TYPE,FARE_REMARK_$selectiveRoutesTag,DISTRICT FROM TROUTE " +
                            "WHERE ROUTE_ID = ?",
                    arrayListOf(
                        hashMapOf('l' to "$routeId")
                    ),
                   Main.transportDatabase!!
                )
                vv = rs2.size
                for (i2 in 0 until vv) {
                    // The !! throws NullPointerException when ROUTE_PREFIX or ROUTE_SUFFIX is
                    // null, and ROUTE_TYPE below must parse as an Int.
                    var routePrefix = UiHelper.getResultField(i2, "ROUTE_PREFIX", rs2)!!
                    var destinationTc = UiHelper.getResultField(i2, "ROUTE_NUMBER", rs2)
                    // An empty or null route number is stored as "0", so under the CAST in the
                    // final ORDER BY it sorts before any numbered route. For example, "" and "5"
                    // compare as 0 and 5.
                    if(destinationTc.isNullOrEmpty() || destinationTc.length == 0){
                        destinationTc = "0"
                    }
                    var routeSuffix = UiHelper.getResultField(i2, "ROUTE_SUFFIX", rs2)!!
                    var minutesD = UiHelper.getResultField(i2, "ROUTE_TYPE", rs2)!!.toInt()
                    // The column name is built from the same language tag as the SELECT, so the
                    // two always agree. The "$fareRemark" template below turns a null remark into
                    // the text "null".
                    var fareRemark = UiHelper.getResultField(i2, "FARE_REMARK_$selectiveRoutesTag", rs2)
                    var districtCode = UiHelper.getResultField(i2, "DISTRICT", rs2)
                    // Rows whose district is "WTX" store the literal 'WTX' as COMPANY_CODE instead
                    // of the item's code, so their parameter list has no company entry and is one
                    // entry shorter.
                    if(districtCode == "WTX"){
                        val b = arrayListOf(
                            hashMapOf('s' to "R"),                            //VIEW_TYPE
                            hashMapOf('s' to distance0.toString()),            //IMG

                            hashMapOf('l' to routeType2.toString()),

                            hashMapOf('s' to stopName),

                            hashMapOf('d' to trStopId.toString()),
                            hashMapOf('d' to minutesB.toString()),
                            hashMapOf('s' to trRouteId),
                            hashMapOf('s' to minutesA),
                            hashMapOf('s' to minutesD1),
                            hashMapOf('d' to jsonID.toDouble().toString()),
                            hashMapOf('l' to timeStamp.toString()),
                            hashMapOf('l' to routeId.toString()),
                            hashMapOf('l' to straightDistance.toString()),
                            hashMapOf('l' to routeType.toString()),
                            hashMapOf('l' to stopId.toString()),
                            hashMapOf('s' to routePrefix),    //ROUTE_PREFIX
                            hashMapOf('s' to destinationTc),    //ROUTE_NUMBER
                            hashMapOf('s' to routeSuffix),    //ROUTE_SUFFIX
                            hashMapOf('l' to minutesD.toString()),    //ROUTE_TYPE
                            hashMapOf('s' to "$fareRemark"),  //FARE_REMARK
                            hashMapOf('s' to mysort)
                        )
                        // Twenty-one placeholders, with 'WTX' written inline between SPECIAL_TYPE
                        // and ROUTE_ID, matching the 21 entries of b.
                        UiHelper.runSql(
                            "INSERT INTO temp_nearbyRouteList (VIEW_TYPE,IMG,STOP_TYPE,STOP_NAME,STOP_LAT,STOP_LON," +
                                    "ROUTE_NAME,ORI,DEST,DISTANCE,SPECIAL_TYPE,COMPANY_CODE,ROUTE_ID,ROUTE_SEQ," +
                                    "FROM_STOP_ID,FROM_STOP_SEQ,ROUTE_PREFIX,ROUTE_NUMBER,ROUTE_SUFFIX,ROUTE_TYPE, FARE_REMARK, MYSORT) " +
                                    "VALUES" +
                                    "(?,?,?,?,?,?," +
                                    "?,?,?,?,?,'WTX',?," +
                                    "?,?,?,?,?,?," +
                                    "?,?,?)",
                            b,
                            Main.transportDatabase!!
                        )
                    }else {
                        val b = arrayListOf(
                            hashMapOf('s' to "R"),                            //VIEW_TYPE
                            hashMapOf('s' to distance0.toString()),            //IMG

                            hashMapOf('l' to routeType2.toString()),

                            hashMapOf('s' to stopName),

                            hashMapOf('d' to trStopId.toString()),
                            hashMapOf('d' to minutesB.toString()),
                            hashMapOf('s' to trRouteId),
                            hashMapOf('s' to minutesA),
                            hashMapOf('s' to minutesD1),
                            hashMapOf('d' to jsonID.toDouble().toString()),
                            hashMapOf('l' to timeStamp.toString()),
                            hashMapOf('s' to companyCode),
                            hashMapOf('l' to routeId.toString()),
                            hashMapOf('l' to straightDistance.toString()),
                            hashMapOf('l' to routeType.toString()),
                            hashMapOf('l' to stopId.toString()),
                            hashMapOf('s' to routePrefix),    //ROUTE_PREFIX
                            hashMapOf('s' to destinationTc),    //ROUTE_NUMBER
                            hashMapOf('s' to routeSuffix),    //ROUTE_SUFFIX
                            hashMapOf('l' to minutesD.toString()),    //ROUTE_TYPE
                            hashMapOf('s' to "$fareRemark"),  //FARE_REMARK
                            hashMapOf('s' to mysort)
                        )
                        // Twenty-two placeholders, one per listed column. Here ROUTE_SEQ gets
                        // item.routeSeq, FROM_STOP_ID gets item.minutesC and FROM_STOP_SEQ gets
                        // item.minutesD.
                        UiHelper.runSql(
                            "INSERT INTO temp_nearbyRouteList (VIEW_TYPE,IMG,STOP_TYPE,STOP_NAME,STOP_LAT,STOP_LON," +
                                    "ROUTE_NAME,ORI,DEST,DISTANCE,SPECIAL_TYPE,COMPANY_CODE,ROUTE_ID,ROUTE_SEQ," +
                                    "FROM_STOP_ID,FROM_STOP_SEQ,ROUTE_PREFIX,ROUTE_NUMBER,ROUTE_SUFFIX,ROUTE_TYPE, FARE_REMARK, MYSORT ) " +
                                    "VALUES" +
                                    "(?,?,?,?,?,?," +
                                    "?,?,?,?,?,?,?," +
                                    "?,?,?,?,?,?,?," +
                                    "?,?)",
                            b,
                            Main.transportDatabase!!
                        )
                    }
               }
            }
        }

        UiHelper.logDebug("[sql batch] batchSql: " + batchSql)
        if (!UiHelper.isViewVisibleOnScreen(host.mainLayout.fourthView)) return
        // Read back only so the debug log can set the stored row count beside allStops.size.
        val rs3 = UiHelper.runSql("SELECT * FROM temp_nearbyRouteList", null, Main.transportDatabase!!)
        UiHelper.logDebug("[sql batch] rs3 " + rs3.size + " | temp_nearbyRouteList: " + allStops.size)

        val bookmarkRouteList = ArrayList<TaxiStop>()

        // The following statements find, for each listed stop, the last stop sequence of every
        // route direction that serves it, so entries sitting at a direction's final stop can be
        // removed.
        var sql = "DROP TABLE IF EXISTS TT_NEARBY_LASTSTOP"
        UiHelper.runSql(sql, null, Main.transportDatabase!!)

        sql = "CREATE TEMPORARY TABLE TT_NEARBY_LASTSTOP (STOP_ID INTEGER, ROUTE_ID INTEGER, ROUTE_SEQ INTEGER, LAST_STOP_SEQ INTEGER, IS_CIRCULAR_ORG INTEGER, MAX_ROUTE_SEQ INTEGER)"
        UiHelper.runSql(sql, null, Main.transportDatabase!!)

        // Produces one row per TRSTOP entry of each listed FROM_STOP_ID, joined to TROUTE for the
        // circular flag and the number of directions. A stop served twice by the same route yields
        // one row per sequence.
        sql =
            "INSERT INTO TT_NEARBY_LASTSTOP (STOP_ID, ROUTE_ID, ROUTE_SEQ, IS_CIRCULAR_ORG, MAX_ROUTE_SEQ) " +
                    "SELECT A.FROM_STOP_ID, C.ROUTE_ID, B.ROUTE_SEQ, C.IS_CIRCULAR_ORG, C.MAX_ROUTE_SEQ " +
                    "FROM temp_nearbyRouteList A, TRSTOP B, TROUTE C WHERE A.FROM_STOP_ID=B.STOP_ID AND B.ROUTE_ID=C.ROUTE_ID"
        UiHelper.runSql(sql, null, Main.transportDatabase!!)

        // For circular routes with exactly two directions, the direction 1 rows are removed here.
        // Its last stop therefore never drops entries, and only direction 2 filters.
        sql =
            "DELETE FROM TT_NEARBY_LASTSTOP WHERE (ROUTE_ID, ROUTE_SEQ) IN (" +
                    "SELECT A.ROUTE_ID, A.ROUTE_SEQ " +
                    "FROM TT_NEARBY_LASTSTOP A JOIN TROUTE B ON A.ROUTE_ID=B.ROUTE_ID " +
                    "WHERE B.IS_CIRCULAR_ORG=1 AND B.MAX_ROUTE_SEQ=2 AND A.ROUTE_SEQ=1" +
                    ")"
        UiHelper.runSql(sql, null, Main.transportDatabase!!)

        // Non-circular routes with a single direction are also removed, so their final-stop
        // entries stay in the list.
        sql = "DELETE FROM TT_NEARBY_LASTSTOP WHERE IS_CIRCULAR_ORG=0 AND MAX_ROUTE_SEQ=1"
        UiHelper.runSql(sql, null, Main.transportDatabase!!)

        // LAST_STOP_SEQ becomes the highest STOP_SEQ of that route and direction; for example, a
        // direction with stops numbered 1 to 20 gets 20.
        sql =
            "UPDATE TT_NEARBY_LASTSTOP SET LAST_STOP_SEQ = (" + "SELECT MAX(STOP_SEQ) FROM TRSTOP " +
                    "WHERE TT_NEARBY_LASTSTOP.ROUTE_ID=TRSTOP.ROUTE_ID AND TT_NEARBY_LASTSTOP.ROUTE_SEQ=TRSTOP.ROUTE_SEQ" + ")"
        UiHelper.runSql(sql, null, Main.transportDatabase!!)

        // Deletes list rows whose FROM_STOP_SEQ equals that last sequence. With the example above,
        // an entry at stop sequence 20 of that direction is removed while one at 19 stays.
        sql =
            "DELETE FROM temp_nearbyRouteList WHERE (FROM_STOP_ID, ROUTE_ID, ROUTE_SEQ, FROM_STOP_SEQ) " +
                    " IN (" + "SELECT A.FROM_STOP_ID, A.ROUTE_ID, A.ROUTE_SEQ, A.FROM_STOP_SEQ " +
                    "FROM temp_nearbyRouteList A " +
                    "INNER JOIN TT_NEARBY_LASTSTOP B " +
                    "ON (A.FROM_STOP_ID=B.STOP_ID AND " +
                    "A.ROUTE_ID=B.ROUTE_ID AND " +
                    "A.ROUTE_SEQ=B.ROUTE_SEQ AND " +
                    "A.FROM_STOP_SEQ=B.LAST_STOP_SEQ " +
                    ")" +
                    ")"
        UiHelper.runSql(sql, null, Main.transportDatabase!!)

        val sql2 = StringBuilder()

        // Sorted nearest first, then by MYSORT, prefix, numeric route number (so "2" precedes
        // "10", where a text sort would not), suffix, name and special type.
        sql2.append("SELECT VIEW_TYPE,IMG,STOP_TYPE,STOP_NAME,STOP_LAT,STOP_LON," +
                "ROUTE_NAME,ORI,DEST,DISTANCE,SPECIAL_TYPE,COMPANY_CODE,ROUTE_ID,ROUTE_SEQ," +
                "FROM_STOP_ID,FROM_STOP_SEQ,ROUTE_PREFIX,ROUTE_NUMBER,ROUTE_SUFFIX,ROUTE_TYPE, FARE_REMARK  FROM temp_nearbyRouteList ORDER BY DISTANCE, MYSORT, ROUTE_PREFIX, CAST(ROUTE_NUMBER AS INTEGER), ROUTE_SUFFIX, ROUTE_NAME, SPECIAL_TYPE")

        val rs = UiHelper.runSql(sql2.toString(), null, Main.transportDatabase!!)

        var tempInt = 0
        UiHelper.logDebug("[sql batch] rs " + rs.size)
        vv = rs.size
        for (i in 0 until vv) {
            // The STOP_TYPE text is looked up in UiHelper.entries first and is parsed as an Int
            // only when that lookup gives null.
            val stopType =
                UiHelper.entries[UiHelper.getResultField(i, "STOP_TYPE", rs)!!]
                    ?: SharedHelpers.resultFieldInt(i,
                        "STOP_TYPE",
                        rs)
            val stopName = UiHelper.getResultField(i, "STOP_NAME", rs)!!
            val stopLat = UiHelper.getResultField(i, "STOP_LAT", rs)!!.toDouble()
            val stopLon = Helpers.getDouble(i, "STOP_LON", rs)
            val minutesA =
                UiHelper.getResultField(i, "ROUTE_NAME", rs)!!
            val minutesD1 =
                SharedHelpers.checkedResultField(
                    i,
                    minutesA,
                    "ORI",
                    rs
                )
            val minutesB = UiHelper.getResultField(i, "DEST", rs)!!
            val trRouteId = UiHelper.getResultField(i, "ROUTE_ID", rs)!!.toInt()
            val trStopId = SharedHelpers.resultFieldInt(i, "ROUTE_SEQ", rs)
            val trStopId2 = SharedHelpers.resultFieldInt(i, "FROM_STOP_ID", rs)
            val jsonID = SharedHelpers.resultFieldInt(i, "FROM_STOP_SEQ", rs)
            // DISTANCE is kept as the raw column text, while SPECIAL_TYPE must parse as an Int or
            // the whole update throws.
            val id = UiHelper.getResultField(i, "DISTANCE", rs)!!
            tempInt = UiHelper.getResultField(i, "SPECIAL_TYPE", rs)!!.toInt()
            val tc_tag = UiHelper.getResultField(i, "COMPANY_CODE", rs)!!
            val distance0 = SharedHelpers.checkedResultField(
                i,
                tc_tag,
                "FARE_REMARK",
                rs
            )
            val distance3 = SharedHelpers.resultFieldInt(i, "IMG", rs)
            // Positional order mirrors the earlier TaxiStop calls: the IMG value, stop type, name
            // and position, then route name, origin, destination, the DISTANCE text, special type,
            // fare remark, company, route id and sequence, and the from-stop id and sequence.
            bookmarkRouteList.add(
                TaxiStop(
                    distance3,
                    stopType,
                    stopName,
                    stopLat,
                    stopLon,  // STOP_xx
                    minutesA,
                    minutesD1,
                    minutesB,
                    id,
                    tempInt,
                    distance0,
                    tc_tag,  //ROUTE_xx
                    trRouteId,
                    trStopId,
                    trStopId2,
                    jsonID,
                    routePrefix = null,
                    routeSuffix = null
                )
            )
        }
        // The elapsed time covers collection, SQL staging, filtering and read-back.
        val endTime3 = System.currentTimeMillis()
        UiHelper.logDebug("[sql batch] check updateTransportList end [${endTime3 - startTime3}]")
        SharedHelpers.logInt(bookmarkRouteList.size, "[sql batch] nearbyRouteList ")

        // Final visibility check: if the view has left the screen, neither job below is posted and
        // the built list is discarded.
        if (!UiHelper.isViewVisibleOnScreen(host.mainLayout.fourthView)) return
        host.activity.runOnUiThread(
            UiJobRunnable(
                17,
                host
            )
        )
        // The sorted list, newly built on each call, is handed to the realtime controller wrapped
        // in TaskRunnable2.
        val addBookmarkDialog3 = host.activity.realtimeController
        addBookmarkDialog3.activity.runOnUiThread(
            TaskRunnable2(
                12,
                addBookmarkDialog3,
                bookmarkRouteList
            )
        )
    }
}
