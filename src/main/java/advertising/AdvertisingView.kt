/*
 * Builds the promotion popup: the constructor inflates the layout, checks that each child it needs
 * exists and packs them into an AdvertisingViewBinding. showAdvertising then fills that binding
 * for a given promotion list. It attaches one AdvertisingClickListener per control, each with its
 * own mode, installs the pager adapter and a page callback, and styles the header, buttons and
 * bars with theme colors. currentPosition, dateString and activity are read by those listeners at
 * tap time. addPageIndicators and setPageNumber redraw the dot row and the "n / total" header for
 * a given page.
 */
package advertising

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import app.advert.AdvertisingPagerAdapter
import app.ui2.SwitchClickListener
import app.webcast.LayoutAdjuster
import util.ViewFinder
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R

/**
 * The MainActivity is kept as activity; the click listener uses it to request permissions, write
 * preferences and start share choosers.
 */
class AdvertisingView(context: MainActivity) {

    companion object

    val binding: AdvertisingViewBinding
    var viewHelper: LayoutAdjuster? = null
    /**
     * Index of the shown promotion, 0 at construction; showAdvertising reads it for the everyday
     * button and the click listeners read it for per-page actions, and nothing in this file
     * changes it later.
     */
    var currentPosition: Int = 0
    val activity: MainActivity = context
    /**
     * Set by showAdvertising; the value "AdvertisingView" selects the reduced layout without
     * paging controls.
     */
    var fromView: String = ""
    /**
     * Button text sizes divide pixel dimensions by this density because getDimension returns
     * pixels and setTextSize(float) takes sp, e.g. 32 px at density 2 with fontAdjust 1 gives 16.
     */
    val density = app.ui.SpecialEffectsUtils.getDisplayMetricsFor(Main.Companion.currentTheme, Main.Companion.currentMode, context).density
    /**
     * Formatted once per instance as yyyyMMdd with a fixed locale; a popup kept open past midnight
     * still writes today-not-show keys with the earlier day.
     */
    val dateString: String = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.UK).format(java.util.Calendar.getInstance().time)

    init {
        // Inflated with no parent, so the root has no layout params until showAdvertising assigns
        // ConstraintLayout params.
        val rootView = LayoutInflater.from(context).inflate(R.layout.advertising_dialog_layout, null, false)
        // every required child view has to be present in the inflated layout
        val bottomView = ViewFinder.findChildViewById(rootView, R.id.advertising_view_bottom_view) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.advertising_view_bottom_view))
        // The result is discarded: this lookup, like those for the content view and the header
        // view, only checks that the view exists and is not passed to the binding.
        ViewFinder.findChildViewById(rootView, R.id.advertising_view_bottom_view_container) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.advertising_view_bottom_view_container))
        val closeBtn = ViewFinder.findChildViewById(rootView, R.id.advertising_view_close_btn) as Button?
            ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.advertising_view_close_btn))
        // An unchecked cast; a layout whose root is not a ConstraintLayout throws
        // ClassCastException here.
        val rootLayout = rootView as ConstraintLayout
        val contentContainer = ViewFinder.findChildViewById(rootView, R.id.advertising_view_content_container) as ViewPager2?
            ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.advertising_view_content_container))
        val indexView = ViewFinder.findChildViewById(rootView, R.id.advertising_view_content_index_view) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.advertising_view_content_index_view))
        ViewFinder.findChildViewById(rootView, R.id.advertising_view_content_view) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.advertising_view_content_view))
        val everydayBtn = ViewFinder.findChildViewById(rootView, R.id.advertising_view_everyday_btn) as Button?
            ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.advertising_view_everyday_btn))
        ViewFinder.findChildViewById(rootView, R.id.advertising_view_header_view) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.advertising_view_header_view))
        val headerCloseImg = ViewFinder.findChildViewById(rootView, R.id.advertising_view_header_view_close_img) as ImageView?
            ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.advertising_view_header_view_close_img))
        val headerPage = ViewFinder.findChildViewById(rootView, R.id.advertising_view_header_view_page) as TextView?
            ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.advertising_view_header_view_page))
        val shareFileImg = ViewFinder.findChildViewById(rootView, R.id.advertising_view_header_view_share_file_img) as ImageView?
            ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.advertising_view_header_view_share_file_img))
        val shareTextImg = ViewFinder.findChildViewById(rootView, R.id.advertising_view_header_view_share_text_img) as ImageView?
            ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.advertising_view_header_view_share_text_img))
        val notShowBtn = ViewFinder.findChildViewById(rootView, R.id.advertising_view_not_show_btn) as Button?
            ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.advertising_view_not_show_btn))
        val topView = ViewFinder.findChildViewById(rootView, R.id.advertising_view_top_view) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.advertising_view_top_view))
        val closeFunctionBtn = ViewFinder.findChildViewById(rootView, R.id.close_function) as Button?
            ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.close_function))
        // Arguments are positional, so their order must follow the AdvertisingViewBinding
        // constructor.
        binding = AdvertisingViewBinding(bottomView, closeBtn, rootLayout, contentContainer, indexView, everydayBtn,
            headerCloseImg, headerPage, shareFileImg, shareTextImg, notShowBtn, topView, closeFunctionBtn)
    }

    /**
     * Passes the slot number straight to UiHelper.getColorResource along with the activity.
     */
    fun getThemeColor(id: Int): Int {
        return app.util2.UiHelper.getColorResource(activity, id)
    }

    /**
     * The dot row is rebuilt from scratch, so calling this again for a new page does not pile up
     * dots; total 0 leaves the row empty.
     */
    fun addPageIndicators(current: Int, total: Int) {
        (binding.indexView as LinearLayout).removeAllViews()
        for (i in 0 until total) {
            ImageView(activity).run {
                // mutate() gives each dot its own drawable state, so tinting one does not recolor
                // the others that come from the same resource.
                val unwrappedDrawable = activity.getDrawable(R.drawable.draw_bg_circle)!!.constantState!!.newDrawable().mutate()
                app.util2.UiHelper.setDrawableTint(unwrappedDrawable, getThemeColor(2))
                // Each dot is first tinted with slot 2, then the current one is retinted with slot
                // 0; e.g. current 1 of 3 changes only the second dot.
                if (i == current) {
                    app.util2.UiHelper.setDrawableTint(unwrappedDrawable, getThemeColor(0))
                }
                setImageDrawable(unwrappedDrawable)
                // Each dot gets a SwitchClickListener carrying its own index i.
                setOnClickListener(SwitchClickListener(this@AdvertisingView, i, 9))
                // The @% placeholder is replaced by the 1-based number padded with spaces, so dot
                // 0 is announced as page 1.
                contentDescription = activity.getString(R.string.talkback_page).replace("@%", " " + (i + 1) + " ")
                (binding.indexView as LinearLayout).addView(this)
                // Params exist only after addView, which gives the ImageView the LinearLayout's
                // default params, a MarginLayoutParams, so the margins can only be set after
                // adding.
                val params = this.layoutParams as ViewGroup.MarginLayoutParams
                params.leftMargin = 15
                params.rightMargin = 15
                this.layoutParams = params
                // Width and height are 12 times defaultFontScale in pixels, e.g. scale 1.5 gives
                // 18, while the margins stay at 15 pixels for any scale.
                this.layoutParams.width = (Main.defaultFontScale * 12f).toInt()
                this.layoutParams.height = (12f * Main.defaultFontScale).toInt()
            }
        }
    }

    /**
     * The header shows a 1-based page, e.g. position 0 of 4 gives "1 / 4".
     */
    fun setPageNumber(currentPosition: Int, total: Int) {
        (binding.headerPage as TextView).text = "${currentPosition+1} / $total"
    }

    /**
     * promotionData must not be empty, because promotionData.get(currentPosition) below throws
     * otherwise.
     */
    fun showAdvertising(fromView: String, promotionData: ArrayList<app.promotion.PromotionData>) {
        // The root is then sized to 95% of counterU by 80% of counterV, truncated to int, e.g.
        // 1080 gives 1026.
        this.fromView = fromView
        (binding.rootLayout as androidx.constraintlayout.widget.ConstraintLayout).layoutParams = androidx.constraintlayout.widget.ConstraintLayout.LayoutParams(((Main.Companion.counterU).times(0.95)).toInt(), ((Main.Companion.counterV).times(0.8)).toInt())
        //按鈕
        app.text.SharedHelpers.logInt(promotionData.size, "In AdvertisingView : ");
        (binding.markerColor as Button).setOnClickListener(AdvertisingClickListener(promotionData,this,0))
        (binding.closeBtn as Button).setOnClickListener(AdvertisingClickListener(promotionData,this,1))
        (binding.everydayBtn as Button).setOnClickListener(AdvertisingClickListener(promotionData,this,2))
        // replaces the VM policy with one built before any detection is added
        val builder = android.os.StrictMode.VmPolicy.Builder()
        android.os.StrictMode.setVmPolicy(builder.build())
        builder.detectFileUriExposure()
        // The share icons are tinted copies made the same way as the dots, both with slot 37.
        val shareImgDrawable = activity.getDrawable(R.drawable.share_2_3x)!!.constantState!!.newDrawable().mutate()
        app.util2.UiHelper.setDrawableTint(shareImgDrawable, getThemeColor(37))
        (binding.shareImageView as ImageView).setImageDrawable(shareImgDrawable)
        (binding.shareImageView as ImageView).contentDescription = activity.getString(R.string.general_share_img)
        (binding.shareImageView as ImageView).setOnClickListener(AdvertisingClickListener(promotionData,this,3))
        val shareTextDrawable = activity.getDrawable(R.drawable.share_file)!!.constantState!!.newDrawable().mutate()
        app.util2.UiHelper.setDrawableTint(shareTextDrawable, getThemeColor(37))
        (binding.shareTextView as ImageView).setImageDrawable(shareTextDrawable)
        (binding.shareTextView as ImageView).contentDescription = activity.getString(R.string.general_share_text)
        (binding.shareTextView as ImageView).setOnClickListener(AdvertisingClickListener(promotionData,this,4))
        (binding.headerCloseImg as ImageView).setOnClickListener(AdvertisingClickListener(promotionData,this,5))

        // For "AdvertisingView" the page number becomes INVISIBLE, keeping its space, while the
        // buttons and dots are GONE. Other values make them visible but leave everydayBtn alone.
        // The line after this block decides everydayBtn in both cases, showing it only when the
        // current promotion's showStatus is "Y".
        fromView?.let {
            if (fromView=="AdvertisingView") {
                (binding.headerPage as TextView).visibility = View.INVISIBLE
                (binding.markerColor as Button).visibility = View.GONE
                (binding.closeBtn as Button).visibility = View.GONE
                (binding.indexView as LinearLayout).visibility = View.GONE
                (binding.everydayBtn as Button).visibility = View.GONE

            }else{
                (binding.headerPage as TextView).visibility = View.VISIBLE
                (binding.markerColor as Button).visibility = View.VISIBLE
                (binding.closeBtn as Button).visibility = View.VISIBLE
                (binding.indexView as LinearLayout).visibility = View.VISIBLE
            }
        }
        (binding.everydayBtn as Button).visibility = if (promotionData.get(currentPosition).showStatus == "Y") View.VISIBLE else View.GONE

        (binding.showEmeter as androidx.viewpager2.widget.ViewPager2).run {
            // The adapter gets the same list the listeners hold, so pager positions match indices
            // into promotionData. Each call of showAdvertising also registers one more
            // AdvertisingPageCallback on this pager, and earlier ones stay registered.
            adapter = AdvertisingPagerAdapter(activity, promotionData, this@AdvertisingView, fromView, LayoutInflater.from(activity))
            //try to let the 1st page display first
            Handler(Looper.getMainLooper()).postDelayed(Runnable {
                (binding.showEmeter as ViewPager2).setCurrentItem(0);
                // Runs 100 ms after posting on the main looper and resets to page 0 with its
                // header, so a page change made before then is undone.
                setPageNumber(0, promotionData.size)
            }, 100)

            // page change callback
            registerOnPageChangeCallback(androidx.viewpager2.widget.AdvertisingPageCallback(1, promotionData,this@AdvertisingView))
        }

        //style
        app.util2.UiHelper.applyTextStyleDefaults(binding.headerPage as TextView, R.dimen.font_size_large, 6, activity, null, null, 112)
        (binding.markerColor as Button).textSize = ((activity.resources.getDimension(R.dimen.font_size_normal)) * Main.Companion.fontAdjust) / density
        (binding.markerColor as Button).setTextColor(getThemeColor(0))
        (binding.markerColor as Button).text = activity.getString(R.string.ad_not_show)

        (binding.closeBtn as Button).textSize = ((activity.resources.getDimension(R.dimen.font_size_normal)) * Main.Companion.fontAdjust) / density
        (binding.closeBtn as Button).setTextColor(getThemeColor(0))
        (binding.closeBtn as Button).text = activity.getString(R.string.ad_close)

        (binding.everydayBtn as Button).textSize = ((activity.resources.getDimension(R.dimen.font_size_normal)) * Main.Companion.fontAdjust) / density
        (binding.everydayBtn as Button).setTextColor(getThemeColor(0))
        (binding.everydayBtn as Button).text = activity.getString(R.string.ad_everyday)


        // The top and bottom bars get background styles with the argument pairs 3/3 and 0/0 and a
        // width of 2 times defaultFontScale truncated to int, e.g. scale 1.5 gives 3.
        app.util2.UiHelper.applyBackgroundStyleOrDefault(binding.topView as LinearLayout, 3, 3, ((2f).times(Main.Companion.defaultFontScale)).toInt(), activity, null, 96)
        app.util2.UiHelper.applyBackgroundStyleOrDefault(binding.bottomView as LinearLayout, 0, 0, ((2f).times(Main.Companion.defaultFontScale)).toInt(), activity, null, 96)
        // The header X is a tinted copy with slot 31, and its description joins the close and
        // button strings.
        val unwrappedDrawable = activity.getDrawable(R.drawable.close)!!.constantState!!.newDrawable().mutate()
        app.util2.UiHelper.setDrawableTint(unwrappedDrawable, getThemeColor(31))
        (binding.headerCloseImg as ImageView).setImageDrawable(unwrappedDrawable)
        (binding.headerCloseImg as ImageView).contentDescription = activity.getString(R.string.talkback_close) + activity.getString(R.string.talkback_button)
        // The three action buttons use the same background call with the same arguments, so
        // changing the style of one means changing all three lines to keep them alike.
        app.util2.UiHelper.applyBackgroundStyleOrDefault(binding.markerColor as Button, 18, 18, ((2f).times(Main.Companion.defaultFontScale)).toInt(), activity, null, 96)
        app.util2.UiHelper.applyBackgroundStyleOrDefault(binding.closeBtn as Button, 18, 18, ((2f).times(Main.Companion.defaultFontScale)).toInt(), activity, null, 96)
        app.util2.UiHelper.applyBackgroundStyleOrDefault(binding.everydayBtn as Button, 18, 18, ((2f).times(Main.Companion.defaultFontScale)).toInt(), activity, null, 96)
    }
}
