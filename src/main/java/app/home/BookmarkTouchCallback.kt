/*
 * Persists drag-to-reorder moves for five home-screen bookmark lists by swapping the stored
 * contents of the two affected database rows. `listKind` picks both the adapter reached through
 * `actions` and the bookmark table that is rewritten. `swipeMode` picks the allowed drag
 * directions, and swiping is never enabled. During a gesture, `onSelectedChanged` tells the
 * adapter an item was picked up, and each `onMove` step reports the move to `moveListener` before
 * the swap is written. `clearView` then tells the adapter the item was cleared and dropped.
 */
package app.home

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import app.bookmark2.BookmarkAdapter
import app.bookmark2.BookmarkViewHolder
import com.galbefen.Main
import app.text.SharedHelpers
import org.json.JSONObject
import app.util2.Helpers
import app.util2.UiHelper

// Drag-to-reorder callback for the home-screen bookmark panels.
class BookmarkTouchCallback(
    val actions: HomeSearchView,
    val moveListener: BookmarkAdapter?,
    val listKind: Int
) : ItemTouchHelper.Callback() {
    /**
     * Despite its name, this value only chooses drag directions in getMovementFlags: 1 allows
     * left/right, 2 allows up/down and 3 allows all four. Any other value, including the initial
     * 0, yields no drag flags, so the item cannot be moved at all.
     */
    var swipeMode = 0
    val dragEnabled = true

    // The callback's cached scroll speed starts unset (-1) in the library itself.

    override fun clearView(view: RecyclerView, viewHolder: ViewHolder) {
        // The super call comes first so the library restores the item view's drawn state before
        // the adapter is told the drag has ended.
        super.clearView(view, viewHolder)
        // listKind maps to a table and adapter pair: 0 is car parks, 1 is locations, 2 is routes,
        // 3 is route searches, and every other value falls through to route stops. onMove and
        // onSelectedChanged use the same mapping, so the three methods must stay in step.
        when (listKind) {
            0 -> {
                if (viewHolder is BookmarkViewHolder) {
                    // For each kind, onItemClear is called before onItemDropped on the same
                    // adapter. A holder that is not a BookmarkViewHolder is ignored, so neither
                    // callback runs for it.
                    actions.getNewCarParkAdapter().onItemClear(viewHolder)
                    actions.getNewCarParkAdapter().onItemDropped(viewHolder)
                }
            }
            1 -> {
                if (viewHolder is BookmarkViewHolder) {
                    actions.getLocationAdapter().onItemClear(viewHolder)
                    actions.getLocationAdapter().onItemDropped(viewHolder)
                }
            }
            2 -> {
                if (viewHolder is BookmarkViewHolder) {
                    actions.getRouteAdapter().onItemClear(viewHolder)
                    actions.getRouteAdapter().onItemDropped(viewHolder)
                }
            }
            3 -> {
                if (viewHolder is BookmarkViewHolder) {
                    actions.getNewRouteSearchAdapter().onItemClear(viewHolder)
                    actions.getNewRouteSearchAdapter().onItemDropped(viewHolder)
                }
            }
            else -> {
                if (viewHolder is BookmarkViewHolder) {
                    actions.getNewRouteStopAdapter().onItemClear(viewHolder)
                    actions.getNewRouteStopAdapter().onItemDropped(viewHolder)
                }
            }
        }
    }

    /**
     * A long press on any row starts a drag. Whether the row can actually move still depends on
     * the flags returned by getMovementFlags.
     */
    override fun isLongPressDragEnabled(): Boolean = true

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: ViewHolder): Int {
        if (!dragEnabled) return makeMovementFlags(0, 0)
        // The numbers are ItemTouchHelper direction bits: UP is 1 and DOWN is 2, so 3 is vertical,
        // and LEFT is 16 and RIGHT is 32, so 48 is horizontal. 51 is the sum of all four.
        val dragFlags = when (swipeMode) {
            1 -> 48 // horizontal drag
            2 -> 3 // vertical drag
            3 -> 51 // drag in any direction
            else -> 0
        }
        // Swipe flags are always 0, so the helper never starts a swipe gesture for these rows.
        return makeMovementFlags(dragFlags, 0)
    }

    /**
     * Each branch first reports the move to moveListener, which must be non-null or the !! throws.
     * It then re-reads the table and swaps the stored contents of the rows at the dragged and
     * target positions, and every branch returns true so the helper accepts the move.
     */
    override fun onMove(recyclerView: RecyclerView, viewHolder: ViewHolder, target: ViewHolder): Boolean {
        when (listKind) {
            0 -> {
                moveListener!!.onItemMoved(viewHolder.adapterPosition, target.adapterPosition)
                // Rows are filtered to toHome='Y' and sorted by ID descending. The query index i
                // is compared directly with adapter positions, so the adapter must list the same
                // rows in the same order.
                val rows = Helpers.executeSql("SELECT * FROM e_bookmark_carpark WHERE toHome='Y' ORDER BY ID DESC", null)
                val tempCarParkList = ArrayList<JSONObject>()
                for (i in rows.indices) {
                    // Only the rows at the two positions are collected. They are added in
                    // ascending index order, whichever of the two is the dragged one.
                    if (i == viewHolder.adapterPosition || i == target.adapterPosition) {
                        val arrayItem = JSONObject()
                        SharedHelpers.putResultField(rows, i, "id", arrayItem, "ID")
                        SharedHelpers.putResultField(rows, i, "name", arrayItem, "NAME")
                        SharedHelpers.putResultField(rows, i, "address", arrayItem, "ADDRESS")
                        SharedHelpers.putResultField(rows, i, "parkid", arrayItem, "PARK_ID")
                        SharedHelpers.putResultField(rows, i, "eparkid", arrayItem, "EPARK_ID")
                        SharedHelpers.putResultDouble(rows, i, "lat", arrayItem, "LAT")
                        SharedHelpers.putResultDouble(rows, i, "lon", arrayItem, "LON")
                        tempCarParkList.add(arrayItem)
                    }
                }
                // The swap keeps IDs in place and exchanges everything else. For example,
                // positions 2 and 3 holding IDs 50 and 48 give the list [row50, row48], so
                // tempDisplayOrder starts as "48". The first pass writes row50's data WHERE id=48,
                // tempDisplayOrder becomes "50", and the second pass writes row48's data WHERE
                // id=50. This needs two distinct, in-range positions, otherwise index 1 is missing
                // and the lookup throws.
                var tempDisplayOrder = tempCarParkList[1].getString("ID")
                for (s in tempCarParkList) {
                    // Each parameter map is keyed by 's', and the list order must match the
                    // placeholders in the UPDATE. The ID itself is never rewritten, only used in
                    // the WHERE clause.
                    val p1 = hashMapOf('s' to s.getString("PARK_ID"))
                    val p2 = hashMapOf('s' to s.getString("EPARK_ID"))
                    val p3 = hashMapOf('s' to s.getString("NAME"))
                    val p4 = hashMapOf('s' to s.getString("ADDRESS"))
                    val p5 = hashMapOf('s' to s.getString("LAT"))
                    val p6 = hashMapOf('s' to s.getString("LON"))
                    val p7 = hashMapOf('s' to tempDisplayOrder.toString())
                    val parameters = arrayListOf(p1, p2, p3, p4, p5, p6, p7)
                    Helpers.executeSql(
                        "UPDATE e_bookmark_carpark SET parkid = ?, eparkid = ?, name = ?, address = ?, lat = ?, lon = ? WHERE id = ?",
                        parameters
                    )
                    // After each pass, the next row is written to the ID of the row just
                    // processed, which produces the two-way swap for a two-item list.
                    tempDisplayOrder = s.getString("ID")
                }
                return true
            }
            1 -> {
                moveListener!!.onItemMoved(viewHolder.adapterPosition, target.adapterPosition)
                // Same swap on the locations table. Only the display name, changed name, remark,
                // latitude and longitude are rewritten.
                val rows = Helpers.executeSql("SELECT * FROM e_bookmark WHERE toHome='Y' ORDER BY ID DESC", null)
                val tempLocationList = ArrayList<JSONObject>()
                for (i in rows.indices) {
                    if (i == viewHolder.adapterPosition || i == target.adapterPosition) {
                        val arrayItem = JSONObject()
                        SharedHelpers.putResultField(rows, i, "id", arrayItem, "ID")
                        SharedHelpers.putResultField(rows, i, "displayName", arrayItem, "DISPLAY_NAME")
                        SharedHelpers.putResultField(rows, i, "changedName", arrayItem, "CHANGED_NAME")
                        SharedHelpers.putResultField(rows, i, "changedName", arrayItem, "ADDRESS")
                        SharedHelpers.putResultField(rows, i, "remark", arrayItem, "REMARK")
                        SharedHelpers.putResultDouble(rows, i, "lat", arrayItem, "LAT")
                        SharedHelpers.putResultDouble(rows, i, "lon", arrayItem, "LON")
                        tempLocationList.add(arrayItem)
                    }
                }

                // Requires two collected rows, as in the car park branch. The first row's data
                // goes to the second row's ID and then the second row's data goes to the first
                // row's ID.
                var tempDisplayOrder = tempLocationList[1].getString("ID")
                for (s in tempLocationList) {
                    val p1 = hashMapOf('s' to s.getString("DISPLAY_NAME"))
                    val p2 = hashMapOf('s' to s.getString("CHANGED_NAME"))
                    val p3 = hashMapOf('s' to s.getString("REMARK"))
                    val p4 = hashMapOf('s' to s.getString("LAT"))
                    val p5 = hashMapOf('s' to s.getString("LON"))
                    val p6 = hashMapOf('s' to tempDisplayOrder.toString())
                    val parameters = arrayListOf(p1, p2, p3, p4, p5, p6)
                    Helpers.executeSql(
                        "UPDATE e_bookmark SET displayName = ?, changedName = ?, remark = ?, lat = ?, lon = ? WHERE id = ?",
                        parameters
                    )
                    tempDisplayOrder = s.getString("ID")
                }

                return true
            }
            2 -> {
                moveListener!!.onItemMoved(viewHolder.adapterPosition, target.adapterPosition)
                val tempRouteList = ArrayList<JSONObject>()
                // Route bookmarks use the same filter, ordering and two-row swap on their own
                // table.
                val rows = Helpers.executeSql("SELECT * FROM e_bookmark_route WHERE toHome='Y' ORDER BY ID DESC", null)
                for (i in rows.indices) {
                    if (i == viewHolder.adapterPosition || i == target.adapterPosition) {
                        val arrayItem = JSONObject()
                        SharedHelpers.putResultField(rows, i, "id", arrayItem, "ID")
                        SharedHelpers.putResultField(rows, i, "routeId", arrayItem, "ROUTE_ID")
                        SharedHelpers.putResultField(rows, i, "routeName", arrayItem, "ROUTE_NAME")
                        SharedHelpers.putResultField(rows, i, "companyCode", arrayItem, "COMPANY_CODE")
                        SharedHelpers.putResultField(rows, i, "routeSeq", arrayItem, "ROUTE_SEQ")
                        SharedHelpers.putResultField(rows, i, "routeType", arrayItem, "ROUTE_TYPE")
                        // specialType is stored with putResultDouble but read back with getString
                        // for the UPDATE. The org.json getString call coerces the number to its
                        // string form.
                        SharedHelpers.putResultDouble(rows, i, "specialType", arrayItem, "SPECIAL_TYPE")
                        tempRouteList.add(arrayItem)
                    }
                }
                var tempDisplayOrder = tempRouteList[1].getString("ID")
                for (s in tempRouteList) {
                    val p1 = hashMapOf('s' to s.getString("ROUTE_ID"))
                    val p2 = hashMapOf('s' to s.getString("ROUTE_NAME"))
                    val p3 = hashMapOf('s' to s.getString("COMPANY_CODE"))
                    val p4 = hashMapOf('s' to s.getString("ROUTE_SEQ"))
                    val p5 = hashMapOf('s' to s.getString("ROUTE_TYPE"))
                    val p6 = hashMapOf('s' to s.getString("SPECIAL_TYPE"))
                    val p7 = hashMapOf('s' to tempDisplayOrder.toString())
                    // Seven values: six SET columns followed by the target id.
                    val parameters = arrayListOf(p1, p2, p3, p4, p5, p6, p7)
                    Helpers.executeSql(
                        "UPDATE e_bookmark_route SET routeId = ?, routeName = ?, companyCode = ?, routeSeq = ?, routeType = ?, "
                        + "specialType = ? WHERE id = ?",
                        parameters
                    )
                    tempDisplayOrder = s.getString("ID")
                }
                return true
            }
            3 -> {
                moveListener!!.onItemMoved(viewHolder.adapterPosition, target.adapterPosition)
                // Route searches carry origin, end and intermediate names and coordinates, stop
                // references, mode flags and a radius.
                val rows = Helpers.executeSql("SELECT * FROM e_bookmark_route_search WHERE toHome='Y' ORDER BY ID DESC", null)
                val tempRouteSearchList = ArrayList<JSONObject>()
                for (i in rows.indices) {
                    if (i == viewHolder.adapterPosition || i == target.adapterPosition) {
                        val arrayItem = JSONObject()
                        SharedHelpers.putResultField(rows, i, "id", arrayItem, "ID")
                        SharedHelpers.putResultField(rows, i, "type", arrayItem, "TYPE")
                        SharedHelpers.putResultField(rows, i, "oName", arrayItem, "ONAME")
                        SharedHelpers.putResultDouble(rows, i, "olat", arrayItem, "OLAT")
                        SharedHelpers.putResultDouble(rows, i, "olon", arrayItem, "OLON")
                        SharedHelpers.putResultField(rows, i, "eName", arrayItem, "ENAME")
                        SharedHelpers.putResultDouble(rows, i, "elat", arrayItem, "ELAT")
                        SharedHelpers.putResultDouble(rows, i, "elon", arrayItem, "ELON")
                        SharedHelpers.putResultField(rows, i, "iName", arrayItem, "INAME")
                        SharedHelpers.putResultDouble(rows, i, "ilat", arrayItem, "ILAT")
                        SharedHelpers.putResultDouble(rows, i, "ilon", arrayItem, "ILON")
                        SharedHelpers.putResultField(rows, i, "oft", arrayItem, "OFT")
                        SharedHelpers.putResultField(rows, i, "stopOid", arrayItem, "STOPOID")
                        SharedHelpers.putResultField(rows, i, "eft", arrayItem, "EFT")
                        SharedHelpers.putResultField(rows, i, "stopEid", arrayItem, "STOPEID")
                        SharedHelpers.putResultField(rows, i, "walkingMode", arrayItem, "walkingMode")
                        SharedHelpers.putResultField(rows, i, "oid", arrayItem, "OID")
                        SharedHelpers.putResultField(rows, i, "did", arrayItem, "DID")
                        // The radius field must be present or the !! throws. An empty radius is
                        // stored as 200, and any other value is parsed as an int, so a row with an
                        // empty radius is written back with radius 200 after a move.
                        val radiusStr = Helpers.getResultField(i, "radius", rows)!!
                        arrayItem.put("RADIUS", if (radiusStr.isNotEmpty()) { SharedHelpers.resultFieldInt(i, "radius", rows) } else { 200 })
                        tempRouteSearchList.add(arrayItem)
                    }
                }
                // Same two-row swap as the other branches, rewritten through nineteen parameters.
                var tempDisplayOrder = tempRouteSearchList[1].getString("ID")
                for (s in tempRouteSearchList) {
                    val p1 = hashMapOf('s' to s.getString("OID"))
                    val p2 = hashMapOf('s' to s.getString("DID"))
                    val p3 = hashMapOf('s' to s.getString("TYPE"))
                    val p4 = hashMapOf('s' to s.getString("OLAT"))
                    val p5 = hashMapOf('s' to s.getString("OLON"))
                    val p6 = hashMapOf('s' to s.getString("ONAME"))
                    val p7 = hashMapOf('s' to s.getString("ELAT"))
                    val p8 = hashMapOf('s' to s.getString("ELON"))
                    val p9 = hashMapOf('s' to s.getString("ENAME"))
                    val p10 = hashMapOf('s' to s.getString("ILAT"))
                    val p11 = hashMapOf('s' to s.getString("ILON"))
                    val p12 = hashMapOf('s' to s.getString("INAME"))
                    val p13 = hashMapOf('s' to s.getString("RADIUS"))
                    val p14 = hashMapOf('s' to s.getString("walkingMode"))
                    val p15 = hashMapOf('s' to s.getString("OFT"))
                    val p16 = hashMapOf('s' to s.getString("STOPOID"))
                    val p17 = hashMapOf('s' to s.getString("EFT"))
                    val p18 = hashMapOf('s' to s.getString("STOPEID"))
                    val p19 = hashMapOf('s' to tempDisplayOrder.toString())
                    // Nineteen values: eighteen SET columns in the order of the statement, then
                    // the id for the WHERE clause.
                    val parameters = arrayListOf(p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15, p16, p17, p18, p19)
                    Helpers.executeSql(
                        "UPDATE e_bookmark_route_search SET oid = ?, dID = ?, type = ?, olat = ?, olon = ?, oName = ?, elat = ?, elon = ?, "
                        + "eName = ?, ilat = ?, ilon = ?, iName = ?, radius = ?, walkingMode = ?, "
                        + "oft = ?, stopOid = ?, eft = ?, stopEid = ? WHERE id = ?",
                        parameters
                    )
                    tempDisplayOrder = s.getString("ID")
                }
                return true
            }
            else -> {
                // The route stop branch builds a fuller object, with destination, stop name and
                // placeholders. Only the fields listed in the UPDATE below are written back.
                moveListener!!.onItemMoved(viewHolder.adapterPosition, target.adapterPosition)
                val rows = Helpers.executeSql("SELECT * FROM e_bookmark_route_stop WHERE toHome='Y' ORDER BY ID DESC", null)
                val tempRouteStopList = ArrayList<JSONObject>()
                for (i in rows.indices) {
                    if (i == viewHolder.adapterPosition || i == target.adapterPosition) {
                        val arrayItem = JSONObject()
                        // The route ID is used for the ID check, for the stored ROUTE_ID, and as
                        // the key for both lookups in the local route database.
                        val tempRouteId = Helpers.getResultField(i, "routeId", rows)

                            arrayItem.put("ID", SharedHelpers.checkedResultField(i, tempRouteId, "id", rows))
                            arrayItem.put("ROUTE_ID", tempRouteId)
                            SharedHelpers.putResultField(rows, i, "routeName", arrayItem, "ROUTE_NAME")
                            SharedHelpers.putResultField(rows, i, "companyCode", arrayItem, "COMPANY_CODE")
                            val tempRouteSeq = Helpers.getResultField(i, "routeSeq", rows)!!
                            // routeSeq must be present and numeric, otherwise the !! or parseInt
                            // throws and the move is not persisted. The parsed number chooses the
                            // destination names and is sent back as a string for the stop lookup.
                            val tempIntRouteSeq = Integer.parseInt(tempRouteSeq)
                            arrayItem.put("ROUTE_SEQ", tempIntRouteSeq)
                            SharedHelpers.putResultField(rows, i, "routeType", arrayItem, "ROUTE_TYPE")
                            SharedHelpers.putResultField(rows, i, "specialType", arrayItem, "SPECIAL_TYPE")
                            // For MTR rows, param1 and param2 hold the line code and direction.
                            // For every other company, param1 is kept as PLATFORM.
                            if (Helpers.getResultField(i, "companyCode", rows) == "MTR") {
                                arrayItem.put("LINE_CODE", Helpers.getResultField(i, "param1", rows))
                                arrayItem.put("DIRECTION", Helpers.getResultField(i, "param2", rows))
                            } else {
                                arrayItem.put("PLATFORM", Helpers.getResultField(i, "param1", rows))
                            }
                            val tempFromStopId = Helpers.getResultField(i, "stopID", rows)!!
                            arrayItem.put("FROM_STOP_ID", tempFromStopId)
                            val tempFromStopSeq = Helpers.getResultField(i, "stopSeq", rows)
                            // A missing or empty stop sequence is stored as "1".
                            arrayItem.put("FROM_STOP_SEQ", if (tempFromStopSeq != null && tempFromStopSeq.isNotEmpty()) {
                                Helpers.getResultField(i, "stopSeq", rows)
                            } else{
                                "1"
                            })

                        val p1 = hashMapOf('l' to tempRouteId)
                        val parameters = arrayListOf(p1)
                        // Route start and end names come from TROUTE in three language variants,
                        // with LIMIT 1 so at most one row comes back.
                        val tempRouteDetailsResult: ArrayList<*> = UiHelper.queryDatabase("SELECT LOC_START_NAMEE LOC_START_EN, LOC_START_NAMEC LOC_START_TC, LOC_START_NAMES LOC_START_SC, "
                                + "LOC_END_NAMEE LOC_END_EN, LOC_END_NAMEC LOC_END_TC, LOC_END_NAMES LOC_END_SC, IS_CIRCULAR_ORG "
                                + "FROM TROUTE WHERE ROUTE_ID=? LIMIT 1", parameters, Main.databaseHelper!!)
                        for (i1 in tempRouteDetailsResult.indices) {
                            // A route sequence of 1 takes the LOC_END_ names as DEST, and any
                            // other value takes LOC_START_. For example, routeSeq 2 shows the
                            // start location as the destination. UiHelper.getLanguageField picks
                            // the variant for Main.languageCode.
                            if (tempIntRouteSeq == 1) {
                                arrayItem.put("DEST", UiHelper.getLanguageField(i1, "LOC_END_", Main.languageCode, tempRouteDetailsResult))
                            } else {
                                arrayItem.put("DEST", UiHelper.getLanguageField(i1, "LOC_START_", Main.languageCode, tempRouteDetailsResult))
                            }
                        }

                        // The circular flag is only filled for companies other than MTR and LRT.
                        // It is read from row 0 of the route details, and an empty value is stored
                        // as 0.
                        if (Helpers.getResultField(i, "companyCode", rows) != "MTR" && Helpers.getResultField(i, "companyCode", rows) != "LRT") {
                            val tempCircularRoute = Helpers.getResultField(0, "IS_CIRCULAR_ORG", tempRouteDetailsResult)
                            arrayItem.put("IS_CIRCULAR_ORG", if (tempCircularRoute != null && tempCircularRoute.isNotEmpty()) {
                                SharedHelpers.resultFieldInt(0, "IS_CIRCULAR_ORG", tempRouteDetailsResult)
                            } else {
                                0
                            })
                        }

                        val p2 = hashMapOf('l' to tempRouteId)
                        val p3 = hashMapOf('l' to tempIntRouteSeq.toString())
                        val p4 = hashMapOf('l' to tempFromStopId)
                        val parameters2 = arrayListOf(p2, p3, p4)
                        // Looks up the stop name, its sequence and the stop's coordinates by route
                        // ID, route sequence and stop ID together, using the same 'l'-keyed
                        // parameter style.
                        val tempStopNameResult: ArrayList<*> = UiHelper.queryDatabase("SELECT rs.STOP_ID, rs.STOP_SEQ, rs.STOP_NAMEE STOP_NAME_EN, rs.STOP_NAMEC STOP_NAME_TC, rs.STOP_NAMES STOP_NAME_SC, "
                                + "s.LAT, s.LON FROM TRSTOP rs INNER JOIN TSTOP s ON rs.STOP_ID=s.STOP_ID  WHERE rs.ROUTE_ID=? AND rs.ROUTE_SEQ=? AND rs.STOP_ID=? LIMIT 1", parameters2, Main.databaseHelper!!)

                        // No matching stop leaves STOP_NAME as an empty string instead of leaving
                        // the key absent.
                        if (tempStopNameResult.size > 0) {
                            arrayItem.put("STOP_NAME", UiHelper.getLanguageField(0, "STOP_NAME_", Main.languageCode, tempStopNameResult))
                        } else {
                            arrayItem.put("STOP_NAME", "")
                        }
                        // ETA and countdown start as "-". They are not written to the table.
                        arrayItem.put("ETA", "-")
                        arrayItem.put("COUNTDOWN_TIME", "-")
                        tempRouteStopList.add(arrayItem)
                    }
                }

                // Needs both positions collected, as in the other branches, and uses the same
                // ID-preserving swap.
                var tempDisplayOrder = tempRouteStopList[1].getString("ID")
                for (s in tempRouteStopList) {
                    val p1 = hashMapOf('s' to s.getString("ROUTE_ID"))
                    val p2 = hashMapOf('s' to s.getString("ROUTE_NAME"))
                    val p3 = hashMapOf('s' to s.getString("COMPANY_CODE"))
                    val p4 = hashMapOf('s' to s.getString("ROUTE_SEQ"))
                    val p5 = hashMapOf('s' to s.getString("ROUTE_TYPE"))
                    val p6 = hashMapOf('s' to s.getString("SPECIAL_TYPE"))
                    val p7 = hashMapOf('s' to s.getString("FROM_STOP_ID"))
                    val p8 = hashMapOf('s' to s.getString("FROM_STOP_SEQ"))
                    // param1 is rebuilt by company: MTR writes LINE_CODE and LRT writes PLATFORM.
                    // Every other company writes an empty string, even though its param1 was read
                    // as PLATFORM above.
                    val p9 = hashMapOf('s' to (if (s.getString("COMPANY_CODE") == "MTR") {
                        s.getString("LINE_CODE")
                    } else if (s.getString("COMPANY_CODE") == "LRT") {
                        s.getString("PLATFORM")
                    } else {
                        ""
                    }))
                    // param2 keeps the direction only for MTR rows, and is written as an empty
                    // string for all others.
                    val p10 = hashMapOf('s' to (if (s.getString("COMPANY_CODE") == "MTR") {
                        s.getString("DIRECTION")
                    } else {
                        ""
                    }))
                    // The eleventh value is the target id. It pairs with the ten SET columns above
                    // it.
                    val p11 = hashMapOf('s' to tempDisplayOrder.toString())

                    val parameters = arrayListOf(p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11)
                    Helpers.executeSql(
                        "UPDATE e_bookmark_route_stop SET routeId = ?, routeName = ?, companyCode = ?, "
                        + "routeSeq = ?, routeType = ?, specialType = ?, stopID = ?, "
                        + "stopSeq = ?, param1 = ?, param2 = ? WHERE id = ?",
                        parameters
                    )
                    tempDisplayOrder = s.getString("ID")
                }
                return true
            }
        }
    }

    /**
     * A non-zero actionState means the helper has left the idle state, so the adapter is told an
     * item was picked up. The idle notification, whose holder can be null, is skipped here because
     * clearView handles the end of the drag.
     */
    override fun onSelectedChanged(viewHolder: ViewHolder?, actionState: Int) {
        when (listKind) {
            0 -> {
                if (actionState != 0 && viewHolder is BookmarkViewHolder) {
                    actions.getNewCarParkAdapter().onItemSelected(viewHolder)
                }
            }
            1 -> {
                if (actionState != 0 && viewHolder is BookmarkViewHolder) {
                    actions.getLocationAdapter().onItemSelected(viewHolder)
                }
            }
            2 -> {
                if (actionState != 0 && viewHolder is BookmarkViewHolder) {
                    actions.getRouteAdapter().onItemSelected(viewHolder)
                }
            }
            3 -> {
                if (actionState != 0 && viewHolder is BookmarkViewHolder) {
                    actions.getNewRouteSearchAdapter().onItemSelected(viewHolder)
                }
            }
            else -> {
                if (actionState != 0 && viewHolder is BookmarkViewHolder) {
                    actions.getNewRouteStopAdapter().onItemSelected(viewHolder)
                }
            }
        }
    }

    // Swiping changes nothing; only the adapter and the position are touched.
    override fun onSwiped(viewHolder: ViewHolder, direction: Int) {
        moveListener!!
        viewHolder.adapterPosition
    }
}
