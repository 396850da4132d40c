/*
 * Builds a summary panel of saved news settings. loadMyNews inflates a fresh view binding and
 * reads rows of the mynews table by type. It joins their values into comma-separated text, writes
 * that text into labels and caches it in fields that typeText later returns by type key. The
 * weekday and district name maps must be filled before loadMyNews, and loadMyNews must run before
 * any other method that touches mainLayout, because that binding is created there.
 * updateTabVisibility, applyTextSizes and applyTabColors restyle the two tabs from tabIndex, and
 * the clickable areas and the switch each pass their own option number to OblaLioOptionListener.
 */
package app.oblalio

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import databinding.TrafficNewsMyNewsContentViewBinding
import org.json.JSONArray
import org.json.JSONObject
import app.util2.UiHelper

/**
 * tabIndex 0 selects the first tab; every branch below treats any other value as the second tab.
 */
class MyNewsContentView(var activity: MainActivity, var tabIndex: Int) {
    /**
     * Maps a day code from 0 to 10 to names keyed by Main.languageCode; codes 8, 9 and 10 are the
     * grouped entries produced in loadMyNews. A code missing from the map yields an empty name
     * rather than an error.
     */
    var weekdayNames: LinkedHashMap<Int, LinkedHashMap<String, String>> = LinkedHashMap()
    /**
     * Keyed by district code, plus -1, -2 and -3 for the three grouped ranges; loadMyNews reads it
     * with getValue, so an absent key throws NoSuchElementException.
     */
    var districtNames: LinkedHashMap<Int, LinkedHashMap<String, String>> = LinkedHashMap()
    lateinit var mainLayout: TrafficNewsMyNewsContentViewBinding
    /**
     * These fields hold the last text built by loadMyNews. silentText and addressText start as "-"
     * because their loops only overwrite them when at least one period or address exists.
     */
    var notificationText = ""
    var districtText = ""
    var mtrText = ""
    var silentPeriodText = ""
    var silentText = "-"
    var addressText = "-"

    // Theme color for the given color index
    fun getThemeColor(colorIndex: Int): Int {
        return UiHelper.getColorResource(activity, colorIndex)
    }

    /**
     * Returns the cached summary for SILENT, NOTIFICATION, ADDRESS, MTR or DISTRICT. Any other
     * key, and any cached value that is still empty (for example notificationText before
     * loadMyNews runs), becomes "-". No key returns silentPeriodText.
     */
    fun typeText(type: String): String {
        val returnText: String = when (type) {
            "SILENT" -> {
                silentText
            }
            "NOTIFICATION" -> {
                notificationText
            }
            "ADDRESS" -> {
                addressText
            }
            "MTR" -> {
                mtrText
            }
            "DISTRICT" -> {
                districtText
            }
            else -> { "" }
        }
        var result: String = returnText
        if (result.length == 0) {
            result = "-"
        }
        return result
    }

    /**
     * Shows only the selected tab's detail view; INVISIBLE keeps the hidden view's layout space.
     * The styles are then reapplied because they also depend on tabIndex.
     */
    fun updateTabVisibility() {
        if (tabIndex == 0) {
            mainLayout.oblaLioMyNewsContent0DetailView.visibility = View.VISIBLE
            mainLayout.oblaLioMyNewsContent1DetailView.visibility = View.INVISIBLE
        } else {
            mainLayout.oblaLioMyNewsContent0DetailView.visibility = View.INVISIBLE
            mainLayout.oblaLioMyNewsContent1DetailView.visibility = View.VISIBLE
        }
        applyTextSizes()
        applyTabColors()
    }

    /**
     * While the on/off flag in Main is off, GONE removes the data view from the layout entirely
     * instead of just hiding it.
     */
    fun updateOblaLioVisibility() {
        if (Main.oblaLioOnOff) { //show
            mainLayout.oblaLioMyNewsContentDataView.visibility = View.VISIBLE
        } else {
            mainLayout.oblaLioMyNewsContentDataView.visibility = View.GONE
        }
    }

