/*
 * Inflates the header_view layout, checks that each required child view exists, and wraps the
 * found views in a HeaderViewBinding kept as mainLayout; if any lookup fails, construction throws
 * with the resource name of the first missing view. The lookups run in a fixed order, and
 * missingId tracks the id being tried so the error can name it. After construction, applyIcons and
 * applyTextStyles style the views reached through that binding. applyIcons tints each image with
 * the shared iconColorIndex and the matching headerIcon field. applyTextStyles colours the labels
 * from theme indexes and sizes one label from the large-font dimension and Main.fontAdjust.
 */
package app.ui4

import android.os.Build
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.binding.HeaderViewBinding
import util.ViewFinder
import app.ui.SpecialEffectsUtils
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import android.util.TypedValue
import app.text.SharedHelpers

class HeaderPanel(context: MainActivity){
    companion object

    /**
     * The MainActivity passed to the constructor; it supplies the theme colours, drawables and
     * resources in both styling methods.
     */
    val activity:MainActivity=context
    /**
     * Assigned exactly once in init, and only after every required child was found; otherwise the
     * constructor throws before this is set.
     */
    val mainLayout:HeaderViewBinding
    /**
     * Theme colour index passed to every tintedDrawable call in applyIcons, so all six header
     * images share one tint.
     */
    val iconColorIndex:Int=42
    /**
     * Each headerIcon field feeds one image in applyIcons, and all six default to
     * R.drawable.close. Only this first one is a var, so it is the only icon a caller can swap
     * before calling applyIcons.
     */
    var headerIcon1:Int=R.drawable.close
    val headerIcon2:Int=R.drawable.close
    val headerIcon3:Int=R.drawable.close
    val headerIcon4:Int=R.drawable.close
    val headerIcon5:Int=R.drawable.close
    val headerIcon6:Int=R.drawable.close

