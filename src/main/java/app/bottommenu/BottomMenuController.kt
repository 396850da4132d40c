/*
 * Builds the five-tab bottom menu bar for MainActivity and keeps its look, accessibility text and
 * selection in step with selectedMenu. setupMenu must run first: it inflates the layout, wraps the
 * found views in a CardItemBinding stored in mainLayout, and fills parallel arrays where index i
 * means the same tab in every array. The update methods then read selectedMenu and those arrays to
 * restyle icons, labels and content descriptions, while the third tab (OTHER_FUNC) gets its own
 * fixed styling. A GlobalLayoutListener is attached once per setupMenu, guarded by
 * layoutRequested.
 */
package app.bottommenu

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.binding.CardItemBinding
import app.net.ApiCaller
import app.ui.SpecialEffectsUtils
import app.ui3.GlobalLayoutListener
import app.util2.Helpers
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import util.ViewFinder

class BottomMenuController(val activity: MainActivity) {

    companion object {
    }

    fun updateAdditionView() {
        // The addition view's row holds it only on these three tabs and only while
        // Main.newsOnOtherEnable is set. In every other case the row is left empty.
        if (selectedMenu == "TRANSPORT" || selectedMenu == "REALTIME" || selectedMenu == "TRAFFIC_NEWS") {
            if (Main.newsOnOtherEnable) {
                // A View can have only one parent, and adding it while still attached elsewhere
                // throws IllegalStateException, so its current parent is emptied first; that
                // clears every child of that parent, not just this view.
                if (activity.getAdditionViewProvider().getView().parent != null) {
                    (activity.getAdditionViewProvider().getView().parent as ViewGroup).removeAllViews()
                }
                mainLayout.seventhRow.addView(activity.getAdditionViewProvider().getView())
            } else {
                mainLayout.seventhRow.removeAllViews()
            }
        } else {
            mainLayout.seventhRow.removeAllViews()
        }
    }

    /**
     * Needs setupMenu to have run, since it reads lateinit arrays and mainLayout. The selected
     * tab's icon gets tint code 85 and the rest 88, and the !! fails only if a key in menuKeys has
     * no entry in menuIconResIds.
     */
    fun updateMenuColorsAndIcons() {
        mainLayout.ninthRow.setBackgroundColor(UiHelper.getColorResource(activity,6))
        mainLayout.eighthRow.setBackgroundColor(UiHelper.getColorResource(activity,3))
        for (i in menuKeys.indices) {
            if (menuKeys[i] == selectedMenu)
            {
                menuImgViews[i].setImageDrawable(UiHelper.tintDrawableWithDefaults(activity,menuIconResIds[menuKeys[i]]!!, 85,0,0,null,120))
            }
            else
            {
                menuImgViews[i].setImageDrawable(UiHelper.tintDrawableWithDefaults(activity, menuIconResIds[menuKeys[i]]!!,88,0,0,null,120))
            }
        }
        // After the loop the third tab's background and icon are styled again with fixed codes, so
        // its icon does not keep the selected or unselected tint from the loop.
        UiHelper.applyBackgroundStyleOrDefault(mainLayout.bMenu2View,89,0,0,activity,null,96)
        mainLayout.bMenu2Img.setImageDrawable(UiHelper.tintDrawableWithDefaults(activity,R.drawable.bottom_nav_other_func, 18,0,0,null,120))
    }
    fun updateLabels() {

        // Label texts come from labelResIds by key, so menuLabels[i] must belong to the tab named
        // by menuKeys[i].
        for (i in menuLabels.indices) {
            menuLabels[i].text = activity.getText(labelResIds[menuKeys[i]]!!)
        }
        mainLayout.bMenu0Label.text = activity.getString(R.string.main_button_home)
        mainLayout.bMenu1Label.text = activity.getString(R.string.main_button_traffic_news)
        mainLayout.bMenu2Label.text = activity.getString(R.string.main_button_other_function)
        mainLayout.bMenu3Label.text = activity.getString(R.string.main_button_transport)
        mainLayout.bMenu4Label.text = activity.getString(R.string.main_button_real_time)

        for (i in menuLabels.indices) {
            if (menuKeys[i] == selectedMenu) {
                UiHelper.applyTextStyleDefaults(menuLabels[i],R.dimen.font_size_small,85,activity,null,null,112)
            }
            else
            {
                UiHelper.applyTextStyleDefaults(menuLabels[i],R.dimen.font_size_small,88,activity,null,null,112)

            }
        }

        UiHelper.applyTextStyleDefaults(mainLayout.bMenu2Label,R.dimen.font_size_small,18,activity,null,null,112)
        // Rebuilds the accessibility descriptions so they match the restyled labels.
        updateSelection(selectedMenu)
    }

