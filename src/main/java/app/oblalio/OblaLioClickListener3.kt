/*
 * Responds to two header buttons, chosen by kind. Kind 0 builds a pop-up menu in a borderless
 * full-screen Dialog: read-filter rows, plus a headline or preview row when those settings and the
 * list type allow it. Each row gets an OblaLioPopupListener, all sharing one Ref to the dialog,
 * and the row for the current filter is styled differently. Any other kind creates the activity's
 * OblaLioMyNewsView if it is missing, binds it, shows it and opens tab 1.
 */
package app.oblalio

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.popup.PopupMenuHolder
import app.ui2.ActionClickListener
import app.util2.UiHelper
import app.util2.Helpers
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import com.galbefen.databinding.PopUpMenuViewBinding
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

class OblaLioClickListener3(private val owner: OblaLioPage, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val view: LinearLayout = owner.newHeaderView.mainLayout.zoomSpareView
                val activity = owner.activity
                // The listeners are built before the dialog exists, so they hold this Ref, and its
                // element is filled just before show().
                val ref = Ref.ObjectRef<Dialog>()

                // 定義顯示選項（同一個 Dialog instance）
                val popupMenuMoreAll = OblaLioPopupListener(owner, ref, 6)
                val popupMenuMoreUnread = OblaLioPopupListener(owner, ref, 7)
                val popupMenuRead = OblaLioPopupListener(owner, ref, 0)
                val popupMenuAllRead = OblaLioPopupListener(owner, ref, 1)
                val popupMenuHeadlineDisplay = OblaLioPopupListener(owner, ref, 2)
                val popupMenuPreviewDisplay = OblaLioPopupListener(owner, ref, 3)
                val popupMenuHeadlineUndisplay = OblaLioPopupListener(owner, ref, 4)
                val popupMenuPreviewUndisplay = OblaLioPopupListener(owner, ref, 5)

                // The map's insertion order is the row order, and each row's 1-based position is
                // compared with the mode below, so the four read entries must stay first and in
                // this order. Keys are the shown labels, so two equal labels would merge into one
                // row.
                if (Main.oblaLioHeadlineEnable && Main.oblaLioPreviewEnable && 1 == owner.listType) {
                    owner.moreArray = linkedMapOf(
                        activity.getText(R.string.traffic_news_more_all).toString() to popupMenuMoreAll,
                        activity.getText(R.string.traffic_news_more_unread).toString() to popupMenuMoreUnread,
                        activity.getText(R.string.traffic_news_more_read).toString() to popupMenuRead,
                        activity.getText(R.string.traffic_news_more_all_read).toString() to popupMenuAllRead,
                        activity.getString(R.string.setting_traffic_news_headline_hide) to popupMenuHeadlineUndisplay,
                        activity.getString(R.string.setting_traffic_news_preview_hide) to popupMenuPreviewUndisplay
                    )
                } else if (Main.oblaLioHeadlineEnable && 1 == owner.listType) {
                    // Only the headline setting is on, so the fifth row offers the preview option
                    // through listener 3.
                    owner.moreArray = linkedMapOf(
                        activity.getText(R.string.traffic_news_more_all).toString() to popupMenuMoreAll,
                        activity.getText(R.string.traffic_news_more_unread).toString() to popupMenuMoreUnread,
                        activity.getText(R.string.traffic_news_more_read).toString() to popupMenuRead,
                        activity.getText(R.string.traffic_news_more_all_read).toString() to popupMenuAllRead,
                        activity.getString(R.string.setting_traffic_news_preview) to popupMenuPreviewDisplay
                    )
                } else if (Main.oblaLioPreviewEnable && 1 == owner.listType) {
                    // Only the preview setting is on, so the fifth row offers the headline option
                    // through listener 2.
                    owner.moreArray = linkedMapOf(
                        activity.getText(R.string.traffic_news_more_all).toString() to popupMenuMoreAll,
                        activity.getText(R.string.traffic_news_more_unread).toString() to popupMenuMoreUnread,
                        activity.getText(R.string.traffic_news_more_read).toString() to popupMenuRead,
                        activity.getText(R.string.traffic_news_more_all_read).toString() to popupMenuAllRead,
                        activity.getString(R.string.setting_traffic_news_headline) to popupMenuHeadlineDisplay
                    )
                } else {
                    // Any listType other than 1 gets just the four read rows, whatever the
                    // settings.
                    owner.moreArray = linkedMapOf(
                        activity.getText(R.string.traffic_news_more_all).toString() to popupMenuMoreAll,
                        activity.getText(R.string.traffic_news_more_unread).toString() to popupMenuMoreUnread,
                        activity.getText(R.string.traffic_news_more_read).toString() to popupMenuRead,
                        activity.getText(R.string.traffic_news_more_all_read).toString() to popupMenuAllRead
                    )
                }

                // Maps the stored filter to the row to highlight: 'A' is row 1, 'U' is row 2 and
                // 'R' is row 3. Any other char gives 0, which matches no row because counting
                // starts at 1.
                var readFilter = when (owner.readFilter) {
                    'R' -> 3
                    'U' -> 2
                    'A' -> 1
                    else -> 0
                }

                val popUpActions = PopupMenuHolder()
                popUpActions.activity = activity
                val density = activity.resources.displayMetrics.density
                popUpActions.mode = readFilter
                // A new Dialog is made on each click, and the views below are looked up in its own
                // content, so findViewById must come after setContentView.
                popUpActions.dialog = Dialog(activity)
                popUpActions.dialog.apply {
                    requestWindowFeature(Window.FEATURE_NO_TITLE)
                    setContentView(PopUpMenuViewBinding.inflate(activity.layoutInflater).popUpMenuView)
                    popUpActions.popUpMenuMainView = findViewById<LinearLayout>(R.id.pop_up_menu_main_view)!!
                    popUpActions.popUpMenuBgView = findViewById<LinearLayout>(R.id.pop_up_menu_bg_view)!!
                    popUpActions.popUpMenuTriangleView = findViewById<LinearLayout>(R.id.pop_up_menu_triangle_view)!!
                    popUpActions.popUpMenuContentView = findViewById<LinearLayout>(R.id.pop_up_menu_content_view)!!
                    // The window is stretched to the full screen, and the background view inside
                    // it gets its own click handler further down.
                    window!!.setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    Helpers.setDialogBackground(this, R.color.background_light)
                    popUpActions.popUpMenuBgView.contentDescription = activity.getString(R.string.talkback_back)
                    val attributes = window!!.attributes
                    // A dim amount of 0 leaves the screen behind the dialog undimmed.
                    attributes.dimAmount = 0.0f
                    window!!.attributes = attributes
                    // Not cancelable, so the back key does not dismiss it and closing is left to
                    // the click handlers.
                    setCancelable(false)
                }
                // getLocationInWindow fills the array with the header view's x and y in window
                // coordinates.
                val headerPos = IntArray(2).also(view::getLocationInWindow)
                val headerX = headerPos[0]
                val headerY = headerPos[1]
                val headerHeight = if (headerY == 0x51) 0x2c else view.height
                UiHelper.printLog(
                    "Header X =" + headerX + "Header Y =" + headerY + "Height =" + headerHeight
                )

                // The menu is shifted down to the header view's window y, so it opens at the
                // header's top edge.
                popUpActions.popUpMenuMainView.translationY = headerY.toFloat()
                popUpActions.popUpMenuBgView.setOnClickListener(ActionClickListener(0x12, popUpActions))
                // Each size is scaled by the full density and then rounded. For example, with
                // 2.625 the 150 width becomes about 394 px.
                val dp = density
                // The width is 150 dp and the height is -2 (WRAP_CONTENT). Gravity 5 is
                // Gravity.RIGHT, and the 20 dp end margin keeps the menu off that edge.
                val layoutParams = FrameLayout.LayoutParams(
                    (dp * 150).roundToInt(), -2
                ).also {
                    it.gravity = 5
                    it.setMarginEnd((dp * 20).roundToInt())
                }
                // Visibility 0 is View.VISIBLE, so the triangle pointer is shown.
                popUpActions.popUpMenuTriangleView.visibility = 0
                popUpActions.popUpMenuMainView.layoutParams = layoutParams
                popUpActions.popUpMenuContentView.removeAllViews()

                // current is the 1-based row number, compared with the mode for highlighting and
                // with the map size to find the last row.
                var current = 1
                owner.moreArray.forEach { (content, action) ->
                    val z = (popUpActions.mode == current)
                    popUpActions.popUpMenuContentView.addView(
                        TextView(activity).apply {
                            this.layoutParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                            val padding = (dp * 10).roundToInt()
                            setPadding(padding, padding, padding, padding)
                            // The highlighted row and the other rows pass different style codes to
                            // applyTextStyle.
                            if (z) {
                                UiHelper.applyTextStyle(this, R.dimen.font_size_normal, 24, activity)
                            } else {
                                UiHelper.applyTextStyle(this, R.dimen.font_size_normal, 25, activity)
                            }
                            // textSize is set after applyTextStyle, so 15 sp is the final size
                            // whatever the style applied.
                            textSize = 15.0f
                            // Gravity 0x11 is Gravity.CENTER.
                            gravity = 0x11
                            text = content
                            isClickable = true
                            isFocusable = true
                            setOnClickListener(action)
                            contentDescription =
                                content + activity.getString(R.string.talkback_button)
                        }
                    )
                    // A divider goes after every row except the last one and the headline-hide
                    // row. With six rows, where headline-hide is fifth, dividers follow rows 1 to
                    // 4 only. With four rows, three dividers are added.
                    if (current != owner.moreArray.size && content != activity.getString(
                            R.string.setting_traffic_news_headline_hide
                        )
                    )  {
                        popUpActions.popUpMenuContentView.addView(
                            LinearLayout(activity).apply {
                                // The divider is one density-scaled pixel tall and white, since -1
                                // is 0xFFFFFFFF.
                                this.layoutParams = LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    dp.roundToInt()
                                )
                                setBackgroundColor(-1)
                            }
                        )
                    }
                    current++
                }
                UiHelper.applyBackgroundStyle(
                    popUpActions.popUpMenuContentView,
                    23,
                    0,
                    0,
                    popUpActions.activity as MainActivity
                )

                ref.element = popUpActions.dialog
                // show() comes last, after every row and the background style are in place.
                ref.element.show()
            }
            else -> {
                // The view is created on the first click only; later clicks reuse the same
                // instance on the activity and bind it again.
                if (!owner.activity.isOblaLioMyNewsViewInitialized()) {
                    owner.activity.oblaLioMyNewsView = OblaLioMyNewsView(owner.activity)
                }
                owner.activity.oblaLioMyNewsView.bindData("oblaLioView")
                // showView runs before currentMode and the tab are set, so the view is already on
                // screen when it switches to tab 1.
                MainActivity.showView(owner.activity, owner.activity.oblaLioMyNewsView.getRootView())
                owner.activity.oblaLioMyNewsView.currentMode = 0x01
                owner.activity.oblaLioMyNewsView.showTab(1)
                UiHelper.logDebug("[tnv] oblaLioMyNewsPage02Button clicked")
            }
        }
    }
}
