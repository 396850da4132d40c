/*
 * Builds and drives a panel of four map-style tiles. The binding is inflated once, when the object
 * is made. bind wires each tile's click to setMapType, attaches a temporary layout listener per
 * tile that keeps its card as tall as its container is wide, and restores the stored selection.
 * setMapType returns every tile and label to the plain style, then highlights the one matching the
 * type code. It then stores the code in Main.landMapType and writes it to shared preferences as a
 * string. refresh reruns bind in full, so everything bind sets up is rebuilt on each call.
 */
package app.maplayer2

import android.content.res.ColorStateList
import android.graphics.Typeface
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import app.binding.MapLayerMapDisplayLayerViewBinding
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import app.maplayer.MapLayer

/**
 * getLayout hands out the root of the binding inflated below, so the host gets the same view
 * object on every call.
 */
class MapLayerMapDisplayLayerView(val activity: MainActivity): MapLayer {

    /**
     * These are assigned on each bind before they are added or removed. They are null before the
     * first bind and once RemoveLayoutListenerAction has cleared them.
     */
    var firstLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    var secondLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    var thirdLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    var fourthLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Inflated once at construction with no parent, so every bind works on these same views, and
     * listeners set by one bind replace or add to those of earlier binds.
     */
    val mainLayout = MapLayerMapDisplayLayerViewBinding.inflate(
        activity.layoutInflater
    )
    /**
     * Passed only to the highlighted tile's background call, while every plain tile gets 0 in that
     * position.
     */
    val spacing = 8
    /**
     * Kept in the same tile order as styleLabels (row 1 left, row 1 right, row 2 left, row 2
     * right), so setMapType can reset all four before picking one.
     */
    val styleIconLayouts = listOf(
        mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine1LeftBv,
        mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine1RightBv,
        mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine2LeftBv,
        mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine2RightBv
    )
    val styleLabels = listOf(
        mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine1LeftTv,
        mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine1RightTv,
        mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine2LeftTv,
        mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine2RightTv
    )

    /**
     * Calls bind with an empty string. Each refresh therefore sets the four click listeners again,
     * adds four more layout listeners and schedules four more removals.
     */
    override fun refresh() {
        bind("")
    }

    override fun getLayout(): LinearLayout {
        return mainLayout.mapLayerMapDisplayLayerView
    }

