package androidx.viewpager2.widget

import advertising.AdvertisingView
import app.promotion.PromotionData

/**
 * Page change callback of the advertising pager (kind 1, the only one used): it keeps
 * currentPosition on the page shown and updates the "n / total" label and the dot row.
 */
class AdvertisingPageCallback(
    private val kind: Int,
    private val items: List<PromotionData>,
    private val view: AdvertisingView
) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        if (kind != 1) return
        view.currentPosition = position
        view.setPageNumber(position, items.size)
        view.addPageIndicators(position, items.size)
    }
}
