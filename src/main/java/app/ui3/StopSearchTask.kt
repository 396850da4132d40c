/*
 * Runs one quick search for the owning dialog, either over the local transport database or through
 * a remote keyword request, and leaves the results in the dialog's lists. The constructor used
 * decides which search runs: dialog first selects the remote request, query first selects the
 * database search. The database path fills busSearchResults with at most three stops, each with a
 * label and the names of the routes calling there. It then posts TaskRunnable2 to the UI thread
 * with a flag that tells whether more rows matched. The remote path clears the location and
 * keyword lists and stores the handle the request sender returns.
 */
package app.ui3

import app.model2.RouteStop
import app.net.ApiCaller
import app.ui.SpecialEffectsUtils
import app.ui2.TaskRunnable2
import app.util2.Helpers
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.R
import java.util.Locale
import kotlin.jvm.internal.Ref
import app.text.SharedHelpers
import org.json.JSONObject

internal class StopSearchTask private constructor(
    private val kind: Int,
    private val owner: NewQuickSearchDialog,
    private val query: String
) : Runnable {

    constructor(owner: NewQuickSearchDialog, query: String) : this(1, owner, query)
    constructor(query: String, owner: NewQuickSearchDialog) : this(0, owner, query)

    override fun run() {
        val query = query
        val owner = owner
        when (kind) {
            0 -> {
                var sb: String
                // The display column follows the app language: EN reads STOP_NAMEE, SC reads
                // STOP_NAMES, and any other code falls back to STOP_NAMEC.
                val stopNameField = if (Main.languageCode == "EN") {
                    "STOP_NAMEE"
                } else {
                    if (Main.languageCode == "SC") "STOP_NAMES" else "STOP_NAMEC"
                }
                // A query accepted by UiHelper.isValidKeyword forces the English name column,
                // whatever the language.
                if (UiHelper.isValidKeyword(query)) {
                    sb = "STOP_NAMEE"
                } else {
                    sb = stopNameField
                }
                // The match checks all three name columns, so a query in any language finds the
                // stop. Grouping by name and stop ID keeps one row per stop, and LIMIT 4 fetches
                // one row more than is shown so that extra matches can be detected.
                val sql = Helpers.concat3(
                    SpecialEffectsUtils.concatFive(
                        "SELECT B.ROUTE_ID, B.ROUTE_SEQ, B.STOP_SEQ, B.STOP_ID, B.",
                        sb,
                        " NAME, C.LAT, C.LON, A.ROUTE_TYPE FROM TROUTE A, TRSTOP B, TSTOP C WHERE A.ROUTE_TYPE IN (1,2) AND (B.STOP_NAMEC LIKE ? OR B.STOP_NAMES LIKE ? OR B.STOP_NAMEE LIKE ?) AND A.ROUTE_ID=B.ROUTE_ID AND B.STOP_ID=C.STOP_ID GROUP BY B.",
                        sb,
                        ",B.STOP_ID ORDER BY B."
                    ).toString(),
                    sb,
                    ",B.STOP_ID LIMIT 4"
                )
                // One argument per LIKE placeholder, each wrapping the query in % so it matches
                // anywhere in a name; for example, query Tai binds %Tai% three times.
                val args = arrayListOf(
                    hashMapOf('s' to ("%$query%")),
                    hashMapOf('s' to ("%$query%")),
                    hashMapOf('s' to ("%$query%"))
                )
                val db = Main.transportDatabase
                // Main.transportDatabase must be set before this runs, because the !! throws when
                // it is null.
                val rows = UiHelper.executeQuery(sql, args, db!!)
                val nameField = if (Main.languageCode == "EN") {
                    "ROUTE_NAMEE"
                } else {
                    if (Main.languageCode == "SC") "ROUTE_NAMES" else "ROUTE_NAMEC"
                }
                val list = owner.busSearchResults
                list.clear()
                // At most three stops are listed; the flag tells the UI that more were found
                val truncated = Ref.BooleanRef()
                // Four returned rows set the flag and stop the loop at three, and two rows leave
                // the flag false and list both. Zero rows list nothing but still post the UI
                // update.
                var j = rows.size
                if (rows.size > 3) {
                    truncated.element = true
                    j = 3
                }
                val act = owner.activity
                var i = 0
                while (i < j) {
                    val routeId = UiHelper.getResultField(i, "ROUTE_ID", rows)
                    val routeSeq = SharedHelpers.checkedResultField(i, routeId, "ROUTE_SEQ", rows)
                    val stopSeq = UiHelper.getResultField(i, "STOP_SEQ", rows)
                    val stopId = SharedHelpers.checkedResultField(i, stopSeq, "STOP_ID", rows)
                    val routeName = UiHelper.getResultField(i, "NAME", rows)!!
                    val lat = UiHelper.getResultField(i, "LAT", rows)!!.toDouble()
                    val lon = Helpers.getDouble(i, "LON", rows)
                    val routeType = UiHelper.getResultField(i, "ROUTE_TYPE", rows)!!
                    var routeTypeLabel: String
                    // Type 1 appends the bus string upper-cased in parentheses, and type 2 appends
                    // the GMB string as stored.
                    if (routeType == "1") {
                        val display = act.getString(R.string.transport_info_bus)
                        val upper = display.uppercase(Locale.ROOT)
                        routeTypeLabel = "$routeName($upper)"
                    } else {
                        if (routeType == "2") {
                            val gmb = act.getString(R.string.transport_GMB)
                            routeTypeLabel = SpecialEffectsUtils.concatFour(routeName, "(", gmb, ")")
                        } else {
                            routeTypeLabel = routeName
                        }
                    }
                    // A second query runs for each listed stop and returns the distinct route
                    // names serving stopId. It sorts by prefix, numeric route number and suffix,
                    // so route 10 comes after route 9.
                    val qsql = SharedHelpers.concat5(
                        "SELECT DISTINCT ",
                        nameField.toString(),
                        " NAME FROM TROUTE A, TRSTOP B WHERE B.STOP_ID = ? AND A.ROUTE_ID = B.ROUTE_ID ORDER BY ROUTE_PREFIX, CAST(ROUTE_NUMBER AS INTEGER), ROUTE_SUFFIX, DISTRICT, ",
                        nameField.toString(),
                        ", SPECIAL_TYPE"
                    )
                    val qargs = arrayListOf<HashMap<Char, String?>>(hashMapOf('l' to stopId))
                    val qdb = Main.transportDatabase
                    val nameRows = UiHelper.executeQuery(qsql, qargs, qdb!!)
                    val nameCount = nameRows.size
                    var names = ""
                    var k = 0
                    // Each name is followed by a comma and space, so routes 1A and 2 give "1A, 2,
                    // ", and a stop with no routes gives an empty string.
                    while (k < nameCount) {
                        val n = UiHelper.getResultField(k, "NAME", nameRows)!!
                        names = "$names$n, "
                        k++
                    }
                    list.add(
                        RouteStop(
                            routeId!!, routeSeq, stopSeq!!, stopId,
                            routeTypeLabel, lat, lon, routeType, names
                        )
                    )
                    i++
                }
                // Runs only after busSearchResults is complete, handing the dialog and the
                // truncation flag to the UI thread.
                act.runOnUiThread(TaskRunnable2(25, owner, truncated))
            }
            else -> {
                // The request keyword is the typed query, which also reaches the callback.
                val mode = owner.lastRouteType
                UiHelper.logDebug("quicksearch mappa *$mode* search")
                val results = owner.locationResults
                // Both lists are emptied before the request is sent, so earlier results are not
                // shown while the new search is pending.
                results.clear()
                owner.keywordResults.clear()
                val body = JSONObject()
                body.put("lang", Main.languageCode)
                body.put("type", "")
                body.put("keyword", query)
                val url = Main.productionUrlB
                val callback = CallbackResultHandler(owner, query, 1)
                // The handle from ApiCaller.sendRequest is kept in workerThreadCallback;
                // CallbackResultHandler receives the dialog, the query and kind 1.
                owner.workerThreadCallback = ApiCaller.sendRequest(
                    owner.activity, url, "keywordsearch", body, callback
                )
            }
        }
    }
}
