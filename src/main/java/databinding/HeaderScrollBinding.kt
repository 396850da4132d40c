package databinding

import android.view.View

/**
 * Views of the tips page (tips_view): the root, the dot index row, the next and skip buttons,
 * the main view and the image pager. kind is the layout's number (9 for the tips page).
 */
class HeaderScrollBinding(
    @JvmField val root: View,
    @JvmField val indexView: View,
    @JvmField val nextButton: View,
    @JvmField val skipButton: View,
    @JvmField val mainView: View,
    @JvmField val contentPager: View,
    @JvmField val kind: Int
)