    /**
     * Sends the current language code to the getMapViewNotice action. The screen density goes with
     * this controller into JsonResultRenderer, which handles the reply.
     */
    fun loadMapViewNotice() {
        val params = JSONObject()
        params.put("lang",Main.languageCode)
        val scaleInt = activity.resources.displayMetrics.density
        ApiCaller.sendRequest(activity, Main.hkeServerUrl,"getMapViewNotice",params, JsonResultRenderer(this, scaleInt))
    }

    /**
     * Maps a tab key to its position in menuLayouts; an unknown key falls back to 0, so HOME gets
     * the selected description. For example, "TRANSPORT" gives 3, so bottomMenu3 gets the joined
     * selected text and the other four get the plain one.
     */
    fun updateSelection(tag: String) {
        val index = when (tag) {
            "HOME" -> 0
            "TRAFFIC_NEWS" -> 1
            "OTHER_FUNC" -> 2
            "TRANSPORT" -> 3
            "REALTIME" -> 4
            else -> 0
        }

        // For OTHER_FUNC (index 2) the loop is skipped, so each tab keeps the description it had
        // before.
        if (index != 2) {
            for (j in menuLayouts.indices) {
                if (j == index) {
                    app.text.SharedHelpers.setJoinedDescription(activity.getString(R.string.talkback_selected), activity.getString(menuDescriptionIds[j]), activity.getString(R.string.talkback_button), menuLayouts[j])
                } else {
                    Helpers.setContentDescription(activity.getString(menuDescriptionIds[j]), activity.getString(R.string.talkback_button), menuLayouts[j])
                }
            }
        }

        // Reapplies the unread state to the traffic tab only while its badge is shown.
        if (mainLayout.bottomMenuBarTrafficUnreadImg.visibility == View.VISIBLE) {
            UiHelper.updateUnreadState(activity,mainLayout.bottomMenu1,true)
        }
    }



