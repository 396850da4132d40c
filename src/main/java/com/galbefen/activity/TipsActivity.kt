/*
 * Shows a swipeable introduction of localized images in a ViewPager2, with a row of dots marking
 * the current page, a Next button and a Skip button that closes the screen. onCreate builds the
 * binding by hand from the inflated tips layout, picks the image set from Main.languageCode, and
 * wires the pager, both buttons and the page callbacks. The field selectedPage is shared: Next
 * increments it before moving the pager, the page callback overwrites it on each selection, and
 * every indicator redraw is passed its current value.
 */
package com.galbefen.activity

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.viewpager2.widget.ViewPager2
import tips.TipsAdapter
import com.galbefen.Main
import com.galbefen.R
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import databinding.HeaderScrollBinding
import app.util2.UiHelper
import util.ViewFinder

class TipsActivity : AppCompatActivity() {

    private val TAG = "TipsActivity"

    private val activity = this
    /**
     * Index of the highlighted page; Next and onPageSelected both write it, so it follows
     * whichever moved the pager last.
     */
    private var selectedPage: Int = START_INDEX

    /**
     * The three arrays are index-aligned, one image per intro page, so every language shows six
     * pages; the chosen array's size is the page count for Next and for the dots.
     */
    private val introImagesEn = arrayOf(R.mipmap.intro_1_en, R.mipmap.intro_2_en, R.mipmap.intro_3_en,
        R.mipmap.intro_4_en, R.mipmap.intro_5_en, R.mipmap.intro_6_en)
    private val introImagesTc = arrayOf(R.mipmap.intro_1_tc, R.mipmap.intro_2_tc, R.mipmap.intro_3_tc,
        R.mipmap.intro_4_tc, R.mipmap.intro_5_tc, R.mipmap.intro_6_tc)
    private val introImagesSc = arrayOf(R.mipmap.intro_1_sc, R.mipmap.intro_2_sc, R.mipmap.intro_3_sc,
        R.mipmap.intro_4_sc, R.mipmap.intro_5_sc, R.mipmap.intro_6_sc)