    init{
        // Inflated without a parent and without attaching (null, false), so the returned view is
        // the layout's own root; the child lookups below search under it.
        val view=SharedHelpers.inflateLayout(context, "from(context)", R.layout.header_view, null, false)
        // Each required child is looked up in turn; the first missing one is reported by id
        var missingId=R.id.header_label
        // Stays null unless the innermost branch is reached, that is, unless all seventeen
        // children were found.
        var binding:HeaderViewBinding?=null
        // Each cast uses the nullable form, so a missing view yields null and stops the chain. A
        // view of the wrong type still throws ClassCastException here.
        val headerLabel=ViewFinder.findChildViewById(view, R.id.header_label) as TextView?
        if (headerLabel != null) {
            // missingId is advanced before each lookup. If this image is absent, the chain stops
            // with missingId still equal to header_left1_img, and that is the id reported below.
            missingId=R.id.header_left1_img
            val headerLeft1Img=ViewFinder.findChildViewById(view, R.id.header_left1_img) as ImageView?
            if (headerLeft1Img != null) {
                missingId=R.id.header_left1_label
                // Worked example: if header_left1_label is missing, header_label and
                // header_left1_img have passed, missingId now holds header_left1_label, and that
                // name goes into the exception.
                val headerLeft1Label=ViewFinder.findChildViewById(view, R.id.header_left1_label) as TextView?
                if (headerLeft1Label != null) {
                    missingId=R.id.header_left1_view
                    val headerLeft1View=ViewFinder.findChildViewById(view, R.id.header_left1_view) as RelativeLayout?
                    if (headerLeft1View != null) {
                        missingId=R.id.header_left2_img
                        val headerLeft2Img=ViewFinder.findChildViewById(view, R.id.header_left2_img) as ImageView?
                        if (headerLeft2Img != null) {
                            missingId=R.id.header_left2_view
                            val headerLeft2View=ViewFinder.findChildViewById(view, R.id.header_left2_view) as LinearLayout?
                            if (headerLeft2View != null) {
                                missingId=R.id.header_left3_img
                                val headerLeft3Img=ViewFinder.findChildViewById(view, R.id.header_left3_img) as ImageView?
                                if (headerLeft3Img != null) {
                                    missingId=R.id.header_left3_view
                                    val headerLeft3View=ViewFinder.findChildViewById(view, R.id.header_left3_view) as LinearLayout?
                                    if (headerLeft3View != null) {
                                        missingId=R.id.header_left_view
                                        val headerLeftView=ViewFinder.findChildViewById(view, R.id.header_left_view) as LinearLayout?
                                        if (headerLeftView != null) {
                                            missingId=R.id.header_right1_img
                                            val headerRight1Img=ViewFinder.findChildViewById(view, R.id.header_right1_img) as ImageView?
                                            if (headerRight1Img != null) {
                                                missingId=R.id.header_right1_label
                                                val headerRight1Label=ViewFinder.findChildViewById(view, R.id.header_right1_label) as TextView?
                                                if (headerRight1Label != null) {
                                                    missingId=R.id.header_right1_view
                                                    val headerRight1View=ViewFinder.findChildViewById(view,
                                                            R.id.header_right1_view) as RelativeLayout?
                                                    if (headerRight1View != null) {
                                                        missingId=R.id.header_right2_img
                                                        val headerRight2Img=ViewFinder.findChildViewById(view,
                                                                R.id.header_right2_img) as ImageView?
                                                        if (headerRight2Img != null) {
                                                            missingId=R.id.header_right2_label
                                                            val headerRight2Label=ViewFinder.findChildViewById(view,
                                                                    R.id.header_right2_label) as TextView?
                                                            if (headerRight2Label != null) {
                                                                missingId=R.id.header_right2_view
                                                                val headerRight2View=ViewFinder.findChildViewById(view,
                                                                        R.id.header_right2_view) as LinearLayout?
                                                                if (headerRight2View != null) {
                                                                    missingId=R.id.header_right3_img
                                                                    val headerRight3Img=ViewFinder.findChildViewById(view,
                                                                            R.id.header_right3_img) as ImageView?
                                                                    if (headerRight3Img != null) {
                                                                        missingId=R.id.header_right3_view
                                                                        val headerRight3View=ViewFinder.findChildViewById(view,
                                                                                R.id.header_right3_view) as LinearLayout?
                                                                        if (headerRight3View != null) {
                                                                            missingId=R.id.header_right_view
                                                                            // header_right_view is checked for presence only. It
                                                                            // is not kept or passed to the binding, but its
                                                                            // absence still fails construction.
                                                                            if ((ViewFinder.findChildViewById(view,
                                                                                    R.id.header_right_view) as LinearLayout?) != null) {
                                                                                // The inflated root must itself be a LinearLayout; a
                                                                                // different root type throws ClassCastException here
                                                                                // rather than the missing-view error.
                                                                                val rootLayout=view as LinearLayout
                                                                                // Arguments follow the lookup order, with the root
                                                                                // layout last.
                                                                                binding=HeaderViewBinding(headerLabel, headerLeft1Img,
                                                                                        headerLeft1Label, headerLeft1View, headerLeft2Img,
                                                                                        headerLeft2View, headerLeft3Img, headerLeft3View,
                                                                                        headerLeftView, headerRight1Img, headerRight1Label,
                                                                                        headerRight1View, headerRight2Img, headerRight2Label,
                                                                                        headerRight2View, headerRight3Img, headerRight3View,
                                                                                        rootLayout)
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // A null binding means the chain stopped at the view whose id is in missingId.
        if (binding == null) {
            // getResourceName returns the full package:type/entry name, so the message identifies
            // the layout child exactly.
            val resourceName=view.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }
        mainLayout=binding
        val density:Float=SpecialEffectsUtils.getDisplayMetricsFor(Main.currentTheme,Main.currentMode,context).density
    }

    /**
     * Sets zoomHView's background to theme colour 16, then gives each of six image views its
     * tinted drawable. The casts to ImageView throw if a binding property holds another view type.
     */
    fun applyIcons(){
        val binding=mainLayout
        binding.zoomHView.setBackgroundColor(UiHelper.themeColor(activity, 16))
        (this.mainLayout.headerView as ImageView).setImageDrawable(UiHelper.tintedDrawable(activity, this.headerIcon1, this.iconColorIndex, 0, 0, null, 120))
        (this.mainLayout.webviewContainer as ImageView).setImageDrawable(UiHelper.tintedDrawable(activity, this.headerIcon2, this.iconColorIndex, 0, 0, null, 120))
        (this.mainLayout.mapView as ImageView).setImageDrawable(UiHelper.tintedDrawable(activity, this.headerIcon3, this.iconColorIndex, 0, 0, null, 120))
        (this.mainLayout.zoomC3View as ImageView).setImageDrawable(UiHelper.tintedDrawable(activity, this.headerIcon4, this.iconColorIndex, 0, 0, null, 120))
        (this.mainLayout.zoomLabelView as ImageView).setImageDrawable(UiHelper.tintedDrawable(activity, this.headerIcon5, this.iconColorIndex, 0, 0, null, 120))
        (this.mainLayout.zoomSpareView as ImageView).setImageDrawable(UiHelper.tintedDrawable(activity, this.headerIcon6, this.iconColorIndex, 0, 0, null, 120))
    }

    /**
     * Colours the labels from theme indexes 17, 42 and 18, then sizes zoom0Label either by
     * auto-sizing or by a fixed size, depending on the API level. Finally it applies the shared
     * text style to the right label.
     */
    fun applyTextStyles(){
        val next = activity
        val binding=mainLayout
        binding.zoom0Label.setTextColor(UiHelper.themeColor(next, 17))
        binding.zoom1Label.setTextColor(UiHelper.themeColor(next, 42))
        (binding.zoomC4View as TextView).setTextColor(UiHelper.themeColor(next, 42))
        val s = binding.headerRight2Label as TextView
        s.setTextColor(UiHelper.themeColor(next, 18))
        // getDimension returns pixels; toInt truncates before the value is scaled.
        val fontSize = next.resources.getDimension(R.dimen.font_size_large).toInt()
        val fontAdjust = Main.fontAdjust
        val density = (next.resources.displayMetrics.density)
        // Converts pixels back to a density-independent size and applies the user's font
        // adjustment. For example, 48 px with fontAdjust 1 on density 2.0 gives 24. The result is
        // truncated to Int because the auto-size call takes integer sizes.
        val textSize = ((fontSize.toFloat() * fontAdjust / density).toInt())
        val v = Build.VERSION.SDK_INT
        // Uniform auto-sizing with an explicit configuration exists from API 26. With min 1, max
        // textSize and step 1 in SP, the label shrinks from textSize down to 1 sp to fit its
        // bounds.
        if (v >= 26) {
            binding.zoom0Label.setAutoSizeTextTypeUniformWithConfiguration(1, textSize, 1, TypedValue.COMPLEX_UNIT_SP)
        } else {
            // Before API 26 there is no auto-sizing, so a fixed size from font_size_little_large
            // is used. setTextSize(float) takes sp, matching the pixel-to-density division.
            binding.zoom0Label.setTextSize(next.resources.getDimension(R.dimen.font_size_little_large) * fontAdjust / density)
        }
        // Applied after the colour set above, on the same right label.
        UiHelper.applyTextStyle(s, R.dimen.font_size_large, 18, next, null, null, 112)
    }
}
