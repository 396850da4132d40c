/*
 * Takes the raw car park detail response, fills the owner's detail layout from it and wires its
 * route buttons. The optional sections are hidden first. Then the EV charging label, up to two
 * vacancy blocks from the detail array and the route coordinates from the run array are handled in
 * that order. A missing or mistyped key stops the remaining steps through the JSONException catch.
 * The progress indicator on the owner's activity is hidden afterwards whether or not parsing
 * failed.
 */
package app.carpark3

import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.ui2.TaggedClickListener
import app.util2.Helpers
import app.util2.UiHelper
import com.galbefen.R
import android.text.style.UnderlineSpan
import kotlin.jvm.internal.Ref
import org.json.JSONException
import org.json.JSONObject

/**
 * Serves as a one-argument callback on the response string. The owner supplies the layout, the
 * activity and the fallback coordinates.
 */
class CarParkDetailResponseHandler(
    val owner: CarparkDetailsView,
) : (String) -> Unit {

    override fun invoke(result: String) {
        try {
            UiHelper.logDebug("getcarparkdetail3 res >>>> " + JSONObject(result))

            // The response is parsed the same way on every API level, keeping escaped string
            // characters intact.
            val jsonObject = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                JSONObject(result)
            } else {
                JSONObject(result)
            }

            val ui2 = owner.mainLayout
            val mContext = owner.activity
            // These sections start hidden so a response that lacks them leaves them hidden. Later
            // steps re-show only what this response enables.
            ui2.closeView.setVisibility(View.GONE)
            (ui2.dialog as LinearLayout).setVisibility(View.GONE)
            ui2.actionView.setVisibility(View.GONE)
            val epdId = jsonObject.getString("epdId")
            // An empty epdId hides the EV label. A non-empty id shows it with an icon and
            // underlined text and makes it clickable.
            if (epdId.length > 0) {
                ui2.menu1TimeLabel.setVisibility(View.VISIBLE)
                val btnLabel = SpannableString(mContext.getString(R.string.ev_charging_easy_btn))
                btnLabel.setSpan(UnderlineSpan(),
                    0, btnLabel.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                // The placeholder text only carries the ImageSpan, which draws the icon in its
                // place.
                val image = SpannableString("ev-image")
                val lineHeight = ui2.menu1TimeLabel.lineHeight
                val drawable = mContext.getDrawable(R.drawable.ev_info)!!
                // Square bounds equal to the label's line height make the icon the height of one
                // text line.
                drawable.setBounds(0, 0, lineHeight, lineHeight)
                val imageSpan = ImageSpan(drawable, ImageSpan.ALIGN_BASELINE)
                image.setSpan(imageSpan, 0, image.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                val span = SpannableStringBuilder()
                span.append(image)
                span.append(" ")
                span.append(btnLabel)

                ui2.menu1TimeLabel.setText(span)
                ui2.menu1TimeLabel.setOnClickListener(
                    TaggedClickListener(
                        jsonObject, owner, epdId, 3
                    )
                )

                // Spacing the letters makes a screen reader say E V rather than read the pair as a
                // word.
                ui2.menu1TimeLabel.setContentDescription(
                    (
                            mContext.getString(R.string.ev_charging_easy_btn)
                                    + mContext.getString(R.string.talkback_button)
                            ).replace("EV", "E V")
                )
            } else {
                ui2.menu1TimeLabel.setVisibility(View.GONE)
            }

            val detail = jsonObject.getJSONArray("detail")
            var obj = JSONObject()
            var dataObj = JSONObject()

            val size = detail.length()
            val dialog = ui2.dialog as LinearLayout
            // Entry 0 of detail drives the dialog block and entry 1 drives the closeView block. An
            // empty array hides the dialog.
            if (size > 0) {
                obj = detail.getJSONObject(0)
                // For a JSON null, getString returns the text null, so this check skips a null
                // data entry. An empty data object is skipped too, and that block stays hidden.
                if (obj.getString("data") != "null") {
                    dataObj = obj.getJSONObject("data")
                    if (dataObj.length() != 0) {
                        val text1 = dataObj.getString("text")
                        val lastUpdate = dataObj.getString("last_update_time")
                        val vacancyDesc = dataObj.getString("vacancyDesc")
                        val vacancyShow = dataObj.getString("show")

                        UiHelper.logDebug("[getcarparkdetail3] vacancyShow: $vacancyShow")
                        // Only a show value of exactly Y reveals the block and the shared
                        // actionView. The texts are set either way.
                        if (vacancyShow == "Y") {
                            dialog.setVisibility(View.VISIBLE)
                            ui2.actionView.setVisibility(View.VISIBLE)
                        } else dialog.setVisibility(View.GONE)

                        (ui2.menu2Label as TextView).setText(text1)
                        ui2.menu1TollLabel.setText(lastUpdate)
                        ui2.menu2TollLabel.setText(vacancyDesc)
                    }
                }

                if (detail.length() > 1) {
                    obj = detail.getJSONObject(1)
                    if (obj.getString("data") != "null") {
                        dataObj = obj.getJSONObject("data")
                        if (dataObj.length() != 0) {
                            val text2 = dataObj.getString("text")
                            val lastUpdate = dataObj.getString("last_update_time")
                            val vacancyDesc = dataObj.getString("vacancyDesc")
                            val vacancyShow = dataObj.getString("show")

                            UiHelper.logDebug("[getcarparkdetail3] vacancyShow: $vacancyShow")
                            if (vacancyShow == "Y") {
                                ui2.closeView.setVisibility(View.VISIBLE)
                                ui2.actionView.setVisibility(View.VISIBLE)
                            } else ui2.closeView.setVisibility(View.GONE)

                            ui2.menu1DistanceLabel.setText(text2)
                            ui2.menu2DistanceLabel.setText(lastUpdate)
                            ui2.menu3DistanceLabel.setText(vacancyDesc)
                        }

                    }
                }

            } else {
                dialog.setVisibility(View.GONE)
            }

            // run is required. If it is absent, getJSONArray throws and no route listener is set
            // here.
            val runArray = jsonObject.getJSONArray("run")
            if (runArray.length() > 0) {
                // Both coordinate pairs default to the owner's own coordinates, so a run array
                // lacking type 1 or type 2 still leaves a point to drive to.
                val latFromIndex = Ref.DoubleRef()
                latFromIndex.element = owner.latitude

                val lngFromIndex = Ref.DoubleRef()
                lngFromIndex.element = owner.longitude

                val latToIndex = Ref.DoubleRef()
                latToIndex.element = owner.latitude

                val lngToIndex = Ref.DoubleRef()
                lngToIndex.element = owner.longitude

                var lat: Double
                var lng: Double

                var lat1 = -1.0
                var lng1 = -1.0

                var carParkCoord = false

                // Type 1 sets the From pair, type 2 sets the To pair and type 3 sets a car park
                // point. A repeated type keeps its last entry, and other types are ignored.
                for (i in 0 until runArray.length()) {
                    val run = runArray.getJSONObject(i)
                    val runType = run.getInt("type")
                    lat = run.getDouble("lat")
                    lng = run.getDouble("lon")

                    if (runType == 1) {
                        latFromIndex.element = lat
                        lngFromIndex.element = lng
                    } else if (runType == 2) {
                        latToIndex.element = lat
                        lngToIndex.element = lng
                    } else if (runType == 3) {
                        lat1 = lat
                        lng1 = lng
                        carParkCoord = true
                    }

                }
                // A car park coordinate overrides both route ends.
                if (carParkCoord) {
                    // Example: with run entries of type 1 at 22.30, 114.17 and type 3 at 22.28,
                    // 114.16, both pairs become 22.28, 114.16.
                    latFromIndex.element = lat1
                    lngFromIndex.element = lng1

                    latToIndex.element = lat1
                    lngToIndex.element = lng1
                }

                // menu1View gets the To pair with kind 0, which its listener passes to
                // callDrivePage as From. menu3View gets the From pair with kind 1, which is passed
                // as To.
                ui2.menu1View.setOnClickListener(
                    CarParkRouteCoordinatesClickListener(
                        owner,
                        latToIndex,
                        lngToIndex,
                        0
                    )
                )
                ui2.menu3View.setOnClickListener(
                    CarParkRouteCoordinatesClickListener(
                        owner,
                        latFromIndex,
                        lngFromIndex,
                        1
                    )
                )
            }

        } catch (e: JSONException) {
            // A missing key or wrong type ends processing here and leaves the later sections
            // unchanged.
            Helpers.logJsonException("Exception = ", e)
        }
        owner.activity.progress.hide()
    }
}
