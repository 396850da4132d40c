/*
 * Fills a SearchFieldView's list with the routes that serve a given stop. A loader built with mode
 * 0 starts a new thread running a copy of itself with mode 1, which queries the transport database
 * and adds one RouteInfo2 per result row to searchField.dataList. It then posts BackgroundTask 9
 * with the stop name to the UI thread and calls onFinish on the worker thread. args[1] must be the
 * stop code as a String.
 */
package app.ui4

import com.galbefen.Main
import com.galbefen.R
import kotlin.jvm.internal.Ref
import app.text.SharedHelpers
import app.model2.RouteInfo2
import app.tasks2.BackgroundTask
import com.galbefen.Common
import app.recycler.RecyclerViewUtils

class RouteLoader(private val searchField: SearchFieldView, private val args: List<Any>, private val onFinish: (() -> Unit)?, private val mode: Int) : Runnable  {

    override fun run() {

        // Mode 0 only spawns the worker; any other mode runs the query on the calling thread.
        when (mode) {
            0 -> {
                // run the query on a background thread
                Thread(RouteLoader(searchField, args, onFinish, 1)).start()
            }
            else -> {
                updateSearchField(args[1] as String)
            }
        }
    }

    private fun updateSearchField(stopCode: String) {
        // Cleared first so the new results replace, not extend, the previous list.
        searchField.dataList.clear()
        // Holds the stop name for BackgroundTask; it ends with the last row's name, or "" when the
        // query returns no rows.
        val pnStopName = Ref.ObjectRef<String>()
        pnStopName.element = ""

        val languageCode = Main.languageCode
        // The stop-name column follows the language (TC to STOP_NAMEC, SC to STOP_NAMES, otherwise
        // STOP_NAMEE) and is aliased STOPNAME; ROUTE_NUMBER+0 sorts numerically, so route 2 comes
        // before 10.
        val SQL = RecyclerViewUtils.join(
            "SELECT C.*, B.ROUTE_SEQ , B.",
            if (languageCode == "TC") "STOP_NAMEC" else if (languageCode == "SC") "STOP_NAMES" else "STOP_NAMEE",
            " STOPNAME FROM TSTOP A, TRSTOP B, ROUTE_TT1 C WHERE A.STOP_CODE=? AND A.STOP_ID=B.STOP_ID AND B.ROUTE_ID=C.ROUTE_ID GROUP BY C.ROUTE_ID, ROUTE_SEQ ORDER BY C.ROUTE_PREFIX, C.ROUTE_NUMBER+0, C.ROUTE_SUFFIX, C.SPECIAL_TYPE"
        )
        val selectionArgs = arrayListOf(hashMapOf('s' to stopCode))
        val qrRs = Common.queryRows(SQL, selectionArgs, Main.transportDatabase!!)

        Common.logDebug("UPDATEBYSTOPCODE SQL=$SQL")
        Common.logDebug("[sfv] UPDATEBYSTOPCODE qrRs = $qrRs")

        val activity = searchField.activity
        for (i in 0..qrRs.size - 1) {

            val id = SharedHelpers.resultFieldInt(i, "ROUTE_ID", qrRs)
            val company = Common.getResultField(i, "COMPANY_CODE", qrRs)!!
            // The operator name comes from entry 4 of the company's info only when
            // isCompanyCodeValid(4, company) holds, and is "" otherwise.
            val operator = if (Common.isCompanyCodeValid(
                    4,
                    company
                )
            ) activity.getString(searchField.companyInfo[company]!![4]) else ""
            val specialType = Common.getResultField(i, "SPECIAL_TYPE", qrRs)!!.toInt()
            if (Common.isCompanyCodeValid(specialType, company)) {
                // lookup result is not used
                searchField.companyInfo[company]!![specialType]
            }
            val routeNumber = Common.getResultField(i, "ROUTE_NAME_${Main.languageCode}", qrRs)
            val routeType = Common.getResultField(i, "ROUTE_TYPE", qrRs)
            val serviceType = Common.getResultField(i, "SPECIAL_TYPE", qrRs)
            val bound = SharedHelpers.resultFieldInt(i, "ROUTE_SEQ", qrRs)
            val stopName = Common.getResultField(i, "STOPNAME", qrRs)!!

            pnStopName.element = stopName
            val direction: String
            // ROUTE_SEQ 1 reads start to end; any other value reverses it, so start A and end B
            // give "A to B" for 1 and "B to A" for 2, with the localized word for "to".
            if (bound == 1) {
                direction = SharedHelpers.concatNullable5(
                    Common.getResultField(i, "LOC_START_${Main.languageCode}", qrRs),
                    " ",
                    activity.getString(R.string.transport_to),
                    " ",
                    Common.getResultField(i, "LOC_END_${Main.languageCode}", qrRs)
                )
            } else {
                direction = SharedHelpers.concatNullable5(
                    Common.getResultField(i, "LOC_END_${Main.languageCode}", qrRs),
                    " ",
                    activity.getString(R.string.transport_to),
                    " ",
                    Common.getResultField(i, "LOC_START_${Main.languageCode}", qrRs)
                )
            }

            // The fare remark column follows the same language choice as the stop name.
            val special = when (Main.languageCode) {
                "TC" -> Common.getResultField(i, "FARE_REMARK_C", qrRs)!!
                "SC" -> Common.getResultField(i, "FARE_REMARK_S", qrRs)!!
                else -> Common.getResultField(i, "FARE_REMARK_E", qrRs)!!
            }
            // A null route type, service type or route number throws here, ending the run before
            // the UI update and onFinish.
            searchField.dataList.add(
                RouteInfo2(
                    id, company, operator, routeType!!, bound, serviceType!!, routeNumber!!,
                    direction, special
                )
            )
        }
        // The list was filled off the UI thread, so the view update is posted to it.
        activity.runOnUiThread(
            BackgroundTask(
                9,
                searchField,
                pnStopName
            )
        )

        // onFinish runs on the query thread and may run before the posted UI update does.
        onFinish?.invoke()

    }

}
