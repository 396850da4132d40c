/*
 * Brings the stored public-transport bookmarks into line with the route tables of the chosen
 * database in one sequential run of invoke. If the database has no NWFB routes left, it first
 * rewrites NWFB company codes to CTB, guarded by the ctbOnly preference. It then deletes bookmark
 * routes and stops whose ROUTE_ID or route-stop triple is gone, skipping MTR and LRT, and adds two
 * CCTV indexes. After that it re-reads the remaining bookmarks: routes still missing are saved as
 * JSON under "ROUTE", stop bookmarks have routeSeq and stopSeq realigned with TRSTOP using
 * activity.stopBookmarkOccurence, and stops that still match nothing are saved under "ROUTE_STOP".
 * Lookups go through AppHelper.queryDb on the chosen db, while bookmark tables use
 * AppHelper.query, and each step reads the rows the earlier steps rewrote or deleted.
 */
package com.galbefen

import com.google.firebase.crashlytics.setCustomKeys
import kotlinx.coroutines.CoroutineScope
import model.StopRecord
import org.json.JSONObject

/**
 * Processes and synchronizes PT (Public Transport) bookmarks with the offline database.
 *
 * ## Process Overview
 *
 * This function performs four main operations:
 *
 * 1. **NWFB to CTB** — When the offline database has no NWFB routes any more, the NWFB
 *    company codes in bookmarks and route history are changed to CTB once, and the
 *    `ctbOnly` preference is set to "Y". Otherwise `ctbOnly` is set to "N".
 *
 * 2. **Remove invalid bookmarks** — Deletes bookmark records referencing routes or stops
 *    that no longer exist in the offline database.
 *
 * 3. **Index generation** — Creates indexes on the CCTV tables.
 *
 * 4. **Verification** — Compares the stored bookmarks with the current offline database,
 *    aligns their route and stop sequences and saves the bookmarks that cannot be matched.
 *
 * @param isOfflineDb Whether to use the offline database (true) or main database (false).
 * @param activity The [MainActivity] instance used to access app context and resources.
 */
