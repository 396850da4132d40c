/*
 * Builds and shows a bottom sheet with three tunnel rows, each showing a distance, a time and a
 * toll read from a JSON object, and highlights the row that matches Main.driveTunnel. The first
 * constructor keeps only the activity. populateTunnelDialog then inflates the layout, checks that
 * each required view exists, stores the views in the lateinit fields, fills in visible and spoken
 * text, styles the rows and shows the sheet. The other two constructors fill the fields from views
 * passed in by the caller instead. The dialog field is shared between populateTunnelDialog, which
 * sets it, and dismiss, which closes it, so dismiss works only after a populate call on the same
 * instance.
 */
package app.binding

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.ui.SpecialEffectsUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.ui3.LanguageClickListener
import app.util2.Helpers
import app.util2.UiHelper
import util.ViewFinder
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import app.text.SharedHelpers
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds one view reference per part of the tunnel sheet. For each row n from 1 to 3 there is a
 * container menuNView, a name label menuNLabel, and distance, time and toll labels. It also holds
 * the title, the header, the close button and image, and the action strip.
 */
class TunnelDialog {
    lateinit var menu1DistanceLabel: TextView
    lateinit var closeView: LinearLayout
    lateinit var menu2DistanceLabel: TextView
    lateinit var menu1View: LinearLayout
    lateinit var menu3DistanceLabel: TextView
    lateinit var menu1TimeLabel: TextView
    lateinit var menu2View: LinearLayout
    lateinit var menu2TimeLabel: TextView
    lateinit var menu3View: LinearLayout
    lateinit var menu3TimeLabel: TextView
    lateinit var actionView: LinearLayout
    lateinit var menu1TollLabel: TextView

    /**
     * Must be a MainActivity for populateTunnelDialog, which casts it. The view-based constructors
     * store a LinearLayout here, which fits the KeyEvent.Callback type because every View
     * implements that interface.
     */
    @JvmField
    val activity: KeyEvent.Callback
    lateinit var menu2TollLabel: TextView
    /**
     * Typed as KeyEvent.Callback so it can hold either a BottomSheetDialog or a plain layout;
     * dismiss casts it back to BottomSheetDialog.
     */
    lateinit var dialog: KeyEvent.Callback
    lateinit var menu3TollLabel: TextView
    /**
     * Typed as plain View, so every read of its text casts it to TextView first; menu3Label below
     * is handled the same way.
     */
    lateinit var menu2Label: View
    lateinit var menu3Label: View
    lateinit var closeImage: View
    /**
     * populateTunnelDialog stores a FrameLayout here and casts it back to FrameLayout when it
     * styles the header.
     */
    lateinit var headerView: ViewGroup
    lateinit var dialogLabel: TextView
    lateinit var menu1Label: TextView

    /**
     * Keeps only the activity. Every view field stays uninitialized until populateTunnelDialog
     * runs, so reading one earlier throws UninitializedPropertyAccessException.
     */
    constructor(context: MainActivity) {
        activity = context
        val density = SpecialEffectsUtils.getDisplayMetricsFor(Main.displayConfig, Main.displayState, context).density
    }

    /**
     * Fills every field straight from views supplied by the caller, without inflating anything.
     * Positional arguments must follow this order, which differs from the third constructor's
     * order.
     */
    constructor(
        menu1DistanceLabel: TextView,
        closeView: LinearLayout,
        menu2DistanceLabel: TextView,
        menu1View: LinearLayout,
        menu3DistanceLabel: TextView,
        menu1TimeLabel: TextView,
        menu2View: LinearLayout,
        menu2TimeLabel: TextView,
        menu3View: LinearLayout,
        menu3TimeLabel: TextView,
        actionView: LinearLayout,
        menu1TollLabel: TextView,
        activity: LinearLayout,
        menu2TollLabel: TextView,
        dialog: LinearLayout,
        menu3TollLabel: TextView,
        menu2Label: LinearLayout,
        menu3Label: ScrollView,
        closeImage: LinearLayout,
        headerView: LinearLayout,
        dialogLabel: TextView,
        menu1Label: TextView
    ) {
        this.menu1DistanceLabel = menu1DistanceLabel
        this.closeView = closeView
        this.menu2DistanceLabel = menu2DistanceLabel
        this.menu1View = menu1View
        this.menu3DistanceLabel = menu3DistanceLabel
        this.menu1TimeLabel = menu1TimeLabel
        this.menu2View = menu2View
        this.menu2TimeLabel = menu2TimeLabel
        this.menu3View = menu3View
        this.menu3TimeLabel = menu3TimeLabel
        this.actionView = actionView
        this.menu1TollLabel = menu1TollLabel
        // activity is a val, so each constructor assigns it exactly once. Here it gets a
        // LinearLayout, which makes the MainActivity cast in populateTunnelDialog fail for this
        // instance.
        this.activity = activity
        this.menu2TollLabel = menu2TollLabel
        this.dialog = dialog
        this.menu3TollLabel = menu3TollLabel
        this.menu2Label = menu2Label
        this.menu3Label = menu3Label
        this.closeImage = closeImage
        this.headerView = headerView
        this.dialogLabel = dialogLabel
        this.menu1Label = menu1Label
    }