    fun setupMenu(selected: String) {
        // Inflate the bottom menu bar layout and bind each of its required views
        val view: View = app.text.SharedHelpers.inflateLayout(activity, "from(context)", R.layout.bottom_menu_bar, null, false)
        // Returns Nothing, so each ?: chain below yields a non-null view or throws an exception
        // naming the missing resource.
        fun missingView(id: Int): Nothing {
            val resourceName = view.resources.getResourceName(id)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }
        val bMenu0Img = ViewFinder.findChildViewById(view, R.id.bMenu0Img) as ImageView? ?: missingView(R.id.bMenu0Img)
        val bMenu0Label = ViewFinder.findChildViewById(view, R.id.bMenu0Label) as TextView? ?: missingView(R.id.bMenu0Label)
        val bMenu1Img = ViewFinder.findChildViewById(view, R.id.bMenu1Img) as ImageView? ?: missingView(R.id.bMenu1Img)
        val bMenu1Label = ViewFinder.findChildViewById(view, R.id.bMenu1Label) as TextView? ?: missingView(R.id.bMenu1Label)
        val bMenu2Img = ViewFinder.findChildViewById(view, R.id.bMenu2Img) as ImageView? ?: missingView(R.id.bMenu2Img)
        val bMenu2Label = ViewFinder.findChildViewById(view, R.id.bMenu2Label) as TextView? ?: missingView(R.id.bMenu2Label)
        val bMenu2View = ViewFinder.findChildViewById(view, R.id.bMenu2View) as LinearLayout? ?: missingView(R.id.bMenu2View)
        val bMenu3Img = ViewFinder.findChildViewById(view, R.id.bMenu3Img) as ImageView? ?: missingView(R.id.bMenu3Img)
        val bMenu3Label = ViewFinder.findChildViewById(view, R.id.bMenu3Label) as TextView? ?: missingView(R.id.bMenu3Label)
        val bMenu4Img = ViewFinder.findChildViewById(view, R.id.bMenu4Img) as ImageView? ?: missingView(R.id.bMenu4Img)
        val bMenu4Label = ViewFinder.findChildViewById(view, R.id.bMenu4Label) as TextView? ?: missingView(R.id.bMenu4Label)
        val bottomMenu0 = ViewFinder.findChildViewById(view, R.id.bottomMenu0) as LinearLayout? ?: missingView(R.id.bottomMenu0)
        val bottomMenu1 = ViewFinder.findChildViewById(view, R.id.bottomMenu1) as LinearLayout? ?: missingView(R.id.bottomMenu1)
        val bottomMenu2 = ViewFinder.findChildViewById(view, R.id.bottomMenu2) as LinearLayout? ?: missingView(R.id.bottomMenu2)
        val bottomMenu3 = ViewFinder.findChildViewById(view, R.id.bottomMenu3) as LinearLayout? ?: missingView(R.id.bottomMenu3)
        val bottomMenu4 = ViewFinder.findChildViewById(view, R.id.bottomMenu4) as LinearLayout? ?: missingView(R.id.bottomMenu4)
        val bottomMenuBar = ViewFinder.findChildViewById(view, R.id.bottomMenuBar) as LinearLayout? ?: missingView(R.id.bottomMenuBar)
        val bottomMenuBarAdditionView = ViewFinder.findChildViewById(view, R.id.bottomMenuBar_addition_view) as LinearLayout? ?: missingView(R.id.bottomMenuBar_addition_view)
        val trafficUnreadImg = ViewFinder.findChildViewById(view, R.id.bottom_menu_bar_traffic_unread_img) as ImageView? ?: missingView(R.id.bottom_menu_bar_traffic_unread_img)
        // The inflated root itself must be a LinearLayout; otherwise this cast throws
        // ClassCastException.
        val rootLayout = view as LinearLayout
        val headerBgContainer = ViewFinder.findChildViewById(view, R.id.headerBgContainer) as LinearLayout? ?: missingView(R.id.headerBgContainer)
        val headerLineView = ViewFinder.findChildViewById(view, R.id.header_line_view) as LinearLayout? ?: missingView(R.id.header_line_view)
        val noticeBannerView = ViewFinder.findChildViewById(view, R.id.notice_banner_view) as LinearLayout? ?: missingView(R.id.notice_banner_view)
        // The argument order fixes which binding field holds each view, and the extension getters
        // at the end of the file read them back by that order.
        val binding = CardItemBinding(bMenu0Img, bMenu0Label, bMenu1Img, bMenu1Label, bMenu2Img, bMenu2Label,
            bMenu2View, bMenu3Img, bMenu3Label, bMenu4Img, bMenu4Label, bottomMenu0, bottomMenu1, bottomMenu2,
            bottomMenu3, bottomMenu4, bottomMenuBar, bottomMenuBarAdditionView, trafficUnreadImg, rootLayout,
            headerBgContainer, headerLineView, noticeBannerView)
        mainLayout = binding

        labelResIds = hashMapOf(
            "HOME" to R.string.main_button_home,
            "TRAFFIC_NEWS" to R.string.main_button_traffic_news,
            "OTHER_FUNC" to R.string.main_button_other_function,
            "TRANSPORT" to R.string.main_button_transport,
            "REALTIME" to R.string.main_button_real_time
        )
        // This order sets the index used in menuLayouts, menuDescriptionIds, menuImgViews and
        // menuLabels, and updateSelection's positions must agree with it.
        menuKeys = arrayOf("HOME", "TRAFFIC_NEWS", "OTHER_FUNC", "TRANSPORT", "REALTIME")
        selectedMenu = selected
        // A key not listed leaves selectedViewName unchanged. OTHER_FUNC maps to the same view
        // name as HOME.
        when (selected) {
            "HOME" -> selectedViewName = "homeView"
            "TRAFFIC_NEWS" -> selectedViewName = "oblaLioView"
            "OTHER_FUNC" -> selectedViewName = "homeView"
            "TRANSPORT" -> selectedViewName = "nearbyTransportView"
            "REALTIME" -> selectedViewName = "liveTrafficConditionsView"
        }
        menuLayouts = arrayOf(mainLayout.bottomMenu0,mainLayout.bottomMenu1,mainLayout.bottomMenu2,mainLayout.bottomMenu3,mainLayout.bottomMenu4)
        menuDescriptionIds = arrayOf(R.string.main_button_home,R.string.main_button_traffic_news,R.string.main_button_other_function,R.string.main_button_transport,R.string.main_button_real_time)
        menuImgViews = arrayOf(mainLayout.bMenu0Img,mainLayout.bMenu1Img,mainLayout.bMenu2Img,mainLayout.bMenu3Img,mainLayout.bMenu4Img)
        menuLabels = arrayOf(mainLayout.bMenu0Label,mainLayout.bMenu1Label,mainLayout.bMenu2Label,mainLayout.bMenu3Label,mainLayout.bMenu4Label)

        for (i in menuKeys.indices) {
        }
        for (v in menuLayouts.indices) {
            // Each tab's listener is handed its own key, so a click can be told apart by tab.
            menuLayouts[v].setOnClickListener(UrlClickListener(this, menuKeys[v]))
        }
        updateAdditionView()
        loadMapViewNotice()
        updateLabels()
        updateMenuColorsAndIcons()
        updateSelection(selected)
        activity.onBottomMenuCreated()
        // Cleared so that addLayoutListener attaches a listener to the newly inflated bar, even if
        // one was attached to an earlier bar.
        layoutRequested = false
        addLayoutListener()
    }