    /**
     * The selected tab's bar gets theme color 2 and the other bar gets 5, so the two bars swap
     * colors when tabIndex changes; both icons always use 2.
     */
    fun applyTabColors() {
        UiHelper.applyBackgroundStyleOrDefault(
            mainLayout.oblaLioMyNewsContentDataView,
            7,
            0,
            0,
            activity
        )
        mainLayout.oblaLioMyNewsContentHomeImg.setColorFilter(getThemeColor(2))
        mainLayout.oblaLioMyNewsContentOfficeImg.setColorFilter(getThemeColor(2))
        if (tabIndex == 0) {
            mainLayout.oblaLioMyNewsContent0Bar.setBackgroundColor(getThemeColor(2))
            mainLayout.oblaLioMyNewsContent1Bar.setBackgroundColor(getThemeColor(5))
        } else {
            mainLayout.oblaLioMyNewsContent0Bar.setBackgroundColor(getThemeColor(5))
            mainLayout.oblaLioMyNewsContent1Bar.setBackgroundColor(getThemeColor(2))
        }
    }

    fun applyTextSizes() {

        UiHelper.applyTextStyleDefaults(mainLayout.oblaLioMyNewsContentTitleLabel, R.dimen.font_size_little_large, 6, activity)

        UiHelper.applyTextStyleDefaults(mainLayout.oblaLioMyNewsContentNotificationLabel, R.dimen.font_size_normal, 6, activity)

        UiHelper.applyTextStyleDefaults(mainLayout.oblaLioMyNewsContentNotificationValue, R.dimen.font_size_normal, 6, activity)

        UiHelper.applyTextStyleDefaults(mainLayout.oblaLioMyNewsContentDistrictLabel, R.dimen.font_size_normal, 6, activity)

        UiHelper.applyTextStyleDefaults(mainLayout.oblaLioMyNewsContentDistrictValue, R.dimen.font_size_normal, 6, activity)

        UiHelper.applyTextStyleDefaults(mainLayout.oblaLioMyNewsContentRoadLabel, R.dimen.font_size_normal, 6, activity)

        UiHelper.applyTextStyleDefaults(mainLayout.oblaLioMyNewsContentRoadValue, R.dimen.font_size_normal, 6, activity)

        UiHelper.applyTextStyleDefaults(mainLayout.oblaLioMyNewsContentMtrLabel, R.dimen.font_size_normal, 6, activity)

        UiHelper.applyTextStyleDefaults(mainLayout.oblaLioMyNewsContentMtrValue, R.dimen.font_size_normal, 6, activity)

        UiHelper.applyTextStyleDefaults(mainLayout.oblaLioMyNewsContentSilentPeriodLabel, R.dimen.font_size_normal, 6, activity)

        UiHelper.applyTextStyleDefaults(mainLayout.oblaLioMyNewsContentSilentPeriodValue1, R.dimen.font_size_normal, 6, activity)

        UiHelper.applyTextStyleDefaults(mainLayout.oblaLioMyNewsContentSilentPeriodValue2, R.dimen.font_size_normal, 6, activity)

        UiHelper.applyTextStyleDefaults(mainLayout.oblaLioMyNewsContentSilentPeriodValue3, R.dimen.font_size_normal, 6, activity)

        UiHelper.applyTextStyleDefaults(mainLayout.oblaLioMyNewsContentAddressLabel, R.dimen.font_size_normal, 6, activity)

        UiHelper.applyTextStyleDefaults(mainLayout.oblaLioMyNewsContentAddressValue1, R.dimen.font_size_normal, 6, activity)

        UiHelper.applyTextStyleDefaults(mainLayout.oblaLioMyNewsContentAddressValue2, R.dimen.font_size_normal, 6, activity)

        UiHelper.applyTextStyleDefaults(mainLayout.oblaLioMyNewsContentAddressValue3, R.dimen.font_size_normal, 6, activity)

        UiHelper.applyTextStyleDefaults(mainLayout.oblaLioMyNewsContent0DetailLabel, R.dimen.font_size_normal, 6, activity)
        // The selected tab's label uses style value 6 and the other label uses 5, mirroring the
        // bar colors in applyTabColors.
        if (tabIndex == 0) {

            UiHelper.applyTextStyleDefaults(mainLayout.oblaLioMyNewsContent0Label, R.dimen.font_size_little_large, 6, activity)

            UiHelper.applyTextStyleDefaults(mainLayout.oblaLioMyNewsContent1Label, R.dimen.font_size_little_large, 5, activity)
        } else {

            UiHelper.applyTextStyleDefaults(mainLayout.oblaLioMyNewsContent0Label, R.dimen.font_size_little_large, 5, activity)

            UiHelper.applyTextStyleDefaults(mainLayout.oblaLioMyNewsContent1Label, R.dimen.font_size_little_large, 6, activity)
        }
        // The label text is set again on every call, together with its style.
        mainLayout.oblaLioMyNewsContentOnOffLabel.text = activity.getString(R.string.traffic_news_on_off)
        UiHelper.applyTextStyleDefaults(mainLayout.oblaLioMyNewsContentOnOffLabel, R.dimen.font_size_larger, 6, activity)
    }