class PtOfflineDbPreProcess (
    isOfflineDb: Boolean,
    activity: MainActivity
) {

    /**
     * Decides on each invoke whether TROUTE, TRSTOP and the CCTV tables are read from the offline
     * or the main database.
     */
    private val isOfflineDb = isOfflineDb
    /**
     * Supplies appContext for preferences and JSON saving, crashlytics, and the
     * stopBookmarkOccurence map used to place stops that occur more than once.
     */
    private val activity = activity

    /**
     * Runs every step in order with one query per bookmark row for each check, so the run time
     * grows with the number of bookmarks; each step logs its own elapsed time.
     */
    suspend operator fun invoke(scope: CoroutineScope) {

            // Because of the `!!`, the whole run throws before any bookmark is touched if the
            // chosen database getter returns null.
            val db = if (isOfflineDb) {
                Main.getOfflineDb()!!
            } else {
                Main.getMainDb()!!
            }

            // Tags later crash reports with the database this run used.
            activity.crashlytics.setCustomKeys {
                key("isOfflineDb", isOfflineDb)
            }
            AppHelper.log("MainActivity", "[ptOfflineDbPreProcess] ptOfflineDbPreProcess Main")
            val ptOfflineDbPreProcessstartTime = System.currentTimeMillis()
            // process NWFB change to CTB, so that bookmarks appear correctly
            var process2step1StartTime = System.currentTimeMillis()
            // Only presence matters, so LIMIT 1 stops at the first route whose COMPANY_CODE
            // contains NWFB anywhere.
            var sqlString = "SELECT * FROM TROUTE WHERE COMPANY_CODE LIKE '%NWFB%' LIMIT 1"
            var theFilterResult = AppHelper.queryDb(sqlString,null, db)
            // True when no such route exists, which means bookmarks must be moved from NWFB to
            // CTB.
            val ctctbNwfbMerge = if (theFilterResult.size == 0) { true } else { false }
            if (ctctbNwfbMerge) {
                // A missing preference reads as "N", so a fresh install whose database has no NWFB
                // routes runs the migration once.
                var ctctbOnly = AppHelper.getPref(activity.appContext, "ctbOnly", "N")
                // the migration runs only once
                if (ctctbOnly == "N") {
                    // These three probes only decide which of the UPDATEs below run; their rows
                    // are not used further.
                    val queryStringRoute = "SELECT * FROM e_bookmark_route WHERE companyCode LIKE '%NWFB%'"
                    var oldBookmarksCursorRoute = AppHelper.query(queryStringRoute, null)
                    val queryStringRouteStop = "SELECT * FROM e_bookmark_route_stop WHERE companyCode LIKE '%NWFB%'"
                    var oldBookmarksCursorRouteStop = AppHelper.query(queryStringRouteStop, null)
                    val queryStringRouteHistory = "SELECT COUNT(*) AS CNT FROM e_routeinfo_history WHERE COMPANY_CODE LIKE '%NWFB%'"
                    var oldBookmarksCursorRouteHistory = AppHelper.query(queryStringRouteHistory, null)

                    if (oldBookmarksCursorRoute.size > 0) {
                        AppHelper.log("MainActivity nwfb<<<<<", "routeCNT > 0")
                        // replace() rewrites every NWFB inside the code, so "NWFB" becomes "CTB";
                        // the statement has no WHERE, but replace() leaves rows without NWFB
                        // unchanged.
                        var toBeUpdateString =
                            "UPDATE e_bookmark_route SET companyCode=replace(companyCode, 'NWFB', 'CTB')"
                        AppHelper.query(toBeUpdateString, null)
                    }
                    if (oldBookmarksCursorRouteStop.size > 0) {
                        AppHelper.log("MainActivity nwfb<<<<<", "routeStopCNT > 0")
                        var toBeUpdateString =
                            "UPDATE e_bookmark_route_stop SET companyCode=replace(companyCode, 'NWFB', 'CTB')"
                        AppHelper.query(toBeUpdateString, null)
                    }
                    if (oldBookmarksCursorRouteHistory.size > 0) {
                        AppHelper.log("MainActivity nwfb<<<<<", "routeHistoryCNT > 0")
                        var toBeUpdateString =
                            "UPDATE e_routeinfo_history SET COMPANY_CODE=replace(COMPANY_CODE, 'NWFB', 'CTB')"
                        AppHelper.query(toBeUpdateString, null)
                    }
                    // Written after the updates, so later runs skip this block until the flag is
                    // reset below.
                    AppHelper.setPref(activity.appContext, "ctbOnly", "Y")
                }
            } else {
                // Resetting to "N" while the database still lists NWFB lets the migration run
                // again for the first later database that lacks NWFB routes.
                AppHelper.setPref(activity.appContext, "ctbOnly", "N")
            }

            AppHelper.log(
                "MainActivity",
                "[ptOfflineDbPreProcess] NWFB process time: ${System.currentTimeMillis() - process2step1StartTime}"
            )

            var process1StartTime = System.currentTimeMillis()
            // Read after the NWFB rewrite; only routeId is looked up, and the other three columns
            // serve only to pick the row to delete.
            var oldBookmarksCursorForRoute = AppHelper.query("SELECT routeId, companyCode, routeSeq, routeType FROM e_bookmark_route", null)
            var oldBookmarkCountForRoute = oldBookmarksCursorForRoute.size
            for (i in 0 until oldBookmarkCountForRoute ) {
                // iterating old bookmark routes
                val this_routeId = AppHelper.getString(oldBookmarksCursorForRoute, i, "routeId")!!
                // With `!!`, a bookmark row with a null in any of these columns throws and ends
                // the whole run.
                val this_companyCode = AppHelper.getString(oldBookmarksCursorForRoute, i, "companyCode")!!
                val this_routeSeq = AppHelper.getString(oldBookmarksCursorForRoute, i, "routeSeq")!!
                val this_routeType = AppHelper.getString(oldBookmarksCursorForRoute, i, "routeType")!!

                // MTR and LRT bookmarks are never checked against TROUTE, so this cleanup keeps
                // them.
                if (this_companyCode!="MTR" && this_companyCode!="LRT") {
                    AppHelper.log("MainActivity", "check bookmark 1A, $this_companyCode, $this_routeId")
                    var sqlString = "SELECT * FROM TROUTE WHERE ROUTE_ID=?"
                    var theValueList: ArrayList<HashMap<Char, String>> = ArrayList<HashMap<Char, String>>()
                    // Each bound value is a one-entry map from a label char to the string;
                    // AppHelper takes the char as given, and in this file only companyCode is
                    // bound with 's'.
                    var labelStringToValuePair = hashMapOf('l' to this_routeId)
                    theValueList.add(labelStringToValuePair)
                    // Any TROUTE row with this ROUTE_ID keeps the bookmark, whatever its company
                    // code or route sequence.
                    var foundOfflineDbRoute = AppHelper.queryDb(sqlString, theValueList, db)

                    // remove the bookmark when its route no longer exists
                    if (foundOfflineDbRoute.size == 0) {
                        // case 1: not exist
                        AppHelper.log("MainActivity", "check bookmark 1B")
                        // Matching all four columns deletes only this bookmark and any identical
                        // duplicate; values are bound in the same order as the placeholders.
                        var toBeInsertString =
                            "DELETE FROM e_bookmark_route WHERE routeId=? AND companyCode=? AND routeSeq=? AND routeType=?"
                        var toBeInsertValueList: ArrayList<HashMap<Char, String>> = ArrayList<HashMap<Char, String>>()
                        var toBeInsertLabelStringToValuePair = hashMapOf('l' to this_routeId)
                        toBeInsertValueList.add(toBeInsertLabelStringToValuePair)
                        toBeInsertLabelStringToValuePair = hashMapOf('s' to this_companyCode)
                        toBeInsertValueList.add(toBeInsertLabelStringToValuePair)
                        toBeInsertLabelStringToValuePair = hashMapOf('l' to this_routeSeq)
                        toBeInsertValueList.add(toBeInsertLabelStringToValuePair)
                        toBeInsertLabelStringToValuePair = hashMapOf('l' to this_routeType)
                        toBeInsertValueList.add(toBeInsertLabelStringToValuePair)
                        AppHelper.query(toBeInsertString, toBeInsertValueList)
                    }
                }
            }

            AppHelper.log(
                "MainActivity",
                "[ptOfflineDbPreProcess] old route process time: ${System.currentTimeMillis() - process1StartTime}"
            )

            var process2startTime = System.currentTimeMillis()
            // remove bookmark stops whose route or stop no longer exists in the offline database (MTR/LRT are skipped)

            var oldBookmarksCursorForRouteStop = AppHelper.query("SELECT routeId, companyCode, routeSeq, routeType, stopID FROM e_bookmark_route_stop", null)
            // stopID is read as well because a route that still exists may have lost this
            // particular stop.
            var oldBookmarkCountForRouteStop = oldBookmarksCursorForRouteStop.size
            for (i in 0 until  oldBookmarkCountForRouteStop) {
                // iterating old bookmark route stops
                val this_routeId = AppHelper.getString(oldBookmarksCursorForRouteStop, i, "routeId")!!
                val this_companyCode = AppHelper.getString(oldBookmarksCursorForRouteStop, i, "companyCode")!!
                val this_routeSeq = AppHelper.getString(oldBookmarksCursorForRouteStop, i, "routeSeq")!!
                val this_routeType = AppHelper.getString(oldBookmarksCursorForRouteStop, i, "routeType")!!
                val this_stopID = AppHelper.getString(oldBookmarksCursorForRouteStop, i, "stopID")!!

                AppHelper.log("MainActivity", "check bookmark 2A, $this_companyCode, $this_routeId, $this_stopID")
                if (this_companyCode!="MTR" && this_companyCode!="LRT") {
                    // First check: the route must still exist by ROUTE_ID alone, the same test as
                    // the route pass above.
                    var sqlString = "SELECT * FROM TROUTE WHERE ROUTE_ID=?"
                    var theValueList: ArrayList<HashMap<Char, String>> = ArrayList<HashMap<Char, String>>()
                    var labelStringToValuePair = hashMapOf('l' to this_routeId)
                    theValueList.add(labelStringToValuePair)
                    var foundOfflineDbRoute = AppHelper.queryDb(sqlString, theValueList, db)

                    if (foundOfflineDbRoute.size == 0) {
                        // case 2: route not exist
                        AppHelper.log("MainActivity", "check bookmark 2B")
                        var toBeInsertString ="DELETE FROM e_bookmark_route_stop WHERE routeId=? AND companyCode=? AND routeSeq=? AND routeType=? AND stopID=?"
                        var toBeInsertValueList: ArrayList<HashMap<Char, String>> = ArrayList<HashMap<Char, String>>()
                        var toBeInsertLabelStringToValuePair = hashMapOf('l' to this_routeId)
                        toBeInsertValueList.add(toBeInsertLabelStringToValuePair)
                        toBeInsertLabelStringToValuePair = hashMapOf('s' to this_companyCode)
                        toBeInsertValueList.add(toBeInsertLabelStringToValuePair)
                        toBeInsertLabelStringToValuePair = hashMapOf('l' to this_routeSeq)
                        toBeInsertValueList.add(toBeInsertLabelStringToValuePair)
                        toBeInsertLabelStringToValuePair = hashMapOf('l' to this_routeType)
                        toBeInsertValueList.add(toBeInsertLabelStringToValuePair)
                        toBeInsertLabelStringToValuePair = hashMapOf('l' to this_stopID)
                        toBeInsertValueList.add(toBeInsertLabelStringToValuePair)
                        AppHelper.query(toBeInsertString, toBeInsertValueList)
                    } else {
                        // The second check matches route, route sequence and stop but not
                        // STOP_SEQ, so a stop that only moved position keeps its bookmark for the
                        // realignment below.
                        var sqlString2 = "SELECT * FROM TRSTOP WHERE ROUTE_ID=? AND ROUTE_SEQ=? AND STOP_ID=?"
                        var theValueList2: ArrayList<HashMap<Char, String>> = ArrayList<HashMap<Char, String>>()
                        var labelStringToValuePair2 = hashMapOf('l' to this_routeId)
                        theValueList2.add(labelStringToValuePair2)
                        labelStringToValuePair2 = hashMapOf('l' to this_routeSeq)
                        theValueList2.add(labelStringToValuePair2)
                        labelStringToValuePair2 = hashMapOf('l' to this_stopID)
                        theValueList2.add(labelStringToValuePair2)
                        var foundOfflineDbRouteStop = AppHelper.queryDb(sqlString2, theValueList2, db)

                        if (foundOfflineDbRouteStop.size == 0) {
                            // case 3: route exist, stop not exist
                            AppHelper.log("MainActivity", "check bookmark 2C")
                            // Same DELETE as in case 2; only the reason differs.
                            var toBeInsertString ="DELETE FROM e_bookmark_route_stop WHERE routeId=? AND companyCode=? AND routeSeq=? AND routeType=? AND stopID=?"
                            var toBeInsertValueList: ArrayList<HashMap<Char, String>> = ArrayList<HashMap<Char, String>>()
                            var toBeInsertLabelStringToValuePair = hashMapOf('l' to this_routeId)
                            toBeInsertValueList.add(toBeInsertLabelStringToValuePair)
                            toBeInsertLabelStringToValuePair = hashMapOf('s' to this_companyCode)
                            toBeInsertValueList.add(toBeInsertLabelStringToValuePair)
                            toBeInsertLabelStringToValuePair = hashMapOf('l' to this_routeSeq)
                            toBeInsertValueList.add(toBeInsertLabelStringToValuePair)
                            toBeInsertLabelStringToValuePair = hashMapOf('l' to this_routeType)
                            toBeInsertValueList.add(toBeInsertLabelStringToValuePair)
                            toBeInsertLabelStringToValuePair = hashMapOf('l' to this_stopID)
                            toBeInsertValueList.add(toBeInsertLabelStringToValuePair)
                            AppHelper.query(toBeInsertString, toBeInsertValueList)
                        }
                    }
                }
            }
            AppHelper.log("MainActivity", "[ptOfflineDbPreProcess] old stop process time: ${System.currentTimeMillis() - process2startTime}")

            var process3startTime = System.currentTimeMillis()
            // IF NOT EXISTS makes both statements no-ops on later runs against the same database.
            AppHelper.queryDb("CREATE INDEX IF NOT EXISTS idx_CCTV_ID ON CCTV(CCTV_ID)", null, db)
            AppHelper.queryDb("CREATE INDEX IF NOT EXISTS idx_CCTV_ROUTE_CCTV_ID ON CCTV_ROUTE(CCTV_ID)", null, db)
            AppHelper.log("MainActivity", "[ptOfflineDbPreProcess] cctv process time: ${System.currentTimeMillis() - process3startTime}")

            // This total covers only the NWFB, cleanup and index steps; the bookmark check below
            // is not included.
            AppHelper.log("MainActivity", "[ptOfflineDbPreProcess] total process time: ${System.currentTimeMillis() - ptOfflineDbPreProcessstartTime}")

            //Bookmark check start
            var oldRouteBookmarks = AppHelper.query("SELECT * FROM e_bookmark_route", null)
            AppHelper.log("MainActivity", "[bookmark2] oldRouteBookmarks: $oldRouteBookmarks")
            // The route pass above already deleted non-MTR/LRT rows that fail this same ROUTE_ID
            // lookup, so among the rows read here only the MTR and LRT ones, which that pass
            // skipped, can still fail it.
            val oldRouteBookmarkCount = oldRouteBookmarks.size
            for (i in 0 until oldRouteBookmarkCount) {
                val routeId = AppHelper.getString(oldRouteBookmarks, i, "routeId")!!
                val companyCode = AppHelper.getString(oldRouteBookmarks, i, "companyCode")!!
                val routeSeq = AppHelper.getString(oldRouteBookmarks, i, "routeSeq")!!
                val routeType = AppHelper.getString(oldRouteBookmarks, i, "routeType")!!

                // if exists, do nothing
                var sqlString = "SELECT * FROM TROUTE WHERE ROUTE_ID = ?"
                var theValueList: ArrayList<HashMap<Char, String>> = ArrayList<HashMap<Char, String>>()
                var labelStringToValuePair = hashMapOf('l' to routeId)
                theValueList.add(labelStringToValuePair)
                var PtRoutesExist = AppHelper.queryDb(sqlString, theValueList, db)

                if (PtRoutesExist.size == 0) {
                    var jsonObj = JSONObject()
                    jsonObj.put("ROUTE_ID", routeId)
                    jsonObj.put("COMPANY_CODE", companyCode)
                    jsonObj.put("ROUTE_SEQ", routeSeq)
                    jsonObj.put("ROUTE_TYPE", routeType)
                    // A route missing from the database is saved under "ROUTE", but its row
                    // stays in e_bookmark_route.
                    AppHelper.saveJson(activity.appContext, "ROUTE", jsonObj)
                }
            }

            // SELECT * is needed because id, stopSeq, param1 and param2 are used below along with
            // the route columns.
            var oldBookMark = AppHelper.query("SELECT * FROM e_bookmark_route_stop", null)
            var offlineDbPtStops: ArrayList<StopRecord>
            var offlineDbPtRoutes: ArrayList<HashMap<String, String>>
            var PtStopsExist: ArrayList<HashMap<String, String>>
            // Holds the raw rows of bookmarks that are still unmatched at the end of the loop;
            // they are turned into JSON after it.
            val btModifyBookMarks = ArrayList<HashMap<String, String>>()
            var isDataCountDiff: Boolean

            AppHelper.log("MainActivity", "[bookmark2] oldBookMark: $oldBookMark")

            val oldBookMarkCount = oldBookMark.size
            for (i in 0 until oldBookMarkCount) {
                val oldBookMarkCursor = oldBookMark[i]
                // Kept as a string because it is only bound into the UPDATE ... WHERE id = ?
                // statements.
                val id = AppHelper.getString(oldBookMark, i, "id")!!
                val theCompanyCode = AppHelper.getString(oldBookMark, i, "companyCode")!!
                // MTR and LRT bookmarks skip the whole check, so they are never realigned or
                // collected into btModifyBookMarks.
                if (theCompanyCode == "MTR" || theCompanyCode == "LRT") {
                    continue
                }
                // toInt() throws NumberFormatException on any non-numeric value and ends the run;
                // only stopSeq has a fallback for an empty string.
                val routeType = AppHelper.getString(oldBookMark, i, "routeType")!!.toInt()
                val routeId = AppHelper.getString(oldBookMark, i, "routeId")!!.toInt()
                val routeSeq = AppHelper.getString(oldBookMark, i, "routeSeq")!!.toInt()
                val stopId = AppHelper.getString(oldBookMark, i, "stopID")!!.toInt()
                val stopSeqString = AppHelper.getString(oldBookMark, i, "stopSeq")!!
                // An empty stopSeq becomes -1, which is bound into the exact-match query and
                // compared with the stored sequences as it is.
                val stopSeq = if (stopSeqString != "") stopSeqString.toInt() else -1

                // Rebuilt for each bookmark so that it holds only this bookmark's occurrences.
                offlineDbPtStops = ArrayList<StopRecord>()

                var sqlString = "SELECT * FROM TROUTE WHERE ROUTE_ID = ?"
                var theValueList: ArrayList<HashMap<Char, String>> = ArrayList<HashMap<Char, String>>()
                var labelStringToValuePair = hashMapOf('l' to routeId.toString())
                theValueList.add(labelStringToValuePair)
                offlineDbPtRoutes = AppHelper.queryDb(sqlString, theValueList, db)

                // The circular flag comes from the first TROUTE row. A route missing from the
                // database counts as not circular.
                val isCircular = if (offlineDbPtRoutes.size > 0) {
                    AppHelper.getString(offlineDbPtRoutes, 0, "IS_CIRCULAR_ORG")!!.toInt() == 1
                } else {
                    false
                }
                AppHelper.log("MainActivity", "[bookmark2] isCircular: $isCircular")

                sqlString = "SELECT * FROM TRSTOP WHERE ROUTE_ID = ?"
                theValueList = ArrayList<HashMap<Char, String>>()
                labelStringToValuePair = hashMapOf('l' to routeId.toString())
                theValueList.add(labelStringToValuePair)
                // Reads every stop of the route across all its route sequences; the loop below
                // keeps only those with the bookmarked STOP_ID.
                var theStopWithSameRouteResult = AppHelper.queryDb(sqlString, theValueList, db)

                // Plain concatenation with no separator: routeId 12 and stopId 345 give "12345".
                // This is the key into activity.stopBookmarkOccurence, whose values are lists of
                // stop sequences compared with stopSeq below.
                val occurrenceKey = "$routeId$stopId"
                val theStopWithSameRouteResultCount = theStopWithSameRouteResult.size

                //PT Stop appear in route
                for (j in 0 until theStopWithSameRouteResultCount) {
                    val ptRouteId = AppHelper.getString(theStopWithSameRouteResult, j, "ROUTE_ID")!!.toInt()
                    val ptRouteSeq = AppHelper.getString(theStopWithSameRouteResult, j, "ROUTE_SEQ")!!.toInt()
                    val ptStopId = AppHelper.getString(theStopWithSameRouteResult, j, "STOP_ID")!!.toInt()
                    val ptStopSeq = AppHelper.getString(theStopWithSameRouteResult, j, "STOP_SEQ")!!.toInt()

                    // Bookmark Stop exist in offline db TRSTOP
                    if (stopId == ptStopId) {
                        AppHelper.log("MainActivity", "[bookmark2] ptRouteId: $ptRouteId | ptRouteSeq: $ptRouteSeq | ptStopId: $ptStopId | ptStopSeq: $ptStopSeq")
                        // Rows keep the order TRSTOP returned them in, since the query has no
                        // ORDER BY; below, index j here is paired with index j of the stored
                        // occurrence list.
                        offlineDbPtStops.add(StopRecord(ptRouteId, ptRouteSeq, ptStopId, ptStopSeq))
                    }
                }

                // check whether the bookmark stop exists exactly in offline db TRSTOP
                sqlString = "SELECT * FROM TRSTOP WHERE ROUTE_ID = ? AND ROUTE_SEQ = ? AND STOP_ID = ? AND STOP_SEQ = ?"
                theValueList = ArrayList<HashMap<Char, String>>()
                labelStringToValuePair = hashMapOf('l' to routeId.toString())
                theValueList.add(labelStringToValuePair)
                labelStringToValuePair = hashMapOf('l' to routeSeq.toString())
                theValueList.add(labelStringToValuePair)
                labelStringToValuePair = hashMapOf('l' to stopId.toString())
                theValueList.add(labelStringToValuePair)
                labelStringToValuePair = hashMapOf('l' to stopSeq.toString())
                theValueList.add(labelStringToValuePair)
                PtStopsExist = AppHelper.queryDb(sqlString, theValueList, db)
                AppHelper.log("MainActivity", "[bookmark2] PtStopsExist: $PtStopsExist")
                // A bookmark starts out unmatched only when no TRSTOP row has all four of its
                // values. Each UPDATE below resets this to false, and when the stop does not occur
                // on the route at all the value stays as it is.
                isDataCountDiff = PtStopsExist.size == 0

                AppHelper.log("MainActivity", "[bookmark2] offlineDbPtStops(${offlineDbPtStops.size}) tpye: $routeType")

                // The stop occurs exactly once on this route, so the bookmark is pointed at that
                // one TRSTOP row.
                if (offlineDbPtStops.size == 1) { // Normalize stopSeq between RouteStopSeq in TRSTOP and stopSeq in bookmark stop

                    val offLineDbRouteSeq = offlineDbPtStops[0].routeSeq
                    val offLineDbStopSeq = offlineDbPtStops[0].stopSeq

                    //Bookmark stop exist once in circular route, the stopSeq need to keep sync.
                    if (isCircular) {
                        //bookmarkGMKey : Stored in Sqlite bookmarkStop key
                        var bookmarkGMKey = "${routeSeq}_$stopSeq"
                        // Example: bookmark routeSeq 1 and stopSeq 5 against database row 1, 7
                        // give keys "1_5" and "1_7"; with a one-entry stored list the count test
                        // is skipped, the keys differ, and the bookmark is rewritten to 1, 7.
                        val ptStopKey = "${offLineDbRouteSeq}_$offLineDbStopSeq"

                        // Unlike the branch for repeated stops, there is no containsKey check
                        // here, so the map must already hold occurrenceKey or `!!` throws.
                        val stopBookmarkOccurenceSeqs = activity.stopBookmarkOccurence[occurrenceKey]!!
                        AppHelper.log("MainActivity", "[bookmark2] preProcessTROUTE A1 oldBookMarkKey:$bookmarkGMKey | offLineDbKey: $ptStopKey")

                        // offlineDbPtStops.size is 1 here, so this runs when the stored list holds
                        // anything other than exactly one sequence. The bookmark is accepted if
                        // its routeSeq equals the database row's and the database STOP_SEQ is
                        // among the stored ones. An empty stored list runs no iterations and keeps
                        // the exact-match result.
                        if (offlineDbPtStops.size != stopBookmarkOccurenceSeqs.size) {
                            // the stop occurs a different number of times in the bookmarks than in the offline database
                            AppHelper.log("MainActivity", "[bookmark2] preProcessTROUTE A3")
                            for (j in 0 until stopBookmarkOccurenceSeqs.size) {
                                AppHelper.log("MainActivity", "[bookmark2] preProcessTROUTE A3[$j] offLineDbStopSeq: $offLineDbStopSeq | stopBookmarkOccurenceSeqs: ${stopBookmarkOccurenceSeqs[j]}")
                                if (routeSeq == offLineDbRouteSeq && offLineDbStopSeq == stopBookmarkOccurenceSeqs[j]) {
                                    isDataCountDiff = false
                                    break
                                }
                                isDataCountDiff = true
                            }
                            // no matching occurrence: leave the bookmark unchanged
                            if (isDataCountDiff) {
                                // Making the keys equal blocks the UPDATE below, so the bookmark
                                // stays flagged and is later saved as unmatched.
                                bookmarkGMKey = ptStopKey
                            }
                        }
                        if (bookmarkGMKey != ptStopKey) {
                            //If the bookmarkGMKey != ptStopKey, routeSeq and stopSeq are synced from offline DB
                            AppHelper.log("MainActivity", "[bookmark2] preProcessTROUTE A2")
                            AppHelper.query("UPDATE e_bookmark_route_stop SET routeSeq = ?, stopSeq = ? WHERE id = ?", arrayListOf(hashMapOf('l' to offLineDbRouteSeq.toString()), hashMapOf('l' to offLineDbStopSeq.toString()), hashMapOf('l' to id)))
                            isDataCountDiff = false
                        }
                    } else {
                        // Not circular: only stopSeq is synced and routeSeq is left as stored.
                        // Example: stopSeq 4 against TRSTOP 6 is rewritten to 6, while equal
                        // values keep the exact-match result.
                        AppHelper.log("MainActivity", "[bookmark2] preProcessTROUTE A1 else stopSeq :$stopSeq | offLineDbStopSeq: $offLineDbStopSeq | $id")
                        if (stopSeq != offLineDbStopSeq) {
                            AppHelper.log("MainActivity", "[bookmark2] preProcessTROUTE A2 else")
                            AppHelper.query("UPDATE e_bookmark_route_stop SET stopSeq = ? WHERE id = ?", arrayListOf(hashMapOf('l' to offLineDbStopSeq.toString()), hashMapOf('l' to id)))
                            isDataCountDiff = false
                        }
                    }
                } else if (offlineDbPtStops.size > 1) {

                    // Without a stored occurrence list the bookmark is not realigned and keeps the
                    // exact-match result.
                    if (activity.stopBookmarkOccurence.containsKey(occurrenceKey)) {
                        val stopBookmarkOccurenceSeqs = activity.stopBookmarkOccurence[occurrenceKey]!!
                        if (isCircular) {
                            // find the occurrence whose stored stopSeq matches the bookmark
                            var seqCounter = 0
                            // seqCounter ends one past the index of the first matching stored seq.
                            // With stored seqs [3, 18] and stopSeq 18 it ends at 2, so index 1 is
                            // used. When nothing matches it ends at offlineDbPtStops.size, so the
                            // last occurrence is used. Positions past the end of the stored list
                            // count as no match.
                            for (j in 0 until offlineDbPtStops.size) {
                                seqCounter++
                                if (j < stopBookmarkOccurenceSeqs.size && stopSeq == stopBookmarkOccurenceSeqs[j]) {
                                    break
                                }
                            }
                            // The loop runs at least once, so this index always lies between 0 and
                            // offlineDbPtStops.size - 1.
                            val stopIndex = seqCounter - 1
                            val offLineDbRouteSeq = offlineDbPtStops[stopIndex].routeSeq
                            val offLineDbStopSeq = offlineDbPtStops[stopIndex].stopSeq
                            // Each key joins a route sequence and a stop sequence with an
                            // underscore; routeSeq 2 and stopSeq 18 give "2_18".
                            val oldBookMarkKey = "${routeSeq}_$stopSeq"
                            val newKey = "${offLineDbRouteSeq}_$offLineDbStopSeq"
                            AppHelper.log("MainActivity", "[bookmark2] preProcessTROUTE B1 oldBookMarkKey: $oldBookMarkKey | newKey: $newKey")
                            // A differing key rewrites routeSeq and stopSeq to the offline values
                            // and stops the bookmark from being saved as unmatched. Equal keys
                            // leave the exact-match result as it was.
                            if (oldBookMarkKey != newKey) {
                                AppHelper.log("MainActivity", "[bookmark2] preProcessTROUTE B2")
                                AppHelper.query("UPDATE e_bookmark_route_stop SET routeSeq = ?, stopSeq = ? WHERE id = ?", arrayListOf(hashMapOf('l' to offLineDbRouteSeq.toString()), hashMapOf('l' to offLineDbStopSeq.toString()), hashMapOf('l' to id)))
                                isDataCountDiff = false
                            }
                        } else {
                            // Same search as the circular branch, but only STOP_SEQ is taken, and
                            // routeSeq is never compared or rewritten.
                            AppHelper.log("MainActivity", "[bookmark2] preProcessTROUTE C stopBookmarkOccurenceSeqs: $stopBookmarkOccurenceSeqs")
                            // find the occurrence whose stored stopSeq matches the bookmark
                            var seqCounter = 0
                            for (j in 0 until offlineDbPtStops.size) {
                                seqCounter++
                                if (j < stopBookmarkOccurenceSeqs.size && stopSeq == stopBookmarkOccurenceSeqs[j]) {
                                    break
                                }
                            }
                            // Example: occurrences with STOP_SEQ 2 and 9, a stored list [2, 9] and
                            // bookmark stopSeq 9 give seqCounter 2 and newStopSeq 9, so nothing
                            // changes; bookmark stopSeq 10 matches nothing, falls to the last
                            // occurrence and is rewritten to 9.
                            val newStopSeq = offlineDbPtStops[seqCounter - 1].stopSeq
                            AppHelper.log("MainActivity", "[bookmark2] preProcessTROUTE C1 seqCounter: $seqCounter | newStopSeq: $newStopSeq")
                            if (stopSeq != newStopSeq) {
                                AppHelper.log("MainActivity", "[bookmark2] preProcessTROUTE C2")
                                AppHelper.query("UPDATE e_bookmark_route_stop SET stopSeq = ? WHERE id = ?", arrayListOf(hashMapOf('l' to newStopSeq.toString()), hashMapOf('l' to id)))
                                isDataCountDiff = false
                            }
                        }
                    }
                }

                // collect bookmarks whose stop still could not be matched
                if (isDataCountDiff) {
                    // Every UPDATE in this loop clears the flag, so a collected row was not
                    // changed here and its stored values still match the table.
                    btModifyBookMarks.add(oldBookMarkCursor)
                }
            }
            // save the bookmarks that could not be matched
            val realModifyBookMarksSize = btModifyBookMarks.size
            // Builds one JSON object for each unmatched stop bookmark, with the same route fields
            // as the "ROUTE" records plus the from-stop id and sequence.
            for (i in 0 until realModifyBookMarksSize) {
                var jsonObj = JSONObject()
                val routeId = AppHelper.getString(btModifyBookMarks, i, "routeId")!!
                val companyCode = AppHelper.getString(btModifyBookMarks, i, "companyCode")!!
                val routeSeq = AppHelper.getString(btModifyBookMarks, i, "routeSeq")!!
                val routeType = AppHelper.getString(btModifyBookMarks, i, "routeType")!!
                val stopID = AppHelper.getString(btModifyBookMarks, i, "stopID")!!
                val stopSeq = AppHelper.getString(btModifyBookMarks, i, "stopSeq")!!

                jsonObj.put("ROUTE_ID", routeId)
                jsonObj.put("COMPANY_CODE", companyCode)
                jsonObj.put("ROUTE_SEQ", routeSeq)
                jsonObj.put("ROUTE_TYPE", routeType)
                jsonObj.put("FROM_STOP_ID", stopID)
                jsonObj.put("FROM_STOP_SEQ", stopSeq)

                // LRT and MTR rows get extra fields from param1 and param2; rows of other
                // companies get none.
                if (companyCode == "LRT") {
                    val param1 = AppHelper.getString(btModifyBookMarks, i, "param1")!!
                    jsonObj.put("PLATFORM", param1)
                } else if (companyCode == "MTR") {
                    val param1 = AppHelper.getString(btModifyBookMarks, i, "param1")!!
                    jsonObj.put("LINE_CODE", param1)
                    val param2 = AppHelper.getString(btModifyBookMarks, i, "param2")!!
                    jsonObj.put("DIRECTION", param2)
            }
            // Called once for each row inside the loop, each time with that row's own object.
            AppHelper.saveJson(activity.appContext, "ROUTE_STOP", jsonObj)
        }

        // Bookmark check finished

        val isDebug = if (Main.getEnvironment() == "uat") true else false

    }
}
