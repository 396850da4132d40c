/*
 * Reconciles the app's saved route and stop bookmarks with the offline database chosen by ctbOnly,
 * and adds two CCTV indexes to that database. It first rewrites 'NWFB' company codes to 'CTB' in
 * the bookmark and history tables, but only when TROUTE has no 'NWFB' row and the "ctbOnly"
 * preference is still "N"; it then records the outcome in that preference. Two direct-SQL passes
 * then delete route bookmarks whose route is gone from TROUTE, and stop bookmarks whose route, or
 * whose route/sequence/stop triple, is gone. A final pass compares each remaining stop bookmark
 * with its TRSTOP rows and activity.stopBookmarkOccurrences. It either rewrites the bookmark's
 * routeSeq and stopSeq or queues it for UiHelper.deleteBookmark. Each pass re-reads the bookmark
 * tables, so it only sees rows that earlier passes kept.
 */
package app.util2

import app.analytics.AnalyticsTracker
import app.model2.RouteStopInfo
import com.galbefen.Main
import com.galbefen.MainActivity
import org.json.JSONObject

/**
 * Offline DB Pre-Process
 *
 * Checks and patches bookmark data against the offline SQLite database.
 * Processes companyCode replacements (NWFB→CTB), removes stale bookmarks
 * whose route/stop no longer exist in the DB, updates stop sequences,
 * and creates DB indexes.
 *
 * @param ctbOnly Selects the spare database instead of the transport database
 * @param activity The MainActivity whose settings and bookmark data are used
 */
