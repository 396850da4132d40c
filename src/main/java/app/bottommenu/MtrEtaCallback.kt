package app.bottommenu

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.widget.HorizontalScrollView
import androidx.core.view.isVisible
import app.ui4.HeaderScrollCallback
import app.ui4.HorizontalTabBar
import app.util2.Helpers
import app.util2.UiHelper
import app.util2.ZipRouteUpdateLambda
import com.galbefen.MainActivity
import com.galbefen.R
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

/**
 * A callback whose work depends on [kind].
 *
 * - Kind 0 receives the MTR ETA JSON string and renders it into the [MtrEtaView] given as [context].
 * - Any other kind launches [ZipRouteUpdateLambda] in the scope of the [MainActivity] given as [context].
 *
 * @property context The `MtrEtaView` or `MainActivity` the callback works on.
 * @property refresh Whether the existing line tabs may be kept.
 * @property kind Selects the work done on invocation.
 */
class MtrEtaCallback(
    private val context: Any,
    private val refresh: Boolean,
    private val kind: Int,
) : (Any?) -> Unit {


    override fun invoke(returnedObj: Any?) {
        when (kind) {
            0 -> {
                // Kind 0 needs a String result and an MtrEtaView context. Any other combination
                // throws ClassCastException here.
                handleMtrEtaCallback(returnedObj as String, refresh, context as MtrEtaView)
            }

            else -> {
                val activity = context as MainActivity
                // For other kinds returnedObj is ignored; only refresh and the activity are passed
                // on.
                activity.activityScope.launch { ZipRouteUpdateLambda(refresh, activity).run() }
            }
        }
    }

    /**
     * Handles the MTR ETA callback and updates the UI based on the data received.
     *
     * This method processes the input JSON string (`returnedObj`) to display MTR ETA data
     * and organizes the data for rendering in the UI. When a line code and direction are set,
     * all other lines and directions are removed from the data first.
     *
     * @param returnedObj A JSON string containing the MTR ETA data.
     * @param refresh A flag indicating whether the existing tabs may be kept. If `true` and
     *                tabs already exist, they are not rebuilt.
     * @param mtrEtaView The view where the MTR ETA data is displayed.
     */
    @SuppressLint("RestrictedApi")
    private fun handleMtrEtaCallback(
        returnedObj: String,
        refresh: Boolean,
        mtrEtaView: MtrEtaView,
    ) {
        try {
            // Update UI and parse JSON
            mtrEtaView.mainLayout.connectionMsg.isVisible = false

            val mtrEta = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                JSONObject(returnedObj)
            } else {
                // Below API 31 every backslash is stripped before parsing, so escaped quotes
                // become plain quotes.
                JSONObject(returnedObj.replace("\\", ""))
            }

            // Debug and filter unnecessary data
            if (mtrEtaView.lineCode != "" && mtrEtaView.direction != "") {
                UiHelper.logDebug("MTRRRRR ${mtrEtaView.lineCode}, ${mtrEtaView.direction}, $refresh")
                var anyRemoved: Boolean
                // Removing from a JSONArray shifts later entries. So each removal breaks out and
                // the scan restarts at index 0, until a full pass removes nothing. For example,
                // lines [A, B, C] with lineCode B take three passes: A is removed, then C, then
                // nothing.
                do {
                    UiHelper.logDebug("MTRRRRR in while, ${mtrEta.getJSONArray("DATA").length()}")
                    anyRemoved = false
                    for (i in 0 until mtrEta.getJSONArray("DATA").length()) {
                        val data = mtrEta.getJSONArray("DATA").getJSONObject(i)
                        UiHelper.logDebug("MTRRRRR i =$i, ${data.getString("LINE_CODE")}")
                        // The line is checked first, so a removed line never has its directions
                        // inspected.
                        if (mtrEtaView.lineCode != data.getString("LINE_CODE")) {
                            UiHelper.logDebug("MTRRRRR i =$i, removed ${data.getString("LINE_CODE")}")
                            mtrEta.getJSONArray("DATA").remove(i)
                            anyRemoved = true
                            break
                        }
                        for (j in 0 until data.getJSONArray("DIRECTIONS").length()) {
                            val dir = data.getJSONArray("DIRECTIONS").getJSONObject(j)
                            UiHelper.logDebug("MTRRRRR j =$j, ${dir.getString("DIR")}")
                            // The directions of a kept line are filtered the same way, one removal
                            // per pass.
                            if (mtrEtaView.direction != dir.getString("DIR")) {
                                UiHelper.logDebug("MTRRRRR j =$j, removed ${dir.getString("DIR")}")
                                UiHelper.logDebug("MTRRRRR j =$j, removed B ${
                                    mtrEta.getJSONArray("DATA").getJSONObject(i)
                                        .getJSONArray("DIRECTIONS").getJSONObject(j)
                                        .getString("DIR")
                                }")
                                mtrEta.getJSONArray("DATA").getJSONObject(i)
                                    .getJSONArray("DIRECTIONS").remove(j)
                                anyRemoved = true
                                break
                            }
                        }
                    }
                } while (anyRemoved)
            }
            // When both filters ran, every remaining entry has LINE_CODE equal to lineCode and
            // only directions equal to direction. If nothing matched, DATA is empty.
            mtrEtaView.mtrLineData = mtrEta.getJSONArray("DATA")

            // Initialize and populate UI components

            val currentActivity = mtrEtaView.context
            // The tabs are rebuilt when refresh is false or no tab bar exists yet. Otherwise only
            // the directions are redrawn below.
            if (!refresh || mtrEtaView.tabBar == null) {
                val horizontalScrollView =
                    HorizontalScrollView(currentActivity).apply { removeAllViews() }

                mtrEtaView.tabBar = HorizontalTabBar(currentActivity, horizontalScrollView)
                mtrEtaView.tabBar!!.apply {
                    val length = mtrEtaView.mtrLineData.length()

                    var selectedTab = 0
                    val lineMtrBgColorArray = mtrEtaView.directionViews
                    val lineMsgArray = mtrEtaView.lineMsgViews

                    // Populate arrays
                    for (i in 0 until length) {
                        val line = mtrEtaView.mtrLineData.getJSONObject(i)
                        if (mtrEtaView.lineCode != "" && mtrEtaView.direction != "") {
                            if (mtrEtaView.lineCode == line.getString("LINE_CODE")) {
                                selectedTab = i
                            }
                        }
                        lineMsgArray.add(line.getString("LINE_NAME"))
                        lineMtrBgColorArray.add(
                            Color.parseColor("#${line.getString("LINE_COLOR")}")
                        )
                        UiHelper.logDebug("MTRRRRR after line, ${line.getString("LINE_NAME")}")
                        for (j in 0 until line.getJSONArray("DIRECTIONS").length()) {
                            val dir = line.getJSONArray("DIRECTIONS").getJSONObject(j)
                            UiHelper.logDebug("MTRRRRR after dir, ${dir.getString("DIR")}")
                        }
                    }

                    mtrEtaView.lastFromView = mtrEta.getString("STATION_NAME")

                    // Configure header view
                    mtrEtaView.newHeaderView.setHeaderLabel(mtrEta.getString("STATION_NAME"))

                    fontSize = currentActivity.resources.getDimension(R.dimen.font_size_large)

                    mtrBgColors = lineMtrBgColorArray
                    layoutType = "MTRETA"
                    // If no line remains, renderTabs is skipped and the bar has no tabs.
                    if (lineMsgArray.isNotEmpty()) {
                        renderTabs(lineMsgArray.toTypedArray())
                    }

                    // Preselect tab
                    for (i in 0 until mtrEtaView.mtrLineData.length()) {
                        if (mtrEtaView.lineCode.isNotEmpty()) {
                            val line = mtrEtaView.mtrLineData.getJSONObject(i)
                            if (mtrEtaView.lineCode == line.getString("LINE_CODE")) {
                                mtrEtaView.lineIndex = i
                                selectedIndex = i
                                HorizontalTabBar.refreshTabs(this)
                            }
                        }
                    }

                    // Add tabs and scroll view to the layout
                    mtrEtaView.mainLayout.mtrLineTabs.addView(horizontalScrollView)

                    // Choosing a tab later updates lineIndex and redraws the directions for that
                    // line.
                    tabSelectionListener = object : HeaderScrollCallback {
                        override fun onTabSelected(index: Int) {
                            mtrEtaView.lineIndex = index
                            mtrEtaView.renderDirections()
                        }
                    }
                }
            }
            // Process and render UI with data
            mtrEtaView.renderDirections()
            // The loading indicator is hidden here on success, and below on a JSONException.
            currentActivity.loadingDialog.hide()

        } catch (e: JSONException) {
            Helpers.logJsonException(
                "Exception = ",
                e
            )
            mtrEtaView.context.loadingDialog.hide()
            mtrEtaView.mainLayout.connectionMsg.isVisible = true
        }
    }
}
