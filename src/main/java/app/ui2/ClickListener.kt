/*
 * Routes clicks from many screens through one View.OnClickListener, where the kind number picks
 * which handler runs and four untyped slots (owner, data, payload, extra) carry that handler's
 * inputs. Each branch of onClick casts the slots back to the types it expects, so the constructor
 * caller must fill them in the matching order, or the cast fails with ClassCastException when the
 * view is clicked. The handlers cover marking an alert as read, starting a beacon scan with a
 * wayfinder request, opening an opening-hours dialog, saving LRT or MTR stop bookmarks with a
 * limit check, and toggling a direction filter.
 */
package app.ui2

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import app.text.SharedHelpers
import app.util2.UiHelper
import app.net.ApiCaller
import app.net.callback.CallbackLambda
import app.beacon.BeaconScanner
import app.binding.GeneralDialog
import app.ui4.RouteSearchItemBinder
import app.bottommenu.LrtEtaView
import app.bottommenu.MtrEtaView
import app.bottommenu.ZoomPanelController
import app.quicksearch.QuickSearchDialogs
import app.model2.AccessInfo
import app.model2.AlertInfo
import app.layout.CyclingController
import app.views.AnnouncementViewBinding
import org.json.JSONObject
import java.io.Serializable

/**
 * Holds no state beyond the five values fixed at construction, so one instance always repeats the
 * same action on every click.
 */
class ClickListener : View.OnClickListener {

    // Selects which of the shared click handlers runs
    val kind: Int
    /**
     * Its type depends on kind: a callback, a scanner, a binder, an ETA view or a panel
     * controller.
     */
    val owner: Any
    val data: Any
    val payload: Any
    val extra: Any

    /**
     * General form, used for every kind except 0; the argument order must match the casts in the
     * branch chosen by kind.
     */
    constructor(owner: Any, data: Any, payload: Serializable, extra: Any, kind: Int) {
        this.kind = kind
        this.owner = owner
        this.data = data
        this.payload = payload
        this.extra = extra
    }

    /**
     * Alert-list form that fixes kind to 0 and stores the callback, item, holder and adapter in
     * the order branch 0 reads them back.
     */
    constructor(
        clickListener: (AlertInfo) -> Unit,
        item: AlertInfo,
        holder: OblaLioViewHolder,
        adapter: OblaLioAdapter
    ) {
        kind = 0
        owner = clickListener
        data = item
        payload = holder
        extra = adapter
    }

    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val callback = owner as (AlertInfo) -> Unit
                val item = data as AlertInfo
                val holder = payload as OblaLioViewHolder
                val adapter = extra as OblaLioAdapter

