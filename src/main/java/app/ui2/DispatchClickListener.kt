/*
 * Routes a single click to one of seven behaviours, chosen by an integer kind fixed at
 * construction, so one listener class can serve several adapters and views. Each kind fixes what
 * the untyped owner and payload must be, and what index means. The kinds open the CCTV view, read
 * an item aloud, open a promotion in an in-app player or a browser, open a route detail, reverse a
 * route, show MTR car loading, edit or confirm deleting a bookmark, and delete a cycling bookmark.
 * Nothing is shared between clicks except the activity-held views that the branches create or
 * reuse.
 */
package app.ui2

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import app.model2.ExitInfo
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.advert.AdvertisingPagerAdapter
import app.announcement.AnnouncementViewBinding
import app.binding.GeneralDialog
import app.binding.PtRouteSearchDetail
import app.bookmark2.BookmarkAdapter
import app.bottommenu.MtrEtaView
import app.bottommenu.RouteCctvController
import app.bottommenu.RouteDetailView
import app.carpark3.ClickListener
import app.melvoza.CyclingBookmarkAdapter
import app.dialog.NonCloseableDialogHelper
import app.model2.RouteGroup
import app.mtrview.MtrLoadingDataViewBinding
import ucs.remote.EventDispatcher
import app.ui.SpecialEffectsUtils
import app.ui3.BookmarkClickListener
import app.ui3.BookmarkDialog2
import app.ui3.DialogButtonClickListener
import app.ui3.SearchTextWatcher
import app.ui4.HeaderPanel
import util.ViewFinder
import app.webclient.YoutubeWebChromeClient
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject
import app.util2.Helpers
import app.util2.UiHelper

/**
 * Each instance is built for one branch, and the constructor arguments must match the types that
 * branch casts to, or the click throws ClassCastException.
 */