    /**
     * setOnClickListener replaces any earlier handler, so repeated binds still leave one click
     * handler per tile. The codes sent are 0, 2, 4 and 3, and no tile sends 1.
     */
    override fun bind(fromView: String) {
        mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine1LeftBv.setOnClickListener {
            setMapType(0)
        }
        mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine2LeftBv.setOnClickListener {
            setMapType(4)
        }
        mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine1RightBv.setOnClickListener {
            setMapType(2)
        }
        mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine2RightBv.setOnClickListener {
            setMapType(3)
        }
        // Each tile keeps its card square while the layout settles; the listener is removed after a second
        firstLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val width = mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine1LeftContainer.width
            val card = mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine1LeftCv
            // The height is written only when it differs from the width. requestLayout starts
            // another layout pass that calls this listener again, and this check lets that pass
            // end without a new request. For example, a container 320 px wide with a card of
            // another height sets the card to 320 and asks for layout once; on the next pass 320
            // equals 320 and nothing happens.
            if (card.layoutParams.height != width) {
                card.layoutParams.height = width
                card.requestLayout()
            }
        }
        mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine1LeftContainer.viewTreeObserver
            .addOnGlobalLayoutListener(firstLayoutListener)
        // The delayed removal uses the listener captured when it is scheduled. It therefore removes
        // the listener added by this bind, even if a later bind has replaced the property.
        val addedFirstListener = firstLayoutListener
        activity.runDelayed(1000L) {
            mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine1LeftContainer.viewTreeObserver
                .removeOnGlobalLayoutListener(addedFirstListener)
        }
        // Same steps as the first tile, applied to the row 1 right container and card, with its
        // own captured copy for the delayed removal.
        secondLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val width = mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine1RightContainer.width
            val card = mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine1RightCv
            if (card.layoutParams.height != width) {
                card.layoutParams.height = width
                card.requestLayout()
            }
        }
        mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine1RightContainer.viewTreeObserver
            .addOnGlobalLayoutListener(secondLayoutListener)
        val addedSecondListener = secondLayoutListener
        activity.runDelayed(1000L) {
            mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine1RightContainer.viewTreeObserver
                .removeOnGlobalLayoutListener(addedSecondListener)
        }
        // Same steps again for row 2 left, then row 2 right below, so each of the four containers
        // gets exactly one listener per bind.
        thirdLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val width = mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine2LeftContainer.width
            val card = mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine2LeftCv
            if (card.layoutParams.height != width) {
                card.layoutParams.height = width
                card.requestLayout()
            }
        }
        mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine2LeftContainer.viewTreeObserver
            .addOnGlobalLayoutListener(thirdLayoutListener)
        val addedThirdListener = thirdLayoutListener
        activity.runDelayed(1000L) {
            mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine2LeftContainer.viewTreeObserver
                .removeOnGlobalLayoutListener(addedThirdListener)
        }
        fourthLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val width = mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine2RightContainer.width
            val card = mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine2RightCv
            if (card.layoutParams.height != width) {
                card.layoutParams.height = width
                card.requestLayout()
            }
        }
        mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine2RightContainer.viewTreeObserver
            .addOnGlobalLayoutListener(fourthLayoutListener)
        val addedFourthListener = fourthLayoutListener
        activity.runDelayed(1000L) {
            mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine2RightContainer.viewTreeObserver
                .removeOnGlobalLayoutListener(addedFourthListener)
        }
        // Runs after the listeners are attached and applies the stored Main.landMapType. Because
        // setMapType always saves, this also writes that same value back to preferences on every
        // bind.
        setMapType(Main.landMapType)
        mainLayout.mapLayerMapDisplayLayerViewLabelViewTv.apply {
            setTypeface(null, Typeface.BOLD)
            text = activity.getString(R.string.map_display)
            UiHelper.setTextStyleDefaults(this, R.dimen.font_size_large, 6, activity)
        }
        // Label texts are set after setMapType. setText changes only the text, so the label styles
        // chosen there remain.
        mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine1LeftTv
            .setText(activity.getString(R.string.mstyle_default))
        mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine1RightTv
            .setText(activity.getString(R.string.mstyle_lands))
        mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine2LeftTv
            .setText(activity.getString(R.string.mstyle_lands_sat))
        mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine2RightTv
            .setText(activity.getString(R.string.mstyle_lands_grey))
        mainLayout.mapLayerMapDisplayLayerView.setBackgroundColor(
            UiHelper.getColorResource(activity, 78)
        )
        UiHelper.setRoundedBackgroundStyleOrDefault(mainLayout.mapLayerMapDisplayLayerViewMapStyleView,
            3, 0, 0, activity)
        // Built once per bind as a single ColorStateList with one entry keyed on state_enabled,
        // and shared by all four cards below.
        val cardColor = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_enabled),
            ), intArrayOf(
                UiHelper.getColorResource(activity, 3),
            )
        )
        mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine1LeftCv.setCardBackgroundColor(cardColor)
        mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine1RightCv.setCardBackgroundColor(cardColor)
        mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine2LeftCv.setCardBackgroundColor(cardColor)
        mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine2RightCv.setCardBackgroundColor(cardColor)
    }

    fun setMapType(type: Int) {
        // Every tile and label is reset first. After any call, at most one tile carries the
        // highlight, whatever was chosen before.
        styleIconLayouts.forEach {
            UiHelper.setRoundedBackgroundStyleOrDefault(it, 77, 84, 0, activity)
        }
        styleLabels.forEach {
            UiHelper.setTextStyleDefaults(it, R.dimen.font_size_normal, 6, activity)
        }
        // 0 default, 2 lands, 4 lands satellite, 3 lands grey
        when(type) {
            0 -> {
                UiHelper.setRoundedBackgroundStyleOrDefault(
                    mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine1LeftBv,
                    77, 84, spacing, activity
                )
                UiHelper.setTextStyleDefaults(mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine1LeftTv,
                    R.dimen.font_size_normal, 84, activity)
            }
            2 -> {
                UiHelper.setRoundedBackgroundStyleOrDefault(
                    mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine1RightBv,
                    77, 84, spacing, activity
                )
                UiHelper.setTextStyleDefaults(mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine1RightTv,
                    R.dimen.font_size_normal, 84, activity)
            }
            4 -> {
                UiHelper.setRoundedBackgroundStyleOrDefault(
                    mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine2LeftBv,
                    77, 84, spacing, activity
                )
                UiHelper.setTextStyleDefaults(mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine2LeftTv,
                    R.dimen.font_size_normal, 84, activity)
            }
            3 -> {
                UiHelper.setRoundedBackgroundStyleOrDefault(
                    mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine2RightBv,
                    77, 84, spacing, activity
                )
                UiHelper.setTextStyleDefaults(mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine2RightTv,
                    R.dimen.font_size_normal, 84, activity)
            }
        }
        // Updated only after the styling is done, then saved under the key landMapType as its
        // decimal string, so 4 is written as "4".
        Main.landMapType = type
        UiHelper.setSharedPreferencesString(activity, "landMapType", Main.landMapType.toString())
    }
}
