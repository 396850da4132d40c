/*
 * Shows a list of taxi stops as text-only rows, where every element of data must be a TaxiStop or
 * the casts throw ClassCastException. onCreateViewHolder inflates general_item into a
 * GeneralItemViewHolder. onBindViewHolder hides both image slots, styles and fills the two labels
 * with the stop's taxiType and name, colors the row and sets a joined accessibility description.
 * It also attaches a SwitchClickListener that hands the stop to clickListener under code 4.
 */
package app.general

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import app.click.SwitchClickListener
import app.stop.TaxiStop
import app.ui.SpecialEffectsUtils
import app.util2.UiHelper
import webcast.ResponseHandler

import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R

import java.util.ArrayList

class GeneralItemAdapter(
        private val context: MainActivity,
        private val data: ArrayList<Any>,
        private val clickListener: ResponseHandler
        ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    init {
        val colorSet = UiHelper.themeColors(Main.currentTheme, Main.currentMode)
    }

    companion object {
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myViewHolder = holder as GeneralItemViewHolder
        // The listener is rebuilt on every bind so a recycled row reports the stop now at its
        // position, not the one it showed before.
        val onClickListener = SwitchClickListener(4, clickListener, data.get(position) as TaxiStop)
        holder.itemView.setOnClickListener(onClickListener)
        // Visibility is set on every bind, because a recycled holder keeps whatever state its
        // previous bind left.
        myViewHolder.leftImgView.setVisibility(View.GONE)
        myViewHolder.rightImgView.setVisibility(View.GONE)
        val labelView = myViewHolder.labelView
        labelView.setVisibility(LinearLayout.VISIBLE)

           UiHelper.applyTextStyleDefaults(
               myViewHolder.label1,
               R.dimen.font_size_little_large,
               98,
               context
           )
          UiHelper.applyTextStyleDefaults(
            myViewHolder.label2,
            R.dimen.font_size_large,
            6,
            context
           )
          myViewHolder.label1.text = (data.get(position) as TaxiStop).taxiType
            myViewHolder.label2.text = (data.get(position) as TaxiStop).name
        // This colors the inner general_item layout (the subclass field reached through the cast),
        // while the click listener above goes on the base ViewHolder's itemView.
        val bgColor = UiHelper.getColorResource(context, 3)
        (holder as GeneralItemViewHolder).itemView.setBackgroundColor(bgColor)
           // Reads the same two fields as the labels, plus the button role string, so screen
           // readers announce the row as one button.
           app.text.SharedHelpers.setJoinedDescription( (data.get(position) as TaxiStop).taxiType, (data.get(position) as TaxiStop).name, context.getString(R.string.talkback_button), labelView)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = SpecialEffectsUtils.inflateLayout(parent, "parent", R.layout.general_item, parent,false)
        return GeneralItemViewHolder(view)
    }
}
