package ui

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.util2.UiHelper
import com.galbefen.MainActivity
import com.galbefen.R

/** A page header (header_view_new): a left button, the title and a container for a custom right view. */
class HeaderView(val activity: MainActivity) {

    class Binding(
        val root: LinearLayout,
        val bgContainer: LinearLayout,
        val leftButton: ImageView,
        val leftButtonView: LinearLayout,
        val titleLabel: TextView,
        val rightContainer: LinearLayout,
    )

    val binding: Binding = LayoutInflater.from(activity).inflate(R.layout.header_view_new, null, false).let { view ->
        fun <T : View> required(id: Int): T = view.findViewById(id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        Binding(
            view as LinearLayout,
            required(R.id.header_bg_container),
            required(R.id.header_left_btn),
            required(R.id.header_left_btn_view),
            required(R.id.header_title_label),
            required(R.id.header_customize_right_layout),
        )
    }

    /** Shows or hides the left button's slot. */
    fun setup(showLeftButton: Boolean) {
        binding.leftButtonView.visibility = if (showLeftButton) View.VISIBLE else View.GONE
    }

    /** Colours the header with the current theme (16 background, 2 title). */
    fun applyTheme() {
        binding.bgContainer.setBackgroundColor(UiHelper.getColorResource(activity, 16))
        binding.titleLabel.setTextColor(UiHelper.getColorResource(activity, 2))
    }

    fun clearButtons() {
        binding.leftButton.setOnClickListener(null)
        binding.leftButton.setImageDrawable(null)
        binding.rightContainer.removeAllViews()
    }

    fun setLeftButton(listener: View.OnClickListener, iconRes: Int, tint: Boolean, visible: Boolean) {
        binding.leftButton.setOnClickListener(listener)
        binding.leftButton.setImageResource(iconRes)
        if (tint) binding.leftButton.setColorFilter(UiHelper.getColorResource(activity, 37))
        binding.leftButtonView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setRightView(view: View) {
        binding.rightContainer.removeAllViews()
        binding.rightContainer.addView(view)
    }

    fun setTitle(title: String) {
        binding.titleLabel.text = title
    }

    fun layout(): LinearLayout = binding.root
}
