/*
 * Shows keyword search results in a RecyclerView, one general_item row per string in data. Each
 * row is bound with a bold name, a tinted search icon, a close icon and hidden secondary parts.
 * Touches on the row go through ClickTouchListener to the supplied clickListener with the row's
 * text, so data must hold only Strings.
 */
package app.ui2

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView

import app.ui.SpecialEffectsUtils
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import app.util2.UiHelper

import java.util.ArrayList


// Adapter for Keyword Search Results
class KeywordSearchAdapter(val context: MainActivity, val data: ArrayList<*>, val clickListener: Function1<Any, Boolean>): RecyclerView.Adapter <RecyclerView.ViewHolder>() {

    /**
     * Computed once at construction from the current theme and mode, then used to scale the icon
     * to 30 density-independent units.
     */
    val density: Float = SpecialEffectsUtils.getDisplayMetricsFor(Main.currentTheme, Main.currentMode, context).density

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder_ = holder as GeneralItemHolder
        val labels = data
        // The cast throws ClassCastException if an entry is not a String, and the same entry is
        // cast again to CharSequence for the label.
        val labelName = labels[position] as String
        holder_.itemView.setOnTouchListener(ClickTouchListener(clickListener, labelName, holder_.parentAdapter))
        // Set item background
        holder_.generalItem.setBackgroundColor(
            UiHelper.getColorResource(
                context,
                3
            )
        )
        // Name label
        holder_.label1.setText(labels[position] as CharSequence)
        holder_.label1.setTypeface(
            null,
            Typeface.BOLD
        )
        UiHelper.applyTextStyleDefaults(holder_.label1, R.dimen.font_size_large, 6, context)
        // Image
        val imageSize = (density * 30).toInt()
        // Density is scaled before truncation, so at 2.75 the image is (2.75 * 30).toInt() = 82 px square.
        holder_.leftImage.setLayoutParams(LinearLayout.LayoutParams(imageSize, imageSize))
        holder_.leftImage.setImageDrawable(
            UiHelper.tintDrawableWithDefaults(
                context,
                R.drawable.search,
                42,
                24,
                24
            )
        )
        // Hide second label
        holder_.label2.setVisibility(View.GONE)
        // Close icon on the right
        holder_.rightImage.setImageResource(R.drawable.close_svg)
        // Hide bar layout
        holder_.barLayout.setVisibility(View.GONE)
        // A GONE view receives no taps, so this close handler only matters if the layout is made
        // visible again.
        val clickHandler = SwitchClickListener(this, position, 0)
        // Hide right side
        holder_.rightImageLayout.setOnClickListener(clickHandler)
        holder_.rightImageLayout.setVisibility(View.GONE)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The row background is set here on inflation and again on every bind, with the same color
        // index 3.
        return SpecialEffectsUtils.inflateLayout(parent, "parent", R.layout.general_item,
            parent, false).let {
            it.setBackgroundColor(UiHelper.getColorResource(context, 3))
            GeneralItemHolder(this, it)
        }
    }
}
