/*
 * Handles two kinds of promotion result, chosen by action. With action 0 it parses a JSON array
 * string into PromotionData and OtherInfoMessage entries, appends them to the lists held by the
 * RouteViewHolder, refreshes the info adapter and hides the loading dialog. With any other action
 * it takes an OtherInfoMessage, finds the PromotionData with the same PROMOREF in that promotion
 * list, and shows it in a non-closeable dialog. Both close controls of that dialog dismiss it
 * through PromoClickListener. The lookup searches the same list that the parsing branch fills.
 */
package advertising

import android.widget.Button
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.dialog.NonCloseableDialogHelper
import app.model2.OtherInfoMessage
import app.ui2.MultiItemAdapter
import com.galbefen.MainActivity
import com.galbefen.R
import kotlin.jvm.internal.Lambda
import mtr.view.RouteViewHolder
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.promotion.AdvertisingButton
import app.promotion.PromotionData
import app.util2.UiHelper

/**
 * Arity 1 matches the single result value. routeView supplies the shared lists, the adapter, the
 * activity and the dialog helper to both branches.
 */
class PromoResponseHandler(val routeView: RouteViewHolder, val action: Int) : Lambda<Unit>(1), Function1<Any, Unit> {
    override fun invoke(value: Any): Unit {

        // The cast of value depends on the branch, so action must match the kind of result passed:
        // a String would fail the OtherInfoMessage cast here, and an OtherInfoMessage would fail
        // the String cast below.
        if (action != 0) {
            val info = value as OtherInfoMessage
            val promoRef = info.data.getString("PROMOREF")
            val selected = ArrayList<PromotionData>()
            val promotions = routeView.promotionList as ArrayList<PromotionData>

            // Only the first promotion whose promoRef equals the key is taken. If none match,
            // selected stays empty and is still passed to showAdvertising.
            for (index in promotions.indices) {
                if (promotions.get(index).promoRef == promoRef) {
                    selected.add(promotions.get(index))
                    break
                }
            }

            val activity = routeView.activity as MainActivity
            val advertisingView = AdvertisingView(activity)
            val binding = advertisingView.binding
            advertisingView.showAdvertising("AdvertisingView", selected)
            val dialogHelper = routeView.dialogHelper as NonCloseableDialogHelper
            // The dialog is set up before the content is added and only then shown. The close
            // image and close button, which both dismiss through PromoClickListener, get their
            // listeners after the dialog is shown.
            dialogHelper.setUpDialog()
            dialogHelper.addContent(binding.rootLayout as ConstraintLayout)
            dialogHelper.showOnUiThread()

            (binding.headerCloseImg as ImageView).setContentDescription(activity.getString(R.string.talkback_close) + activity.getString(R.string.talkback_button))
            (binding.headerCloseImg as ImageView).setOnClickListener(PromoClickListener(routeView, 1))
            (binding.closeBtn as Button).setOnClickListener(PromoClickListener(routeView, 2))

        } else {
            // value must be the raw response text here. Each call appends to the existing lists
            // without clearing them, so a repeated response adds duplicate entries, and the
            // PROMOREF lookup then returns the earliest one.
            val response = value as String

            // Any JSONException, from bad JSON or a missing key, ends the whole loop. Promotions
            // added before it stay in the lists; the adapter is still refreshed and the loading
            // dialog is hidden.
            try {
                UiHelper.log("getPromotion result >>> " + response)
                val promotionArray = JSONArray(response)
                val promotionCount = promotionArray.length()

                // Each promotion object must supply every key read below. A promotion is added
                // only after all its buttons parse, so a failing button leaves that promotion out
                // of both lists.
                for (promotionIndex in 0 until promotionCount) {
                    val promotionObject = promotionArray.getJSONObject(promotionIndex)
                    val buttonsArray = promotionObject.getJSONArray("BUTTONS")
                    UiHelper.log("getAdvData buttonsArray " + promotionObject.getString("PROMOREF") + " >>>>>> " + buttonsArray.length())
                    val buttons = ArrayList<AdvertisingButton>()
                    val everyDay = promotionObject.getString("EVERYDAY")
                    val showEveryDayBtn = promotionObject.getString("SHOW_EVERYDAY_BTN")
                    val showNotShowBtn = promotionObject.getString("SHOW_NOT_SHOW_BTN")
                    val showNotShowAll = promotionObject.getString("SHOW_NOT_SHOW_ALL_BTN")

                    val buttonCount = buttonsArray.length()

                    for (buttonIndex in 0 until buttonCount) {
                        val buttonObject = buttonsArray.getJSONObject(buttonIndex)
                        val buttonRef = buttonObject.getString("BUTTONREF")
                        val text = buttonObject.getString("TEXT")
                        val backgroundColor = buttonObject.getString("BACKGROUND_COLOR")
                        val textColor = buttonObject.getString("TEXT_COLOR")
                        val textSize = buttonObject.getString("TEXT_SIZE")
                        val action1 = buttonObject.getString("ACTION_1")
                        val action1Page = buttonObject.getString("ACTION_1_PAGE")
                        val action1Link = buttonObject.getString("ACTION_1_LINK")
                        val action2 = buttonObject.getString("ACTION_2")
                        val action2PtSubtype = buttonObject.getString("ACTION_2_PT_SUBTYPE")
                        val action2District = buttonObject.getString("ACTION_2_DISTRICT")
                        val action2Text = buttonObject.getString("ACTION_2_TEXT")
                        buttonObject.getInt("SEQUENCE")
                        // The coordinates are read as numbers, so a value that cannot be converted
                        // to a double throws, just as a missing key does.
                        val action2Lat = buttonObject.getDouble("ACTION_2_LAT")
                        val action2Lon = buttonObject.getDouble("ACTION_2_LON")

                        buttons.add(AdvertisingButton(buttonRef, text, backgroundColor, textColor, textSize, action1, action1Page, action1Link, action2, action2PtSubtype, action2District, action2Text, action2Lat, action2Lon))
                    }

                    (routeView.promotionList as ArrayList<PromotionData>).add(PromotionData(promotionObject.getString("PROMOREF"), promotionObject.getString("PROMONUM"), promotionObject.getString("TITLE"), promotionObject.getString("IMAGE"), promotionObject.getString("IMAGE_DESC"), promotionObject.getString("LINK"), promotionObject.getString("SHOWPOPUP"), promotionObject.getInt("COUNTDOWN"), promotionObject.getInt("TOTAL_ROWS"), promotionObject.getInt("ROW_1_BUTTON"), promotionObject.getInt("ROW_2_BUTTON"), promotionObject.getInt("ROW_3_BUTTON"), promotionObject.getInt("ROW_4_BUTTON"), promotionObject.getInt("ROW_5_BUTTON"), everyDay, showEveryDayBtn, showNotShowBtn, showNotShowAll, buttons))
                    // Only six of the promotion's fields are copied into the info message,
                    // including PROMOREF, which is the key the other branch looks up. Each parsed
                    // promotion adds one entry to each list, so lists that start equal in length
                    // stay paired by index.
                    val otherInfo = JSONObject()
                    otherInfo.put("PROMOREF", promotionObject.getString("PROMOREF"))
                    otherInfo.put("PROMONUM", promotionObject.getString("PROMONUM"))
                    otherInfo.put("TITLE", promotionObject.getString("TITLE"))
                    otherInfo.put("IMAGE", promotionObject.getString("IMAGE"))
                    otherInfo.put("IMAGE_DESC", promotionObject.getString("IMAGE_DESC"))
                    otherInfo.put("LINK", promotionObject.getString("LINK"))

                    (routeView.otherInfoList as ArrayList<OtherInfoMessage>).add(OtherInfoMessage(otherInfo))
                    UiHelper.log("OTHER INFO DATA =" + otherInfo)
                }

                (routeView.infoAdapter as MultiItemAdapter).notifyDataSetChanged()
                (routeView.activity as MainActivity).loadingDialogHolder.hide()

            } catch (e: JSONException) {
                UiHelper.log("Exception = " + e)
                (routeView.infoAdapter as MultiItemAdapter).notifyDataSetChanged()
                (routeView.activity as MainActivity).loadingDialogHolder.hide()
            }
        }
    }

}
