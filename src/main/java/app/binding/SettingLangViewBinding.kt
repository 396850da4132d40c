package app.binding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.galbefen.R

/**
 * Views of the language setting page (setting_lang_view), under the names SettingLangView reads:
 * the English row (context) with its tick (ohDay) and label (ohNightRemark), the traditional
 * Chinese row (meterStatus, ohNight, feeStr), the simplified Chinese row (meterType, ohDayRemark,
 * markerColor), the last-upload label (mainLayout), the header slot (inflater), the scroll view
 * (operatingPeriod) and the root (showEmeter).
 */
class SettingLangViewBinding(
    val ohDay: ImageView,
    val ohNightRemark: TextView,
    val context: LinearLayout,
    val inflater: LinearLayout,
    val mainLayout: TextView,
    val operatingPeriod: ScrollView,
    val ohDayRemark: ImageView,
    val markerColor: TextView,
    val meterType: LinearLayout,
    val ohNight: ImageView,
    val feeStr: TextView,
    val meterStatus: LinearLayout,
    val showEmeter: LinearLayout
) {
    // The same views under the names the settings list uses when it opens the page.
    val headerContainer: LinearLayout get() = inflater
    val englishRow: LinearLayout get() = context
    val traditionalChineseRow: LinearLayout get() = meterStatus
    val simplifiedChineseRow: LinearLayout get() = meterType

    companion object {
        /** Every view is required; the first one missing is reported by its resource name. */
        @JvmStatic
        fun bind(view: View): SettingLangViewBinding {
            fun <T : View> required(id: Int): T =
                view.findViewById<T>(id)
                    ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
            return SettingLangViewBinding(
                required(R.id.setting_lang_en_img),
                required(R.id.setting_lang_en_label),
                required(R.id.setting_lang_en_view),
                required(R.id.setting_lang_header_view),
                required(R.id.setting_lang_last_upload_label),
                required(R.id.setting_lang_main_scrollview),
                required(R.id.setting_lang_sc_img),
                required(R.id.setting_lang_sc_label),
                required(R.id.setting_lang_sc_view),
                required(R.id.setting_lang_tc_img),
                required(R.id.setting_lang_tc_label),
                required(R.id.setting_lang_tc_view),
                view as LinearLayout
            )
        }
    }
}
