/*
 * Builds and drives a screen's header bar for a MainActivity. It inflates the new_header_view
 * layout once and binds its child views into a NewHeaderViewBinding. Setters then fill in the
 * transport icon, the title and left labels, a left button and up to three right buttons. Several
 * setters record state in fields (left button shape, padding, gravity, whether balancing has run)
 * so that refreshLayout can re-apply styling later and setRightButton can re-balance the two
 * sides. Callers take the root through getHeaderView and can replace its body with setContentView.
 * The companion adds static entry points, including showBackButton, which reduces the header to a
 * back arrow and attaches a LayoutAdjuster.
 */
package app.ui4

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.binding.NewHeaderViewBinding
import app.ui.SpecialEffectsUtils
import app.util2.UiHelper
import app.webcast.LayoutAdjuster
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import util.ViewFinder

/**
 * The binding is created during construction, so the layout is inflated and every required view ID
 * is checked before any setter runs; a missing ID makes the constructor throw.
 */
class HeaderController(val activity: MainActivity) {

    /**
     * Holds the drawable picked by the last setCompanyIcon call, and stays 0 until that method has
     * run.
     */
    var transportIconRes = 0
    val binding = bindHeader(app.text.SharedHelpers.inflateLayout(activity, "from(context)", R.layout.new_header_view, null, false))
    /**
     * Starts as bottom plus horizontal-centre gravity; setLeftButton overwrites it and
     * refreshLayout reads it back.
     */
    var iconGravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
    /**
     * Display density from SpecialEffectsUtils for the current theme and mode, used to turn the
     * circular button's padding into pixels.
     */
    val density: Float = SpecialEffectsUtils.getDisplayMetricsFor(Main.currentTheme, Main.currentMode, activity).density
    
    /**
     * leftBtnEnabled and leftBtnPadding remember the shape chosen in setLeftButton so
     * refreshLayout can restyle zoomC1View the same way.
     */
    var leftBtnEnabled = false
    var leftBtnPadding = 0
    /**
     * Set by showBackButton to the LayoutAdjuster it registers on the root's view tree observer.
     */
    var globalLayoutListener: LayoutAdjuster? = null
    /**
     * Becomes true after the first balanceRightButtons call; from then on each setRightButton call
     * re-runs the balancing.
     */
    var visibilityAdjusted = false


    /**
     * Colours are fetched from UiHelper by numeric ID on every call, so calling this again after a
     * theme change repaints both views.
     */
    fun applyBackgroundColors() {
        binding.dataView.setBackgroundColor(getThemeColor(16))
        binding.zoomV1View.setBackgroundColor(getThemeColor(5))
    }

    fun getThemeColor(colorId: Int): Int {
        return UiHelper.getColorResource(activity, colorId)
    }

    /**
     * -1 is MATCH_PARENT for both width and height, so the header root fills a RelativeLayout
     * parent; the params are replaced on every call.
     */
    fun getHeaderView(): LinearLayout {
        val layoutParams = RelativeLayout.LayoutParams(-1, -1)
        (binding.contentRoot as LinearLayout).layoutParams = layoutParams
        return binding.contentRoot as LinearLayout
    }