class DispatchClickListener : View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 to 6 pick a named case, and any other value falls through
     * to the cycling-bookmark delete.
     */
    val kind: Int
    /**
     * Usually the adapter or view that created the listener. For kind 4 it is the route id as a
     * String instead.
     */
    val owner: Any
    /**
     * A row position for adapter kinds (0, 1, 2, 5, 6 and the fallback), an index into the route
     * group's arrays for kind 3, and a direction selector for kind 4.
     */
    val index: Int
    /**
     * Branch-specific data read at click time, such as a JSONArray, speech text, a string holder,
     * a RouteGroup, a view, a loading list, a bookmark object or a dialog.
     */
    val payload: Any

    /**
     * The two constructors differ only in whether the Int or the Any comes second, so Kotlin picks
     * one from the argument types and both store the same four fields.
     */
    constructor(owner: Any, index: Int, payload: Any, kind: Int) {
        this.kind = kind; this.owner = owner; this.index = index; this.payload = payload
    }

    constructor(owner: Any, payload: Any, index: Int, kind: Int) {
        this.kind = kind; this.owner = owner; this.payload = payload; this.index = index
    }

    /**
     * The view argument is never read; every branch works only from the four stored fields.
     */
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                // Kind 0: the CCTV button on a drive route result row.
                val self = owner as RouteSearchDriveAdapter
                val ssdata = payload as JSONArray
                // The row's ss field is a JSON array string, and only its first camera's id is
                // used to decide where to scroll. An empty array makes get(0) throw before the
                // length check below runs.
                val cctvJson = (self.items[index] as ExitInfo).ss
                val firstCctv = JSONArray(cctvJson).get(0).toString()
                val cctvId = JSONObject(firstCctv).getString("id")

                val name = self.tag
                UiHelper.logDebug("CCTV click $cctvId")
                // The payload holds all cameras for the route, and when it is empty the click does
                // nothing beyond the log line.
                if (ssdata.length() > 0) {
                    val mainActivity = self.context
                    // The controller is created and shown with the tag only on first use. Later
                    // clicks reuse it and only reload its data.
                    if (!mainActivity.isCctvViewInitialized()) {
                        mainActivity.cctvView = RouteCctvController(mainActivity)
                        mainActivity.cctvView.showCctvView(name)
                    }
                    // The data is reloaded on every click, so the view reflects the current
                    // origin, destination and camera list even when the controller already
                    // existed.
                    mainActivity.cctvView.loadCctvData(name, mainActivity.originName, mainActivity.destName, ssdata)
                    MainActivity.pushView(mainActivity, mainActivity.cctvView.getRouteCctvView())
                    // Scrolling runs after the view is pushed, so it targets the camera the row
                    // referred to.
                    mainActivity.cctvView.scrollToCctv(cctvId)
                }
            }

            // Kind 1: the speaker button on an incident, notice or roadworks row.
            1 -> {
                val self = owner as OblaLioAdapter
                val data = payload as String

                // Incident-style types speak nothing directly and pass a key instead, built from
                // the row's infoID; for infoID 42 the key is "INCIDENTS|42|". Notices and
                // roadworks speak the payload text as given.
                if (self.type != "notice" && self.type != "roadworks") {
                    val text = "INCIDENTS|" + self.dataset[index].infoID + "|"
                    val activity = self.activity
                    activity.speak(activity, "", true, text, null)
                } else {
                    val activity = self.activity
                    activity.speak(activity, data, true, "", null)
                }

                // The log line prints the payload text even in the incident case, where that text
                // is not what gets spoken.
                Helpers.logConcat("[tts] Click on Speaker | type: ", self.type, " | speech: ", data)
            }

            // Kind 2: a tap on a promotion page in the advertising pager.
            2 -> {
                val self = owner as AdvertisingPagerAdapter
                // The holder's element is read at click time, so the link is whatever string it
                // holds when tapped, not when the listener was built.
                @Suppress("UNCHECKED_CAST")
                val ss = payload as Ref.ObjectRef<String>

                // The action is recorded before either path is chosen, so both the in-app player
                // and the external link are counted.
                UiHelper.recordAction("PROMOTION_LINK_OPEN_" + self.items[index].promotionId)

                val items = self.items
                val isVrPromotion = items[index].promotionId == "PRF0000171"
                val activity = self.activity

                // Only one exact promotion id and advert id pair opens the in-app player; every
                // other promotion goes to the external intent at the end of this branch.
                if (isVrPromotion && items[index].advertId == "TD-ADV-00000163") {
                    // The player is a lateinit property that is created on first use
                    val existingPlayer: AnnouncementViewBinding? = try {
                        activity.customerYoutubePlayer
                    } catch (e: UninitializedPropertyAccessException) {
                        null
                    }
                    // The first use creates the player binding with the activity as its context,
                    // and later taps reuse it and only rebuild its header and layout.
                    if (existingPlayer == null) {
                        activity.customerYoutubePlayer = AnnouncementViewBinding().apply {
                            this.context = activity
                            this.fromView = ""
                        }
                    }

                    val player = activity.customerYoutubePlayer
                    val fromView = self.fromView
                    player.fromView = fromView
                    // This cast relies on the context set at creation being the MainActivity.
                    val owner = player.context as MainActivity

                    // A fresh header is built on every tap. It shows only the back button on the
                    // left, one title label, and at most the first right button.
                    val newHeader = HeaderPanel(owner)
                    player.headerView = newHeader
                    val newHeaderBinding = newHeader.mainLayout
                    newHeaderBinding.headerLeft1View.visibility = View.INVISIBLE
                    newHeaderBinding.zoom1Label.visibility = View.GONE
                    newHeaderBinding.headerLeft2View.visibility = View.GONE
                    newHeaderBinding.headerLeft3View.visibility = View.GONE
                    (newHeaderBinding.zoomC4View as TextView).visibility = View.GONE
                    newHeaderBinding.headerRight2View.visibility = View.GONE
                    newHeaderBinding.headerRight3View.visibility = View.GONE
                    // The back button view was hidden a few lines above and is made visible again
                    // here, with a spoken label of back text followed by the button word.
                    val backButton: View = newHeaderBinding.headerLeft1View
                    backButton.visibility = View.VISIBLE
                    backButton.contentDescription = owner.getString(R.string.general_back_to_previous) +
                            owner.getString(R.string.talkback_button)
                    newHeader.headerIcon1 = R.drawable.back
                    newHeader.applyIcons()
                    newHeader.applyTextStyles()
                    player.headerView.applyTextStyles()

                    // player.headerView is the header just assigned, so this block sets its title
                    // text, accessibility text and scaled font size.
                    val fullHeader = player.headerView
                    val title = owner.getString(R.string.shortcut_vr_player)
                    val headerBinding = fullHeader.mainLayout
                    headerBinding.zoom0Label.text = title
                    val label = headerBinding.zoom0Label
                    label.contentDescription = title
                    UiHelper.setTalkbackDescription(label, "", title, "")
                    val headerActivity = fullHeader.activity
                    val dimension = headerActivity.resources.getDimension(R.dimen.font_size_large)
                    // getDimension returns pixels, and dividing by density turns the value into
                    // the unit setTextSize expects, scaled by the global font factor. For example,
                    // 48 px with fontAdjust 1.0 on a density of 2.0 gives 24.
                    label.textSize = dimension * Main.fontAdjust / headerActivity.resources.displayMetrics.density

                    // Balance the visible buttons on both sides of the header
                    val leftCount = listOf(
                        headerBinding.headerLeft1View.visibility == View.VISIBLE,
                        headerBinding.headerLeft2View.visibility == View.VISIBLE,
                        headerBinding.headerLeft3View.visibility == View.VISIBLE
                    ).count { it }

                    // The header buttons are counted so the title stays centred. The extra slots
                    // on the lighter side are made INVISIBLE, which keeps their space, rather than
                    // GONE.
                    val rightCount = listOf(
                        headerBinding.headerRight1View.visibility == View.VISIBLE,
                        headerBinding.headerRight2View.visibility == View.VISIBLE,
                        headerBinding.headerRight3View.visibility == View.VISIBLE
                    ).count { it }

                    when {
                        // With more left buttons, only the first right slot is reserved, whatever
                        // the difference.
                        leftCount > rightCount -> {
                            headerBinding.headerRight1View.visibility = View.INVISIBLE
                        }
                        // With more right buttons, slots are reserved starting at the second left
                        // view, since the first is the back button. For example, 3 right and 1
                        // left makes the second and third left views INVISIBLE.
                        rightCount > leftCount -> {
                            val list = arrayListOf<View>(
                                headerBinding.headerLeft1View,
                                headerBinding.headerLeft2View,
                                headerBinding.headerLeft3View
                            )
                            // The loop starts at 1, so list[0], the visible back button, is never
                            // hidden.
                            for (i in 1..(rightCount - leftCount)) {
                                list[i].visibility = View.INVISIBLE
                            }
                        }
                    }

                    player.headerView.applyIcons()
                    // Click code 13 on the player binding is the back action and is bound to the
                    // first left view, which then takes focus for keyboard and TalkBack users.
                    player.leftListener = ClickListener(13, player)
                    val leftHeader = player.headerView
                    val listener = player.leftListener
                    val leftBinding = leftHeader.mainLayout
                    (leftBinding.headerLeft1View).setOnClickListener(listener)
                    leftBinding.headerLeft1View.requestFocus()
                    leftHeader.applyIcons()
                    leftHeader.applyTextStyles()

                    // The player layout is inflated without a parent, and the header container,
                    // web view and YouTube view must all exist before any binding is set.
                    val inflater = LayoutInflater.from(owner)
                    val inflatedView = inflater.inflate(R.layout.youtube_player_view, null, false)
                    // missingId is advanced before each lookup, so if a lookup fails, the
                    // exception names the first view that was absent.
                    var missingId = R.id.customer_youtube_player_header_view
                    val headerContainer =
                        ViewFinder.findView(inflatedView, R.id.customer_youtube_player_header_view) as LinearLayout?
                    if (headerContainer != null) {
                        val playerRoot = inflatedView as LinearLayout
                        missingId = R.id.webviewPlayer2
                        val wv = ViewFinder.findView(inflatedView, R.id.webviewPlayer2) as WebView?
                        if (wv != null) {
                            missingId = R.id.youtube_player_view
                            // The YouTubePlayerView is only checked for presence; playback goes
                            // through the web view.
                            if (ViewFinder.findView(inflatedView, R.id.youtube_player_view) as YouTubePlayerView? != null) {
                                // The new binding wraps the inflated root and its web view, and
                                // replaces any layout kept from an earlier tap.
                                player.mainLayout = EventDispatcher().apply {
                                    root = playerRoot
                                    webView = wv
                                }

                                // The header's root view is moved into the player's header
                                // container and set to fill it.
                                val headerView = player.headerView.mainLayout.zoomHView
                                headerView.layoutParams = RelativeLayout.LayoutParams(-1, -1)
                                headerContainer.addView(headerView)

                                (player.mainLayout.webView as WebView).settings.apply {
                                    // These settings let the loaded page run scripts, use storage
                                    // and start media without a user gesture, so the video can
                                    // begin playing as soon as it loads.
                                    javaScriptEnabled = true
                                    allowFileAccess = true
                                    domStorageEnabled = true
                                    allowContentAccess = true
                                    loadsImagesAutomatically = true
                                    javaScriptCanOpenWindowsAutomatically = true
                                    allowFileAccessFromFileURLs = true
                                    mediaPlaybackRequiresUserGesture = false
                                }
                                // The chrome client gets the player binding, and a plain
                                // WebViewClient keeps navigation inside this web view instead of
                                // handing it to a browser.
                                val chromeClient = YoutubeWebChromeClient(player)
                                (player.mainLayout.webView as WebView).webChromeClient = chromeClient
                                (player.mainLayout.webView as WebView).webViewClient = WebViewClient()
                                // The page plays the promotion's link (its video), which nothing handed to it.
                                (player.mainLayout.webView as WebView).loadUrl(ss.element)

                                // The player view is pushed before the popup is dismissed, so it
                                // is already on top when the dialog closes.
                                MainActivity.pushView(activity, activity.customerYoutubePlayer.getView())
                                // The dialog to close depends on where the player was opened from:
                                // the home search promotion dialog for "homeView", otherwise the
                                // activity's current popup. Both paths return so the external
                                // intent never runs.
                                if (fromView == "homeView") {
                                    activity.homeView.homeSearch.promotionDialog.dialog.dismiss()
                                    return
                                }
                                activity.currentPopup.dialog.dismiss()
                                return
                            }
                        }
                    }
                    // This line is reached only when one of the three required views is absent
                    // from the inflated layout.
                    throw NullPointerException(
                        "Missing required view with ID: " + inflatedView.resources.getResourceName(missingId)
                    )
                }

                // Every other promotion opens its link with a generic VIEW intent, leaving it to
                // the system to choose the handler. A link no app can handle makes startActivity
                // throw.
                val intent = Intent("android.intent.action.VIEW").apply {
                    data = Uri.parse(ss.element)
                }
                activity.startActivity(intent)
            }

            // Kind 3: a route row inside a public transport route group in quick search.
            3 -> {
                val self = owner as PtRouteSearchDetail
                val group = payload as RouteGroup

                // The index picks the same position in the group's routes and routeSeqs arrays, so
                // both must have an entry there.
                UiHelper.openRouteDetail(
                    self.context as MainActivity,
                    "homeView",
                    group.routes.getInt(index),
                    group.routeSeqs.getInt(index)
                )

                // Both globals must already be set. A null here throws before the keyword is
                // saved or the popup dismissed.
                val dataHelper = Main.dataHelper!!
                // The detail is opened before this point, so it is already showing even if one of
                // these globals is null and the rest of the branch throws.
                val db = Main.etDatabase!!
                val activityContext = self.context as MainActivity
                // The typed keyword is saved to the search history (type 0, as QuickSearchTouchListener
                // saves it) before the quick search popup is dismissed.
                dataHelper.insertKeywordHistory(0, activityContext.getQuickSearchDialog().poiDialogSearchField.text.toString(), db)
                // The keyword is read from the search field before dismissDialog runs, while the
                // field still holds what the user typed.
                activityContext.getQuickSearchDialog().dismissDialog()

                val name = group.name
                val comp = group.companyCode
                val region = group.district
                // The group's name, company and district are sent as query-style fields of the
                // action name, and the same values go to the debug log.
                UiHelper.recordAction(
                    "QUICK_SEARCH_POPUP_RT&input=$name&comp=$comp&region=$region"
                )
                UiHelper.logDebug(
                    "recordAction [QUICK_SEARCH_POPUP_RT-PtRouteSearchDetailView] loc: $name | comp: $comp region: $region"
                )
            }

            // Kind 4: the reverse-direction button on a route detail view. Here the owner is the
            // route id string and the payload is the view.
            4 -> {
                val id = owner as String
                val self = payload as RouteDetailView

                SpecialEffectsUtils.logConcat("CLICK ON REVERSE ", id)
                // An index of 1 reloads the route in direction 2, and any other index reloads it
                // in direction 1.
                if (index == 1) {
                    val fromView = self.sourceView
                    // The id must be a decimal integer string, or toInt throws
                    // NumberFormatException.
                    val routeId = id.toInt()
                    self.showRouteDetail(routeId, fromView, 2, "")
                    val activity = self.activity
                    // The expand view is taken from the activity's route detail view after the
                    // reload, and pushed in both directions.
                    MainActivity.pushView(activity, activity.getRouteDetailView().getExpandView())
                } else {
                    val fromView = self.sourceView
                    val routeId = id.toInt()
                    self.showRouteDetail(routeId, fromView, 1, "")
                    val activity = self.activity
                    MainActivity.pushView(activity, activity.getRouteDetailView().getExpandView())
                }
            }

            // Kind 5: a tap on a train row in the MTR ETA view, showing per-car loading in the
            // activity's loading dialog.
            5 -> {
                val self = owner as MtrEtaView
                @Suppress("UNCHECKED_CAST")
                val trainCarLoading = payload as ArrayList<HashMap<Int, String>>
                // The dialog object is reused, so its car list is cleared first to drop rows from
                // the previous train.
                val dlg = self.context.mtrETALoadingDialog
                // Each list entry maps a car number to a loading code, and the index selects the
                // train that was tapped.
                val carList = trainCarLoading[index]

                dlg.carList.removeAllViews()
                val context = dlg.activity
                // One row is inflated per car, in the HashMap's own iteration order. An empty map
                // adds no rows, but the labels are still set and the dialog still shown.
                for ((carNum, loading) in carList) {
                    val view = dlg.inflater.inflate(R.layout.mtr_loading_data_view, null, false)
                    // As in kind 2, missingId tracks the lookup in progress, so a failure names
                    // the first missing view of the row layout.
                    var missingId = R.id.mtr_loading_data_content_view
                    if (ViewFinder.findView(view, R.id.mtr_loading_data_content_view) as LinearLayout? != null) {
                        val contentView = view as LinearLayout
                        missingId = R.id.mtr_loading_train_car_num_text
                        val carNumText = ViewFinder.findView(view, R.id.mtr_loading_train_car_num_text) as TextView?
                        if (carNumText != null) {
                            missingId = R.id.mtr_loading_train_car_status_img
                            val imgView = ViewFinder.findView(view, R.id.mtr_loading_train_car_status_img) as ImageView?
                            if (imgView != null) {
                                missingId = R.id.mtr_loading_train_car_status_text
                                val statusText =
                                    ViewFinder.findView(view, R.id.mtr_loading_train_car_status_text) as TextView?
                                if (statusText != null) {
                                    // The row's two labels get the same little-large size and text
                                    // style 2 as the dialog's other labels.
                                    MtrLoadingDataViewBinding(contentView, carNumText, imgView, statusText)
                                    UiHelper.applyTextStyleDefaults(
                                        carNumText,
                                        R.dimen.font_size_little_large,
                                        2,
                                        dlg.activity
                                    )
                                    UiHelper.applyTextStyleDefaults(
                                        statusText,
                                        R.dimen.font_size_little_large,
                                        2,
                                        dlg.activity
                                    )
                                    carNumText.text = carNum.toString()

                                    // "M", "L" and "H" set the medium, light and heavy text and
                                    // icon. Any other code leaves the row with the layout's own
                                    // status text and image.
                                    when (loading) {
                                        "M" -> {
                                            statusText.text = context.getString(R.string.eta_mtr_car_loading_medium)
                                            imgView.setImageDrawable(context.getDrawable(R.drawable.mtr_car_loading_m))
                                        }
                                        "L" -> {
                                            statusText.text = context.getString(R.string.eta_mtr_car_loading_light)
                                            imgView.setImageDrawable(context.getDrawable(R.drawable.mtr_car_loading_l))
                                        }
                                        "H" -> {
                                            statusText.text = context.getString(R.string.eta_mtr_car_loading_heavy)
                                            imgView.setImageDrawable(context.getDrawable(R.drawable.mtr_car_loading_h))
                                        }
                                    }

                                    dlg.carList.addView(contentView)
                                    // continue skips the throw below, which runs only when a
                                    // lookup in this row failed.
                                    continue
                                }
                            }
                        }
                    }
                    throw NullPointerException(
                        "Missing required view with ID: " + view.resources.getResourceName(missingId)
                    )
                }

                // The header labels and title are set on every tap, after the rows, and the title
                // uses the larger size and style 18.
                dlg.nextTrainLabel.text = context.getString(R.string.mtr_next_train_car)
                UiHelper.applyTextStyleDefaults(
                    dlg.nextTrainLabel,
                    R.dimen.font_size_little_large,
                    2,
                    dlg.activity
                )
                dlg.statusLabel.text = context.getString(R.string.eta_mtr_car_loading_status2)
                UiHelper.applyTextStyleDefaults(
                    dlg.statusLabel,
                    R.dimen.font_size_little_large,
                    2,
                    dlg.activity
                )
                dlg.title.text = context.getString(R.string.eta_mtr_car_loading_status)
                UiHelper.applyTextStyleDefaults(
                    dlg.title,
                    R.dimen.font_size_large,
                    18,
                    dlg.activity
                )
                // Background style 26 is applied to the title and style 3 to the content, the same
                // pair the bookmark edit dialog uses for its title and content.
                UiHelper.applyBackgroundStyleOrDefault(dlg.title, 26, 0, 0, dlg.activity)
                UiHelper.applyBackgroundStyleOrDefault(dlg.content, 3, 0, 0, dlg.activity)
                // show is called on the reused dialog, so tapping another train rebuilds its
                // contents.
                dlg.dialog.show()
            }

            // Kind 6: a tap on a bookmark row. Location adapters open an edit dialog, and all
            // other adapter types ask to confirm deletion.
            6 -> {
                val self = owner as BookmarkAdapter
                val data = payload as JSONObject
                // The branch is chosen by the adapter's type, while the dialog title and edit mode
                // below are chosen by the tapped item's own type.
                val isLocation = self.type == "LOCATION"
                val idx = index
                val activityContext = self.activity

                if (isLocation) {
                    // A new edit dialog and a new Dialog are built on every tap, and they are
                    // loaded with the tapped item's data and type.
                    val editDialog = BookmarkDialog2(activityContext, 0)
                    val dialogActivity = editDialog.activity
                    val items = self.items
                    val type = items[idx].type
                    val itemData = items[idx].data
                    editDialog.data = itemData
                    editDialog.type = type
                    editDialog.dialog = Dialog(activityContext)

                    // Every required id is checked against the inflated root before anything is
                    // assigned. So the non-null findViewById calls below cannot fail once the
                    // content view is set.
                    val root = editDialog.inflater.inflate(R.layout.edit_bookmark_dialog, null, false)
                    // Every view of the layout must be present before the dialog is built
                    val requiredIds = intArrayOf(
                        R.id.edit_bookmark_dialog_bar2,
                        R.id.edit_bookmark_dialog_bar3,
                        R.id.edit_bookmark_dialog_bar4,
                        R.id.edit_bookmark_dialog_close,
                        R.id.edit_bookmark_dialog_close_img,
                        R.id.edit_bookmark_dialog_close_view,
                        R.id.edit_bookmark_dialog_content_view,
                        R.id.edit_bookmark_dialog_delete,
                        R.id.edit_bookmark_dialog_edit_field_view,
                        R.id.edit_bookmark_dialog_name_field,
                        R.id.edit_bookmark_dialog_name_view,
                        R.id.edit_bookmark_dialog_save,
                        R.id.edit_bookmark_dialog_title,
                        R.id.edit_bookmark_dialog_to_home
                    )
                    // firstOrNull stops at the first absent id in this list's order, and the
                    // exception names that id.
                    val missingId = requiredIds.firstOrNull { ViewFinder.findView(root, it) == null }
                    if (missingId != null) {
                        throw NullPointerException(
                            "Missing required view with ID: " + root.resources.getResourceName(missingId)
                        )
                    }

                    val layout = root as LinearLayout
                    editDialog.dialog.setContentView(layout)

                    // The fields are filled from the dialog after setContentView, so they refer to
                    // the views the dialog actually shows.
                    editDialog.editBookmarkDialogClose =
                        editDialog.dialog.findViewById<TextView>(R.id.edit_bookmark_dialog_close)!!
                    editDialog.editBookmarkDialogCloseImg =
                        editDialog.dialog.findViewById<ImageView>(R.id.edit_bookmark_dialog_close_img)!!
                    editDialog.editBookmarkDialogTitle =
                        editDialog.dialog.findViewById<TextView>(R.id.edit_bookmark_dialog_title)!!
                    editDialog.editBookmarkDialogSave =
                        editDialog.dialog.findViewById<TextView>(R.id.edit_bookmark_dialog_save)!!
                    editDialog.editBookmarkDialogNameField =
                        editDialog.dialog.findViewById<EditText>(R.id.edit_bookmark_dialog_name_field)!!
                    editDialog.editBookmarkDialogDelete =
                        editDialog.dialog.findViewById<TextView>(R.id.edit_bookmark_dialog_delete)!!
                    editDialog.editBookmarkDialogEditFieldView =
                        editDialog.dialog.findViewById<LinearLayout>(R.id.edit_bookmark_dialog_edit_field_view)!!
                    editDialog.editBookmarkDialogBar2 =
                        editDialog.dialog.findViewById<LinearLayout>(R.id.edit_bookmark_dialog_bar2)!!
                    editDialog.editBookmarkDialogToHome =
                        editDialog.dialog.findViewById<TextView>(R.id.edit_bookmark_dialog_to_home)!!
                    editDialog.editBookmarkDialogContentView =
                        editDialog.dialog.findViewById<LinearLayout>(R.id.edit_bookmark_dialog_content_view)!!
                    editDialog.editBookmarkDialogNameView =
                        editDialog.dialog.findViewById<LinearLayout>(R.id.edit_bookmark_dialog_name_view)!!
                    // The close bar is looked up so a missing view fails here too, but nothing
                    // else in this branch uses it.
                    val barLayout =
                        editDialog.dialog.findViewById<LinearLayout>(R.id.edit_bookmark_dialog_close_view)!!

                    // A transparent window background lets the layout's own backgrounds and
                    // corners show. The width is 90% of the screen, for example 972 px on a 1080
                    // px screen.
                    Helpers.setDialogBackground(editDialog.dialog, android.R.color.transparent)
                    // The window takes 90% of the screen's width, its height wraps the content.
                    editDialog.dialog.window!!.setLayout((Main.screenWidth * 0.9).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
                    // Touching outside does not close the dialog, but the back key still cancels
                    // it.
                    editDialog.dialog.setCanceledOnTouchOutside(false)
                    editDialog.dialog.setCancelable(true)

                    editDialog.editBookmarkDialogClose.contentDescription =
                        activityContext.getString(R.string.talkback_close) +
                                activityContext.getString(R.string.talkback_button)
                    // Codes 0 and 1 both handle closing, from the text and the image. Codes 2 and
                    // 3, bound below, handle save and delete.
                    editDialog.editBookmarkDialogClose.setOnClickListener(BookmarkClickListener(editDialog, 0))
                    editDialog.editBookmarkDialogCloseImg.setOnClickListener(BookmarkClickListener(editDialog, 1))

                    // An unknown item type leaves the title empty.
                    val title = when (type) {
                        "LOCATION" -> activityContext.getString(R.string.my_bookmark_location)
                        "ROUTE" -> activityContext.getString(R.string.my_bookmark_route)
                        "CARPARK" -> activityContext.getString(R.string.my_bookmark_carpark)
                        "ROUTE_STOP" -> activityContext.getString(R.string.my_bookmark_route_stop)
                        "ROUTE_SEARCH" -> activityContext.getString(R.string.my_bookmark_route_search)
                        else -> ""
                    }
                    editDialog.editBookmarkDialogTitle.text = title
                    // Only location items open with the name field editable; other types open in
                    // the non-edit mode.
                    if (editDialog.type == "LOCATION") {
                        editDialog.setEditMode(true)
                    } else {
                        editDialog.setEditMode(false)
                    }

                    // Long-click is turned off on the name field, and code 1 of SearchTextWatcher
                    // reacts to each edit of the name.
                    editDialog.editBookmarkDialogSave.setOnClickListener(BookmarkClickListener(editDialog, 2))
                    editDialog.editBookmarkDialogDelete.setOnClickListener(BookmarkClickListener(editDialog, 3))
                    (editDialog.editBookmarkDialogNameField as EditText).isLongClickable = false

                    (editDialog.editBookmarkDialogNameField as EditText).addTextChangedListener(
                        SearchTextWatcher(1, editDialog)
                    )
                    // The field's text size is converted the same way as the player title: pixels
                    // divided by the dialog's density, times the global font factor.
                    val dimension = activityContext.resources.getDimension(R.dimen.font_size_little_large)
                    (editDialog.editBookmarkDialogNameField as EditText).textSize =
                        dimension * Main.fontAdjust / editDialog.density
                    (editDialog.editBookmarkDialogNameField as EditText).setTextColor(
                        UiHelper.getColorResource(dialogActivity, 6)
                    )
                    (editDialog.editBookmarkDialogNameField as EditText).setHintTextColor(
                        UiHelper.getColorResource(dialogActivity, 45)
                    )

                    UiHelper.applyTextStyleDefaults(
                        editDialog.editBookmarkDialogTitle, R.dimen.font_size_large, 18, activityContext
                    )
                    UiHelper.applyTextStyleDefaults(
                        editDialog.editBookmarkDialogClose, R.dimen.font_size_little_large, 2, activityContext
                    )
                    UiHelper.applyTextStyleDefaults(
                        editDialog.editBookmarkDialogSave, R.dimen.font_size_little_large, 2, activityContext
                    )
                    UiHelper.applyTextStyleDefaults(
                        editDialog.editBookmarkDialogToHome, R.dimen.font_size_little_large, 2, activityContext
                    )
                    UiHelper.applyTextStyleDefaults(
                        editDialog.editBookmarkDialogDelete, R.dimen.font_size_little_large, 2, activityContext
                    )
                    // The name area gets style 50 with the extra arguments 50 and 5, while the
                    // title and content use the same 26 and 3 pair as the MTR dialog.
                    UiHelper.applyBackgroundStyleOrDefault(editDialog.editBookmarkDialogTitle, 26, 0, 0, activityContext)
                    UiHelper.applyBackgroundStyleOrDefault(
                        editDialog.editBookmarkDialogContentView, 3, 0, 0, activityContext
                    )
                    UiHelper.applyBackgroundStyleOrDefault(
                        editDialog.editBookmarkDialogNameView, 50, 50, 5, activityContext
                    )

                    // The return keeps the delete confirmation below from also opening for
                    // location bookmarks.
                    editDialog.dialog.show()
                    return
                }

                // A two-button dialog with an empty message is shown, with cancel on the left and
                // confirm on the right.
                val general2ButtonsDialog = GeneralDialog(activityContext)
                val cancelListener = DialogButtonClickListener(general2ButtonsDialog, 4)
                // The confirm button gets a ClickDispatcher carrying the row index, the adapter,
                // the bookmark JSON and the dialog, so that handler can delete the row and close
                // this dialog.
                val confirmListener = ClickDispatcher(idx, 1, self, data, general2ButtonsDialog)
                val title = activityContext.getString(R.string.general_delete_bookmark)
                val cancelText = activityContext.getString(R.string.general_cancel)
                val confirmText = activityContext.getString(R.string.general_confirm)
                // The final false is passed through to GeneralDialog.show with the titles and both
                // listeners.
                general2ButtonsDialog.show(title, "", cancelText, confirmText, cancelListener, confirmListener, false)
            }

            else -> {
                // Fallback for any kind outside 0 to 6: the confirm button of a cycling bookmark
                // delete dialog, whose dialog is the payload.
                val self = owner as CyclingBookmarkAdapter
                val general2ButtonsDialog = payload as GeneralDialog

                // The name and id are logged before removal, while the index still points at the
                // bookmark being deleted.
                UiHelper.logDebug(
                    "DELETE CYCLE BOOKMARK LISTENER=" + self.items[index].name + "||" + self.items[index].id
                )
                // The id is bound as a parameter whose map key 's' gives its type to
                // executeUpdate, so the SQL text stays fixed.
                UiHelper.executeUpdate(
                    "DELETE FROM cycle_poi_bookmark WHERE id=?",
                    arrayListOf(hashMapOf('s' to self.items[index].id.toString()))
                )
                // The database row is deleted before the list item, so both use the same index.
                // notifyDataSetChanged then redraws the whole list.
                self.items.removeAt(index)
                self.notifyDataSetChanged()
                // The dialog is closed only after the delete and the refresh have run.
                general2ButtonsDialog.dismiss()
            }
        }
    }
}
