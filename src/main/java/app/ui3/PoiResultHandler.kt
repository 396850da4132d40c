/*
 * Builds two hotspot lists in AppState from a JSON response. POI entries are grouped by AREA. Each
 * area gets a bold title followed by a horizontally scrolling row of rounded chips, one per LOC
 * entry, and MTR entries get a logo. Tapping a chip hands its coordinates, type and name to
 * LocationClickListener. CYCLE_ROUTE entries become single chips that pass their origin and
 * destination to RouteSelectListener. The two labels are swapped at the end, and the literal "[]"
 * shows the no-hotspots label instead.
 */
package app.ui3

import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.graphics.BitmapUtils
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.R
import org.json.JSONException
import org.json.JSONObject

class PoiResultHandler(
    private val owner: AppState,
    private val paddingLeft: Int,
    private val paddingRight: Int
) : (String) -> Unit {

    override fun invoke(it: String) {
        try {
            // This is an exact string match. The containers are not cleared on this path, so chips
            // from an earlier call stay in place. Text such as "[ ]" falls through to JSONObject,
            // which throws JSONException.
            if (it == "[]") {
                owner.poiDialogRecordNoCyclingHotspotsLabel.visibility = View.VISIBLE
                owner.poiDialogCyclingPoiHotspotsLabel.visibility = View.GONE
            } else {
                val jo = JSONObject(it)
                val poiArray = jo.getJSONArray("POI")
                // Clearing before the loop keeps repeated calls from stacking duplicate area rows.
                owner.poiDialogCyclingPoiHotspotsView.removeAllViews()
                val poiSize = poiArray.length()
                for (i in 0 until poiSize) {
                    val poi = poiArray.getJSONObject(i)
                    val area = poi.getString("AREA")
                    val s = owner.activity
                    // scale converts dp constants to pixels. At density 2.0, for example, 5 *
                    // scale gives a 10px margin and 15 * scale gives 30px of padding.
                    val scale = owner.screenDensity
                    val areaTv = TextView(s)
                    areaTv.setTextColor(owner.getThemeColor(2))
                    // getDimension returns pixels, so dividing by density gives back the dp value,
                    // scaled by fontAdjust. A 14dp dimension at density 2.0 with fontAdjust 1.0
                    // gives 28 * 1.0 / 2.0 = 14.
                    areaTv.setTextSize(
                        s.resources.getDimension(R.dimen.font_size_normal) * Main.fontAdjust / scale
                    )
                    // The constructor paddings are used only for the area titles. The chips use
                    // fixed dp paddings.
                    areaTv.setPadding(paddingLeft, 0, paddingRight, 0)
                    areaTv.gravity = Gravity.LEFT
                    areaTv.setTypeface(null, Typeface.BOLD)
                    areaTv.text = area
                    areaTv.contentDescription = null
                    // The area title is hidden from accessibility services, so screen readers
                    // reach only the chips.
                    areaTv.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO

                    owner.poiDialogCyclingPoiHotspotsView.addView(areaTv)

                    val sv = HorizontalScrollView(s)
                    val layBg = UiHelper.themeColors(Main.currentTheme, Main.currentMode)
                    val layElevation = s.resources.getDimension(R.dimen.font_size_normal)
                    val bgElevation = s.resources.getDimension(R.dimen.font_size_little_large)
                    val layPadding = ArrayList<Float>()
                    val bgPadding = (s.resources.getDimension(R.dimen.font_size_normal))
                    val bgHeight = ((s.resources.getDimension(R.dimen.font_size_normal)))
                    val details = poi.getJSONArray("LOC")


                    // This row holds every chip for the current area. It is placed inside the
                    // HorizontalScrollView, so a long row scrolls sideways instead of wrapping.
                    var lay = LinearLayout(s)
                    val lLayoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    lLayoutParams.setMargins(0, 0, 0, (5 * scale).toInt())
                    lay.layoutParams = lLayoutParams
                    lay.orientation = LinearLayout.HORIZONTAL
                    lay.setPadding(
                        (10 * scale).toInt(),
                        (5 * scale).toInt(),
                        (5 * scale).toInt(),
                        0
                    )
                    lay.alpha = 1f


                    // Each LOC entry needs NAME, LAT, LON and TYPE. A missing key throws
                    // JSONException, which stops all rendering, and the views already added stay
                    // on screen.
                    for (j in 0 until details.length()) {
                        val detailObj = details.getJSONObject(j)
                        val detailNm = detailObj.getString("NAME")
                        val lat = detailObj.getDouble("LAT")
                        val lng = detailObj.getDouble("LON")
                        val ptCd = detailObj.getString("TYPE")

                        var v = LinearLayout(s)

                        val vLayoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        vLayoutParams.setMargins(0, (5 * scale).toInt(), (5 * scale).toInt(), 0)
                        v.layoutParams = vLayoutParams
                        v.setBackgroundResource(R.drawable.bg_rect_rounded)
                        v.orientation = LinearLayout.HORIZONTAL
                        v.setPadding(
                            (15 * scale).toInt(), (5 * scale).toInt(),
                            (15 * scale).toInt(), (5 * scale).toInt()
                        )

                        // The integer argument truncates, so a defaultFontScale of 1.3 gives
                        // (2.6).toInt() = 2.
                        UiHelper.applyBackgroundStyleOrDefault(
                            v, 3, 37, (2 * Main.defaultFontScale).toInt(),
                            owner.activity
                        )

                        val transLogo = ImageView(s)
                        val transLogoLayoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        transLogoLayoutParams.setMargins(0, 0, (5 * scale).toInt(), 0)
                        transLogo.layoutParams = transLogoLayoutParams
                        // Only type "MTR" gets an image. For other types the ImageView stays empty
                        // but keeps its right margin, and the !! throws if the drawable resource
                        // cannot be loaded.
                        if (ptCd == "MTR") {
                            var transLogoImg = s.getDrawable(R.drawable.transport_mtr_svg)!!
                            transLogo.setImageBitmap(
                                BitmapUtils.getBitmap(
                                    transLogoImg,
                                    (20 * scale).toInt(),
                                    (20 * scale).toInt(),
                                    4
                                )
                            )
                        }

                        val vissaName = TextView(s)
                        vissaName.text = detailNm
                        vissaName.gravity = Gravity.CENTER_VERTICAL
                        vissaName.setTextColor(owner.getThemeColor(6))
                        // The chip text size is a fixed 16sp, and unlike the area title it is not
                        // scaled by Main.fontAdjust.
                        vissaName.textSize = 16f

                        v.addView(transLogo)
                        v.addView(vissaName)

                        lay.addView(v)

                        // Each chip's listener captures that entry's own coordinates, type and
                        // name, so taps act on the chip that was pressed.
                        v.setOnClickListener(LocationClickListener(owner, lat, lng, ptCd, detailNm))
                    }
                    // The scroll row is added after the area title, so the container alternates
                    // title, row, title, row.
                    sv.addView(lay)
                    owner.poiDialogCyclingPoiHotspotsView.addView(sv)
                }

                // CYCLE_ROUTE is required. If it is missing, the POI section is already rebuilt
                // when the exception is thrown, and the labels keep their previous visibility.
                val cycleRouteArray = jo.getJSONArray("CYCLE_ROUTE")
                owner.poiDialogCyclingRouteHotspotsView.removeAllViews()
                for (i in 0 until cycleRouteArray.length()) {
                    val poi = cycleRouteArray.getJSONObject(i)
                    val name = poi.getString("NAME")
                    // Line breaks inside a route name are rewritten, so "A\nB" is displayed as
                    // "A\r\nB".
                    val newName = name.replace("\n", "\r\n")
                    val oLat = poi.getDouble("OLAT")
                    val oLon = poi.getDouble("OLNG")
                    val oName = poi.getString("ONAME")
                    val dLat = poi.getDouble("DLAT")
                    val dLon = poi.getDouble("DLNG")
                    val dName = poi.getString("DNAME")

                    val s = owner.activity
                    val scale = owner.screenDensity
                    var lay = LinearLayout(s)
                    val lLayoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    // Route chips sit directly in the container, with margins above and below, and
                    // are not wrapped in a scroll row like the POI chips.
                    lLayoutParams.setMargins(0, (5 * scale).toInt(), 0, (5 * scale).toInt())
                    lay.layoutParams = lLayoutParams
                    lay.setBackgroundResource(R.drawable.bg_rect_rounded)
                    lay.orientation = LinearLayout.HORIZONTAL
                    lay.setPadding(
                        (15 * scale).toInt(), (5 * scale).toInt(),
                        (15 * scale).toInt(), (5 * scale).toInt()
                    )

                    UiHelper.applyBackgroundStyleOrDefault(
                        lay, 3, 37, (2 * Main.defaultFontScale).toInt(),
                        owner.activity
                    )

                    val nameTv = TextView(s)
                    nameTv.text = newName
                    nameTv.gravity = Gravity.CENTER_VERTICAL
                    nameTv.setTextColor(owner.getThemeColor(6))
                    nameTv.textSize = 16f

                    lay.addView(nameTv)
                    // The listener receives both endpoints of this route, origin first and then
                    // destination.
                    lay.setOnClickListener(
                        RouteSelectListener(
                            owner,
                            oLat, oLon, oName, dLat, dLon, dName
                        )
                    )

                    owner.poiDialogCyclingRouteHotspotsView.addView(lay)
                }
                // The labels are swapped only after both arrays have been rendered without error.
                owner.poiDialogRecordNoCyclingHotspotsLabel.visibility = View.GONE
                owner.poiDialogCyclingPoiHotspotsLabel.visibility = View.VISIBLE
            }
        } catch (e: JSONException) {
            // The exception is only logged. Partially built lists remain and the labels are left
            // unchanged.
            UiHelper.logDebug("Exception = $e")
        }
    }
}
