/*
 * Parses a JSON array of promotions and keeps those marked SHOWPOPUP "Y" that the user has neither
 * hidden for good nor hidden for today. Each kept entry, with its buttons, becomes a PromotionData
 * appended to the activity's shared list, and that list is then shown in a PromoPopup through the
 * activity's popup helper. Any JSONException, including one from a missing key, stops parsing and
 * is only logged; entries added before it stay in the list, but no popup is shown. The list is
 * never cleared here, so repeated calls add to it.
 */
package com.galbefen

import o6.PromotionButton
import app.promotion.PromotionData
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import p6.PromoPopup

internal class PromotionCallback(private val activity: MainActivity) : (String) -> Unit {

    override fun invoke(body: String) {
        AppHelper.log("MainActivity", "[popup adv] getPromotion result >>> $body")
        try {
            val promotion_json_arr = JSONArray(
                body
            )
            // Entries are handled in array order, so the list and the popup keep the server's
            // order.
            for (i in 0 until promotion_json_arr.length()) {
                val xJson: JSONObject = promotion_json_arr.getJSONObject(
                    i
                )
                // These five flags are read for every entry, even ones skipped later, so a missing
                // flag on any entry aborts the whole response.
                val showPopup = xJson.getString("SHOWPOPUP")
                val everyDay = xJson.getString("EVERYDAY")
                val showEveryDayButton = xJson.getString("SHOW_EVERYDAY_BTN")
                val showNotShowButton = xJson.getString("SHOW_NOT_SHOW_BTN")
                val showNotShowAllButton = xJson.getString("SHOW_NOT_SHOW_ALL_BTN")
                AppHelper.log("MainActivity", "[popup adv] showPopup: $showPopup")
                if (showPopup == "Y") {
                    // The key suffix is today's date as yyyyMMdd, so a "not today" flag stored
                    // under yesterday's suffix no longer matches and the entry shows again.
                    val promoRefDate =
                        xJson.getString("PROMOREF") + "_" + AppHelper.getCurrentDate("yyyyMMdd")
                    AppHelper.log(
                        "MainActivity", "[popup adv] promotionRef: ${
                            xJson.getString(
                                "PROMOREF"
                            )
                        } | ${AppHelper.getPreference(
                            activity.getContext(),
                            "ad_not_show2_${xJson.getString("PROMOREF")}",
                            "N"
                        )} | " +
                                AppHelper.getPreference(activity.getContext(), "ad_today_not_show_$promoRefDate", "N")
                    )
                    // Both preferences default to "N", so an entry is skipped only when one of
                    // them was explicitly set to "Y": the undated key hides it on every day, the
                    // dated key only on the matching date.
                    if (AppHelper.getPreference(
                            activity.getContext(),
                            "ad_not_show2_${xJson.getString("PROMOREF")}",
                            "N"
                        ) != "Y"
                        && AppHelper.getPreference(
                            activity.getContext(),
                            "ad_today_not_show_$promoRefDate",
                            "N"
                        ) != "Y") {

                        // BUTTONS is required on every entry that passes the filters; an entry
                        // without it throws and ends parsing.
                        val buttonsArray = xJson.getJSONArray("BUTTONS")

                        AppHelper.log(
                            "MainActivity", "[popup adv] getAdvData buttonsArray ${xJson.getString(
                                "PROMOREF"
                            )} >>>>>> " +
                                    "${buttonsArray.length()}"
                        )
                        // Buttons are kept in JSON order; SEQUENCE is stored on each button but
                        // not used for sorting here.
                        val promotionButton :ArrayList<PromotionButton> = ArrayList()
                        for (j in 0 until buttonsArray.length()) {
                            val buttonObj: JSONObject = buttonsArray.getJSONObject(
                                j
                            )
                            val buttonRef = buttonObj.getString("BUTTONREF")
                            val buttonText = buttonObj.getString("TEXT")
                            val buttonBgColor = buttonObj.getString("BACKGROUND_COLOR")
                            val buttonTextColor = buttonObj.getString("TEXT_COLOR")
                            val buttonTextSize = buttonObj.getString("TEXT_SIZE")
                            val buttonAction1 = buttonObj.getString("ACTION_1")
                            val buttonAction1Page = buttonObj.getString("ACTION_1_PAGE")
                            val buttonAction1Link = buttonObj.getString("ACTION_1_LINK")
                            val buttonAction2 = buttonObj.getString("ACTION_2")
                            val buttonAction2PtSubType = buttonObj.getString("ACTION_2_PT_SUBTYPE")
                            val buttonAction2District = buttonObj.getString("ACTION_2_DISTRICT")
                            val buttonAction2Text = buttonObj.getString("ACTION_2_TEXT")
                            // getInt and getDouble also accept numeric strings, but throw
                            // JSONException for values that cannot be converted.
                            val buttonSequence = buttonObj.getInt("SEQUENCE")
                            val buttonActionLat = buttonObj.getDouble("ACTION_2_LAT")
                            val buttonActionLon = buttonObj.getDouble("ACTION_2_LON")

                            val tempButton = PromotionButton(buttonRef,buttonText,buttonBgColor,buttonTextColor,buttonTextSize,buttonAction1,buttonAction1Page,buttonAction1Link,buttonAction2,buttonAction2PtSubType,buttonAction2District,buttonAction2Text,buttonSequence,buttonActionLat,buttonActionLon)
                            promotionButton.add(tempButton)

                        }

                        val promotionRef = xJson.getString("PROMOREF")
                        val promotionNum = xJson.getString("PROMONUM")
                        val title = xJson.getString("TITLE")
                        val image = xJson.getString("IMAGE")
                        val imageDesc = xJson.getString("IMAGE_DESC")
                        val link = xJson.getString("LINK")
                        // Always "Y" at this point, because only entries with SHOWPOPUP "Y" get
                        // past the check above.
                        val popupFlag = xJson.getString("SHOWPOPUP")
                        val countdown = xJson.getInt("COUNTDOWN")
                        val totalRows = xJson.getInt("TOTAL_ROWS")
                        val row1button = xJson.getInt("ROW_1_BUTTON")
                        val row2button = xJson.getInt("ROW_2_BUTTON")
                        val row3button = xJson.getInt("ROW_3_BUTTON")
                        val row4button = xJson.getInt("ROW_4_BUTTON")
                        val row5button = xJson.getInt("ROW_5_BUTTON")

                        val tempData = PromotionData(promotionRef,promotionNum,title,image,imageDesc,link,popupFlag,countdown,totalRows,row1button,row2button,row3button,row4button,row5button,everyDay,showEveryDayButton,showNotShowButton,showNotShowAllButton,promotionButton,false)
                        // Appended to the activity's list, which may already hold entries from
                        // earlier calls.
                        activity.getPromotionData().add(tempData)
                    }
                }
            }

            // The size counts entries from all calls so far, not just this response.
            AppHelper.log("MainActivity", "[popup adv] promotionData: ${activity.getPromotionData().size}")

            // The "onInstall" preference defaults to true, so when it was never saved the popup
            // stays hidden even if entries exist.
            if (activity.getPromotionData().size > 0 && !AppHelper.getBooleanPreference(activity.getContext(), "onInstall", true)) {

                // setData receives the whole accumulated list with the "homeView" tag.
                val adView = PromoPopup(activity)
                adView.setData(activity.getPromotionData(), "homeView")

                // Clearing first leaves this popup as the helper's only view, even if the helper
                // was used before.
                activity.getPopupHelper().clearViews()
                activity.getPopupHelper().addView(
                    adView.getView()
                )
                activity.getPopupHelper().show()
                // The close button dismisses the helper's dialog rather than the popup view
                // itself.
                adView.getBinding().closeButton.setOnClickListener {

                    activity.getPopupHelper().getDialog().dismiss()
                }

                // Only the first entry's countdown is checked. Appending "000" multiplies it by
                // 1000 (5 becomes 5000), and the result is only logged; no timer starts here.
                if (activity.getPromotionData()[0].getCountdown() > 0) {
                    AppHelper.log(
                        "MainActivity", "[popup adv] countDownTime: ${
                            "${activity.getPromotionData()[0].getCountdown()}000".toLong()
                        }L"
                    )
                }
            }
        } catch (err: JSONException) {
            // Parse failures are only logged; no popup is shown and nothing already added is
            // removed.
            AppHelper.log("MainActivity", "Exception = $err")
        }
    }
}