                // The callback always runs, even offline, while the read-state change below only
                // happens when a network is available.
                callback.invoke(item)
                if (UiHelper.isNetworkAvailable()) {
                    // INVISIBLE rather than GONE keeps the row layout the same size once the
                    // unread marker is hidden.
                    holder.unreadView.setVisibility(View.INVISIBLE)
                    item.enabled = true
                    val targetColor = UiHelper.getColorResource(adapter.activity, 3)
                    holder.item.setBackgroundColor(targetColor)
                }
            }

            1 -> {
                val scanner = owner as BeaconScanner
                val dialog = data as GeneralDialog
                val code = payload as String
                val activity = extra as MainActivity

                // Scanning starts before the request is sent, and the same scanner is handed to
                // the callback, so the response handling can use the running scan.
                scanner.startBluetoothScan(dialog)
                val request = JSONObject()
                request.put("sign", code)
                request.put("lang", Main.languageCode)
                // The callback tag joins "wayfinder" and the code, so a code "A1" gives the tag
                // "wayfinderA1".
                ApiCaller.sendRequest(
                    activity,
                    Main.hkeServerUrl,
                    "getDeeplinkWayfinder",
                    request,
                    CallbackLambda(activity, "wayfinder" + code, code, scanner, 1)
                )
            }

            2 -> {
                val binder = owner as RouteSearchItemBinder
                val item = data as AccessInfo
                val key = payload as String
                val title = extra as String

                // The rids list is cast to ArrayList<Any> before it is passed on; the true flag
                // and the false flag are passed through unchanged.
                QuickSearchDialogs(binder.activity, 7)
                    .createOpeningHoursDialog(item.time, key, title, true, item.rids as ArrayList<Any>, false)
                    .show()
            }

            3 -> {
                val etaView = owner as LrtEtaView
                val bound = data as JSONObject
                val bookmarks = payload as ArrayList<*>
                val holder = extra as CyclingController

                // Fixed fields mark the saved entry as an LRT stop bookmark, with zero coordinates
                // and sequence numbers, the route name from Main and the platform read from the
                // bound JSON.
                val bookmarkJson = JSONObject()
                bookmarkJson.put("TYPE", "MTR_LRT_ETA")
                bookmarkJson.put("ROUTE_NAME", Main.lrtRouteName)
                bookmarkJson.put("COMPANY_CODE", "LRT")
                bookmarkJson.put("ROUTE_ID", etaView.lrtRouteId)
                bookmarkJson.put("STOP_NAME", etaView.label)
                bookmarkJson.put("ROUTE_SEQ", "0")
                bookmarkJson.put("SPECIAL_TYPE", "0")
                bookmarkJson.put("ROUTE_TYPE", "6")
                bookmarkJson.put("FROM_STOP_ID", etaView.lrtStopId)
                bookmarkJson.put("FROM_STOP_SEQ", "0")
                bookmarkJson.put("LAT", "0")
                bookmarkJson.put("LON", "0")
                bookmarkJson.put("LANG", Main.languageCode)
                // getString throws JSONException if the bound object has no PLAT_NO entry, so the
                // click ends before any bookmark is written.
                bookmarkJson.put("PLATFORM", bound.getString("PLAT_NO"))
                bookmarkJson.put("TOHOME", "Y")

                // The bookmarked flag comes from whether the list passed in is empty, and it is
                // written into the JSON so addBookmark gets the same state.
                etaView.bookmarked = bookmarks.isNotEmpty()
                bookmarkJson.put("isBookmarked", etaView.bookmarked)

                val context = etaView.context
                val imageView = holder.directionBookmarkImg as ImageView

                if (etaView.bookmarked) {
                    UiHelper.addBookmark(context, "ROUTE_STOP", bookmarkJson)
                    val drawable = context.getDrawable(R.drawable.bookmark_white_border_filled)!!
                    // newDrawable().mutate() gives this view its own drawable copy, so changes to
                    // it do not reach other views that load the same resource.
                    imageView.setImageDrawable(drawable.constantState!!.newDrawable().mutate())
                } else {
                    // A new bookmark is refused once the count of home ROUTE_STOP bookmarks
                    // reaches Main.maxRetry; a dialog explains this and nothing is saved.
                    if (UiHelper.countHomeBookmarks("ROUTE_STOP") >= Main.maxRetry) {
                        // The message puts the bookmark category in brackets before the limit
                        // text, for example "(Route stop) limit reached".
                        val message = SharedHelpers.concat4(
                            "(",
                            context.getString(R.string.my_bookmark_route_stop),
                            ") ",
                            context.getString(R.string.general_bookmark_reached_the_limit)
                        )
                        app.ui3.GeneralDialog(context)
                            .buildDialog(-1, message, -1, context.getString(R.string.general_confirm))
                            .show()
                    } else {
                        UiHelper.addBookmark(context, "ROUTE_STOP", bookmarkJson)
                        val drawable = context.getDrawable(R.drawable.bookmark)!!
                        val icon = drawable.constantState!!.newDrawable().mutate()
                        // Colour resource 18 tints the outline icon; the mutate above keeps this
                        // tint from spreading to other users of the drawable.
                        UiHelper.setDrawableTint(icon, UiHelper.getColorResource(context, 18))
                        imageView.setImageDrawable(icon)
                    }
                }

                // After either branch, the icon is set once more from the bookmarked flag alone,
                // so when the limit dialog is shown the view still ends with the tinted outline
                // icon.
                run {
                    val displayContext = etaView.context
                    val iconView = holder.directionBookmarkImg as ImageView
                    if (etaView.bookmarked) {
                        val drawable = displayContext.getDrawable(R.drawable.bookmark_white_border_filled)!!
                        iconView.setImageDrawable(drawable.constantState!!.newDrawable().mutate())
                    } else {
                        val drawable = displayContext.getDrawable(R.drawable.bookmark)!!
                        val icon = drawable.constantState!!.newDrawable().mutate()
                        UiHelper.setDrawableTint(icon, UiHelper.getColorResource(displayContext, 18))
                        iconView.setImageDrawable(icon)
                    }
                }
            }

            4 -> {
                val etaView = owner as MtrEtaView
                val entry = data as JSONObject
                val bookmarks = payload as ArrayList<*>
                val binding = extra as AnnouncementViewBinding

                // Same layout as the LRT entry, but the MTR view's fields fill ROUTE_ID and
                // FROM_STOP_ID, LINE_CODE and DIRECTION are added, and ROUTE_TYPE is "0" instead
                // of "6".
                val bookmarkJson = JSONObject()
                bookmarkJson.put("TYPE", "MTR_LRT_ETA")
                bookmarkJson.put("ROUTE_NAME", etaView.lastFromView)
                bookmarkJson.put("COMPANY_CODE", "MTR")
                bookmarkJson.put("ROUTE_ID", etaView.mtrId)
                bookmarkJson.put("STOP_NAME", etaView.lastFromView)
                bookmarkJson.put("ROUTE_SEQ", "0")
                bookmarkJson.put("SPECIAL_TYPE", "0")
                bookmarkJson.put("ROUTE_TYPE", "0")
                bookmarkJson.put("FROM_STOP_ID", etaView.mtrId)
                bookmarkJson.put("FROM_STOP_SEQ", "0")
                bookmarkJson.put("LINE_CODE", etaView.lineCode)
                // A missing DIR entry makes getString throw before any bookmark or icon change.
                bookmarkJson.put("DIRECTION", entry.getString("DIR"))
                bookmarkJson.put("LAT", "0")
                bookmarkJson.put("LON", "0")
                bookmarkJson.put("LANG", Main.languageCode)
                bookmarkJson.put("TOHOME", "Y")

                etaView.hasBookmark = bookmarks.isNotEmpty()
                bookmarkJson.put("isBookmarked", etaView.hasBookmark)

                val context = etaView.context
                val imageView = binding.directionBookmarkImg as ImageView

                if (etaView.hasBookmark) {
                    UiHelper.addBookmark(context, "ROUTE_STOP", bookmarkJson)
                    val drawable = context.getDrawable(R.drawable.bookmark_white_border_filled)!!
                    imageView.setImageDrawable(drawable.constantState!!.newDrawable().mutate())
                } else {
                    // Same limit check as the LRT branch, against the same ROUTE_STOP count and
                    // Main.maxRetry.
                    if (UiHelper.countHomeBookmarks("ROUTE_STOP") >= Main.maxRetry) {
                        val message = SharedHelpers.concat4(
                            "(",
                            context.getString(R.string.my_bookmark_route_stop),
                            ") ",
                            context.getString(R.string.general_bookmark_reached_the_limit)
                        )
                        app.ui3.GeneralDialog(context)
                            .buildDialog(-1, message, -1, context.getString(R.string.general_confirm))
                            .show()
                    } else {
                        UiHelper.addBookmark(context, "ROUTE_STOP", bookmarkJson)
                        val drawable = context.getDrawable(R.drawable.bookmark)!!
                        val icon = drawable.constantState!!.newDrawable().mutate()
                        UiHelper.setDrawableTint(icon, UiHelper.getColorResource(etaView.context, 18))
                        imageView.setImageDrawable(icon)
                    }
                }
            }

            else -> {
                // Every kind other than 0 to 4 ends here, so an unknown kind is handled as a
                // direction toggle and its casts fail unless the slots hold this branch's types.
                val panel = owner as ZoomPanelController
                val direction = data as String
                val selectedDirections = payload as ArrayList<String>
                val indicator = extra as TextView

                UiHelper.logDebug("Click on >>> " + direction)
                // The list passed in is changed in place, so whoever holds it sees the new
                // selection; a second click on the same direction undoes the first.
                if (selectedDirections.contains(direction)) {
                    // Deselected style uses background style 3 with text colour 6, while the
                    // selected style below uses 8 and 18.
                    UiHelper.applyBackgroundStyleOrDefault(indicator, 3, 8, 2, panel.activity, null, 96)
                    indicator.setTextColor(UiHelper.getColorResource(panel.activity, 6))
                    selectedDirections.remove(direction)
                    // The plain label is used as the accessibility text when not selected, while
                    // selection prefixes it with the talkback_selected string.
                    indicator.setContentDescription(indicator.getText())
                    // The silent period is refreshed with 'N' and the panel's selectedIndex after
                    // every toggle, once the list already reflects the change.
                    panel.activity.getOblaLioMyNewsView().updateSilentPeriod('N', panel.selectedIndex)
                } else {
                    UiHelper.applyBackgroundStyleOrDefault(indicator, 8, 8, 2, panel.activity, null, 96)
                    indicator.setTextColor(UiHelper.getColorResource(panel.activity, 18))
                    selectedDirections.add(direction)
                    indicator.setContentDescription(panel.activity.getString(R.string.talkback_selected) + indicator.getText())
                    panel.activity.getOblaLioMyNewsView().updateSilentPeriod('N', panel.selectedIndex)
                }
            }
        }
    }
}