    /**
     * Works like the second constructor but takes the parameters in a different order and with
     * narrower types for closeImage, the row labels and headerView. A WebView satisfies the
     * ViewGroup type of headerView.
     */
    constructor(
        closeView: LinearLayout,
        menu1DistanceLabel: TextView,
        menu2DistanceLabel: TextView,
        menu3DistanceLabel: TextView,
        menu1TimeLabel: TextView,
        menu2TimeLabel: TextView,
        menu3TimeLabel: TextView,
        menu1TollLabel: TextView,
        menu2TollLabel: TextView,
        menu3TollLabel: TextView,
        menu1View: LinearLayout,
        menu2View: LinearLayout,
        closeImage: ImageView,
        dialogLabel: TextView,
        menu3View: LinearLayout,
        menu1Label: TextView,
        menu2Label: TextView,
        menu3Label: TextView,
        actionView: LinearLayout,
        activity: LinearLayout,
        headerView: WebView,
        dialog: LinearLayout
    ) {
        this.closeView = closeView
        this.menu1DistanceLabel = menu1DistanceLabel
        this.menu2DistanceLabel = menu2DistanceLabel
        this.menu3DistanceLabel = menu3DistanceLabel
        this.menu1TimeLabel = menu1TimeLabel
        this.menu2TimeLabel = menu2TimeLabel
        this.menu3TimeLabel = menu3TimeLabel
        this.menu1TollLabel = menu1TollLabel
        this.menu2TollLabel = menu2TollLabel
        this.menu3TollLabel = menu3TollLabel
        this.menu1View = menu1View
        this.menu2View = menu2View
        this.closeImage = closeImage
        this.dialogLabel = dialogLabel
        this.menu3View = menu3View
        this.menu1Label = menu1Label
        this.menu2Label = menu2Label
        this.menu3Label = menu3Label
        this.actionView = actionView
        this.activity = activity
        this.headerView = headerView
        this.dialog = dialog
    }

