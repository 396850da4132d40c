package l9

import androidx.viewpager2.widget.ViewPager2

/** Page-by-page moves of a pager (previous/next page commands). */
class CyclingController(@JvmField val pager: ViewPager2)