    private lateinit var mainLayout: HeaderScrollBinding
    /**
     * Resolved once when the activity object is constructed, before onCreate, from the theme and
     * mode held in Main; it is never recomputed for this instance.
     */
    private val colors: IntArray = UiHelper.themeColors(Main.currentTheme, Main.currentMode)
    private var currentImages: Array<Int> = introImagesEn

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content view is set, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)

        UiHelper.initActivity(activity)
        UiHelper.configureWindow(window, true, null)

        val view = layoutInflater.inflate(R.layout.tips_view, null, false)
        // Looks up a required child of the tips layout, failing with its resource name when absent
        fun findRequiredView(id: Int): View =
            ViewFinder.findChildViewById(view, id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        val indexView = findRequiredView(R.id.tips_view_bottom_index_view) as LinearLayout
        val nextButton = findRequiredView(R.id.tips_view_bottom_next) as Button
        val skipButton = findRequiredView(R.id.tips_view_bottom_skip) as Button
        // This result and the top-container lookup below are discarded; they only make setup fail
        // early when either container is missing from the layout.
        findRequiredView(R.id.tips_view_bottom_view) as LinearLayout
        // The layout root must be a LinearLayout; it is passed to the binding as both its root and
        // its main view.
        val rootLayout = view as LinearLayout
        val pager = findRequiredView(R.id.tips_view_content_container) as ViewPager2
        findRequiredView(R.id.tips_view_top_view) as LinearLayout
        mainLayout = HeaderScrollBinding(rootLayout, indexView, nextButton, skipButton, rootLayout, pager, 9)
        setContentView(getMainLayout().root as LinearLayout)

        UiHelper.logDebug("[setupWindow] v1: ${Build.VERSION.SDK_INT}")
        // On API 35 and above the root is padded by hand, left and top from the status bars and
        // right and bottom from the navigation bars, and the insets are consumed so no child
        // applies them again.
        if (Build.VERSION.SDK_INT >= 35) {
            ViewCompat.setOnApplyWindowInsetsListener(getMainLayout().root as LinearLayout) { v: View, insets: WindowInsetsCompat ->
                val statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars())
                val navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
                v.setPadding(statusBars.left, statusBars.top,
                    navigationBars.right, navigationBars.bottom)
                WindowInsetsCompat.CONSUMED
            }
        }

        // "TC" and "SC" pick their image sets; any other code, including an unknown one, keeps
        // English.
        UiHelper.setLanguage(activity, Main.languageCode)
        currentImages = introImagesEn
        if (Main.languageCode == "TC") {
            currentImages = introImagesTc
        } else if (Main.languageCode == "SC") {
            currentImages = introImagesSc
        }

        (getMainLayout().mainView as LinearLayout).setBackgroundColor(colors[57])
        (getMainLayout().skipButton as Button).text = getString(R.string.general_skip)
        (getMainLayout().skipButton as Button).contentDescription = getString(R.string.general_skip)
        UiHelper.setFontSize(getMainLayout().skipButton as Button,
            R.dimen.font_size_large, 18, activity)
        (getMainLayout().skipButton as Button).setOnClickListener { finish() }

        (getMainLayout().nextButton as Button).text = getString(R.string.general_next)
        (getMainLayout().nextButton as Button).contentDescription = getString(R.string.general_next)
        UiHelper.setFontSize(getMainLayout().nextButton as Button,
            R.dimen.font_size_large, 18, activity)
        (getMainLayout().nextButton as Button).setOnClickListener {
            // Next only moves forward and never closes the screen: with six images on page 5, 5 +
            // 1 = 6 is not below 6, so nothing happens.
            val startCount = currentImages.size
            if ((selectedPage + 1) < startCount) {
                selectedPage++
                (getMainLayout().contentPager as ViewPager2).setCurrentItem(selectedPage, true)
            }
        }

        // One array backs both the adapter and every page count given to the indicator, so pages
        // and dots agree.
        val pic = currentImages
        (getMainLayout().contentPager as ViewPager2).adapter = TipsAdapter(this, pic)

        // Draws the first indicator 10 ms later on the main thread; the loop body runs at most
        // once, so an empty image list draws no dots.
        Handler(Looper.getMainLooper()).postDelayed( {
            for (i in pic.indices) {
                updatePageIndicator(selectedPage, pic.size)
                break
            }
        }, 10)

        (getMainLayout().contentPager as ViewPager2).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Posted rather than run inline, so selectedPage and the dots change on a later
            // main-loop pass.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                Handler(Looper.getMainLooper()).post {
                    selectedPage = position
                    UiHelper.logDebug("$TAG: onPageSelected page: $selectedPage")
                    updatePageIndicator(selectedPage, pic.size)
                }
            }

            // Redraws with the current selectedPage on each scroll-state change, such as when a
            // drag settles; it never changes the page.
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                UiHelper.logDebug("$TAG: onPageScrollStateChanged page state: $state")
                Handler(Looper.getMainLooper()).post { updatePageIndicator(selectedPage, pic.size) }
            }
        })
    }

    private fun requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1)
            } else {
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1)
            }
        }
    }

    private fun getMainLayout(): HeaderScrollBinding {
        return mainLayout
    }

    /**
     * Rebuilds the whole dot row on each call: old dots are removed and startCount new ones added,
     * with only index selectedPage highlighted. The parameter shadows the field, and an index
     * outside 0 until startCount highlights none.
     */
    fun updatePageIndicator(selectedPage: Int, startCount: Int) {
        (getMainLayout().indexView as LinearLayout).removeAllViews()
        for (i in 0 until startCount) {
            val imageView = ImageView(activity)

            // A mutated copy of the constant state gives each dot its own drawable, so tinting one
            // does not tint the others; the !! throws if the circle drawable cannot load.
            val mDrawable = activity.getDrawable(R.drawable.draw_bg_circle)?.constantState!!.newDrawable().mutate()
            UiHelper.setDrawableColor(mDrawable, colors[26])

            if (i == selectedPage) {
                UiHelper.setDrawableColor(mDrawable, colors[18])
            }
            imageView.setImageDrawable(mDrawable)

            (getMainLayout().indexView as LinearLayout).addView(imageView)

            // Read only after addView, because LinearLayout gives a view without params its
            // generated params, which are MarginLayoutParams; before that the cast would fail on
            // null.
            val layoutParams = (imageView.layoutParams as ViewGroup.MarginLayoutParams)

            layoutParams.leftMargin = 15
            layoutParams.rightMargin = 15
            imageView.layoutParams = layoutParams

            // Size scales with Main.defaultFontScale and truncates: 1.5 gives 15 px, 1.25 gives
            // 12.5, stored as 12.
            imageView.layoutParams.width = (10 * Main.defaultFontScale).toInt()
            imageView.layoutParams.height = (10 * Main.defaultFontScale).toInt()
        }
    }

    companion object {
        /**
         * Matches the pager's own first item only while it stays 0, since the pager is never moved
         * to it explicitly.
         */
        const val START_INDEX = 0
    }
}