    fun setCompanyIcon(companyCode: String) {
        // "TAXI" and "TAXI_URBAN" share one drawable, the three joint-operator codes share
        // another, and "XB" depends on Main.useAltXbIcon. Any unlisted code, including an empty
        // string, falls back to pt_3x.
        val iconRes: Int = when (companyCode) {
            "NWFB" -> R.drawable.transport_nwfb_svg
            "PI" -> R.drawable.transport_bus_0_3x
            "PTRAM" -> R.drawable.transport_type_6_3x
            "RS" -> R.drawable.transport_rs
            "TAXI_LANTAU" -> R.drawable.transport_type_lantau_3x
            "TAXI_NT" -> R.drawable.transport_type_nt_3x
            "TAXI_NT_URBAN" -> R.drawable.transport_type_nt_urban_3x
            "TAXI_URBAN" -> R.drawable.transport_type_urban_3x
            "TAXI" -> R.drawable.transport_type_urban_3x
            "TAXI_XH" -> R.drawable.transport_type_10_3x
            "WTX" -> R.drawable.watertaxi_icon
            "MTR" -> R.drawable.transport_mtr_svg
            "KMB" -> R.drawable.transport_kmb_svg
            "CTB" -> R.drawable.transport_citibus_svg
            "KMB+CTB", "KMB+NWFB", "LWB+CTB" -> R.drawable.transport_join_bus_svg
            "DB" -> R.drawable.transport_db
            "LWB" -> R.drawable.transport_lwb
            "GMB" -> R.drawable.transport_minibus
            "LRT" -> R.drawable.transport_lrt
            "LRTFeeder" -> R.drawable.transport_lrtfeeder
            "NLB" -> R.drawable.transport_nlb_svg
            "XB" -> if (Main.useAltXbIcon) R.drawable.xb_2 else R.drawable.transport_xb
            "FERRY" -> R.drawable.transport_ferry
            "TRAM" -> R.drawable.transport_tram
            else -> R.drawable.pt_3x
        }
        transportIconRes = iconRes
        (binding.headerView as ImageView).setImageDrawable(activity.getDrawable(iconRes))
        (binding.headerView as ImageView).visibility = View.VISIBLE
        // The fallback icon is never left visible: for an unlisted code such as "ABC" the view is
        // set VISIBLE and then immediately GONE.
        if (transportIconRes == R.drawable.pt_3x){
            (binding.headerView as ImageView).visibility = View.GONE
        }
    }

    /**
     * The label is made visible together with the new text, so a label hidden earlier reappears.
     */
    fun setHeaderLabel(text: String) {
        binding.zoom0Label.text = text
        binding.zoom0Label.visibility = View.VISIBLE
    }

    /**
     * Sets the label text first, then asks UiHelper to build its TalkBack description from the
     * company code and the text.
     */
    fun setLabelWithCompany(text: String, companyCode: String) {
        setHeaderLabel(text)
        UiHelper.setTalkbackDescription(binding.zoom0Label, companyCode, text, "")
    }

    /**
     * Clears rootView before adding, so it holds only the view passed in the most recent call.
     */
    fun setContentView(view: LinearLayout) {
        (binding.rootView as LinearLayout).removeAllViews()
        (binding.rootView as LinearLayout).addView(view)
    }

    /**
     * Applies the same larger font size and alignment to the three header text views;
     * refreshLayout and showBackButton call it again.
     */
    fun applyFontSizes() {
        UiHelper.applyTextStyleDefaults(
            textView = binding.zoom0Label,
            sizeResId = R.dimen.font_size_larger,
            textAlignment = 6,
            context = activity
        )
        UiHelper.applyTextStyleDefaults(
            textView = (binding.zoomC4View as TextView),
            sizeResId = R.dimen.font_size_larger,
            textAlignment = 6,
            context = activity
        )
        UiHelper.applyTextStyleDefaults(
            textView = binding.zoom1Label,
            sizeResId = R.dimen.font_size_larger,
            textAlignment = 6,
            context = activity
        )
    }

