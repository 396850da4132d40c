package q

/**
 * The shadow insets of a card: the card library's RoundRectDrawableWithShadow computes them in
 * package-private statics: by reflection.
 */
object RoundRectHelper {
    private val shadowClass = Class.forName("androidx.cardview.widget.RoundRectDrawableWithShadow")

    private fun padding(name: String, maxShadowSize: Float, cornerRadius: Float, addPaddingForCorners: Boolean): Float =
        shadowClass.getDeclaredMethod(name, Float::class.java, Float::class.java, Boolean::class.java)
            .apply { isAccessible = true }.invoke(null, maxShadowSize, cornerRadius, addPaddingForCorners) as Float

    fun horizontalPadding(maxShadowSize: Float, cornerRadius: Float, addPaddingForCorners: Boolean): Float =
        padding("calculateHorizontalPadding", maxShadowSize, cornerRadius, addPaddingForCorners)

    fun verticalPadding(maxShadowSize: Float, cornerRadius: Float, addPaddingForCorners: Boolean): Float =
        padding("calculateVerticalPadding", maxShadowSize, cornerRadius, addPaddingForCorners)
}