    /**
     * Throws JSONException when data lacks any of the objects wht, cht or eht, or when one of them
     * lacks dist, toll or eta, because getJSONObject and getString throw on missing keys. It
     * throws NullPointerException when the inflated layout lacks a required view. Each call builds
     * a new sheet and replaces the stored one, so a sheet shown by an earlier call can no longer
     * be reached through dismiss.
     */
    @Throws(JSONException::class)
    fun populateTunnelDialog(data: JSONObject) {
        UiHelper.logDebug("SET TUNNEL DIALOG DATA>>>> $data")
        // Throws ClassCastException when this instance came from a view-based constructor, whose
        // activity field holds a LinearLayout.
        val mainActivity = activity as MainActivity
        val dialog = BottomSheetDialog(
            mainActivity,
            R.style.CustomBottomSheetDialogTheme
        )
        // Stored before the layout is inflated, so if a later step throws, the field already
        // points to a sheet that is never shown.
        this.dialog = dialog
        // Inflated with no parent and without attaching, so the root can be handed to the sheet
        // through setContentView below.
        val dialog2: View = SharedHelpers.inflateLayout(
            mainActivity,
            "from(context)",
            R.layout.set_tunnel_dialog_new,
            null,
            false
        )
        // Every view of the layout must be present before the dialog is filled in
        val findViewById = ViewFinder.find<LinearLayout>(
            dialog2,
            R.id.set_tunnel_dialog_action_view
        )
        // getResourceName turns the numeric id into its full resource name, so the exception
        // message names the missing view.
        if (findViewById == null) {
            throw NullPointerException(
                "Missing required view with ID: " + dialog2.getResources().getResourceName(
                    R.id.set_tunnel_dialog_action_view
                )
            )
        }
        val findViewById2 = ViewFinder.find<ImageView>(
            dialog2,
            R.id.set_tunnel_dialog_close_img
        )
        if (findViewById2 == null) {
            throw NullPointerException(
                "Missing required view with ID: " + dialog2.getResources().getResourceName(
                    R.id.set_tunnel_dialog_close_img
                )
            )
        }
        val findViewById3 = ViewFinder.find<LinearLayout>(
            dialog2,
            R.id.set_tunnel_dialog_close_view
        )
        if (findViewById3 == null) {
            throw NullPointerException(
                "Missing required view with ID: " + dialog2.getResources().getResourceName(
                    R.id.set_tunnel_dialog_close_view
                )
            )
        }
        val findViewById4 = ViewFinder.find<FrameLayout>(
            dialog2,
            R.id.set_tunnel_dialog_header_view_new
        )
        if (findViewById4 == null) {
            throw NullPointerException(
                "Missing required view with ID: " + dialog2.getResources().getResourceName(
                    R.id.set_tunnel_dialog_header_view_new
                )
            )
        }
        val findViewById5 = ViewFinder.find<TextView>(
            dialog2,
            R.id.set_tunnel_dialog_label
        )
        if (findViewById5 == null) {
            throw NullPointerException(
                "Missing required view with ID: " + dialog2.getResources().getResourceName(
                    R.id.set_tunnel_dialog_label
                )
            )
        }
        val findViewById6 = ViewFinder.find<TextView>(
            dialog2,
            R.id.set_tunnel_dialog_menu1_distance_label
        )
        if (findViewById6 == null) {
            throw NullPointerException(
                "Missing required view with ID: " + dialog2.getResources().getResourceName(
                    R.id.set_tunnel_dialog_menu1_distance_label
                )
            )
        }
        val findViewById7 = ViewFinder.find<ImageView>(
            dialog2,
            R.id.set_tunnel_dialog_menu1_img
        )
        if (findViewById7 == null) {
            throw NullPointerException(
                "Missing required view with ID: " + dialog2.getResources().getResourceName(
                    R.id.set_tunnel_dialog_menu1_img
                )
            )
        }
        val findViewById8 = ViewFinder.find<TextView>(
            dialog2,
            R.id.set_tunnel_dialog_menu1_label
        )
        if (findViewById8 == null) {
            throw NullPointerException(
                "Missing required view with ID: " + dialog2.getResources().getResourceName(
                    R.id.set_tunnel_dialog_menu1_label
                )
            )
        }
        val findViewById9 = ViewFinder.find<TextView>(
            dialog2,
            R.id.set_tunnel_dialog_menu1_time_label
        )
        if (findViewById9 == null) {
            throw NullPointerException(
                "Missing required view with ID: " + dialog2.getResources().getResourceName(
                    R.id.set_tunnel_dialog_menu1_time_label
                )
            )
        }
        val findViewById10 = ViewFinder.find<TextView>(
            dialog2,
            R.id.set_tunnel_dialog_menu1_toll_label
        )
        if (findViewById10 == null) {
            throw NullPointerException(
                "Missing required view with ID: " + dialog2.getResources().getResourceName(
                    R.id.set_tunnel_dialog_menu1_toll_label
                )
            )
        }
        val findViewById11 = ViewFinder.find<LinearLayout>(
            dialog2,
            R.id.set_tunnel_dialog_menu1_view
        )
        if (findViewById11 == null) {
            throw NullPointerException(
                "Missing required view with ID: " + dialog2.getResources().getResourceName(
                    R.id.set_tunnel_dialog_menu1_view
                )
            )
        }
        val findViewById12 = ViewFinder.find<TextView>(
            dialog2,
            R.id.set_tunnel_dialog_menu2_distance_label
        )
        if (findViewById12 == null) {
            throw NullPointerException(
                "Missing required view with ID: " + dialog2.getResources().getResourceName(
                    R.id.set_tunnel_dialog_menu2_distance_label
                )
            )
        }
        val findViewById13 = ViewFinder.find<ImageView>(
            dialog2,
            R.id.set_tunnel_dialog_menu2_img
        )
        if (findViewById13 == null) {
            throw NullPointerException(
                "Missing required view with ID: " + dialog2.getResources().getResourceName(
                    R.id.set_tunnel_dialog_menu2_img
                )
            )
        }
        val findViewById14 = ViewFinder.find<TextView>(
            dialog2,
            R.id.set_tunnel_dialog_menu2_label
        )
        if (findViewById14 == null) {
            throw NullPointerException(
                "Missing required view with ID: " + dialog2.getResources().getResourceName(
                    R.id.set_tunnel_dialog_menu2_label
                )
            )
        }
        val findViewById15 = ViewFinder.find<TextView>(
            dialog2,
            R.id.set_tunnel_dialog_menu2_time_label
        )
        if (findViewById15 == null) {
            throw NullPointerException(
                "Missing required view with ID: " + dialog2.getResources().getResourceName(
                    R.id.set_tunnel_dialog_menu2_time_label
                )
            )
        }
        val findViewById16 = ViewFinder.find<TextView>(
            dialog2,
            R.id.set_tunnel_dialog_menu2_toll_label
        )
        if (findViewById16 == null) {
            throw NullPointerException(
                "Missing required view with ID: " + dialog2.getResources().getResourceName(
                    R.id.set_tunnel_dialog_menu2_toll_label
                )
            )
        }
        val findViewById17 = ViewFinder.find<LinearLayout>(
            dialog2,
            R.id.set_tunnel_dialog_menu2_view
        )
        if (findViewById17 == null) {
            throw NullPointerException(
                "Missing required view with ID: " + dialog2.getResources().getResourceName(
                    R.id.set_tunnel_dialog_menu2_view
                )
            )
        }
        val findViewById18 = ViewFinder.find<TextView>(
            dialog2,
            R.id.set_tunnel_dialog_menu3_distance_label
        )
        if (findViewById18 == null) {
            throw NullPointerException(
                "Missing required view with ID: " + dialog2.getResources().getResourceName(
                    R.id.set_tunnel_dialog_menu3_distance_label
                )
            )
        }
        val findViewById19 = ViewFinder.find<ImageView>(
            dialog2,
            R.id.set_tunnel_dialog_menu3_img
        )
        if (findViewById19 == null) {
            throw NullPointerException(
                "Missing required view with ID: " + dialog2.getResources().getResourceName(
                    R.id.set_tunnel_dialog_menu3_img
                )
            )
        }
        val findViewById20 = ViewFinder.find<TextView>(
            dialog2,
            R.id.set_tunnel_dialog_menu3_label
        )
        if (findViewById20 == null) {
            throw NullPointerException(
                "Missing required view with ID: " + dialog2.getResources().getResourceName(
                    R.id.set_tunnel_dialog_menu3_label
                )
            )
        }
        val findViewById21 = ViewFinder.find<TextView>(
            dialog2,
            R.id.set_tunnel_dialog_menu3_time_label
        )
        if (findViewById21 == null) {
            throw NullPointerException(
                "Missing required view with ID: " + dialog2.getResources().getResourceName(
                    R.id.set_tunnel_dialog_menu3_time_label
                )
            )
        }
        val findViewById22 = ViewFinder.find<TextView>(
            dialog2,
            R.id.set_tunnel_dialog_menu3_toll_label
        )
        if (findViewById22 == null) {
            throw NullPointerException(
                "Missing required view with ID: " + dialog2.getResources().getResourceName(
                    R.id.set_tunnel_dialog_menu3_toll_label
                )
            )
        }
        val findViewById23 = ViewFinder.find<LinearLayout>(
            dialog2,
            R.id.set_tunnel_dialog_menu3_view
        )
        if (findViewById23 == null) {
            throw NullPointerException(
                "Missing required view with ID: " + dialog2.getResources().getResourceName(
                    R.id.set_tunnel_dialog_menu3_view
                )
            )
        }
        // The layout root must be a LinearLayout; any other root throws ClassCastException here.
        val linearLayout = dialog2 as LinearLayout
        // Feature 1 is Window.FEATURE_NO_TITLE. Android requires window features to be requested
        // before setContentView.
        dialog.requestWindowFeature(1)
        // After this call, the lookups below search the sheet's own window, so they find the same
        // views that were checked on the inflated root.
        dialog.setContentView(linearLayout)
        // The earlier checks on the same layout mean each of these ids exists, so the !!
        // assertions below do not fail on a missing view.
        closeView =
            dialog.findViewById<View>(R.id.set_tunnel_dialog_close_view)!! as LinearLayout
        menu1View =
            dialog.findViewById<View>(R.id.set_tunnel_dialog_menu1_view)!! as LinearLayout
        menu2View =
            dialog.findViewById<View>(R.id.set_tunnel_dialog_menu2_view)!! as LinearLayout
        menu3View =
            dialog.findViewById<View>(R.id.set_tunnel_dialog_menu3_view)!! as LinearLayout
        menu1DistanceLabel =
            dialog.findViewById<View>(R.id.set_tunnel_dialog_menu1_distance_label)!! as TextView
        menu2DistanceLabel =
            dialog.findViewById<View>(R.id.set_tunnel_dialog_menu2_distance_label)!! as TextView
        menu3DistanceLabel =
            dialog.findViewById<View>(R.id.set_tunnel_dialog_menu3_distance_label)!! as TextView
        menu1TimeLabel =
            dialog.findViewById<View>(R.id.set_tunnel_dialog_menu1_time_label)!! as TextView
        menu2TimeLabel =
            dialog.findViewById<View>(R.id.set_tunnel_dialog_menu2_time_label)!! as TextView
        menu3TimeLabel =
            dialog.findViewById<View>(R.id.set_tunnel_dialog_menu3_time_label)!! as TextView
        menu1TollLabel =
            dialog.findViewById<View>(R.id.set_tunnel_dialog_menu1_toll_label)!! as TextView
        menu2TollLabel =
            dialog.findViewById<View>(R.id.set_tunnel_dialog_menu2_toll_label)!! as TextView
        menu3TollLabel =
            dialog.findViewById<View>(R.id.set_tunnel_dialog_menu3_toll_label)!! as TextView
        dialogLabel =
            dialog.findViewById<View>(R.id.set_tunnel_dialog_label)!! as TextView
        menu1Label =
            dialog.findViewById<View>(R.id.set_tunnel_dialog_menu1_label)!! as TextView
        menu2Label =
            dialog.findViewById<View>(R.id.set_tunnel_dialog_menu2_label)!! as TextView
        menu3Label =
            dialog.findViewById<View>(R.id.set_tunnel_dialog_menu3_label)!! as TextView
        headerView =
            dialog.findViewById<View>(R.id.set_tunnel_dialog_header_view_new)!! as FrameLayout
        closeImage =
            dialog.findViewById<View>(R.id.set_tunnel_dialog_close_img)!! as ImageView
        actionView =
            dialog.findViewById<View>(R.id.set_tunnel_dialog_action_view)!! as LinearLayout
        // Gives the close strip a spoken label built from the close and button strings.
        Helpers.setContentDescription(
            mainActivity.getString(R.string.talkback_close),
            mainActivity.getString(R.string.talkback_button),
            closeView
        )
        // Each listener receives this instance and an index: 0 for the close strip, and 1 to 3 for
        // the three rows in layout order.
        closeView.setOnClickListener(LanguageClickListener(this, 0))
        menu1View.setOnClickListener(LanguageClickListener(this, 1))
        menu2View.setOnClickListener(LanguageClickListener(this, 2))
        menu3View.setOnClickListener(LanguageClickListener(this, 3))
        // Row 1 reads the wht object, row 2 reads cht and row 3 reads eht. These are the same keys
        // that Main.driveTunnel is compared with further down.
        val jSONObject2 = data.getJSONObject("wht")
        menu1DistanceLabel.setText(jSONObject2.getString("dist"))
        // A toll of "20" is shown as "$20". The spoken description built below uses the
        // dollar-word resource and the bare number instead.
        menu1TollLabel.text = "$" + jSONObject2.getString("toll")
        // The time label receives the eta, a single space and the general_mins string, so an eta
        // of "7" is paired with the minutes word.
        val textView14 = menu1TimeLabel
        val str2 = " "
        Helpers.setTextConcat(
            jSONObject2.getString("eta"),
            str2,
            mainActivity.getString(R.string.general_mins),
            textView14
        )
        // Spoken description for row 1: the label text, the dollar word and the toll, then
        // distance and eta via SharedHelpers.append4, then the minutes and button strings. It
        // must be built before the selection block, which prefixes it.
        val sb2 = StringBuilder()
        sb2.append(menu1Label.text)
        val str3 = " "
        sb2.append(str3)
        sb2.append(mainActivity.getString(R.string.talkback_hong_kong_dollar))
        sb2.append(str3)
        sb2.append(jSONObject2.getString("toll"))
        SharedHelpers.append4(sb2, str3, jSONObject2.getString("dist"), str3, jSONObject2.getString("eta"))
        sb2.append(mainActivity.getString(R.string.general_mins))
        sb2.append(mainActivity.getString(R.string.talkback_button))
        menu1View.contentDescription = sb2.toString()
        // Row 2 repeats row 1's steps on the cht object and the second set of labels.
        val jSONObject32 = data.getJSONObject("cht")
        menu2DistanceLabel.setText(jSONObject32.getString("dist"))
        menu2TollLabel.text = "$" + jSONObject32.getString("toll")
        val textView15 = menu2TimeLabel
        val str5 = " "
        Helpers.setTextConcat(
            jSONObject32.getString("eta"),
            str5,
            mainActivity.getString(R.string.general_mins),
            textView15
        )
        val sb3 = StringBuilder()
        // menu2Label is typed View, so it is cast to read its text. Row 3 does the same with
        // menu3Label.
        sb3.append((menu2Label as TextView).text)
        val str6 = " "
        sb3.append(str6)
        sb3.append(mainActivity.getString(R.string.talkback_hong_kong_dollar))
        sb3.append(str6)
        sb3.append(jSONObject32.getString("toll"))
        SharedHelpers.append4(sb3, str6, jSONObject32.getString("dist"), str6, jSONObject32.getString("eta"))
        sb3.append(mainActivity.getString(R.string.general_mins))
        sb3.append(mainActivity.getString(R.string.talkback_button))
        menu2View.contentDescription = sb3.toString()
        // Row 3 repeats the same steps on the eht object and the third set of labels.
        val jSONObject4 = data.getJSONObject("eht")
        menu3DistanceLabel.setText(jSONObject4.getString("dist"))
        menu3TollLabel.text = "$" + jSONObject4.getString("toll")
        val textView16 = menu3TimeLabel
        val str8 = " "
        Helpers.setTextConcat(
            jSONObject4.getString("eta"),
            str8,
            mainActivity.getString(R.string.general_mins),
            textView16
        )
        val sb4 = StringBuilder()
        sb4.append((menu3Label as TextView).text)
        val str9 = " "
        sb4.append(str9)
        sb4.append(mainActivity.getString(R.string.talkback_hong_kong_dollar))
        sb4.append(str9)
        sb4.append(jSONObject4.getString("toll"))
        SharedHelpers.append4(sb4, str9, jSONObject4.getString("dist"), str9, jSONObject4.getString("eta"))
        sb4.append(mainActivity.getString(R.string.general_mins))
        sb4.append(mainActivity.getString(R.string.talkback_button))
        menu3View.contentDescription = sb4.toString()
        UiHelper.logDebug("SET TUNNEL DIALOG GO MENU>>>> " + Main.driveTunnel)
        // Both border drawables are copied from their constant state and mutated, so changes to
        // these copies do not reach other users of the same resource. The !! assertions throw if a
        // resource or its constant state is missing.
        val newDrawable =
            mainActivity.getDrawable(R.drawable.shape_round_10_border_gray)!!.constantState!!.newDrawable()
                .mutate()
        val newDrawable2 =
            mainActivity.getDrawable(R.drawable.shape_round_10_border_selected)!!.constantState!!
                .newDrawable().mutate()
        // Only the row whose key equals Main.driveTunnel gets the selected border, a bold name and
        // toll, the larger dark-blue style and the spoken "selected" prefix. With any other value
        // no branch runs, all three rows keep the layout's own backgrounds, and the grey styling
        // below reaches every label.
        when (Main.driveTunnel) {
            "cht" -> {
                UiHelper.setViewBackground(mainActivity, menu1View, newDrawable)
                UiHelper.setViewBackground(mainActivity, menu2View, newDrawable2)
                UiHelper.setViewBackground(mainActivity, menu3View, newDrawable)
                (menu2Label as TextView).setTypeface(null, 1)
                menu2TollLabel.setTypeface(null, 1)
                // The selected row's name and toll get the larger font dimension and the dark-blue
                // style name; the conditional calls below skip exactly these two labels.
                UiHelper.applyTextStyleDefaults(
                    menu2Label as TextView,
                    R.dimen.font_size_little_large,
                    2,
                    mainActivity,
                    "Text_Dark_Blue",
                    null,
                    96
                )
                UiHelper.applyTextStyleDefaults(
                    menu2TollLabel,
                    R.dimen.font_size_little_large,
                    2,
                    mainActivity,
                    "Text_Dark_Blue",
                    null,
                    96
                )
                // The selected string is prefixed with no separator, so the row's description
                // follows it directly. For example, the description ends up as the selected string
                // immediately followed by the label, the dollar word, the toll and the other
                // parts.
                val sb5 = StringBuilder()
                sb5.append(mainActivity.getString(R.string.talkback_selected))
                sb5.append(menu2View.contentDescription)
                menu2View.contentDescription = sb5.toString()
            }

            "eht" -> {
                // Same pattern as the cht branch, with the selected border, bold text and prefix
                // moved to row 3.
                UiHelper.setViewBackground(mainActivity, menu1View, newDrawable)
                UiHelper.setViewBackground(mainActivity, menu2View, newDrawable)
                UiHelper.setViewBackground(mainActivity, menu3View, newDrawable2)
                (menu3Label as TextView).setTypeface(null, 1)
                menu3TollLabel.setTypeface(null, 1)
                UiHelper.applyTextStyleDefaults(
                    menu3Label as TextView,
                    R.dimen.font_size_little_large,
                    2,
                    mainActivity,
                    "Text_Dark_Blue",
                    null,
                    96
                )
                UiHelper.applyTextStyleDefaults(
                    menu3TollLabel,
                    R.dimen.font_size_little_large,
                    2,
                    mainActivity,
                    "Text_Dark_Blue",
                    null,
                    96
                )
                val sb6 = StringBuilder()
                sb6.append(mainActivity.getString(R.string.talkback_selected))
                sb6.append(menu3View.contentDescription)
                menu3View.contentDescription = sb6.toString()
            }

            "wht" -> {
                // Same pattern again, with the highlight on row 1.
                UiHelper.setViewBackground(mainActivity, menu1View, newDrawable2)
                UiHelper.setViewBackground(mainActivity, menu2View, newDrawable)
                UiHelper.setViewBackground(mainActivity, menu3View, newDrawable)
                menu1Label.setTypeface(null, 1)
                menu1TollLabel.setTypeface(null, 1)
                UiHelper.applyTextStyleDefaults(
                    menu1Label,
                    R.dimen.font_size_little_large,
                    2,
                    mainActivity,
                    "Text_Dark_Blue",
                    null,
                    96
                )
                UiHelper.applyTextStyleDefaults(
                    menu1TollLabel,
                    R.dimen.font_size_little_large,
                    2,
                    mainActivity,
                    "Text_Dark_Blue",
                    null,
                    96
                )
                val sb7 = StringBuilder()
                sb7.append(mainActivity.getString(R.string.talkback_selected))
                sb7.append(menu1View.contentDescription)
                menu1View.contentDescription = sb7.toString()
            }
        }
        // The title is always styled, at the medium dimension in dark grey, whatever row is
        // selected.
        UiHelper.applyTextStyleDefaults(
            dialogLabel,
            R.dimen.FONT_SIZE_MD_ORI,
            2,
            mainActivity,
            "Text_Dark_Grey",
            null,
            96
        )
        // Applied after the styling call, so bold is the last style set on the title.
        dialogLabel.setTypeface(null, 1)
        // Styles every label in every row after the selection block, except the chosen row's
        // label and toll, which keep their highlight.
        if (Main.driveTunnel != "wht") UiHelper.applyTextStyleDefaults(
            menu1Label,
            R.dimen.FONT_SIZE_SM_ORI,
            2,
            mainActivity,
            "Text_Dark_Grey",
            null,
            96
        )
        // Distance and time labels always get the extra-small grey style, whichever row is
        // selected; only name and toll labels depend on the selection.
        UiHelper.applyTextStyleDefaults(
            menu1DistanceLabel,
            R.dimen.FONT_SIZE_XS_ORI,
            2,
            mainActivity,
            "Text_Dark_Grey",
            null,
            96
        )
        UiHelper.applyTextStyleDefaults(
            menu1TimeLabel,
            R.dimen.FONT_SIZE_XS_ORI,
            2,
            mainActivity,
            "Text_Dark_Grey",
            null,
            96
        )
        if (Main.driveTunnel != "wht") UiHelper.applyTextStyleDefaults(
            menu1TollLabel,
            R.dimen.FONT_SIZE_SM_ORI,
            2,
            mainActivity,
            "Text_Dark_Grey",
            null,
            96
        )
        // For example, when driveTunnel is "cht", this check and the one for menu2TollLabel are
        // false, so row 2 keeps its dark-blue highlight while rows 1 and 3 turn grey.
        if (Main.driveTunnel != "cht") UiHelper.applyTextStyleDefaults(
            menu2Label as TextView,
            R.dimen.FONT_SIZE_SM_ORI,
            2,
            mainActivity,
            "Text_Dark_Grey",
            null,
            96
        )
        UiHelper.applyTextStyleDefaults(
            menu2DistanceLabel,
            R.dimen.FONT_SIZE_XS_ORI,
            2,
            mainActivity,
            "Text_Dark_Grey",
            null,
            96
        )
        UiHelper.applyTextStyleDefaults(
            menu2TimeLabel,
            R.dimen.FONT_SIZE_XS_ORI,
            2,
            mainActivity,
            "Text_Dark_Grey",
            null,
            96
        )
        if (Main.driveTunnel != "cht") UiHelper.applyTextStyleDefaults(
            menu2TollLabel,
            R.dimen.FONT_SIZE_SM_ORI,
            2,
            mainActivity,
            "Text_Dark_Grey",
            null,
            96
        )
        if (Main.driveTunnel != "eht") UiHelper.applyTextStyleDefaults(
            menu3Label as TextView,
            R.dimen.FONT_SIZE_SM_ORI,
            2,
            mainActivity,
            "Text_Dark_Grey",
            null,
            96
        )
        UiHelper.applyTextStyleDefaults(
            menu3DistanceLabel,
            R.dimen.FONT_SIZE_XS_ORI,
            2,
            mainActivity,
            "Text_Dark_Grey",
            null,
            96
        )
        UiHelper.applyTextStyleDefaults(
            menu3TimeLabel,
            R.dimen.FONT_SIZE_XS_ORI,
            2,
            mainActivity,
            "Text_Dark_Grey",
            null,
            96
        )
        if (Main.driveTunnel != "eht") UiHelper.applyTextStyleDefaults(
            menu3TollLabel,
            R.dimen.FONT_SIZE_SM_ORI,
            2,
            mainActivity,
            "Text_Dark_Grey",
            null,
            96
        )
        // Fills the action strip with the colour that UiHelper returns for index 3.
        actionView.setBackgroundColor(
            UiHelper.getColorResource(
                mainActivity,
                3
            )
        )
        // headerView holds the FrameLayout stored above, so this cast succeeds within this method.
        UiHelper.applyBackgroundStyleOrDefault(
            headerView as FrameLayout,
            3,
            0,
            0,
            mainActivity,
            "COLOR_TD_SURFACE_BG_BASE",
            64
        )
        (closeImage as ImageView).setImageDrawable(
            UiHelper.tintDrawableWithDefaults(
                mainActivity,
                R.drawable.close_trans,
                37,
                24,
                24,
                "Image_white_Background",
                64
            )
        )
        // The sheet is shown only after every view has been filled and styled; an exception
        // anywhere above leaves it hidden.
        dialog.show()
    }

    /**
     * Closes the sheet stored by the most recent populateTunnelDialog call. It throws
     * UninitializedPropertyAccessException if populate never ran on an instance built from an
     * activity, and ClassCastException on instances built from views, where dialog holds a
     * LinearLayout.
     */
    fun dismiss() {
        (dialog as BottomSheetDialog).dismiss()
    }
}