    /**
     * Wires the left ImageView (webviewContainer) and styles its wrapper zoomC1View; circular and
     * gravity are stored so refreshLayout can repeat the styling.
     */
    fun setLeftButton(leftListener: View.OnClickListener, iconRes: Int, applyTintIfTrue: Boolean, circular: Boolean, gravity: Int) {
        val context = activity
        val imageView = binding.webviewContainer as ImageView
        imageView.setOnClickListener(leftListener)
        imageView.setImageResource(iconRes)
        
        // Only the back and home icons get a fixed size and a spoken description; any other icon
        // keeps its current layout params and content description.
        val targetSizeDp = when (iconRes) {
            R.drawable.back -> {
                imageView.contentDescription = context.getString(R.string.general_back_to_previous)
                28f
            }
            R.drawable.bottom_home -> {
                imageView.contentDescription = context.getString(R.string.general_back_to_main)
                28f
            }
            else -> null
        }
        
        if (targetSizeDp != null) {
            // The size is 28 times Main.defaultFontScale, truncated to an int: a scale of 1.5
            // gives 42, used for both width and height.
            val scaledSize = (targetSizeDp * Main.defaultFontScale).toInt()
            imageView.layoutParams = LinearLayout.LayoutParams(scaledSize, scaledSize)
        }
        
        iconGravity = gravity
        // Colour 37 tints the icon when applyTintIfTrue is set and colour 82 otherwise, so a
        // colour filter is applied in both cases.
        imageView.setColorFilter(if (applyTintIfTrue) getThemeColor(37) else getThemeColor(82) )

        val buttonDrawableId = R.drawable.bg_circle
        val crossAxisGravity = iconGravity
        val wrapperView = binding.zoomC1View
        // The wrapper always gets the bg_circle background before UiHelper styles it, whichever
        // branch follows.
        wrapperView.background = context.getDrawable(buttonDrawableId)
        leftBtnEnabled = circular
        // Circular buttons use a fixed vertical gravity and one density-scaled pixel of padding
        // (density 3.0 gives 3); otherwise the stored gravity is used on both axes with no
        // padding.
        if (circular) {
            val paddingValue = (1 * density).toInt()
            leftBtnPadding = paddingValue
            UiHelper.applyBackgroundStyleOrDefault(
                view = wrapperView,
                horizontalGravity = crossAxisGravity,
                verticalGravity = 83,
                padding = paddingValue,
                context = activity
            )
        } else {
            leftBtnPadding = 0
            UiHelper.applyBackgroundStyleOrDefault(
                view = wrapperView,
                horizontalGravity = crossAxisGravity,
                verticalGravity = crossAxisGravity,
                padding = 0,
                context = activity
            )
        }
        imageView.visibility = View.VISIBLE
    }

    /**
     * Style 1 is Typeface.BOLD, so the left label is always shown bold.
     */
    fun setLeftLabel(text: String) {
        binding.zoom1Label.text = text
        binding.zoom1Label.setTypeface(null, 1)
        binding.zoom1Label.visibility = View.VISIBLE
    }

    /**
     * Position selects an ImageView and container pair: 0 is mapView with zoomHView, 1 is
     * zoomC3View with zoomView, and 2 is zoomLabelView with zoomSpareView. Any other position
     * throws IllegalArgumentException.
     */
    fun setRightButton(position: Int, Listener: View.OnClickListener, iconRes: Int, contentDesc: String, useResourceIcon: Boolean, isZom: Boolean) {
        val context = activity

        val buttons = when (position) {
            0 -> (binding.mapView as ImageView) to binding.zoomHView
            1 -> (binding.zoomC3View as ImageView) to (binding.zoomView as LinearLayout)
            2 -> (binding.zoomLabelView as ImageView) to (binding.zoomSpareView as LinearLayout)
            else -> throw IllegalArgumentException("position must be 0, 1, or 2")
        }

        val (imageView, btnView) = buttons
        imageView.setOnClickListener(Listener)

        // When useResourceIcon is false, UiHelper tints the icon with theme colour 42; when it is
        // true, the resource is shown as drawn.
        if (!useResourceIcon) {
            imageView.setImageDrawable(
                UiHelper.getTintedDrawable(context, iconRes, getThemeColor(42))
            )
        } else {
            imageView.setImageResource(iconRes)
        }

        // For isZom the container gets a transparent rounded shape with a 4-pixel stroke in colour
        // 42; the cast requires shape_round_5 to inflate as a GradientDrawable.
        if (isZom) {
            btnView.background = context.getDrawable(R.drawable.shape_round_5)
            (btnView.background as GradientDrawable).apply {
                setColor(Color.TRANSPARENT)
                setStroke(4, getThemeColor(42))
            }
        }

        // An empty contentDesc is replaced by a string chosen from the icon; for example,
        // refresh_v2 gives e_refresh. An unlisted icon keeps the empty description, and a
        // non-empty contentDesc is used as given.
        imageView.contentDescription = if (contentDesc == "") {
            when (iconRes) {
                R.drawable.bookmark -> context.getString(R.string.general_add_bookmark)
                R.drawable.current_location_3x -> context.getString(R.string.general_location)
                R.drawable.filter,
                R.drawable.filter_svg -> context.getString(R.string.transport_type_filter)
                R.drawable.font_size -> context.getString(R.string.general_font_size)
                R.drawable.more_3x -> context.getString(R.string.general_more)
                R.drawable.refresh_v2 -> context.getString(R.string.e_refresh)
                R.drawable.shortcut_bookmark -> context.getString(R.string.bookmarked)
                R.drawable.share_2_3x -> context.getString(R.string.general_share)
                else -> contentDesc
            }
        } else {
            contentDesc
        }
        btnView.visibility = View.VISIBLE
        // Rebalancing here keeps the label centred when a button is added after the first
        // balanceRightButtons call.
        if (visibilityAdjusted) {
            balanceRightButtons()
        }
    }

