/*
 * Adjusts views once a layout pass has measured them. Each of the three constructors fixes a mode
 * and stores two ints and two objects, which onGlobalLayout casts back to that constructor's
 * types. Mode 0 shortens an image in a tall layout, mode 1 sizes and offsets a quick search item's
 * layout from its titles, and mode 2 records a changed screen size. Each case detaches a listener
 * kept in a shared slot, but modes 1 and 2 do so only once their condition holds, so earlier
 * layout passes keep calling back.
 */
package app.refresh

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.binding.QuickSearchItemBinding
import app.binding.PtRouteSearchDetail
import app.util2.UiHelper
import com.galbefen.Main
import kotlin.jvm.internal.Ref

// One listener type for three layout cases; mode picks the case handled in onGlobalLayout
class LayoutListener : ViewTreeObserver.OnGlobalLayoutListener {
    val mode: Int
    /**
     * The meaning depends on the mode: image width and height in mode 0, flags tested against 1
     * and 0 in mode 1, and the old height and width in mode 2.
     */
    val firstValue: Int
    val secondValue: Int
    /**
     * Stored as Any, so only the mode tells which casts in onGlobalLayout are valid.
     */
    val primary: Any
    val secondary: Any

    constructor(firstValue: Int, secondValue: Int, layout: LinearLayout, imageView: ImageView) {
        mode = 0
        this.firstValue = firstValue
        this.secondValue = secondValue
        primary = layout
        secondary = imageView
    }

    constructor(
        busDetailView: QuickSearchItemBinding,
        stopEntry: PtRouteSearchDetail,
        firstValue: Int,
        secondValue: Int
    ) {
        mode = 1
        primary = busDetailView
        secondary = stopEntry
        this.firstValue = firstValue
        this.secondValue = secondValue
    }

    /**
     * The ref holds the registered listener, which is removed and cleared once a size change is
     * seen.
     */
    constructor(
        v: View,
        firstValue: Int,
        secondValue: Int,
        layoutChangedListener: Ref.ObjectRef<ViewTreeObserver.OnGlobalLayoutListener?>
    ) {
        mode = 2
        primary = v
        this.firstValue = firstValue
        this.secondValue = secondValue
        secondary = layoutChangedListener
    }

    override fun onGlobalLayout() {
        when (mode) {
            0 -> {
                val layout = primary as LinearLayout
                val imageView = secondary as ImageView
                val layoutWidth = layout.getWidth()
                val layoutHeight = layout.getHeight()
                UiHelper.logDebug("imgWidth:" + firstValue + "|imgHeight:" + secondValue + "|layoutWidth:" + layoutWidth + "|layoutHeight:" + layoutHeight + "|" + Main.screenHeight)

                // Shrink the image when the layout nearly fills the screen height
                if (layout.getHeight() >= Main.screenHeight - 250) {
                    imageView.requestLayout()
                    // The new height is the image height minus the layout's excess over it. With a
                    // screenHeight of 1250 this branch runs for layout heights of 1000 and up, and
                    // with a secondValue of 800 and a layout of 1000 the image gets 800 - (1000 -
                    // 800) = 600.
                    imageView.layoutParams.height = secondValue - (layout.getHeight() - secondValue)
                }

                UiHelper.logDebug("imgHeight:" + layout.getHeight() + "|" + secondValue + "|" + (layout.getHeight() - secondValue) + "|" + (secondValue - (layout.getHeight() - secondValue)))
                // Removes whatever TrafficDialogs.layoutListener holds and clears it, so this case
                // acts on the first layout pass only.
                layout.getViewTreeObserver().removeOnGlobalLayoutListener(TrafficDialogs.layoutListener)
                TrafficDialogs.layoutListener = null
                return
            }

            1 -> {
                val dialog = primary as QuickSearchItemBinding
                val stopEntry = secondary as PtRouteSearchDetail
                val title = dialog.getQuickSearchSpecialTitle() as TextView
                // The height comes from the special title if it has text, else from the circular
                // title if that has text, else it is 0.
                val height: Int
                if (title.getText().length > 0) {
                    height = title.getHeight()
                } else {
                    height = if ((dialog.getQuickSearchCircularTitle() as TextView).getText().length > 0)
                        (dialog.getQuickSearchCircularTitle() as TextView).getHeight()
                    else 0
                }

                val layout = dialog.getLayout() as LinearLayout
                val frame = dialog.getFrame() as FrameLayout

                if (height != 0) {
                    // The width is the larger of the layout's own width and the two titles'
                    // combined width, and the top margin is half the title height. Widths of 300,
                    // 200 and 150 give 350, and a 40 pixel title gives a 20 pixel margin.
                    var maxWidth: Int = layout.getWidth()
                    if (title.getWidth() + (dialog.getQuickSearchCircularTitle() as TextView).getWidth() > maxWidth) {
                        maxWidth = title.getWidth() + (dialog.getQuickSearchCircularTitle() as TextView).getWidth()
                    }
                    val params = FrameLayout.LayoutParams(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                    params.setMargins(0, height / 2, 0, 0)
                    layout.setLayoutParams(params)
                    frame.getViewTreeObserver().removeOnGlobalLayoutListener(stopEntry.meterStatus as LayoutListener?)
                    stopEntry.meterStatus = null
                } else if (firstValue != 1 && secondValue == 0) {
                    frame.getViewTreeObserver().removeOnGlobalLayoutListener(stopEntry.meterStatus as LayoutListener?)
                    stopEntry.meterStatus = null
                    val marginParams = layout.getLayoutParams() as ViewGroup.MarginLayoutParams
                    marginParams.setMargins(10, 0, 10, 0)
                    layout.setLayoutParams(marginParams)
                }
                return
            }

            else -> {
                @Suppress("UNCHECKED_CAST")
                val refToUpdate = secondary as Ref.ObjectRef<ViewTreeObserver.OnGlobalLayoutListener?>
                val intermediateTarget = primary as View

                // Screen size changed (e.g. a foldable was opened or closed)
                if (intermediateTarget.height != firstValue || intermediateTarget.width != secondValue) {
                    UiHelper.logDebug("[fold] old size: " + secondValue + " | " + firstValue)
                    app.text.SharedHelpers.logIntPair(intermediateTarget.width, "[fold] new size: ", intermediateTarget.height, " | ")
                    // These globals feed the screen height threshold used in mode 0.
                    Main.screenWidth = intermediateTarget.width
                    Main.screenHeight = intermediateTarget.height
                    intermediateTarget.viewTreeObserver.removeOnGlobalLayoutListener(refToUpdate.element)
                    refToUpdate.element = null
                }
            }
        }
    }
}