    /**
     * Replaces the bar's layout params with MATCH_PARENT on both axes on every call, then returns
     * the same view instance each time.
     */
    fun getBottomMenuBarView(): LinearLayout {
        mainLayout
            .bottomMenuBarView
            .setLayoutParams(
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
            )
        return mainLayout.bottomMenuBarView
    }

    /**
     * Does nothing until setupMenu has bound mainLayout, and adds at most one listener until
     * layoutRequested is cleared again.
     */
    fun addLayoutListener() {
        if (this::mainLayout.isInitialized) {
            if (!layoutRequested) {
                layoutRequested = true
                val mostViewHeight = Ref.IntRef()
                // With zero width and height and weight 1.0, the third tab's size comes only from
                // its parent's share of leftover space.
                mainLayout.bottomMenu2
                    .setLayoutParams(
                        LinearLayout.LayoutParams(
                            0, 0,1.0f
                        )
                    )
                // The IntRef is a mutable int holder shared with the listener, which receives it
                // together with this controller. The listener is kept in layoutListener and is not
                // removed in this class.
                layoutListener =
                    GlobalLayoutListener(
                        2,
                        this,
                        mostViewHeight
                    )
                mainLayout.bottomMenuBarView
                    .getViewTreeObserver()
                    .addOnGlobalLayoutListener(layoutListener)
            }
        }
    }

    /**
     * Tab keys in bar order; the other arrays and maps are read by these same strings or
     * positions.
     */
    lateinit var menuKeys: Array<String>
    lateinit var labelResIds: HashMap<String, Int>
    /**
     * Key of the current tab, set by setupMenu and read by every update method.
     */
    lateinit var selectedMenu: String
    var selectedViewName: String = ""
    lateinit var menuLayouts: Array<LinearLayout>
    lateinit var menuDescriptionIds: Array<Int>
    lateinit var menuImgViews: Array<ImageView>
    lateinit var menuLabels: Array<TextView>
    /**
     * Icon per tab key, filled at construction so it exists before setupMenu builds the other
     * lookups.
     */
    val menuIconResIds = hashMapOf(
        "HOME" to R.drawable.bottom_home,
        "TRAFFIC_NEWS" to R.drawable.bottom_traffic,
        "OTHER_FUNC" to R.drawable.bottom_nav_other_func,
        "TRANSPORT" to R.drawable.bottom_nearby,
        "REALTIME" to R.drawable.bottom_realtime
    )
    lateinit var mainLayout: CardItemBinding
    /**
     * Computed once while the controller is constructed, from the theme and mode in Main at that
     * moment.
     */
    val density: Float = SpecialEffectsUtils.getDisplayMetricsFor(Main.currentTheme, Main.currentMode,activity).density
    var layoutListener: GlobalLayoutListener? = null
    /**
     * True after addLayoutListener has attached a listener for the current bar.
     */
    var layoutRequested = false
    /** The bar drawn again: labels, icons and colours of the selected tab. */
    fun refresh() {
        // updateLabels also calls updateSelection, so this refreshes content descriptions as well.
        updateLabels()
        updateMenuColorsAndIcons()
    }
}

// The bar's views under the names of its layout, read from the binding's fields in the order
// setupMenu passes them to CardItemBinding.
internal val CardItemBinding.bMenu0Img get() = firstIcon as ImageView
internal val CardItemBinding.bMenu0Label get() = firstTitle
internal val CardItemBinding.bMenu1Img get() = secondIcon as ImageView
internal val CardItemBinding.bMenu1Label get() = secondTitle
internal val CardItemBinding.bMenu2Img get() = thirdIcon as ImageView
internal val CardItemBinding.bMenu2Label get() = thirdTitle
/**
 * The third tab's styled container, whose background updateMenuColorsAndIcons sets.
 */
internal val CardItemBinding.bMenu2View get() = rootLayout
internal val CardItemBinding.bMenu3Img get() = fourthIcon as ImageView
internal val CardItemBinding.bMenu3Label get() = fourthTitle
internal val CardItemBinding.bMenu4Img get() = fifthIcon as ImageView
internal val CardItemBinding.bMenu4Label get() = fifthTitle
internal val CardItemBinding.bottomMenu0 get() = firstRow
internal val CardItemBinding.bottomMenu1 get() = secondRow
internal val CardItemBinding.bottomMenu2 get() = thirdRow
internal val CardItemBinding.bottomMenu3 get() = fourthRow
internal val CardItemBinding.bottomMenu4 get() = fifthRow
/**
 * The traffic unread badge, whose visibility decides whether updateSelection refreshes the unread
 * state.
 */
internal val CardItemBinding.bottomMenuBarTrafficUnreadImg get() = sixthIcon
/**
 * The same view coloured in updateMenuColorsAndIcons, handed out by getBottomMenuBarView, and
 * observed by the layout listener.
 */
internal val CardItemBinding.bottomMenuBarView get() = eighthRow