    // Pads the side with fewer visible buttons with invisible placeholders so the label stays centered.
    fun balanceRightButtons() {
        visibilityAdjusted = true
        // Resetting both spacers to GONE leaves zoomC1View as the only view on that side that can
        // be counted. elementVisibleCount is therefore 0 or 1, and placeholders from earlier calls
        // never pile up.
        binding.zoomC2View.visibility = View.GONE
        binding.zoomS1View.visibility = View.GONE

        val listElements = arrayListOf(binding.zoomC2View, binding.zoomS1View, binding.zoomC1View)
        val listNumeric = arrayListOf(
            binding.zoomSpareView as LinearLayout,
            binding.zoomView as LinearLayout,
            binding.zoomHView
        )

        var elementVisibleCount = 0
        for (j in listElements.indices) {
            if (listElements[j].visibility == View.VISIBLE) {
                elementVisibleCount++
            }
        }

        var numericVisibleCount = 0
        for (j in listNumeric.indices) {
            if (listNumeric[j].visibility == View.VISIBLE) {
                numericVisibleCount++
            }
        }

        // INVISIBLE keeps a view's space while GONE drops it, which is what lets placeholders even
        // out the two sides. Example: with zoomC1View visible and all three right containers
        // visible, diff is 2, so zoomC2View and zoomS1View become INVISIBLE. With zoomC1View
        // visible and nothing on the right, only zoomSpareView becomes INVISIBLE. Equal counts
        // change nothing.
        if (elementVisibleCount > numericVisibleCount) {
            var diff = elementVisibleCount - numericVisibleCount
            // The list is walked in order, so zoomSpareView is filled first, then zoomView, then
            // zoomHView. Only GONE views qualify, so a container that is already INVISIBLE is
            // neither counted nor changed.
            for (j in listNumeric.indices) {
                if (diff > 0 && listNumeric[j].visibility == View.GONE) {
                    listNumeric[j].visibility = View.INVISIBLE
                    diff--
                }
            }
        } else if (numericVisibleCount > elementVisibleCount) {
            var diff = numericVisibleCount - elementVisibleCount
            for (j in listElements.indices) {
                if (diff > 0 && listElements[j].visibility == View.GONE) {
                    listElements[j].visibility = View.INVISIBLE
                    diff--
                }
            }
        }

        binding.zoom0Label.gravity = Gravity.CENTER
    }

    /**
     * hideEmptyView true makes zoomSpareView INVISIBLE, keeping its space, and false shows it.
     * showEmptyButton true keeps zoomC2View's space as INVISIBLE, while false removes it with
     * GONE.
     */
    fun setLeftPanelVisibility(hideEmptyView: Boolean, showEmptyButton: Boolean) {
        (binding.zoomSpareView as LinearLayout).visibility = if (hideEmptyView) View.INVISIBLE else View.VISIBLE
        binding.zoomC2View.visibility = if (showEmptyButton) View.INVISIBLE else View.GONE
        binding.zoom0Label.gravity = Gravity.CENTER
    }

