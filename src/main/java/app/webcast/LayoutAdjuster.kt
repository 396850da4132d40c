/*
 * Applies sizes and margins once views have been measured, for one of four screens chosen by kind.
 * The target is cast to the controller type that matches the kind, so a mismatched pair throws
 * ClassCastException. Each branch sets layout params or gravity from measured sizes or density,
 * then removes a listener from the observer it reads. Kinds 1 to 3 also set the owner's stored
 * listener field to null, so the adjustment is not repeated on later layout passes.
 */
package app.webcast

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import advertising.AdvertisingView
import app.oblalio.OblaLioPage
import app.ui4.HeaderController
import app.text.SharedHelpers

class LayoutAdjuster(
    val kind: Int,
    val target: Any,
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        when (kind) {
            0 -> {
                val owner = target as WebcastController
                owner.mainLayout.webcastLocationButtonHk.height
                owner.mainLayout.webcastLocationButtonKln.gravity = 17
                owner.mainLayout.webcastLocationButtonTw.gravity = 17
                owner.mainLayout.webcastLocationButtonBbi.gravity = 17
                owner.mainLayout.webcastLocationButtonTm.gravity = 17
                owner.mainLayout.webcastLocationButtonHk.gravity = 17
                // The removal only has an effect if owner.playerView is the listener registered on
                // this button's observer.
                owner.mainLayout.webcastLocationButtonHk.viewTreeObserver.removeOnGlobalLayoutListener(owner.playerView)
            }
            1 -> {
                val owner = target as AdvertisingView
                val binding = owner.binding
                var buttonLayout: LinearLayout.LayoutParams
                // With the everyday button gone, the two remaining buttons split the row in halves;
                // otherwise three buttons take a third each. Width 0 lets the weight decide width,
                // and -1 is MATCH_PARENT height.
                if (binding.everydayBtn.visibility == View.GONE) {
                    buttonLayout = LinearLayout.LayoutParams(0, -1)
                    buttonLayout.weight = 0.5f
                    buttonLayout.gravity = Gravity.CENTER_VERTICAL
                    // Margin is 5 density-scaled pixels, truncated by toInt. For example, density
                    // 2.0 gives 10 and density 2.75 gives 13 rather than 13.75.
                    val margin = (5 * owner.density).toInt()
                    buttonLayout.setMargins(margin, margin, margin, margin)
                    // Both buttons hold the same LayoutParams instance.
                    binding.markerColor.layoutParams = buttonLayout
                    binding.closeBtn.layoutParams = buttonLayout
                } else {
                    buttonLayout = LinearLayout.LayoutParams(0, -1)
                    buttonLayout.weight = 0.33f
                    buttonLayout.gravity = Gravity.CENTER_VERTICAL
                    val margin = (5 * owner.density).toInt()
                    buttonLayout.setMargins(margin, margin, margin, margin)
                    binding.everydayBtn.layoutParams = buttonLayout
                    binding.markerColor.layoutParams = buttonLayout
                    binding.closeBtn.layoutParams = buttonLayout
                }
                // Unregisters and drops the stored listener, so the weights are set just once.
                binding.bottomView.viewTreeObserver.removeOnGlobalLayoutListener(owner.viewHelper)
                owner.viewHelper = null
            }
            2 -> {
                val owner = target as HeaderController
                val binding = owner.binding
                SharedHelpers.logInt(binding.zoomView.height, "observer ")
                val section = binding.dataView
                val layoutParams = section.layoutParams as ViewGroup.MarginLayoutParams
                // Bottom margin is half of zoomView's measured height by integer division, so a
                // height of 301 gives 150.
                layoutParams.setMargins(0, 0, 0, binding.zoomView.height / 2)
                section.layoutParams = layoutParams
                binding.contentRoot.viewTreeObserver.removeOnGlobalLayoutListener(owner.globalLayoutListener)
                owner.globalLayoutListener = null
            }
            else -> {
                val owner = target as OblaLioPage
                SharedHelpers.logInt(owner.mainLayout.menuView.height, "observer ")
                // A menu shorter than 50 pixels gives a negative bottom margin; for example,
                // height 40 gives -10.
                val margin = owner.mainLayout.menuView.height - 50
                val sections = owner.viewArray
                // Every view in viewArray gets the same bottom margin, and an empty array changes
                // nothing.
                for (index in 0 until sections.size) {
                    val layoutParams = sections[index].layoutParams as ViewGroup.MarginLayoutParams
                    layoutParams.setMargins(0, 0, 0, margin)
                    sections[index].layoutParams = layoutParams
                }
                owner.mainLayout.menuView.viewTreeObserver.removeOnGlobalLayoutListener(owner.layoutListener)
                owner.layoutListener = null
            }
        }
    }
}
