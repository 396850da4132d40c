/*
 * Acts as a one-argument callback whose behaviour is fixed by the case index given at
 * construction. Cases 0 and 2 call bind on the owner activity's first waiting-time dialog. Case 1
 * fills the second dialog from the global config JSON: it looks up its views, builds two legend
 * rows of status indicators with labels, turns an HTML remark into clickable links, styles
 * everything and then posts a UI job. Any other index reads the argument as a Boolean and reloads
 * the owner's web view, either with its current url or after resetting url to a base address
 * chosen by build flavor.
 */
package app.listener

import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.UiJobRunnable
import app.ui2.ActionClickListener
import app.ui3.LinkSpanWrapper
import app.util2.Helpers
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.R
import kotlin.jvm.internal.Lambda

/**
 * The arity of 1 passed to Lambda matches invoke's single parameter; caseIndex never changes, so
 * one instance always takes the same branch.
 */
class XbiWaitingTimeHandler(private val owner: XbiWebViewHandler, private val caseIndex: Int) : Lambda<Any?>(1),
    Function1<Any?, Any?> {
    /**
     * The argument is read only in the else branch, and every path returns Unit.
     */
    override fun invoke(isChecked: Any?): Any? {
        when (caseIndex) {
            // Case 2 below does exactly the same as this case.
            0 -> owner.activity.xbiWaitingTimeDialogNew.bind()
            1 -> {
                // Inside apply the dialog object is the receiver, so dialog, activity, density,
                // type and the row arrays all resolve to its members.
                owner.activity.xbiWaitingTimeDialogNew2.apply {
                    // The content view must be set before the lookups below, since findViewById
                    // searches it; each non-null assertion throws if the layout lacks that id.
                    dialog.setContentView(closeSection)
                    xbiWaitingTimeDialogHeader = dialog.findViewById<LinearLayout>(R.id.xbi_waiting_time_dialog_new2_header)!!;
                    xbiWaitingTimeDialogOpeningHourTitleTv = dialog.findViewById<TextView>(R.id.xbi_waiting_time_dialog_new2_title_tv)!!;
                    xbiWaitingTimeDialogCancelButton = dialog.findViewById<LinearLayout>(R.id.xbi_waiting_time_dialog_new2_cancel_button)!!;
                    val cancelButtonImg: ImageView = dialog.findViewById<ImageView>(R.id.xbi_waiting_time_dialog_new2_cancel_button_img)!!;
                    xbiWaitingTimeDialogContainer = dialog.findViewById<LinearLayout>(R.id.xbi_waiting_time_dialog_new2_content)!!;
                    xbiWaitingTimeDialogStatusContainer = dialog.findViewById<LinearLayout>(R.id.xbi_waiting_time_dialog_new2_status_container)!!;
                    xbiWaitingTimeDialogContentRow1 = dialog.findViewById<LinearLayout>(R.id.xbi_waiting_time_dialog_new2_row1)!!;
                    xbiWaitingTimeDialogContentRow2 = dialog.findViewById<LinearLayout>(R.id.xbi_waiting_time_dialog_new2_row2)!!;
                    xbiWaitingTimeDialogContentRemark = dialog.findViewById<TextView>(R.id.xbi_waiting_time_dialog_remark)!!;

                    // The order matters: index 0, 1 and 2 are paired in the first legend loop with
                    // the NORMAL, BUSY and VERY_BUSY labels.
                    val statusColorArray =
                        arrayOf(
                            UiHelper.statusColor(activity, 0),
                            UiHelper.statusColor(activity, 1),
                            UiHelper.statusColor(activity, 2)
                        )

                    row1ItemColor = statusColorArray

                    // Theme 0 gets the light closed icon and any other theme gets the dark one;
                    // the not-available icon is the same in both.
                    if (Main.currentTheme == 0) {
                        row2ItemImg = arrayOf(activity.getDrawable(R.drawable.wait_closed)!!, activity.getDrawable(R.drawable.waiting_not_avail)!!)
                    } else {
                        row2ItemImg = arrayOf(activity.getDrawable(R.drawable.wait_closed_dark)!!, activity.getDrawable(R.drawable.waiting_not_avail)!!)
                    }

                    // A transparent window background lets the layout's own shape show; the width
                    // is 90% of the screen, for example 1080 px gives 972 px.
                    dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                    dialog.window!!.setLayout((Main.screenWidth * 0.9).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)

                    // The close button's listener receives this dialog object.
                    xbiWaitingTimeDialogCancelButton.setOnClickListener(
                        ActionClickListener(
                            27,
                            this@apply
                        )
                    )

                    val talkbackTxt: String = activity.getString(R.string.close)
                    val talkbackHintTxt: String = activity.getString(R.string.talkback_button)
                    Helpers.setContentDescription(talkbackTxt, talkbackHintTxt, xbiWaitingTimeDialogCancelButton)

                    // When configJson is empty, all of the population below is skipped: the legend
                    // rows, remark and title keep their layout defaults and the UI job is not
                    // posted. A missing key makes the getString or getJSONObject calls throw
                    // JSONException.
                    if (Main.configJson.length() != 0) {

                        type = Main.configJson.getString("TITLE")
                        var status = Main.configJson.getJSONObject("STATUS");
                        var remarkArr = Main.configJson.getString("REMARK_ARR")
                        var remarkDep = Main.configJson.getString("REMARK_DEP")


                        // Clearing first keeps repeated invocations from stacking duplicate legend
                        // entries.
                        xbiWaitingTimeDialogContentRow1.removeAllViews();
                        for (i in row1ItemColor.indices){
                            val pictContainer2 = LinearLayout(activity);
                            pictContainer2.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            pictContainer2.gravity = Gravity.CENTER_VERTICAL
                            pictContainer2.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
                            pictContainer2.dividerDrawable = activity.getDrawable(R.drawable.empty_width4_divider)

                            val pict2 = LinearLayout(activity)
                            // This makes a 20 dp square indicator; at a density of 2.75 it is 55
                            // px on each side.
                            pict2.layoutParams = LinearLayout.LayoutParams((density * 20).toInt(), (density * 20).toInt())

                            // newDrawable().mutate() gives each indicator its own drawable state,
                            // so the tint below does not spread to other users of the same shape
                            // resource.
                            val indicatorDrawable = activity.getDrawable(R.drawable.shape_round_20)!!.constantState!!.newDrawable().mutate()

                            indicatorDrawable.setTint(row1ItemColor[i])
                            pict2.background = indicatorDrawable

                            val status2Text = TextView(activity)
                            status2Text.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            when (i) {
                                0 -> status2Text.text = status.getString("NORMAL")
                                1 -> status2Text.text = status.getString("BUSY")
                                2 -> status2Text.text = status.getString("VERY_BUSY")
                            }

                            // The label is hidden from accessibility and its text is copied to the
                            // container, so a screen reader announces each legend entry once, as a
                            // unit.
                            status2Text.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                            UiHelper.applyTextStyle(status2Text, R.dimen.FONT_SIZE_XS_ORI, 1, activity, "COLOR_TD_SURFACE_TEXT_PRI", "body", 2)
                            pictContainer2.contentDescription = status2Text.text

                            pictContainer2.addView(pict2)
                            pictContainer2.addView(status2Text)
                            xbiWaitingTimeDialogContentRow1.addView(pictContainer2)
                        }

                        // Cleared for the same reason as the first row.
                        xbiWaitingTimeDialogContentRow2.removeAllViews();

                        for (i in row2ItemImg.indices){
                            val pictContainer2 = LinearLayout(activity)
                            pictContainer2.layoutParams =
                                LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                            pictContainer2.gravity = Gravity.CENTER_VERTICAL
                            pictContainer2.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
                            pictContainer2.dividerDrawable = activity.getDrawable(R.drawable.empty_width4_divider)

                            val pict2 = ImageView(activity)
                            pict2.layoutParams = LinearLayout.LayoutParams((density * 20).toInt(), (density * 20).toInt())
                            pict2.setImageDrawable(row2ItemImg[i])

                            val status2Text = TextView(activity)
                            status2Text.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

                            // Index 0 uses the CLOSED label and 1 uses NA; any further index would
                            // fall back to the not-applicable string resource.
                            status2Text.text = when (i) {
                                0 -> status.getString("CLOSED")
                                1 -> status.getString("NA")
                                else -> activity.getString(R.string.xbi_open_hour_vistor_status_no_applicable)
                            }

                            status2Text.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                            UiHelper.applyTextStyle(status2Text, R.dimen.FONT_SIZE_XS_ORI, 1, activity, "COLOR_TD_SURFACE_TEXT_PRI", "body", 2)
                            pictContainer2.contentDescription = status2Text.text

                            pictContainer2.addView(pict2)
                            pictContainer2.addView(status2Text)
                            xbiWaitingTimeDialogContentRow2.addView(pictContainer2)
                        }


                        // Only an exact "ARR" selects the arrival remark; any other value, null
                        // included, selects the departure remark.
                        val remark = if(Main.defaultTransportType=="ARR") remarkArr else remarkDep;
                        // In legacy mode, anchor tags in the remark become URLSpan ranges.
                        val spanned = Html.fromHtml(remark, Html.FROM_HTML_MODE_LEGACY)
                        val spannableStringBuilder = SpannableString(spanned)

                        // Make URLs clickable
                        val urlSpans = spannableStringBuilder.getSpans(
                            0,
                            spannableStringBuilder.length,
                            URLSpan::class.java
                        )

                        // The spans are collected into an array first, so replacing them here does
                        // not disturb the iteration; each URLSpan is removed before its wrapper is
                        // set on the same start and end, leaving only the wrapper to handle taps.
                        for (urlSpan in urlSpans) {
                            val start = spannableStringBuilder.getSpanStart(urlSpan)
                            val end = spannableStringBuilder.getSpanEnd(urlSpan)
                            spannableStringBuilder.removeSpan(urlSpan)
                            spannableStringBuilder.setSpan(
                                LinkSpanWrapper(urlSpan),
                                start,
                                end,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                        xbiWaitingTimeDialogContentRemark.setText(spannableStringBuilder)
                        // Without a link movement method, a TextView does not dispatch taps to the
                        // clickable spans in its text.
                        xbiWaitingTimeDialogContentRemark.movementMethod = LinkMovementMethod.getInstance();

                        // type was read from the config's TITLE key above.
                        xbiWaitingTimeDialogOpeningHourTitleTv.setText(type)
                        UiHelper.applyTextStyle(xbiWaitingTimeDialogOpeningHourTitleTv, R.dimen.font_size_large, 18, activity, "Always_White", "body", 2);
                        UiHelper.applyTextStyleDefaults(xbiWaitingTimeDialogContentRemark, R.dimen.FONT_SIZE_XS_ORI, 5, activity, "COLOR_TD_SURFACE_TEXT_SEC", null, 96)
                        UiHelper.applyBackgroundStyleOrDefault(xbiWaitingTimeDialogContainer, 73, 73, 0, activity, "COLOR_TD_SURFACE_BG_BASE", 64);
                        UiHelper.applyBackgroundStyleOrDefault(xbiWaitingTimeDialogStatusContainer, 1, 1, 0, activity, "COLOR_NEW_PRI_LIGHT_GREY", 64);
                        UiHelper.applyBackgroundStyleOrDefault(xbiWaitingTimeDialogHeader, 73, 37, 0, activity, "Background_Green", 64);
                        // The UI job is posted with this dialog only after all views are filled
                        // and styled; runOnUiThread runs it at once when already on the UI thread.
                        activity.runOnUiThread(
                            UiJobRunnable(
                                25,
                                this@apply
                            )
                        );
                    }

                }

            }
            2 -> owner.activity.xbiWaitingTimeDialogNew.bind()
            else -> {

                // The cast throws if the argument is null or not a Boolean. When it is true, the
                // current url is kept and only fullUrl is rebuilt before reloading.
                if(isChecked as Boolean){
                    owner.fullUrl = owner.buildUrl(owner.url)
                    owner.loadUrl()
                    return Unit

                }
                // When it is false, url is reset to the production base if buildFlavor is exactly
                // "prod", and to the staging base otherwise.
                if(Main.buildFlavor== "prod"){
                    owner.url = "https://www.transit-info.example/cpt/"
                }else{
                    owner.url = "https://staging.transit-info.example/cpt/"
                }
                // fullUrl has to be rebuilt from the new url before loadUrl; without this, the
                // previous address would load.
                owner.fullUrl = owner.buildUrl(owner.url)
                owner.loadUrl()
            }
        }

        // This is the shared exit for cases 0 to 2 and for the false branch.
        return Unit
    }
}
