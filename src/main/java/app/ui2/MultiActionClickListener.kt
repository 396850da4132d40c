/*
 * Turns a click into one of four behaviours, chosen by the cases field, and reads context,
 * otherInfo and otherInfo2 as different types in each branch. Cases 0 and 2 open a detail dialog
 * for a route item. When tag is "pnr" and id holds valid JSON, a park-and-ride dialog is built
 * from that JSON; otherwise a general dialog shows the label text and the string held in the
 * ObjectRef. Case 1 opens a traffic image dialog for a RouteGrid, and any other value toggles
 * district or item selections on an OblaLioMyNewsView, then refreshes its buttons. The fields must
 * have the runtime types the branch expects, or its `as` casts throw ClassCastException.
 */
package app.ui2

import android.app.Dialog
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.binding.ItemBinding
import app.callbacks.ActionCallback
import app.clicks.StreetViewClickListener
import app.refresh.TrafficDialogs
import app.time.TimeFormatter
import app.oblalio.OblaLioMyNewsView
import app.ui3.BottomActionDialog
import app.ui3.CarparkBookmarkListener
import app.ui3.GeneralDialog
import app.ui3.GeneralDialogBuilder
import app.ui3.ParkNRideClickListener
import app.ui3.ParkNRideDialog
import app.ui4.RouteSearchItemBinder
import app.util2.Helpers
import app.util2.UiHelper
import util.ViewFinder
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import java.io.Serializable
import kotlin.jvm.internal.Ref
import app.text.SharedHelpers
import org.json.JSONArray
import org.json.JSONObject
import ui.routegrid.RouteGrid

/**
 * The listener holds the raw click arguments and no other state, so each click rereads these
 * fields. Their meaning depends on cases: context is the owning adapter, binder or view; tag and
 * id are compared against string literals; otherInfo and otherInfo2 carry the payload for that
 * branch.
 */
