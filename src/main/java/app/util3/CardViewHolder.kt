package app.util3

import androidx.cardview.widget.CardView

/** Two values held together (a card's drawable and its view, a task and its source). */
class CardViewHolder(@JvmField val first: Any?, @JvmField val second: Any?) {
    // --- the card's shadow padding (second is the CardView) ---
    /** Sets the shadow padding of the card in [second]; its delegate is private to the library: by reflection. */
    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        val delegate = CardView::class.java.getDeclaredField("mCardViewDelegate").apply { isAccessible = true }.get(second)
        Class.forName("androidx.cardview.widget.CardViewDelegate")
            .getDeclaredMethod("setShadowPadding", Int::class.java, Int::class.java, Int::class.java, Int::class.java)
            .apply { isAccessible = true }.invoke(delegate, left, top, right, bottom)
    }
}