    /**
     * Re-applies fonts, colours and the left wrapper's styling from the stored fields. Before any
     * setLeftButton call it takes the non-circular branch with the default gravity and zero
     * padding.
     */
    fun refreshLayout() {
        applyFontSizes()
        applyBackgroundColors()
        if (leftBtnEnabled) {
            UiHelper.applyBackgroundStyleOrDefault(
                view = binding.zoomC1View,
                horizontalGravity = iconGravity,
                verticalGravity = 83,
                padding = leftBtnPadding,
                context = activity
            )
        } else {
            UiHelper.applyBackgroundStyleOrDefault(
                view = binding.zoomC1View,
                horizontalGravity = iconGravity,
                verticalGravity = iconGravity,
                padding = leftBtnPadding,
                context = activity
            )
        }
    }

    /** Shows the back arrow (no back label unless asked) in place of the header's other items. */
    fun showBackButton(back: Boolean = false) = showBackButton(this, back, 0)

    /**
     * These helpers take the controller as an explicit argument, and JvmStatic lets Java code call
     * them as plain static methods.
     */
    companion object {
        @JvmStatic
        fun resetHeaderLayout(headerController: HeaderController) {
            // Keeps zoomSpareView's space as an invisible placeholder, removes zoomC2View, and
            // recentres the label.
            headerController.setLeftPanelVisibility(hideEmptyView = true, showEmptyButton = false)
        }

        @JvmStatic
        fun configureLeftButton(headerController: HeaderController, view: View.OnClickListener, iconRes: Int, applyTint: Boolean) {
            // Always requests a circular button with bottom plus horizontal-centre gravity, so
            // refreshLayout later takes its circular branch.
            headerController.setLeftButton(view, iconRes, applyTint, true, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        }

        @JvmStatic
        fun addRightButton(headerController: HeaderController, position: Int, view: View.OnClickListener, iconRes: Int, contentDesc: String, useResourceIcon: Boolean, options: Int) {
            // Bit 0x10 of options forces the tinted icon path whatever useResourceIcon says; other
            // bits are ignored and isZom is always false. For example, options 0x11 with
            // useResourceIcon true still gives a tinted icon.
            headerController.setRightButton(position, view, iconRes, contentDesc, if ((options and 0x10) != 0) false else useResourceIcon, false)
        }

        @JvmStatic
        fun showBackButton(headerController: HeaderController, showLabel: Boolean, options: Int) {
            var localShowLabel = showLabel
            // Bit 1 of options suppresses the label even when showLabel is true.
            if ((options and 1) != 0) localShowLabel = false
            val b = headerController.binding
            (b.webviewContainer as ImageView).visibility = View.GONE
            b.zoom1Label.visibility = View.GONE
            (b.headerView as ImageView).visibility = View.GONE
            (b.zoomView as LinearLayout).visibility = View.GONE
            (b.zoomSpareView as LinearLayout).visibility = View.GONE
            (b.webviewContainer as ImageView).apply {
                // webviewContainer is hidden above along with the others and made VISIBLE here;
                // its click listener and image stay as setLeftButton last set them.
                visibility = View.VISIBLE
                contentDescription = headerController.activity.getString(R.string.general_back_to_previous)
            }
            (b.zoomC4View as TextView).apply {
                // zoomC4View is shown only when the label is wanted after the options check.
                if (localShowLabel) visibility = View.VISIBLE else visibility = View.GONE
            }
            
            // Each call creates a new LayoutAdjuster, stores it in globalLayoutListener in place
            // of any earlier one, and registers it for the root's global layout passes.
            headerController.globalLayoutListener = LayoutAdjuster(2, headerController)
            (b.contentRoot as LinearLayout).viewTreeObserver.addOnGlobalLayoutListener(headerController.globalLayoutListener)
            // Fonts and colours are re-applied last, after all the visibility changes.
            headerController.applyFontSizes()
            headerController.applyBackgroundColors()
        }
    }

    /**
     * Looks up each required child by ID and throws NullPointerException naming the resource when
     * one is missing. header_content_container and header_customize_right_layout are only checked
     * for presence and are not passed on. The inflated root must be a LinearLayout, or the cast
     * throws ClassCastException. The arguments are positional, so their order must match
     * NewHeaderViewBinding's constructor.
     */
    private fun bindHeader(view: View): NewHeaderViewBinding {
        val headerBgContainer = ViewFinder.findChildViewById(view, R.id.header_bg_container) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.header_bg_container)}")
        ViewFinder.findChildViewById(view, R.id.header_content_container) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.header_content_container)}")
        ViewFinder.findChildViewById(view, R.id.header_customize_right_layout) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.header_customize_right_layout)}")
        val headerIcon = ViewFinder.findChildViewById(view, R.id.header_icon) as ImageView?
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.header_icon)}")
        val headerLabel = ViewFinder.findChildViewById(view, R.id.header_label) as TextView?
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.header_label)}")
        val headerLeftBtn = ViewFinder.findChildViewById(view, R.id.header_left_btn) as ImageView?
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.header_left_btn)}")
        val headerLeftBtnView = ViewFinder.findChildViewById(view, R.id.header_left_btn_view) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.header_left_btn_view)}")
        val headerLeftEmptyView1 = ViewFinder.findChildViewById(view, R.id.headerLeftEmptyView1) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.headerLeftEmptyView1)}")
        val headerLeftEmptyView2 = ViewFinder.findChildViewById(view, R.id.headerLeftEmptyView2) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.headerLeftEmptyView2)}")
        val headerLeftLabel = ViewFinder.findChildViewById(view, R.id.header_left_label) as TextView?
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.header_left_label)}")
        val headerLineView = ViewFinder.findChildViewById(view, R.id.header_line_view) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.header_line_view)}")
        val headerRight0Btn = ViewFinder.findChildViewById(view, R.id.header_right0_btn) as ImageView?
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.header_right0_btn)}")
        val headerRight0View = ViewFinder.findChildViewById(view, R.id.header_right0_view) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.header_right0_view)}")
        val headerRight1Btn = ViewFinder.findChildViewById(view, R.id.header_right1_btn) as ImageView?
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.header_right1_btn)}")
        val headerRight1View = ViewFinder.findChildViewById(view, R.id.header_right1_view) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.header_right1_view)}")
        val headerRight2Btn = ViewFinder.findChildViewById(view, R.id.header_right2_btn) as ImageView?
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.header_right2_btn)}")
        val headerRight2View = ViewFinder.findChildViewById(view, R.id.header_right2_view) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.header_right2_view)}")
        val headerTitleLabel = ViewFinder.findChildViewById(view, R.id.header_title_label) as TextView?
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.header_title_label)}")
        val headerTitleView = ViewFinder.findChildViewById(view, R.id.header_title_view) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.header_title_view)}")
        val rootView = view as LinearLayout
        return NewHeaderViewBinding(
            headerBgContainer,
            headerIcon,
            headerLabel,
            headerLeftBtn,
            headerLeftBtnView,
            headerLeftEmptyView1,
            headerLeftEmptyView2,
            headerLeftLabel,
            headerLineView,
            headerRight0Btn,
            headerRight0View,
            headerRight1Btn,
            headerRight1View,
            headerRight2Btn,
            headerRight2View,
            headerTitleLabel,
            headerTitleView,
            rootView
        )
    }

    // region the header's views under the name the eATS page reads (mainLayout)
    val mainLayout get() = binding
    /**
     * Like mainLayout, this returns the controller's single binding instance, so views reached
     * through either property are the same objects.
     */
    val headerViews get() = binding
    // endregion
}
