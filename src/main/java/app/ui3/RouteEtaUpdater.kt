/*
 * Receives an ETA JSON array for one route at a stop and rebuilds the long-press dialog's route
 * info container with one inflated ETA row. An empty array drops the progress bar and shows the
 * route name with a no-connection remark. A non-empty array shows either the route's formatted ETA
 * plus a next-arrival countdown, or, when the owner's hasNoEta flag is set, the first entry's
 * remark. This callback sets hasNoEta but never clears it, so a later call on the same owner stays
 * on the remark path.
 */
package app.ui3

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SlotHolder
import app.eta.EtaFormatter
import com.galbefen.MainActivity
import com.galbefen.R
import org.json.JSONArray
import app.util2.UiHelper

/**
 * The four show flags gate text per company code: FERRY, GMB, PI and RS get a blank ETA label when
 * their flag is false, as do companies that MainActivity reports as ETA-disabled.
 */
class RouteEtaUpdater(
    private val owner: LongPressDialog,
    private val progressBar: ProgressBar,
    private val routeName: String,
    private val companyCode: String,
    private val showFerryRemark: Boolean,
    private val showGmbRemark: Boolean,
    private val showPiRemark: Boolean,
    private val showRsRemark: Boolean,
    private val routeID: String,
    private val routeSeq: String,
    private val stopID: String
) : Function1<Any?, Unit> {

    override fun invoke(result: Any?) {
        // The cast throws for a null or non-array result, so callers must pass a JSONArray.
        val eta = result as JSONArray
        if (eta.length() == 0) {
            this.owner.mapLongPressContentRouteInfoView.removeView(progressBar)

            val context = this.owner.activity
            val binding = SlotHolder.inflateEtaRow(this.owner.inflater)
            val nameLabel = binding.e as TextView
            nameLabel.text = this.routeName
            val etaLabel = binding.d as TextView
            // No-connection text appears only when ETA is enabled and any matching company flag is
            // true; e.g. GMB with showGmbRemark false gets an empty label, while a company outside
            // the four codes depends only on isEtaDisabled.
            etaLabel.text =
                if (!MainActivity.isEtaDisabled(companyCode) && !(companyCode == "FERRY" && !this.showFerryRemark) && !(companyCode == "GMB" && !this.showGmbRemark) &&
                    !(companyCode == "PI" && !this.showPiRemark) && !(companyCode == "RS" && !this.showRsRemark)
                ) context.getString(R.string.remark_display_no_connection) else ""
            // Name and ETA labels use the same size and number pairs as in the non-empty branches,
            // so every row variant is styled alike.
            UiHelper.applyTextStyleDefaults(
                nameLabel,
                R.dimen.font_size_large,
                6,
                this.owner.activity
            )
            UiHelper.applyTextStyleDefaults(
                etaLabel,
                R.dimen.font_size_normal,
                72,
                this.owner.activity
            )

            // Clearing the container leaves exactly this one row, replacing any earlier row.
            owner.mapLongPressContentRouteInfoView.removeAllViews()
            owner.mapLongPressContentRouteInfoView.addView(binding.b as LinearLayout)
        }
        else {
            // 有eta的時候
            if (eta.getJSONObject(0).getJSONArray("ETA_DATA").length() == 0) {
                this.owner.hasNoEta = true
            }

            val binding = SlotHolder.inflateEtaRow(this.owner.inflater)
            val remark = eta.getJSONObject(0).getString("REMARK_DISPLAY")
            val context = this.owner.activity
            val nameLabel = binding.e as TextView
            val etaLabel = binding.d as TextView
            if (!this.owner.hasNoEta) {
                val countdownTextView = binding.c as TextView
                val countdown = eta.getJSONObject(0).getJSONArray("ETA_DATA").getJSONObject(0)["COUNTDOWN_TIME"]
                // A string countdown is parsed: negative shows "-", zero shows the arriving text
                // and hides the minutes label, and any other number shows as given, e.g. "5"
                // becomes 5 followed by the minutes unit.
                val countdownText = if (countdown is String) {
                    try {
                        if (Integer.parseInt(countdown) < 0) {
                            countdownTextView.visibility = View.VISIBLE
                            "-"
                        }
                        else if (!(Integer.parseInt(countdown as String) == 0)) {
                            countdownTextView.visibility = View.VISIBLE
                            countdown as String
                        }
                        else {
                            val arriving = context.getString(R.string.eta_arriving)
                            countdownTextView.visibility = View.GONE
                            arriving
                        }
                    }
                    catch (ex: Exception) {
                        // A non-numeric string keeps its text and an empty one becomes "-",
                        // leaving the minutes label's visibility as inflated.
                        if (countdown == "") "-" else countdown as String
                    }
                }
                else {
                    // A numeric countdown goes through the same three cases via getInt, e.g. 0
                    // gives the arriving text.
                    if (eta.getJSONObject(0).getJSONArray("ETA_DATA").getJSONObject(0).getInt("COUNTDOWN_TIME") < 0) {
                        countdownTextView.visibility = View.VISIBLE
                        "-"
                    }
                    else if (eta.getJSONObject(0).getJSONArray("ETA_DATA").getJSONObject(0).getInt("COUNTDOWN_TIME") == 0) {
                        val arriving = context.getString(R.string.eta_arriving)
                        countdownTextView.visibility = View.GONE
                        arriving
                    }
                    else {
                        countdownTextView.visibility = View.VISIBLE
                        eta.getJSONObject(0).getJSONArray("ETA_DATA").getJSONObject(0).getString("COUNTDOWN_TIME")
                    }
                }

                // 有eta
                val hashMap = EtaFormatter.buildEtaMap(this.owner.activity, eta, false)
                // The key parses routeID, routeSeq and stopID as integers, so a non-numeric ID
                // throws NumberFormatException before any label is set.
                val key = Triple(Integer.parseInt(this.routeID), Integer.parseInt(this.routeSeq), Integer.parseInt(this.stopID))
                if (hashMap.containsKey(key))
                    hashMap[key].toString()
                nameLabel.text = this.routeName
                etaLabel.text = hashMap[key].toString()

                // next
                val nextLabelText = context.getString(R.string.long_press_dialog_next)
                val nextLabel = binding.h as TextView
                nextLabel.text = nextLabelText
                val nextCountdownLabel = binding.g as TextView
                nextCountdownLabel.text = countdownText
                // The countdown view holds only the minutes unit; the computed value goes in the
                // next-countdown label.
                countdownTextView.text = context.getString(R.string.general_min)
                UiHelper.applyTextStyleDefaults(
                    nameLabel,
                    R.dimen.font_size_large,
                    6,
                    this.owner.activity
                )
                UiHelper.applyTextStyleDefaults(
                    etaLabel,
                    R.dimen.font_size_normal,
                    72,
                    this.owner.activity
                )
                UiHelper.applyTextStyleDefaults(
                    nextLabel,
                    R.dimen.font_size_normal,
                    6,
                    this.owner.activity
                )
                // The next countdown uses the route-detail title size, unlike the normal size of
                // the other next-row labels.
                UiHelper.applyTextStyleDefaults(
                    nextCountdownLabel,
                    R.dimen.font_size_route_detail_title2,
                    72,
                    this.owner.activity
                )
                UiHelper.applyTextStyleDefaults(
                    countdownTextView,
                    R.dimen.font_size_normal,
                    6,
                    this.owner.activity
                )
            }
            else if (remark != "") {
                // Reached when hasNoEta is true; an empty REMARK_DISPLAY leaves both labels as
                // inflated.
                nameLabel.text = this.routeName
                etaLabel.text = remark
                UiHelper.applyTextStyleDefaults(
                    nameLabel,
                    R.dimen.font_size_large,
                    6,
                    this.owner.activity
                )
                UiHelper.applyTextStyleDefaults(
                    etaLabel,
                    R.dimen.font_size_normal,
                    72,
                    this.owner.activity
                )
            }
            // Runs after either path, so a disabled company or an off flag blanks the ETA label
            // even after a time or remark was set, while the name stays.
            if (MainActivity.isEtaDisabled(companyCode) || (companyCode == "FERRY" && !this.showFerryRemark) || (companyCode == "GMB" && !this.showGmbRemark) ||
                (companyCode == "PI" && !this.showPiRemark) || (companyCode == "RS" && !this.showRsRemark)) {
                etaLabel.text = ""
            }

            owner.mapLongPressContentRouteInfoView.removeAllViews()
            owner.mapLongPressContentRouteInfoView.addView(binding.b as LinearLayout)
        }
    }
}
