/*
 * A click listener that switches a DialogController into its loading state. The container becomes
 * a centered square, the progress bar and title show, the icon and message layout hide, and the
 * title shows the loading string. The owner is cast to DialogController, so passing another type
 * throws.
 */
package app.ui3

import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.galbefen.R

class ProgressDialogClickListener2(
    val owner: Any,
    val scale: Float,
    val mode: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                val delegate = owner as DialogController
                // The scale multiplies a side of 100, so scale 2.5 makes a 250 by 250 px
                // container. Fresh LinearLayout params replace the old ones, which drops any
                // margins or weight set earlier.
                val size = (100 * scale).toInt()
                delegate.container.layoutParams = LinearLayout.LayoutParams(size, size)
                delegate.container.gravity = Gravity.CENTER
                delegate.progressBar.visibility = View.VISIBLE
                delegate.icon.visibility = View.GONE
                delegate.titleView.visibility = View.VISIBLE
                delegate.messageLayout.visibility = View.GONE
                delegate.titleView.text = delegate.context.getString(R.string.general_loading)
            }
            else -> {
                val delegate = owner as DialogController
                val size = (100 * scale).toInt()
                delegate.container.layoutParams = LinearLayout.LayoutParams(size, size)
                delegate.container.gravity = Gravity.CENTER
                delegate.progressBar.visibility = View.VISIBLE
                delegate.icon.visibility = View.GONE
                delegate.titleView.visibility = View.VISIBLE
                delegate.messageLayout.visibility = View.GONE
                delegate.titleView.text = delegate.context.getString(R.string.general_loading)
            }
        }
    }
}
