/*
 * Callback taking one untyped argument whose meaning depends on mode. Mode 0 expects a JSON array
 * string of promotions, rebuilds owner.tempList from it, then tells the info adapter and the
 * activity's promotion load listener. Mode 1 takes a PromotionData, records the open action, looks
 * up the loaded promotion with the same promoRef in tempList and shows it in the owner's promotion
 * dialog with two close listeners. Every other mode treats the argument as ItemData and passes it
 * to owner.onBookmarkClicked. Mode 1 reads the list that mode 0 fills, so it only finds a match
 * after promotions have loaded.
 */
package app.home

import advertising.AdvertisingView
import app.bookmark2.ItemData
import app.promotion.AdvertisingButton
import app.promotion.PromotionData
import app.util2.UiHelper
import app.util2.Helpers.logJsonException
import android.widget.Button
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.galbefen.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Extends the Kotlin Lambda base with arity 1 and implements Function1, so an instance can be
 * passed wherever a one-argument function returning Unit is expected; an argument of the wrong
 * type for the mode throws ClassCastException at its cast.
 */
class PromotionCallback(private val owner : HomeSearchView, private val mode : Int) : kotlin.jvm.internal.Lambda<Unit>(1), Function1<Any, Unit> {
    override fun invoke(it: Any) {
        when(mode) {
            // The raw response is logged in full before parsing.
            0 -> { UiHelper.logDebug("getPromotion result >>> $it")
                val tempList = owner.tempList
                try {
                    // Cleared before parsing. If a JSONException stops the loop, the list keeps
                    // only the promotions parsed before it, and the adapter and load listener are
                    // still told.
                    tempList.clear()
                    // The argument must be a String holding a JSON array; any parse failure is
                    // handled by the JSONException branch below.
                    val jsonArray: JSONArray =
                        JSONArray(it as String)
                    var j = 0
                    val len: Int = jsonArray.length()
                    // Walks each promotion by index; j only advances at the loop's end, so a
                    // failed read ends the whole loop rather than skipping one promotion.
                    while (j < len) {
                        var jsonObject: JSONObject = jsonArray.getJSONObject(j)
                        // BUTTONS is required; getJSONArray throws JSONException if it is missing
                        // or not an array.
                        val buttonsArray: JSONArray = jsonObject.getJSONArray("BUTTONS")
                        // PROMOREF is read here only for the log line and read again below for
                        // PromotionData.
                        UiHelper.logDebug("getAdvData buttonsArray " + jsonObject.getString("PROMOREF").toString() + " >>>>>> " + buttonsArray.length())
                        // The four popup flags are kept as strings and passed on unchanged.
                        val everyDay: String = jsonObject.getString("EVERYDAY")
                        val popShowHidenBtn: String =
                            jsonObject.getString("SHOW_EVERYDAY_BTN")
                        val popNotShowBtn: String =
                            jsonObject.getString("SHOW_NOT_SHOW_BTN")
                        val popNotShowAllBtn: String =
                            jsonObject.getString("SHOW_NOT_SHOW_ALL_BTN")
                        val list: MutableList<AdvertisingButton> =
                            ArrayList<AdvertisingButton>()
                        val valueLength: Int = buttonsArray.length()
                        // Builds one AdvertisingButton per entry, in array order; every key read
                        // below is required, so one missing key drops this promotion and all later
                        // ones.
                        for (i in 0 until valueLength) {
                            val jsonButton: JSONObject = buttonsArray.getJSONObject(i)
                            val BUTTONREF: String =
                                jsonButton.getString("BUTTONREF")
                            val TEXT: String =
                                jsonButton.getString("TEXT")
                            val BACKGROUND_COLOR: String =
                                jsonButton.getString("BACKGROUND_COLOR")
                            val TEXT_COLOR: String =
                                jsonButton.getString("TEXT_COLOR")
                            val TEXT_SIZE: String =
                                jsonButton.getString("TEXT_SIZE")
                            val ACTION_1: String =
                                jsonButton.getString("ACTION_1")
                            val ACTION_1_PAGE: String =
                                jsonButton.getString("ACTION_1_PAGE")
                            val ACTION_1_LINK: String =
                                jsonButton.getString("ACTION_1_LINK")
                            val ACTION_2: String =
                                jsonButton.getString("ACTION_2")
                            val ACTION_2_PT_SUBTYPE: String =
                                jsonButton.getString("ACTION_2_PT_SUBTYPE")
                            val ACTION_2_DISTRICT: String =
                                jsonButton.getString("ACTION_2_DISTRICT")
                            val ACTION_2_TEXT: String =
                                jsonButton.getString("ACTION_2_TEXT")
                            // getInt and getDouble accept a number or a numeric string and throw
                            // JSONException otherwise, e.g. "3" and 3 both give 3.
                            val SEQUENCE: Int =
                                jsonButton.getInt("SEQUENCE")
                            val ACTION_2_LAT: Double =
                                jsonButton.getDouble("ACTION_2_LAT")
                            val ACTION_2_LON: Double =
                                jsonButton.getDouble("ACTION_2_LON")
                            list.add(
                                AdvertisingButton(
                                    BUTTONREF,
                                    TEXT,
                                    BACKGROUND_COLOR,
                                    TEXT_COLOR,
                                    TEXT_SIZE,
                                    ACTION_1,
                                    ACTION_1_PAGE,
                                    ACTION_1_LINK,
                                    ACTION_2,
                                    ACTION_2_PT_SUBTYPE,
                                    ACTION_2_DISTRICT,
                                    ACTION_2_TEXT,
                                    ACTION_2_LAT,
                                    ACTION_2_LON
                                )
                            )
                        }
                        // Promotion-level fields are read after the buttons, so a missing key here
                        // still discards this promotion along with the buttons already built for
                        // it.
                        val promoref: String =
                            jsonObject.getString("PROMOREF")
                        val promonum: String =
                            jsonObject.getString("PROMONUM")
                        val title: String =
                            jsonObject.getString("TITLE")
                        val image: String =
                            jsonObject.getString("IMAGE")
                        val imageDesc: String =
                            jsonObject.getString("IMAGE_DESC")
                        val link: String =
                            jsonObject.getString("LINK")
                        val showpopup: String =
                            jsonObject.getString("SHOWPOPUP")
                        // COUNTDOWN, TOTAL_ROWS and the five ROW_n_BUTTON values must all be
                        // numeric.
                        val countdown: Int =
                            jsonObject.getInt("COUNTDOWN")
                        val total_rows: Int =
                            jsonObject.getInt("TOTAL_ROWS")
                        val row1_button: Int =
                            jsonObject.getInt("ROW_1_BUTTON")
                        val row2_button: Int =
                            jsonObject.getInt("ROW_2_BUTTON")
                        val row3_button: Int =
                            jsonObject.getInt("ROW_3_BUTTON")
                        val row4_button: Int =
                            jsonObject.getInt("ROW_4_BUTTON")
                        val row5_button: Int =
                            jsonObject.getInt("ROW_5_BUTTON")
                        // Argument order follows PromotionData's constructor: the four popup flags
                        // and the button list come last even though they were read first.
                        tempList.add(
                            PromotionData(
                                promoref,
                                promonum,
                                title,
                                image,
                                imageDesc,
                                link,
                                showpopup,
                                countdown,
                                total_rows,
                                row1_button,
                                row2_button,
                                row3_button,
                                row4_button,
                                row5_button,
                                everyDay,
                                popShowHidenBtn,
                                popNotShowBtn,
                                popNotShowAllBtn,
                                list
                            )
                        )
                        j++
                    }
                    // infoAdapter may be null; the safe call then skips the refresh but the load
                    // listener still runs.
                    owner.infoAdapter?.notifyDataSetChanged()
                    owner.activity.promotionLoadListener.onLoaded()
                } catch (e: JSONException) {
                    // Logs the failure; the two notifications below repeat those of the success
                    // path.
                    logJsonException("Exception = ", e)
                    owner.infoAdapter?.notifyDataSetChanged()
                    owner.activity.promotionLoadListener.onLoaded()
                }
            }
            1 -> {
                var promotionData = it as PromotionData
                // The action name carries the promo reference, e.g. promoRef P12 records
                // FRONT_PROMOTION_OPEN_P12.
                UiHelper.recordAction("FRONT_PROMOTION_OPEN_${promotionData.promoRef}")
                var x = arrayListOf<PromotionData>()
                val tempList = owner.tempList
                // Linear search that stops at the first equal promoRef, so x holds zero or one
                // promotion; it is empty when tempList lacks that reference, and showAdvertising
                // then gets an empty list.
                for (n in 0 until tempList.size) {
                    if (tempList[n].promoRef.equals(promotionData.promoRef)) {
                        x.add(tempList[n])
                        break
                    }
                }


                val activity = owner.activity
                // A new AdvertisingView is built on each open; its binding supplies the root
                // layout for the dialog and both close controls.
                val binding = AdvertisingView(activity)
                val mainLayout = binding.binding
                binding.showAdvertising("AdvertisingView",x)
                val dialog = owner.promotionDialog
                // The shared promotionDialog is set up, given the new root layout, then shown, in
                // that order.
                dialog.setUpDialog()
                val container = mainLayout.rootLayout

                dialog.addContent(container)
                dialog.showOnUiThread()


                // The close icon's accessibility text joins the close and button strings with no
                // separator.
                mainLayout.headerCloseImg.setContentDescription(activity.getString(R.string.talkback_close) + activity.getString(R.string.talkback_button))
                // PromotionClickListener modes 1 and 2 both dismiss owner.promotionDialog, the
                // same dialog shown above.
                mainLayout.headerCloseImg.setOnClickListener(PromotionClickListener(owner,1))
                mainLayout.closeBtn.setOnClickListener(PromotionClickListener(owner, 2))
            }

            // Modes 2 to 5 and every other value share one path: the argument must be an ItemData
            // and is handled as a clicked bookmark.
            2 -> {
                var x = it as ItemData
                owner.onBookmarkClicked(x)
            }
            3 -> {
                var x = it as ItemData
                owner.onBookmarkClicked(x)
            }
            4 -> {
                var x = it as ItemData
                owner.onBookmarkClicked(x)
            }
            5 -> {
                var x = it as ItemData
                owner.onBookmarkClicked(x)
            }
            else -> {
                var x = it as ItemData
                owner.onBookmarkClicked(x)
            }

        }

    }
}