    fun loadMyNews() {
        // A new binding is inflated on every call and replaces any earlier one, so views from a
        // previous call no longer receive updates from this object.
        mainLayout = TrafficNewsMyNewsContentViewBinding.inflate(LayoutInflater.from(activity))
        // The fields are reset so that a reload does not append to text built by an earlier call.
        notificationText = ""
        districtText = ""
        mtrText = ""
        silentPeriodText = ""
        silentText = "-"
        addressText = "-"
        val result = UiHelper.executeSql("SELECT * FROM mynews WHERE type='NOTIFICATION'", null)
        val notificationCount = result.size
        for (index in 0 until notificationCount) {
            // Each value is prefixed with ", " and the first two characters are cut off
            // afterwards; for example A then B gives ", A, B" and then "A, B". A row whose code is
            // "2" shows a string resource instead of its language column. The language column is
            // read with !!, so a null there throws.
            notificationText = "" + notificationText + ", " +
                if (UiHelper.getResultField(index, "code", result) == "2") {
                    activity.getString(R.string.setting_notification_railway_incident_new)
                } else {
                    UiHelper.getResultField(index, Main.languageCode, result)!!
                }
        }
        // With no rows the text stays empty, so "-" is shown instead.
        if (notificationText != "") {
            notificationText = notificationText.substring(2)
        } else {
            notificationText = "-"
        }
        mainLayout.oblaLioMyNewsContentNotificationValue.text = notificationText
        val result2 = UiHelper.executeSql("SELECT * FROM mynews WHERE type='DISTRICT' ORDER BY code", null)
        val districtCount = result2.size
        for (index in 0 until districtCount) {
            // toInt throws NumberFormatException on a non-numeric code.
            val district: Int = UiHelper.getResultField(index, "code", result2)!!.toInt()
            // Codes in these ranges are shown once under a shared group name
            if (10 <= district && district < 14) {
                // A group name is added only if the text does not already contain it. For example,
                // codes 11 and 13 both map to group -1 and add its name once, while code 15 is
                // looked up under its own key.
                if (!districtText.contains(districtNames.getValue(-1)[Main.languageCode].toString())) {
                    districtText += ", " + districtNames.getValue(-1)[Main.languageCode]
                }
            } else if (20 <= district && district < 25) {
                if (!districtText.contains(districtNames.getValue(-2)[Main.languageCode].toString())) {
                    districtText += ", " + districtNames.getValue(-2)[Main.languageCode]
                }
            } else if (30 <= district && district < 39) {
                if (!districtText.contains(districtNames.getValue(-3)[Main.languageCode].toString())) {
                    districtText += ", " + districtNames.getValue(-3)[Main.languageCode]
                }
            } else {
                districtText += ", " + districtNames.getValue(district)[Main.languageCode]
            }
        }
        if (districtText != "") {
            districtText = districtText.substring(2)
        } else {
            districtText = "-"
        }
        mainLayout.oblaLioMyNewsContentDistrictValue.text = districtText
        val result3 = UiHelper.executeSql("SELECT * FROM mynews WHERE type='MTR'", null)
        val mtrCount = result3.size
        for (index in 0 until mtrCount) {
            // MTR rows show only their language column, read with !!, so a null value throws.
            mtrText = "" + mtrText + ", " + UiHelper.getResultField(index, Main.languageCode, result3)!!
        }
        if (mtrText != "") {
            mtrText = mtrText.substring(2)
        } else {
            mtrText = "-"
        }
        mainLayout.oblaLioMyNewsContentMtrValue.text = mtrText
        // All three period labels are hidden first; only the slots that receive a period are made
        // visible again below.
        mainLayout.oblaLioMyNewsContentSilentPeriodValue1.visibility = View.GONE
        mainLayout.oblaLioMyNewsContentSilentPeriodValue2.visibility = View.GONE
        mainLayout.oblaLioMyNewsContentSilentPeriodValue3.visibility = View.GONE
        val result4 = UiHelper.executeSql("SELECT * FROM mynews WHERE type='SILENTPERIOD' GROUP BY aux ORDER BY aux", null)
        val silentPeriodCount = result4.size
        for (index in 0 until silentPeriodCount) {
            silentPeriodText = ""
            val silentPeriod = JSONObject()
            val weekday = JSONArray()
            // GROUP BY aux gives one row per silent period. This query then fetches every day code
            // that shares that aux value, which is passed for the ?.
            val result7 = UiHelper.executeSql("SELECT * FROM mynews WHERE type='SILENTPERIOD' AND aux=? ORDER BY code", arrayListOf(hashMapOf(Pair<Char, String>('l', UiHelper.getResultField(index, "aux", result4)!!.toString()))))
            val weekdayList = ArrayList<String>()
            val dayCount = result7.size
            for (day in 0 until dayCount) {
                weekday.put(UiHelper.getResultField(day, "code", result7)!!.toInt())
                weekdayList.add(UiHelper.getResultField(day, "code", result7)!!)
            }
            silentPeriod.put("weekday", weekday)
            // Collapse the whole week, Monday to Friday and the weekend into group entries
            if (weekdayList.contains("1") && weekdayList.contains("2") && weekdayList.contains("3") && weekdayList.contains("4") && weekdayList.contains("5") && weekdayList.contains("6") && weekdayList.contains("7")) {
                weekdayList.clear()
                weekdayList.add("10")
            }
            // After a full week has collapsed to "10", this check and the weekend check no longer
            // match. For example, codes 1,2,3,4,5,7 become [7, 8], and 6 and 7 alone become [9].
            if (weekdayList.contains("1") && weekdayList.contains("2") && weekdayList.contains("3") && weekdayList.contains("4") && weekdayList.contains("5")) {
                weekdayList.remove("1")
                weekdayList.remove("2")
                weekdayList.remove("3")
                weekdayList.remove("4")
                weekdayList.remove("5")
                weekdayList.add("8")
            }
            if (weekdayList.contains("6") && weekdayList.contains("7")) {
                weekdayList.remove("6")
                weekdayList.remove("7")
                weekdayList.add("9")
            }
            // Names are emitted in numeric code order from 0 to 10, not in list order, so [8, 7]
            // still prints day 7 before group 8.
            for (day in 0..10) {
                if (weekdayList.contains(day.toString())) {
                    silentPeriodText = silentPeriodText + ", " + "${if (weekdayNames[day] != null) weekdayNames[day]!![Main.languageCode] ?: "" else ""}"
                }
            }
            // Times are appended only when the day loop produced text. A period whose day codes
            // produce no text shows an empty label. The matching start and end rows are read with
            // !!, so a missing one throws; start s and end e give "names (s - e)".
            if (silentPeriodText != "") {
                silentPeriodText = silentPeriodText.substring(2)
                val st = UiHelper.getResultField(0, "code", UiHelper.executeSql("SELECT * FROM mynews WHERE type='SILENTPERIODSTART' AND aux=? LIMIT 1", arrayListOf(hashMapOf(Pair<Char, String>('l', UiHelper.getResultField(index, "aux", result4)!!.toString())))))!!
                silentPeriod.put("st", st)
                val et = UiHelper.getResultField(0, "code", UiHelper.executeSql("SELECT * FROM mynews WHERE type='SILENTPERIODEND' AND aux=? LIMIT 1", arrayListOf(hashMapOf(Pair<Char, String>('l', UiHelper.getResultField(index, "aux", result4)!!.toString())))))!!
                silentPeriod.put("et", et)
                silentPeriodText = "" + silentPeriodText + " (" + st + " - " + et + ")"
            }
            // Only the first three periods get a label. Later periods are still queried but are
            // neither shown nor added to silentText. Index 0 replaces the "-" default and later
            // indices append to it.
            when (index) {
                0 -> {
                    mainLayout.oblaLioMyNewsContentSilentPeriodValue1.text = silentPeriodText
                    silentText = silentPeriodText
                    mainLayout.oblaLioMyNewsContentSilentPeriodValue1.visibility = View.VISIBLE
                }
                1 -> {
                    mainLayout.oblaLioMyNewsContentSilentPeriodValue2.text = silentPeriodText
                    silentText = "" + silentText + ", " + silentPeriodText
                    mainLayout.oblaLioMyNewsContentSilentPeriodValue2.visibility = View.VISIBLE
                }
                2 -> {
                    mainLayout.oblaLioMyNewsContentSilentPeriodValue3.text = silentPeriodText
                    silentText = "" + silentText + ", " + silentPeriodText
                    mainLayout.oblaLioMyNewsContentSilentPeriodValue3.visibility = View.VISIBLE
                }
            }
        }
        val context: Context = activity
        // As with periods, all three address slots are hidden before the loop shows only the ones
        // that are filled.
        mainLayout.oblaLioMyNewsContentAddressValue1.visibility = View.GONE
        mainLayout.oblaLioMyNewsContentAddressValue2.visibility = View.GONE
        mainLayout.oblaLioMyNewsContentAddressValue3.visibility = View.GONE
        // GROUP BY aux gives one row per address, and its code is the display name; latitude and
        // longitude come from ADDRESSLAT and ADDRESSLON rows with the same aux.
        val result5 = UiHelper.executeSql("SELECT * FROM mynews WHERE type='ADDRESS' GROUP BY aux ORDER BY aux", null)
        val param = JSONArray()
        val addressCount = result5.size
        for (index in 0 until addressCount) {
            val aux = UiHelper.getResultField(index, "aux", result5)!!.toString()
            val address = JSONObject()
            address.put("name", UiHelper.getResultField(index, "code", result5))
            address.put("lat", UiHelper.getResultField(0, "code", UiHelper.executeSql("SELECT * FROM mynews WHERE type='ADDRESSLAT' AND aux=? LIMIT 1", arrayListOf(hashMapOf(Pair<Char, String>('l', aux)))))!!.toDouble())
            address.put("lon", UiHelper.getResultField(0, "code", UiHelper.executeSql("SELECT * FROM mynews WHERE type='ADDRESSLON' AND aux=? LIMIT 1", arrayListOf(hashMapOf(Pair<Char, String>('l', aux)))))!!.toDouble())
            param.put(address)
            // As with silent periods, only three addresses are shown, and index 0 replaces the "-"
            // default.
            when (index) {
                0 -> {
                    mainLayout.oblaLioMyNewsContentAddressValue1.text = UiHelper.getResultField(index, "code", result5)!!
                    addressText = UiHelper.getResultField(index, "code", result5)!!
                    mainLayout.oblaLioMyNewsContentAddressValue1.visibility = View.VISIBLE
                }
                1 -> {
                    mainLayout.oblaLioMyNewsContentAddressValue2.text = UiHelper.getResultField(index, "code", result5)!!
                    addressText = "" + addressText + ", " + UiHelper.getResultField(index, "code", result5)!!
                    mainLayout.oblaLioMyNewsContentAddressValue2.visibility = View.VISIBLE
                }
                2 -> {
                    mainLayout.oblaLioMyNewsContentAddressValue3.text = UiHelper.getResultField(index, "code", result5)!!
                    addressText = "" + addressText + ", " + UiHelper.getResultField(index, "code", result5)!!
                    mainLayout.oblaLioMyNewsContentAddressValue3.visibility = View.VISIBLE
                }
            }
        }
        UiHelper.logDebug("oblaLioMyNews PARAM ADDRESS>>>>$param")
        mainLayout.oblaLioMyNewsContentTitleView.setContentDescription(context.getString(R.string.general_edit) + context.getString(R.string.talkback_button))
        // Each clickable area passes this object and its own option number to the listener.
        mainLayout.oblaLioMyNewsContentTitleView.setOnClickListener(OblaLioOptionListener(this, 0))
        mainLayout.oblaLioMyNewsContent0View.setOnClickListener(OblaLioOptionListener(this, 1))
        mainLayout.oblaLioMyNewsContent1View.setOnClickListener(OblaLioOptionListener(this, 2))
        // The state is copied from Main.oblaLioOnOff. A click listener is not triggered by
        // setting isChecked from code.
        mainLayout.oblaLioMyNewsContentReceiveNotificationSwitch.isChecked = Main.oblaLioOnOff
        mainLayout.oblaLioMyNewsContentReceiveNotificationSwitch.setOnClickListener(OblaLioOptionListener(this, 3))
        mainLayout.oblaLioMyNewsContentReceiveNotificationSwitch.contentDescription = context.getString(R.string.traffic_news_on_off)
        // Visibility and styles are applied after the new binding is filled, so they act on the
        // current views rather than those from an earlier call.
        updateOblaLioVisibility()
        applyTextSizes()
        applyTabColors()
    }

    companion object
}