class MultiActionClickListener(
    @JvmField val context: Any,
    @JvmField val tag: String,
    @JvmField val id: String,
    @JvmField val otherInfo: Any,
    @JvmField val otherInfo2: Serializable,
    @JvmField val cases: Int
) : View.OnClickListener {

    /**
     * Secondary constructor for the route-item branches. It takes tag and id first, then passes
     * the label TextView on as otherInfo and the ObjectRef holding the detail text as otherInfo2.
     * Ref.ObjectRef is Serializable, so it fits the primary signature.
     */
    constructor(tag: String, id: String, context: Any, label: TextView, message: Ref.ObjectRef<*>, cases: Int) :
        this(context, tag, id, label, message, cases)

    /**
     * The clicked view v is never used; everything comes from the fields. The when on cases has
     * explicit arms only for 0, 1 and 2, so every other value, negative ones included, lands in
     * the OblaLioMyNewsView selection branch.
     */
    override fun onClick(v: View?) {
        when (cases) {
            0 -> {
                // Drive-route adapter branch. detail.element is read at click time, so the dialog
                // shows whatever the ObjectRef holds when the user taps, not when the listener was
                // built.
                val realContext = context as RouteSearchDriveAdapter
                val txtName = otherInfo as TextView
                val detail = otherInfo2 as Ref.ObjectRef<*>

                // Only a "pnr" tag whose id passes UiHelper.isValidJson gets the park-and-ride
                // dialog. The early return keeps the general dialog below from opening as well.
                if ("pnr" == tag) {
                    if (UiHelper.isValidJson(id)) {
                        // The id string is parsed again into a JSONObject here; isValidJson only
                        // gated the branch.
                        val jsonObject = JSONObject(id)
                        val dialogBuilder = ParkNRideDialog(realContext.context)
                        dialogBuilder.createDialog(jsonObject).show()
                        return
                    }
                }

                // Reached for any non-pnr tag and for a pnr tag whose id is not valid JSON. The
                // first argument is -1 for pnr and 39 otherwise, while the third is 39 in both
                // cases. detail.element must be a String, or the cast throws.
                val dialogBuilder = GeneralDialogBuilder(realContext.context)
                dialogBuilder.createDialog(if ("pnr" == tag) -1 else 39, txtName.text.toString(), 39, detail.element as String).show()
            }
            1 -> {
                // RouteGrid branch. Here otherInfo and otherInfo2 are both Strings, passed with
                // tag and id to the image dialog. The grid's context must be a MainActivity. The
                // dialog also receives the current time from TimeFormatter.formatTime(false) and
                // an ActionCallback bound to the grid with code 3.
                val realContext = context as RouteGrid
                val td = otherInfo as String
                val i = otherInfo2 as String
                val activity = realContext.context
                TrafficDialogs.showImageDialog(activity as MainActivity, tag, id, td, "REMOVE", TimeFormatter.formatTime(false), i, ActionCallback(3, realContext))
            }
            2 -> {
                // Route search item branch. It takes the same inputs as case 0, but
                // Main.useNewDialogStyle picks which dialog classes are used, both for
                // park-and-ride and for the fallback.
                val realContext = context as RouteSearchItemBinder
                val txtName = otherInfo as TextView
                val detail = otherInfo2 as Ref.ObjectRef<*>

                if ("pnr" == tag) {
                    if (UiHelper.isValidJson(id)) {
                        val jsonObject = JSONObject(id)
                        // The new style reuses ParkNRideDialog exactly as case 0 does. The old
                        // style below builds a BottomActionDialog by hand from the same JSON.
                        if (Main.useNewDialogStyle) {
                            val dialogBuilder = ParkNRideDialog(realContext.activity)
                            dialogBuilder.createDialog(jsonObject).show()
                        } else {
                            // The BottomActionDialog is given a fresh Dialog on the activity.
                            // Every view field it uses is assigned below before show is called.
                            val dialogBuilder = BottomActionDialog(realContext.activity)
                            dialogBuilder.dialog = Dialog(realContext.activity)
                            UiHelper.logDebug("PARK N RIDE DATA =$jsonObject")
                            // The layout is inflated without a parent and not attached; it becomes
                            // the dialog's content only through setContentView further down.
                            val rootView = realContext.activity.layoutInflater.inflate(R.layout.park_n_ride_dialog, null, false)
                            // Every view the layout must contain is checked before the dialog is built
                            if (ViewFinder.findView<ImageView>(rootView, R.id.park_n_ride_close_img) == null) {
                                // Each check throws a NullPointerException naming the resource, so
                                // a layout missing one of these views fails here with a readable
                                // name. Without the checks, the same layout would fail later at a
                                // bare !! lookup.
                                throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.park_n_ride_close_img))
                            }
                            if (ViewFinder.findView<TextView>(rootView, R.id.park_n_ride_dialog_action_menu1_label) == null) {
                                throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.park_n_ride_dialog_action_menu1_label))
                            }
                            if (ViewFinder.findView<LinearLayout>(rootView, R.id.park_n_ride_dialog_action_menu1_view) == null) {
                                throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.park_n_ride_dialog_action_menu1_view))
                            }
                            if (ViewFinder.findView<ImageView>(rootView, R.id.park_n_ride_dialog_action_menu2_img) == null) {
                                throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.park_n_ride_dialog_action_menu2_img))
                            }
                            if (ViewFinder.findView<TextView>(rootView, R.id.park_n_ride_dialog_action_menu2_label) == null) {
                                throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.park_n_ride_dialog_action_menu2_label))
                            }
                            if (ViewFinder.findView<LinearLayout>(rootView, R.id.park_n_ride_dialog_action_menu2_view) == null) {
                                throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.park_n_ride_dialog_action_menu2_view))
                            }
                            if (ViewFinder.findView<ImageView>(rootView, R.id.park_n_ride_dialog_action_menu3_img) == null) {
                                throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.park_n_ride_dialog_action_menu3_img))
                            }
                            if (ViewFinder.findView<TextView>(rootView, R.id.park_n_ride_dialog_action_menu3_label) == null) {
                                throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.park_n_ride_dialog_action_menu3_label))
                            }
                            if (ViewFinder.findView<LinearLayout>(rootView, R.id.park_n_ride_dialog_action_menu3_view) == null) {
                                throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.park_n_ride_dialog_action_menu3_view))
                            }
                            if (ViewFinder.findView<ImageView>(rootView, R.id.park_n_ride_dialog_action_menu4_img) == null) {
                                throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.park_n_ride_dialog_action_menu4_img))
                            }
                            if (ViewFinder.findView<TextView>(rootView, R.id.park_n_ride_dialog_action_menu4_label) == null) {
                                throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.park_n_ride_dialog_action_menu4_label))
                            }
                            if (ViewFinder.findView<LinearLayout>(rootView, R.id.park_n_ride_dialog_action_menu4_view) == null) {
                                throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.park_n_ride_dialog_action_menu4_view))
                            }
                            if (ViewFinder.findView<LinearLayout>(rootView, R.id.park_n_ride_dialog_action_view) == null) {
                                throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.park_n_ride_dialog_action_view))
                            }
                            if (ViewFinder.findView<LinearLayout>(rootView, R.id.park_n_ride_dialog_close) == null) {
                                throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.park_n_ride_dialog_close))
                            }
                            if (ViewFinder.findView<LinearLayout>(rootView, R.id.park_n_ride_dialog_fee_content_view) == null) {
                                throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.park_n_ride_dialog_fee_content_view))
                            }
                            if (ViewFinder.findView<TextView>(rootView, R.id.park_n_ride_dialog_fee_title) == null) {
                                throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.park_n_ride_dialog_fee_title))
                            }
                            if (ViewFinder.findView<LinearLayout>(rootView, R.id.park_n_ride_dialog_main) == null) {
                                throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.park_n_ride_dialog_main))
                            }
                            if (ViewFinder.findView<TextView>(rootView, R.id.park_n_ride_dialog_space) == null) {
                                throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.park_n_ride_dialog_space))
                            }
                            if (ViewFinder.findView<TextView>(rootView, R.id.park_n_ride_dialog_space_title) == null) {
                                throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.park_n_ride_dialog_space_title))
                            }
                            if (ViewFinder.findView<TextView>(rootView, R.id.park_n_ride_dialog_title) == null) {
                                throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.park_n_ride_dialog_title))
                            }
                            // The inflated root must itself be a LinearLayout, or this cast throws
                            // ClassCastException.
                            val contentView = rootView as LinearLayout
                            if (ViewFinder.findView<ImageView>(rootView, R.id.spark_n_ride_dialog_action_menu1_img) == null) {
                                throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.spark_n_ride_dialog_action_menu1_img))
                            }
                            // The window background is made transparent and outside touches
                            // dismiss the dialog. Both happen before the content view is attached.
                            Helpers.setDialogBackground(dialogBuilder.dialog, android.R.color.transparent)
                            dialogBuilder.dialog.setCanceledOnTouchOutside(true)
                            dialogBuilder.dialog.setContentView(contentView)
                            // These lookups go through the dialog, so they only work after
                            // setContentView. Each !! throws if the id is absent from the content
                            // view.
                            dialogBuilder.parkNRideDialogClose = dialogBuilder.dialog.findViewById<LinearLayout>(R.id.park_n_ride_dialog_close)!!
                            dialogBuilder.parkNRideDialogView = dialogBuilder.dialog.findViewById<LinearLayout>(R.id.park_n_ride_dialog_view)!!
                            dialogBuilder.parkNRideDialogTitle = dialogBuilder.dialog.findViewById<TextView>(R.id.park_n_ride_dialog_title)!!
                            dialogBuilder.parkNRideDialogSpaceTitle = dialogBuilder.dialog.findViewById<TextView>(R.id.park_n_ride_dialog_space_title)!!
                            dialogBuilder.parkNRideDialogSpace = dialogBuilder.dialog.findViewById<TextView>(R.id.park_n_ride_dialog_space)!!
                            dialogBuilder.parkNRideDialogFeeContentView = dialogBuilder.dialog.findViewById<LinearLayout>(R.id.park_n_ride_dialog_fee_content_view)!!
                            dialogBuilder.parkNRideDialogActionMenu1View = dialogBuilder.dialog.findViewById<LinearLayout>(R.id.park_n_ride_dialog_action_menu1_view)!!

                            dialogBuilder.parkNRideDialogActionMenu2View = dialogBuilder.dialog.findViewById<LinearLayout>(R.id.park_n_ride_dialog_action_menu2_view)!!
                            dialogBuilder.parkNRideDialogActionMenu3View = dialogBuilder.dialog.findViewById<LinearLayout>(R.id.park_n_ride_dialog_action_menu3_view)!!
                            dialogBuilder.parkNRideDialogActionMenu4View = dialogBuilder.dialog.findViewById<LinearLayout>(R.id.park_n_ride_dialog_action_menu4_view)!!
                            dialogBuilder.parkNRideDialogFeeTitle = dialogBuilder.dialog.findViewById<TextView>(R.id.park_n_ride_dialog_fee_title)!!
                            dialogBuilder.parkNRideDialogActionMenu1Label = dialogBuilder.dialog.findViewById<TextView>(R.id.park_n_ride_dialog_action_menu1_label)!!
                            dialogBuilder.parkNRideDialogActionMenu2Label = dialogBuilder.dialog.findViewById<TextView>(R.id.park_n_ride_dialog_action_menu2_label)!!
                            dialogBuilder.parkNRideDialogActionMenu3Label = dialogBuilder.dialog.findViewById<TextView>(R.id.park_n_ride_dialog_action_menu3_label)!!
                            dialogBuilder.parkNRideDialogActionMenu4Label = dialogBuilder.dialog.findViewById<TextView>(R.id.park_n_ride_dialog_action_menu4_label)!!
                            dialogBuilder.parkNRideDialogMain = dialogBuilder.dialog.findViewById<LinearLayout>(R.id.park_n_ride_dialog_main)!!
                            // Setting cancelable lets the back button close the dialog too,
                            // alongside outside touches and the close control.
                            dialogBuilder.dialog.setCancelable(true)
                            // Gives the close control a spoken label built from the close and
                            // button strings. It is then wired to ActionClickListener with code
                            // 0x10 on this builder.
                            Helpers.setContentDescription(realContext.activity.getString(R.string.talkback_close), realContext.activity.getString(R.string.talkback_button), dialogBuilder.parkNRideDialogClose)
                            dialogBuilder.parkNRideDialogClose.setOnClickListener(ActionClickListener(0x10, dialogBuilder))
                            // sideMargin is 50 dp converted to pixels. At density 2.0 it is 100
                            // px, so on a 1080 px wide screen the dialog view becomes 980 px wide;
                            // -2 is WRAP_CONTENT for the height.
                            val density = dialogBuilder.density
                            val sideMargin = 50 * density
                            val dialogLayoutParams = FrameLayout.LayoutParams((Main.screenWidth - sideMargin).toInt(), -2)
                            dialogBuilder.parkNRideDialogView.layoutParams = dialogLayoutParams
                            // The id and name keys are required, and getString throws
                            // JSONException if either is missing. epid is optional: when the key
                            // is absent, ePid keeps its initial value. ePid is passed to the
                            // bookmark listener as a Ref.
                            val parkId = jsonObject.getString("id")
                            val ePid = Ref.ObjectRef<String>()
                            ePid.element = ""
                            if (jsonObject.has("epid")) {
                                ePid.element = jsonObject.getString("epid")
                            }
                            // shape is a JSON array stored as a string. Its first two elements
                            // become latitude and longitude. A shorter array throws JSONException,
                            // and a non-numeric entry throws NumberFormatException from
                            // parseDouble.
                            val data = JSONArray(jsonObject.getString("shape"))
                            val latitude = java.lang.Double.parseDouble(data.getString(0))
                            val longitude = java.lang.Double.parseDouble(data.getString(1))
                            val parkName = jsonObject.getString("name")
                            dialogBuilder.parkNRideDialogTitle.text = parkName
                            // With a space key, the count follows the label after a single space.
                            // Without one, the label is followed directly by a dash.
                            if (jsonObject.has("space")) {
                                Helpers.setTextConcat(realContext.activity.getString(R.string.route_search_drive_pnr_space), " ", jsonObject.getString("space"), dialogBuilder.parkNRideDialogSpace)
                            } else {
                                dialogBuilder.parkNRideDialogSpace.text = realContext.activity.getString(R.string.route_search_drive_pnr_space) + "-"
                            }
                            // scheme is another array stored as a string. Each entry appends one
                            // fee row followed by a divider to the fee content view, in array
                            // order. An empty array adds no rows.
                            val scheme = JSONArray(jsonObject.getString("scheme"))
                            val schemeCount = scheme.length()
                            for (j in 0..<schemeCount) {
                                val schemeItem = scheme.getJSONObject(j)
                                val row = LinearLayout(realContext.activity)
                                // Each row fills the width (-1 is MATCH_PARENT) and lays the name
                                // column and the rate column side by side.
                                row.layoutParams = LinearLayout.LayoutParams(-1, -2)
                                row.orientation = LinearLayout.HORIZONTAL
                                val nameColumn = LinearLayout(realContext.activity)
                                // A zero width combined with weights 0.6 and 0.4 splits the row
                                // 60/40. In a 980 px wide row, the name column gets 588 px and the
                                // rate column 392 px, before padding.
                                val nameColumnParams = LinearLayout.LayoutParams(0, -2)
                                nameColumnParams.weight = 0.6f
                                // Both columns get 5 dp of top and bottom padding, for example 10
                                // px at density 2.0. The name column also takes sideMargin as
                                // right padding, which keeps the name text away from the rates.
                                val verticalPadding = (5 * density).toInt()

                                nameColumn.setPadding(0, verticalPadding, sideMargin.toInt(), verticalPadding)
                                nameColumn.layoutParams = nameColumnParams
                                nameColumn.orientation = LinearLayout.VERTICAL
                                val nameText = TextView(realContext.activity)
                                nameText.text = schemeItem.getString("name")
                                UiHelper.applyTextStyleDefaults(nameText, R.dimen.font_size_little_large, 6, dialogBuilder.activity)
                                nameColumn.addView(nameText)
                                val rateColumn = LinearLayout(realContext.activity)
                                val rateColumnParams = LinearLayout.LayoutParams(0, -2)
                                rateColumnParams.weight = 0.4f

                                rateColumn.setPadding(0, verticalPadding, 0, verticalPadding)
                                rateColumn.layoutParams = rateColumnParams
                                rateColumn.orientation = LinearLayout.VERTICAL
                                // rate is a JSON array stored as a string. Each element becomes
                                // its own TextView, stacked vertically in the rate column, so a
                                // scheme with three rates makes its row at least three lines tall.
                                val rate = JSONArray(schemeItem.getString("rate"))
                                for (k in 0..<rate.length()) {
                                    val rateText = TextView(realContext.activity)
                                    rateText.text = rate.getString(k)
                                    UiHelper.applyTextStyleDefaults(rateText, R.dimen.font_size_little_large, 6, dialogBuilder.activity)
                                    rateColumn.addView(rateText)
                                }
                                row.addView(nameColumn)
                                row.addView(rateColumn)
                                val divider = LinearLayout(realContext.activity)
                                // The divider spans the full width, is 2 high, and takes its color
                                // from UiHelper.getColorResource with 32. It is added straight
                                // after its row, so rows and dividers alternate.
                                SharedHelpers.setLinearLayoutSize(-1, 2, divider)
                                divider.setBackgroundColor(UiHelper.getColorResource(realContext.activity, 32))
                                dialogBuilder.parkNRideDialogFeeContentView.addView(row)
                                dialogBuilder.parkNRideDialogFeeContentView.addView(divider)
                            }
                            // Menus 1 and 2 both use ParkNRideClickListener with the same
                            // coordinates and name, told apart by mode 0 and 1. Menu 3 bookmarks
                            // the car park with its id and the ePid ref.
                            dialogBuilder.parkNRideDialogActionMenu1View.setOnClickListener(ParkNRideClickListener(dialogBuilder, latitude, longitude, parkName, 0))
                            dialogBuilder.parkNRideDialogActionMenu2View.setOnClickListener(ParkNRideClickListener(dialogBuilder, latitude, longitude, parkName, 1))
                            dialogBuilder.parkNRideDialogActionMenu3View.setOnClickListener(CarparkBookmarkListener(parkName, latitude, longitude, parkId, ePid, dialogBuilder, 0))
                            // While GONE, menu 4 takes no space and receives no taps.
                            dialogBuilder.parkNRideDialogActionMenu4View.visibility = View.GONE

                            dialogBuilder.parkNRideDialogActionMenu4View.setOnClickListener(StreetViewClickListener(latitude, longitude, 1, dialogBuilder))
                            // The title uses style argument 18 and the other labels 6, all at
                            // font_size_little_large. After that, the title and the main container
                            // receive background styles 49 and 3.
                            UiHelper.applyTextStyleDefaults(dialogBuilder.parkNRideDialogTitle, R.dimen.font_size_little_large, 18, dialogBuilder.activity)
                            UiHelper.applyTextStyleDefaults(dialogBuilder.parkNRideDialogSpaceTitle, R.dimen.font_size_little_large, 6, dialogBuilder.activity)
                            UiHelper.applyTextStyleDefaults(dialogBuilder.parkNRideDialogSpace, R.dimen.font_size_little_large, 6, dialogBuilder.activity)
                            UiHelper.applyTextStyleDefaults(dialogBuilder.parkNRideDialogFeeTitle, R.dimen.font_size_little_large, 6, dialogBuilder.activity)
                            UiHelper.applyTextStyleDefaults(dialogBuilder.parkNRideDialogActionMenu1Label, R.dimen.font_size_little_large, 6, dialogBuilder.activity)
                            UiHelper.applyTextStyleDefaults(dialogBuilder.parkNRideDialogActionMenu2Label, R.dimen.font_size_little_large, 6, dialogBuilder.activity)
                            UiHelper.applyTextStyleDefaults(dialogBuilder.parkNRideDialogActionMenu3Label, R.dimen.font_size_little_large, 6, dialogBuilder.activity)
                            UiHelper.applyTextStyleDefaults(dialogBuilder.parkNRideDialogActionMenu4Label, R.dimen.font_size_little_large, 6, dialogBuilder.activity)
                            UiHelper.applyBackgroundStyleOrDefault(dialogBuilder.parkNRideDialogTitle, 49, 0, 0, dialogBuilder.activity)
                            UiHelper.applyBackgroundStyleOrDefault(dialogBuilder.parkNRideDialogMain, 3, 0, 0, dialogBuilder.activity)
                            // The dialog is shown only after every view has been filled and every
                            // listener attached.
                            dialogBuilder.dialog.show()
                        }
                        // Returning here covers both dialog styles, so the general dialog below
                        // never opens for a valid pnr item.
                        return
                    }
                }

                // This fallback serves non-pnr tags and invalid JSON. Both builders receive the
                // same arguments as in case 0; only the class differs, chosen by
                // Main.useNewDialogStyle.
                if (Main.useNewDialogStyle) {
                    val dialogBuilder = GeneralDialogBuilder(realContext.activity)
                    dialogBuilder.createDialog(if ("pnr" == tag) -1 else 39, txtName.text.toString(), 39, detail.element as String).show()
                } else {
                    val dialogBuilder = GeneralDialog(realContext.activity)
                    dialogBuilder.buildDialog(if ("pnr" == tag) -1 else 39, txtName.text.toString(), 39, detail.element as String).show()
                }
            }
            else -> {
                // Selection branch for OblaLioMyNewsView. otherInfo is the tapped item's binding
                // and otherInfo2 is the list of selected tags. The cast does not copy the list, so
                // the additions and removals below change the caller's list in place.
                val realContext = context as OblaLioMyNewsView
                val itemObject = otherInfo as ItemBinding
                val temp = otherInfo2 as ArrayList<String>
                UiHelper.logDebug("Click on >>> $tag")
                val activity = realContext.activity
                val imageView = itemObject.imageView
                // The DISTRICT item tagged "0" acts as select-all. Its image is stored on the
                // view, and allDistrictSelected decides whether this tap clears every district or
                // fills them all.
                if ((id == "DISTRICT") && (tag) == "0") {
                    realContext.allDistrictImage = imageView
                    // Clearing sets every district image to select_0 with an empty description,
                    // then empties districtCodes except for an existing "-100". For example,
                    // ["-100","3","7"] becomes ["-100"], and ["3","7"] becomes [].
                    if (realContext.allDistrictSelected) {
                        realContext.districtImages.forEach {
                            it.setImageResource(R.drawable.select_0)
                            it.contentDescription = ""
                        }
                        realContext.allDistrictSelected = false

                        realContext.districtCodes.let {
                            if (it.contains("-100")) {
                                it.clear()
                                it.add("-100")
                            } else {
                                it.clear()
                            }
                        }
                    } else {
                        // Selecting sets every district image to select_1 and rebuilds
                        // districtCodes from the districtNames keys in 1..79, keeping "-100" first
                        // if it was already there. For example, with names keyed 0, 5 and 80 and
                        // codes ["-100"], the result is ["-100","5"].
                        realContext.districtImages.forEach {
                            it.setImageResource(R.drawable.select_1)
                            it.contentDescription = activity.getString(R.string.talkback_selected)
                        }
                        realContext.allDistrictSelected = true
                        if (realContext.districtCodes.contains("-100")) {
                            realContext.districtCodes.clear()
                            realContext.districtCodes.add("-100")
                            realContext.districtNames.forEach { entry ->
                                val districtCode = entry.key
                                if (districtCode in 1..79) {
                                    realContext.districtCodes.add(districtCode.toString())
                                }
                            }
                        } else {
                            realContext.districtCodes.clear()
                            realContext.districtNames.forEach { entry ->
                                val districtCode = entry.key
                                if (districtCode in 1..79) {
                                    realContext.districtCodes.add(districtCode.toString())
                                }
                            }
                        }
                    }
                } else if (tag in temp) {
                    // Any other item toggles its own tag in temp. A tag already present is removed
                    // and its image switched to select_0.
                    imageView.setImageResource(R.drawable.select_0)
                    temp.remove(tag)
                    imageView.contentDescription = "\b"

                    // A DISTRICT item also calls updateAllDistrictCheck after its individual
                    // selection changes, so the view can update the select-all state.
                    if (id == "DISTRICT") {
                        realContext.updateAllDistrictCheck()
                    }
                } else {
                    // A tag not yet in temp is added and shown as select_1. The contains test
                    // above means this branch only ever adds a tag that was absent, so temp gains
                    // no duplicates here.
                    imageView.setImageResource(R.drawable.select_1)
                    temp.add(tag)
                    imageView.contentDescription = activity.getString(R.string.talkback_selected)

                    if (id == "DISTRICT") {
                        realContext.updateAllDistrictCheck()
                    }
                }
                // This runs after every path in the branch, the select-all toggle included, so the
                // view refreshes its buttons after each selection change.
                realContext.updateButtonVisibility()
            }
        }
    }
}