suspend fun offlineDbPreProcess(ctbOnly: Boolean, activity: MainActivity) {
    // With ctbOnly true the spare database is used. The !! makes a missing database throw before
    // any bookmark is touched.
    val offlineDb = (if (ctbOnly) Main.spareDatabase else Main.transportDatabase)!!
    AnalyticsTracker.setCustomKeys(activity.crashlytics, CrashKeyLambda(0, ctbOnly))
    // preProcessStart times everything up to the CCTV step, and preProcessStart2 is reset before
    // each step so every log line shows that step's own duration.
    val preProcessStart = System.currentTimeMillis()
    var preProcessStart2 = System.currentTimeMillis()
    // One matching row is enough to decide, hence LIMIT 1. An empty result means the offline
    // routes carry no 'NWFB' code.
    val testNwfb = UiHelper.queryWithDatabase(
        "SELECT * FROM TROUTE WHERE COMPANY_CODE LIKE '%NWFB%' LIMIT 1",
        null, offlineDb
    )
    if (testNwfb.size == 0) {
        val preSetting = UiHelper.getSharedPreferencesStr2(activity.context, "ctbOnly", "N")
        // The preference works as a done-flag: after it is set to "Y" the renaming is not
        // repeated. The else branch sets it back to "N" whenever the database again holds 'NWFB'
        // routes, so a later database without them triggers the renaming again.
        if (preSetting == "N") {
            // check routes
            val nwfbRoutes = UiHelper.executeSql("SELECT * FROM e_bookmark_route WHERE companyCode LIKE '%NWFB%'", null)
            // The SELECT only decides whether to run the UPDATE. replace() rewrites every
            // occurrence of the substring, so 'NWFB' becomes 'CTB' and 'X+NWFB' becomes 'X+CTB'.
            if (nwfbRoutes.size > 0) {
                UiHelper.executeSql("UPDATE e_bookmark_route SET companyCode=replace(companyCode, 'NWFB', 'CTB')", null)
            }
            // check stops
            val nwfbStops = UiHelper.executeSql("SELECT * FROM e_bookmark_route_stop WHERE companyCode LIKE '%NWFB%'", null)
            if (nwfbStops.size > 0) {
                UiHelper.executeSql("UPDATE e_bookmark_route_stop SET companyCode=replace(companyCode, 'NWFB', 'CTB')", null)
            }
            // check history
            val nwfbHist = UiHelper.executeSql("SELECT COUNT(*) AS CNT FROM e_routeinfo_history WHERE COMPANY_CODE LIKE '%NWFB%'", null)
            if (nwfbHist.size > 0) {
                // The history table uses the column name COMPANY_CODE, unlike the companyCode
                // column of the bookmark tables.
                UiHelper.executeSql("UPDATE e_routeinfo_history SET COMPANY_CODE=replace(COMPANY_CODE, 'NWFB', 'CTB')", null)
            }
            UiHelper.setSharedPreferencesString(activity.context, "ctbOnly", "Y")
        }
    } else {
        UiHelper.setSharedPreferencesString(activity.context, "ctbOnly", "N")
    }

    UiHelper.logDebug("[ptOfflineDbPreProcess] NWFB process time: " + (System.currentTimeMillis() - preProcessStart2))

    // Old bookmark route process:
    preProcessStart2 = System.currentTimeMillis()
    // First route pass. MTR and LRT bookmarks are left alone. Any other bookmark whose routeId has
    // no TROUTE row is deleted by its full routeId/companyCode/routeSeq/routeType key, so only
    // that exact row goes.
    val bookmarkRoute = UiHelper.executeSql("SELECT routeId, companyCode, routeSeq, routeType FROM e_bookmark_route", null)
    for (i in 0 until bookmarkRoute.size) {
        val routeId = UiHelper.getResultField(i, "routeId", bookmarkRoute)
        val companyCode = UiJsonHelper.getStringFromList(i, routeId, "companyCode", bookmarkRoute)
        val routeSeq = UiHelper.getResultField(i, "routeSeq", bookmarkRoute)
        val routeType = UiJsonHelper.getStringFromList(i, routeSeq, "routeType", bookmarkRoute)
        // The empty branch is how MTR and LRT bookmarks skip the TROUTE check.
        if (companyCode == "MTR" || companyCode == "LRT") {
        } else {
            UiHelper.logDebug("check bookmark 1A, " + companyCode + ", " + routeId)
            val tmp1 = UiHelper.queryWithDatabase("SELECT * FROM TROUTE WHERE ROUTE_ID=?", arrayListOf(hashMapOf('l' to (routeId.toString()))), offlineDb)
            if (tmp1.size == 0) {
                // route no longer exist, delete bookmark
                UiHelper.executeSql("DELETE FROM e_bookmark_route WHERE routeId=? AND companyCode=? AND routeSeq=? AND routeType=?", arrayListOf(hashMapOf('l' to routeId), hashMapOf('s' to companyCode), hashMapOf('l' to routeSeq), hashMapOf('l' to routeType)))
            }
        }
    }
    UiHelper.logDebug("[ptOfflineDbPreProcess] old route process time: " + (System.currentTimeMillis() - preProcessStart2))

    // Old bookmark stop process:
    preProcessStart2 = System.currentTimeMillis()
    // First stop pass. A non-MTR/LRT bookmark is deleted if its route is missing from TROUTE, or
    // if TRSTOP has no row matching its routeId, routeSeq and stopID together. stopSeq is not
    // compared here; the final pass handles sequence changes.
    val bookmarkStop = UiHelper.executeSql("SELECT routeId, companyCode, routeSeq, routeType, stopID FROM e_bookmark_route_stop", null)
    for (i in 0 until bookmarkStop.size) {
        val routeId = UiHelper.getResultField(i, "routeId", bookmarkStop)
        val companyCode = UiJsonHelper.getStringFromList(i, routeId, "companyCode", bookmarkStop)
        val routeSeq = UiHelper.getResultField(i, "routeSeq", bookmarkStop)
        val routeType = UiJsonHelper.getStringFromList(i, routeSeq, "routeType", bookmarkStop)
        // stopID must be non-null. A null value throws here and aborts the rest of the
        // pre-process.
        val stopId = UiHelper.getResultField(i, "stopID", bookmarkStop)!!
        UiHelper.logDebug("check bookmark 2A, " + companyCode + ", " + routeId + ", " + stopId)
        if (companyCode == "MTR" || companyCode == "LRT") {
        } else {
            val tmp1 = UiHelper.queryWithDatabase("SELECT * FROM TROUTE WHERE ROUTE_ID=?", arrayListOf(hashMapOf('l' to routeId)), offlineDb)
            if (tmp1.size == 0) {
                // route no longer exist, delete bookmark
                UiHelper.executeSql("DELETE FROM e_bookmark_route_stop WHERE routeId=? AND companyCode=? AND routeSeq=? AND routeType=? AND stopID=?", arrayListOf(hashMapOf('l' to routeId), hashMapOf('s' to companyCode), hashMapOf('l' to routeSeq), hashMapOf('l' to routeType), hashMapOf('l' to stopId)))
            } else {
                val tmp2 = UiHelper.queryWithDatabase("SELECT * FROM TRSTOP WHERE ROUTE_ID=? AND ROUTE_SEQ=? AND STOP_ID=?", arrayListOf(hashMapOf('l' to routeId), hashMapOf('l' to routeSeq), hashMapOf('l' to stopId)), offlineDb)
                if (tmp2.size == 0) {
                    // stop no longer exist, delete bookmark
                    UiHelper.executeSql("DELETE FROM e_bookmark_route_stop WHERE routeId=? AND companyCode=? AND routeSeq=? AND routeType=? AND stopID=?", arrayListOf(hashMapOf('l' to routeId), hashMapOf('s' to companyCode), hashMapOf('l' to routeSeq), hashMapOf('l' to routeType), hashMapOf('l' to stopId)))
                }
            }
        }
    }
    UiHelper.logDebug("[ptOfflineDbPreProcess] old stop process time: " + (System.currentTimeMillis() - preProcessStart2))

    // Create CCTV tables index:
    preProcessStart2 = System.currentTimeMillis()
    // IF NOT EXISTS makes repeated runs harmless. These indexes are built on the offline database,
    // not on the bookmark tables.
    UiHelper.queryWithDatabase("CREATE INDEX IF NOT EXISTS idx_CCTV_ID ON CCTV(CCTV_ID)", null, offlineDb)
    UiHelper.queryWithDatabase("CREATE INDEX IF NOT EXISTS idx_CCTV_ROUTE_CCTV_ID ON CCTV_ROUTE(CCTV_ID)", null, offlineDb)
    UiHelper.logDebug("[ptOfflineDbPreProcess] cctv process time: " + (System.currentTimeMillis() - preProcessStart2))
    // This total covers only the steps above; the two passes below are not timed.
    UiHelper.logDebug("[ptOfflineDbPreProcess] total process time: " + (System.currentTimeMillis() - preProcessStart))

    // Old bookmark route process:

    var bookMarks = UiHelper.executeSql("SELECT * FROM e_bookmark_route", null)
    // Second route pass. It has no MTR/LRT exception, so any route bookmark without a TROUTE row
    // is removed. Removal goes through UiHelper.deleteBookmark with a JSON key of ROUTE_ID,
    // COMPANY_CODE, ROUTE_SEQ and ROUTE_TYPE, not through direct SQL.
    UiHelper.logDebug("[bookmark2] oldRouteBookmarks: $bookMarks")
    for (i in 0 until bookMarks.size) {
        val routeId = UiHelper.getResultField(i, "routeId", bookMarks)
        val companyCode = UiJsonHelper.getStringFromList(i, routeId, "companyCode", bookMarks)
        val routeSeq = UiHelper.getResultField(i, "routeSeq", bookMarks)
        val routeType = UiJsonHelper.getStringFromList(i, routeSeq, "routeType", bookMarks)
        val offlineDbPtRoutes = UiHelper.queryWithDatabase("SELECT * FROM TROUTE WHERE ROUTE_ID = ?", arrayListOf(hashMapOf('l' to (routeId))), offlineDb)
        if (offlineDbPtRoutes.size == 0) {
            val jsonObject = JSONObject()
            jsonObject.put("ROUTE_ID", routeId)
            jsonObject.put("COMPANY_CODE", companyCode)
            jsonObject.put("ROUTE_SEQ", routeSeq)
            jsonObject.put("ROUTE_TYPE", routeType)
            UiHelper.deleteBookmark(activity.context, "ROUTE", jsonObject)
        }
    }

    // SELECT * is needed because the final pass reads id and stopSeq, and it queues whole rows for
    // deletion.
    bookMarks = UiHelper.executeSql("SELECT * FROM e_bookmark_route_stop", null)

    // Old bookmark stop process:
    val bookmarksToDel2 = ArrayList<HashMap<*, *>>()
    // These three hold per-bookmark values and are reassigned at the top of each iteration.
    var offlineDbPtStops: ArrayList<RouteStopInfo>
    var offlineDbIsCircular: Boolean
    var offlineCmpls: List<HashMap<String, String>>
    UiHelper.logDebug("[bookmark2] oldBookMark: $bookMarks")
    for (i in 0 until bookMarks.size) {
        // The raw row is kept so a flagged bookmark can be queued unchanged in bookmarksToDel2.
        val bmk = bookMarks.get(i) as HashMap<*, *>
        val bookMarkId = UiHelper.getResultField(i, "id", bookMarks)
        var bookMarkCompanyCode = UiJsonHelper.getStringFromList(i, bookMarkId, "companyCode", bookMarks)
        if (bookMarkCompanyCode == "MTR" || bookMarkCompanyCode == "LRT") {
            continue
        }
        val bookMarkRouteType = UiJsonHelper.getInt(i, "routeType",bookMarks)
        val bookMarkRouteId = UiJsonHelper.getInt(i, "routeId",bookMarks)
        val bookMarkRouteSeq = UiJsonHelper.getInt(i, "routeSeq",bookMarks)
        val bookMarkStopId = UiJsonHelper.getInt(i, "stopID",bookMarks)
        val bookMarkStopSeqStr = UiHelper.getResultField(i, "stopSeq", bookMarks)!!
        // An empty stopSeq becomes -1, so '' gives -1 and '7' gives 7. A non-numeric value throws
        // NumberFormatException.
        val bookMarkStopSeq = if (bookMarkStopSeqStr != "") { bookMarkStopSeqStr.toInt() } else { -1 }
        offlineDbPtStops = ArrayList<RouteStopInfo>()
        offlineCmpls = UiHelper.queryWithDatabase("SELECT * FROM TROUTE WHERE ROUTE_ID = ?", arrayListOf(hashMapOf('l' to bookMarkRouteId.toString())), offlineDb)
        // The route counts as circular when the first TROUTE row has IS_CIRCULAR_ORG equal to 1. A
        // route missing from TROUTE counts as not circular.
        offlineDbIsCircular = if (offlineCmpls.size > 0) { UiJsonHelper.getInt(0,"IS_CIRCULAR_ORG",offlineCmpls) == 1 } else { false }
        UiHelper.logDebug("[bookmark2] isCircular: $offlineDbIsCircular")
        val selectResultPtStops = UiHelper.queryWithDatabase("SELECT * FROM TRSTOP WHERE ROUTE_ID = ?", arrayListOf(hashMapOf('l' to bookMarkRouteId.toString())), offlineDb)
        // This collects every TRSTOP row of the route whose STOP_ID equals the bookmarked stop, in
        // query order. A route passing stop 500 at STOP_SEQ 3 and again at 18 therefore yields two
        // entries, and the list size picks the branch below.
        for (k in 0 until selectResultPtStops.size) {
            val ptRouteId = UiJsonHelper.getInt(k,"ROUTE_ID",selectResultPtStops)
            val ptRouteSeq = UiJsonHelper.getInt(k, "ROUTE_SEQ", selectResultPtStops)
            val ptStopId =UiJsonHelper.getInt(k,"STOP_ID",selectResultPtStops)
            val ptStopSeq = UiJsonHelper.getInt(k, "STOP_SEQ", selectResultPtStops)
            if (bookMarkStopId == ptStopId) {
                UiHelper.logDebug("[bookmark2] ptRouteId: $ptRouteId | ptRouteSeq: $ptRouteSeq | ptStopId: $ptStopId | ptStopSeq: $ptStopSeq")
                val routeStopInfo = RouteStopInfo()
                routeStopInfo.routeSeq = ptRouteSeq
                routeStopInfo.stopSeq = ptStopSeq
                offlineDbPtStops.add(routeStopInfo)
            }
        }
        var bookMarksToDelete = false
        // This is the exact four-column match. With no match the bookmark starts flagged for
        // deletion, and the branches below can clear the flag when they rewrite it instead.
        val selectResultPtStops2 = UiHelper.queryWithDatabase("SELECT * FROM TRSTOP WHERE ROUTE_ID = ? AND ROUTE_SEQ = ? AND STOP_ID = ? AND STOP_SEQ = ?", arrayListOf(
            hashMapOf('l' to bookMarkRouteId.toString()), hashMapOf('l' to bookMarkRouteSeq.toString()), hashMapOf('l' to bookMarkStopId.toString()),
            hashMapOf('l' to bookMarkStopSeq.toString())
        ), offlineDb)
        UiHelper.logDebug("[bookmark2] PtStopsExist: $selectResultPtStops2")
        if (selectResultPtStops2.size == 0) {
            bookMarksToDelete = true
        }
        // Keys are routeId and stopID joined with no separator, so route 12 with stop 345 gives
        // "12345". Values are read as HashMap<Int, Int> indexed 0, 1, 2 and so on, holding
        // recorded stop sequences.
        val occurenceMap = activity.stopBookmarkOccurrences
        UiHelper.logDebug("[bookmark2] offlineDbPtStops(" + offlineDbPtStops.size + ") tpye: " + bookMarkRouteType)
        if (offlineDbPtStops.size == 1) {
            val offLineDbRouteSeq = offlineDbPtStops.get(0).routeSeq
            val offLineDbStopSeq = offlineDbPtStops.get(0).stopSeq
            // Circular routes compare "routeSeq_stopSeq" keys. For example, bookmark 1_5 against
            // DB 2_5 differ, so both columns are rewritten to 2 and 5 and the bookmark is kept.
            if (offlineDbIsCircular) {
                var oldBookMarkKey = "$bookMarkRouteSeq" + "_" + bookMarkStopSeq
                val offLineDbKey = "$offLineDbRouteSeq" + "_" + offLineDbStopSeq
                // The as-cast needs an entry for this key. A missing entry makes it throw.
                val stopBookmarkOccurenceSeqs = occurenceMap["" + bookMarkRouteId + bookMarkStopId] as HashMap<Int, Int>
                UiHelper.logDebug("[bookmark2] preProcessTROUTE A1 oldBookMarkKey:$oldBookMarkKey | offLineDbKey: $offLineDbKey")

                // When the occurrence map holds other than one entry, each entry is tested against
                // the DB stop sequence, and a match on the same routeSeq clears the flag and stops
                // the loop.
                if (offlineDbPtStops.size != stopBookmarkOccurenceSeqs.size) {

                    for (x in 0 until stopBookmarkOccurenceSeqs.size) {
                        val stopSeqCounter = stopBookmarkOccurenceSeqs[x]
                        UiHelper.logDebug("[bookmark2] preProcessTROUTE A3[$x] offLineDbStopSeq: $offLineDbStopSeq | stopBookmarkOccurenceSeqs: $stopSeqCounter")
                        if (bookMarkRouteSeq == offLineDbRouteSeq) {
                            val ss = stopBookmarkOccurenceSeqs[x]
                            if (ss != null && offLineDbStopSeq == ss) {
                                bookMarksToDelete = false
                                break
                            }
                        }
                        // After a non-matching entry the flag is set again, so without a break the
                        // result reflects the last entry tested.
                        bookMarksToDelete = true
                    }

                    // a bookmark marked for deletion is not updated
                    if (bookMarksToDelete) {
                        // Making the two keys equal suppresses the rewrite below, so a bookmark
                        // still flagged is deleted instead of updated.
                        oldBookMarkKey = offLineDbKey
                    }
                }

                if (oldBookMarkKey != offLineDbKey) {
                    // update bookmark routeSeq stopSeq
                    UiHelper.executeSql("UPDATE e_bookmark_route_stop SET routeSeq = ?, stopSeq = ? WHERE id = ?", arrayListOf(hashMapOf('l' to offLineDbRouteSeq.toString()), hashMapOf('l' to offLineDbStopSeq.toString()), hashMapOf('l' to bookMarkId)))
                    bookMarksToDelete = false
                }
            } else {
                UiHelper.logDebug("[bookmark2] preProcessTROUTE A1 else stopSeq :$bookMarkStopSeq | offLineDbStopSeq: $offLineDbStopSeq | $bookMarkId")
                // Non-circular single occurrence: only stopSeq is compared and updated, and
                // routeSeq stays as saved. A bookmark whose stop moved from sequence 4 to 6 is
                // therefore rewritten and kept.
                if (bookMarkStopSeq != offLineDbStopSeq) {
                    UiHelper.executeSql("UPDATE e_bookmark_route_stop SET stopSeq = ? WHERE id = ?", arrayListOf(hashMapOf('l' to offLineDbStopSeq.toString()), hashMapOf('l' to bookMarkId)))
                    bookMarksToDelete = false
                }
            }
        } else if (offlineDbPtStops.size > 1) {
            // multiple stops exist

            val bookmarkKey = bookMarkRouteId.toString() + bookMarkStopId
                // If the map has no entry for this key, nothing is rewritten and the exact-match
                // query alone decides deletion.
                if (occurenceMap.containsKey(bookmarkKey)) {
                    if (offlineDbIsCircular) {
                        val stopBookmarkOccurenceSeqs = occurenceMap[bookmarkKey] as HashMap<Int, Int>
                        var seqCounter = 0
                        // seqCounter ends at the 1-based position of the first map entry equal to
                        // the bookmark's stopSeq, or at the list size if none matches. For
                        // example, entries {0:3, 1:18} with stopSeq 18 give seqCounter 2 and
                        // select offlineDbPtStops[1].
                        for (x in 0 until offlineDbPtStops.size) {
                            seqCounter++
                            val res = stopBookmarkOccurenceSeqs[x]
                            if (res != null && bookMarkStopSeq == res) {
                                break
                            }
                        }
                        // This pairs map entries with TRSTOP occurrences by position, so both must
                        // list occurrences in the same order.
                        val offLineDbRouteSeq = offlineDbPtStops.get(seqCounter - 1).routeSeq
                        val offLineDbStopSeq = offlineDbPtStops.get(seqCounter - 1).stopSeq
                        val oldBookMarkKey = "" + bookMarkRouteSeq + "_" + bookMarkStopSeq
                        val offLineDbKey = "" + offLineDbRouteSeq + "_" + offLineDbStopSeq
                        UiHelper.logDebug("[bookmark2] preProcessTROUTE B1 oldBookMarkKey: $oldBookMarkKey | newKey: $offLineDbKey")
                        // In the circular multi-occurrence case a changed key rewrites routeSeq
                        // and stopSeq to the DB values and clears the deletion flag.
                        if (oldBookMarkKey != offLineDbKey) {
                            // bookmark key changed, keep the bookmark
                            UiHelper.executeSql("UPDATE e_bookmark_route_stop SET routeSeq = ?, stopSeq = ? WHERE id = ?", arrayListOf(hashMapOf('l' to offLineDbRouteSeq.toString()), hashMapOf('l' to offLineDbStopSeq.toString()), hashMapOf('l' to bookMarkId)))
                            bookMarksToDelete = false
                        }
                    } else {
                        val stopBookmarkOccurenceSeqs = occurenceMap[bookmarkKey] as HashMap<Int, Int>
                        UiHelper.logDebug("[bookmark2] preProcessTROUTE C stopBookmarkOccurenceSeqs: $stopBookmarkOccurenceSeqs")

                        var seqCounter = 0
                        // This uses the same positional search as the circular case, but only
                        // stopSeq is taken from the chosen occurrence.
                        for (x in 0 until offlineDbPtStops.size) {
                            seqCounter++
                            val res = stopBookmarkOccurenceSeqs[x]
                            if (res != null && bookMarkStopSeq == res) {
                                break
                            }
                        }
                        UiJsonHelper.logIntPair(seqCounter,"[bookmark2] preProcessTROUTE C1 seqCounter: ",offlineDbPtStops.get(seqCounter-1).stopSeq," | newStopSeq: ")
                        val newStopSeq = offlineDbPtStops.get(seqCounter-1).stopSeq
                        // A changed stopSeq is written back and clears the flag; an unchanged one
                        // leaves the exact-match result in force.
                        if (bookMarkStopSeq != newStopSeq) {
                            UiHelper.executeSql("UPDATE e_bookmark_route_stop SET stopSeq = ? WHERE id = ?", arrayListOf(hashMapOf('l' to newStopSeq.toString()), hashMapOf('l' to bookMarkId)))
                            bookMarksToDelete = false
                        }
                    }
                }
        }
        if (bookMarksToDelete) {
            // Flagged rows are collected and deleted only after the loop ends, so the index-based
            // reads of bookMarks above still see the list they started with.
            bookmarksToDel2.add(bmk)
        }
    }

    // Each queued row is rebuilt into a JSON key with FROM_STOP_ID and FROM_STOP_SEQ as well as
    // the route fields, then removed with deleteBookmark under type "ROUTE_STOP".
    for (i in 0 until bookmarksToDel2.size) {
        val jObj = JSONObject()
        val routeId = UiHelper.getResultField(i, "routeId", bookmarksToDel2)
        val companyCode = UiJsonHelper.getStringFromList(i, routeId, "companyCode", bookmarksToDel2)
        val routeSeq = UiHelper.getResultField(i, "routeSeq", bookmarksToDel2)
        val routeType = UiJsonHelper.getStringFromList(i, routeSeq, "routeType", bookmarksToDel2)
        val stopId = UiHelper.getResultField(i, "stopID", bookmarksToDel2)
        val stopSeq = UiJsonHelper.getStringFromList(i, stopId, "stopSeq", bookmarksToDel2)
        jObj.put("ROUTE_ID", routeId)
        jObj.put("COMPANY_CODE", companyCode)
        jObj.put("ROUTE_SEQ", routeSeq)
        jObj.put("ROUTE_TYPE", routeType)
        jObj.put("FROM_STOP_ID", stopId)
        jObj.put("FROM_STOP_SEQ", stopSeq)
        if (companyCode == "LRT") {
            UiJsonHelper.putString(bookmarksToDel2, i, "param1", jObj, "PLATFORM")
        } else if (companyCode == "MTR") {
            UiJsonHelper.putString(bookmarksToDel2, i, "param1", jObj, "LINE_CODE")
            UiJsonHelper.putString(bookmarksToDel2, i, "param2", jObj, "DIRECTION")
        }
        UiHelper.deleteBookmark(activity.context, "ROUTE_STOP", jObj)
    }
    offlineDbIsCircular = Main.buildFlavor == "uat"
}
