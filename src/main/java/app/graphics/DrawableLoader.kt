package app.graphics

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

/** A drawable resource of the app (null when it cannot be loaded). */
object DrawableLoader {
    @JvmStatic fun getDrawable(context: Context, drawableRes: Int): Drawable? = ContextCompat.getDrawable(context, drawableRes)
    @JvmStatic fun load(context: Context, drawableRes: Int): Drawable? = getDrawable(context, drawableRes)
}
