/*
 * Runs one of five layout callbacks chosen by kind, casting the untyped target and value to the
 * types that kind expects. A caller passing mismatched objects gets a ClassCastException on the
 * first layout pass. Kind 0 trims a recycler dialog's scroll view once its content reaches screen
 * height, kind 1 pushes quick-search content below the middle of a button, and kind 2 sizes the
 * bottom menu tab and saves an overhang value. Kinds 0 to 2 detach themselves through a listener
 * field kept on their owner and then clear that field. Kind 3 and the default keep running on
 * every pass.
 */
package app.ui3

import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.binding.CardItemBinding
import app.bottommenu.BottomMenuController
import app.bottommenu.bMenu0Label
import app.bottommenu.bottomMenu0
import app.bottommenu.bottomMenu2
import app.quicksearch.QuickSearchDialogs
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.activity.KeypadActivity
import kotlin.jvm.internal.Ref

class GlobalLayoutListener(
    val kind: Int,
    val target: Any,
    val value: Any
) : ViewTreeObserver.OnGlobalLayoutListener {

    // Kind 3: stores the measured height of heightLayout in heightRef; layout is not used.
    constructor(heightRef: Ref.IntRef, heightLayout: LinearLayout, layout: LinearLayout) : this(3, heightRef, heightLayout)

    override fun onGlobalLayout() {
        when (kind) {
            0 -> {
                val dialog = target as GeneralRecyclerDialog
                val contentView = value as LinearLayout
                contentView.requestLayout()
                dialog.scrollView.requestLayout()
                val height = contentView.height
                val recyclerHeight = dialog.scrollView.height
                UiHelper.logDebug("[height] screen: ${Main.counterV} | dialogHeight: " +
                        "$height | recyclerHeight: $recyclerHeight")

                // Main.counterV is the value logged as the screen height. A content view at least
                // that tall triggers the shrink.
                if (height >= Main.counterV) {
                    val params = dialog.scrollView.layoutParams
                    // Takes 200 dp off the scroll view's current height, so at density 2.0 a 1500
                    // px view is set to 1100 px. The existing params object is changed in place.
                    params.height = dialog.scrollView.height - (200 * dialog.context.resources.displayMetrics.density).toInt()
                }
                val viewTreeObserver = contentView.viewTreeObserver
                // Removed on the first pass whether or not the height check matched, so this kind
                // runs only once.
                viewTreeObserver.removeOnGlobalLayoutListener(dialog.layoutListener)
                dialog.layoutListener = null
            }
            1 -> {
                val dialog = target as QuickSearchDialogs
                val frameLayout = value as FrameLayout
                // Waits until the button has been measured. A zero height leaves the listener
                // attached for the next pass.
                if (dialog.buttonView.height > 0) {
                    val params = dialog.contentView.layoutParams as ViewGroup.MarginLayoutParams
                    val scale = Main.defaultFontScale
                    val buttonHalfHeight = dialog.buttonView.height / 2
                    // The top margin is half the button height plus 20 times the font scale, so an
                    // 80 px button at scale 1.5 gives 40 + 30 = 70 px. The bottom margin is kept.
                    params.setMargins(0, buttonHalfHeight + 20.times(scale).toInt(), 0, params.bottomMargin)
                    dialog.contentView.layoutParams = params
                    // The registered listener is kept in dialog.remarkView. Removing it and
                    // nulling the field stops later callbacks, so the margin is applied once.
                    frameLayout.viewTreeObserver.removeOnGlobalLayoutListener(dialog.remarkView as GlobalLayoutListener)
                    dialog.remarkView = null
                }
            }
            2 -> {
                val bottomMenuController = target as BottomMenuController
                val overHeight = value as Ref.IntRef
                UiHelper.logDebug("[viewTreeObserver][fold] observer " + bottomMenuController.mainLayout.bottomMenu2.width)
                // Before bottomMenu2 has a width nothing is resized and the listener stays
                // attached, but the preference below is still written with overHeight's current
                // value.
                if (bottomMenuController.mainLayout.bottomMenu2.width > 0) {
                    val bottomContainer = bottomMenuController.mainLayout.bottomMenuContainer
                    val params = bottomContainer.layoutParams as ViewGroup.MarginLayoutParams
                    params.setMargins(0, 0, 0, 0)
                    bottomMenuController.mainLayout.bottomMenuContainer.layoutParams = params
                    UiHelper.logDebug("[fold] mainLayout.bottomMenuBar.height = " + bottomMenuController.mainLayout.bottomMenuBar.height)
                    UiHelper.logDebug("[fold] mainLayout.bottomMenu2.width = " + bottomMenuController.mainLayout.bottomMenu2.width)
                    UiHelper.logDebug("[fold] mainLayout.bottomMenu0.height = " + bottomMenuController.mainLayout.bottomMenu0.height)
                    UiHelper.logDebug("[fold] mainLayout.bottomMenu0.width = " + bottomMenuController.mainLayout.bottomMenu0.width)
                    UiHelper.logDebug("[fold] mainLayout.bMenu0Label.height = " + bottomMenuController.mainLayout.bMenu0Label.height)
                    // The measured width is published on Main before the tab is resized below.
                    Main.counterI4 = bottomMenuController.mainLayout.bottomMenu2.width

                    val density = bottomMenuController.density
                    // Widths above 300 px get a 100 dp bar and a square tab as tall as the bar.
                    // Narrower ones get an 80 dp bar and a tab 1.35 times bottomMenu0's height, so
                    // 60 px gives 81 px.
                    if (bottomMenuController.mainLayout.bottomMenu2.width > 300) {
                        bottomMenuController.mainLayout.bottomMenuBar.layoutParams.height = (100 * density).toInt()
                        bottomMenuController.mainLayout.bottomMenu2.layoutParams = LinearLayout.LayoutParams(bottomMenuController.mainLayout.bottomMenuBar.layoutParams.height, bottomMenuController.mainLayout.bottomMenuBar.layoutParams.height)
                        // overHeight uses the width measured before the new params take effect, so
                        // 400 px gives 400 / 4 - 10 = 90.
                        overHeight.element = (bottomMenuController.mainLayout.bottomMenu2.width / 4) - 10
                    } else {
                        bottomMenuController.mainLayout.bottomMenuBar.layoutParams.height = (80 * density).toInt()
                        val size = (bottomMenuController.mainLayout.bottomMenu0.height * 1.35).toInt()
                        bottomMenuController.mainLayout.bottomMenu2.layoutParams = LinearLayout.LayoutParams(size, size)
                        overHeight.element = (bottomMenuController.mainLayout.bottomMenu2.width / 4) - 10
                    }

                    val viewTreeObserver = bottomMenuController.mainLayout.bMenu0Layout.viewTreeObserver
                    viewTreeObserver.removeOnGlobalLayoutListener(bottomMenuController.layoutListener)
                    bottomMenuController.layoutListener = null
                }
                // Stored as a string under bottomMenuOverHeight on every callback of this kind.
                UiHelper.setSharedPreferencesString(bottomMenuController.activity, "bottomMenuOverHeight", overHeight.element.toString())
            }
            3 -> {
                val intRef = target as Ref.IntRef
                val linearLayout = value as LinearLayout
                // Overwrites the ref with the latest height on each pass, so readers see the most
                // recent measurement.
                intRef.element = linearLayout.height
            }
            else -> {
                val activity = target as KeypadActivity
                val heightLayout = value as LinearLayout
                // Only logs the measured height and y position.
                UiHelper.logDebug("Keyboard Height =" + heightLayout.height + "Keyboard Y =" + heightLayout.y)
            }
        }
    }
}

// The bottom bar's views under the names of its layout beyond those BottomMenuController gives,
// read from CardItemBinding's fields in the order setupMenu passes them; the container is the
// bar's root view and the first tab's layout is bottomMenu0.
private val CardItemBinding.bMenu0Layout get() = firstRow
private val CardItemBinding.bottomMenuBar get() = sixthRow
private val CardItemBinding.bottomMenuContainer get() = eighthRow
