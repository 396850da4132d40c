/*
 * Turns one list of model objects into RecyclerView rows. The constructor's viewType picks one
 * layout and one binding branch for every row in the adapter. onCreateViewHolder inflates the
 * layout and holder for that viewType. onBindViewHolder then casts both the holder and
 * data[position] to the matching classes, so each adapter must get a list of just one model type:
 * OtherInfoMessage for 0, StopEta for 1, Place for 2, RouteInfo2 for 3 and ItemData for any other
 * value. Row clicks pass the bound model to clickListener, and context supplies colours, strings,
 * drawables and remark texts.
 */
package app.ui2

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.wayfinder.ItemData
import app.model2.OtherInfoMessage
import app.model2.Place
import app.model2.RouteInfo2
import app.model2.StopEta
import app.util2.Helpers
import app.util2.UiHelper
import app.viewholder.WayFinderDetailViewHolder
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R

/**
 * data is held by reference, so changes the caller makes to the list show up here only after the
 * caller notifies the adapter. viewType is fixed for the adapter's lifetime and selects the row
 * kind for all positions.
 */
class MultiItemAdapter(val context:MainActivity, val data:ArrayList<Any>, val clickListener: ((Any) -> Unit), val viewType: Int
)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Construction calls UiHelper.themeColors with Main's current theme and mode only when
     * viewType is not 1 or 2; the 1 and 2 branches do nothing.
     */
    init{
        when(viewType){
            1-> {

            }
            2->{

            }
            else ->{
                UiHelper.themeColors(
                    Main.currentTheme,
                    Main.currentMode
                )
            }
        }

    }

    /**
     * Every branch returns data.size, so the row count equals the list size whatever the viewType.
     */
    override fun getItemCount() = when (viewType) {
        0 -> data.size
        1 -> data.size
        2 -> data.size
        3 -> data.size
        else -> data.size
    }


    /**
     * position indexes data directly, and each branch casts the item to one model class, so an
     * item of another class throws ClassCastException during binding.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(viewType) {
            0-> {
                (holder as GeneralTextViewHolder2).let {
                    val info = data[position] as OtherInfoMessage

                    // The listener is set again on every bind, so a recycled holder's click
                    // reports this row's model and not the one it showed before.
                    it.itemView.setOnClickListener(ClickAction(clickListener, info))

                    it.itemLayout.setBackgroundColor(
                        UiHelper.getColorResource(
                            context,
                            3
                        )
                    )
                    // This reads the same OtherInfoMessage as info above, taking the "TITLE" entry
                    // of its data for the left label.
                    it.leftLabel.text = (data[position] as OtherInfoMessage).data.getString("TITLE")
                    UiHelper.applyTextStyleDefaults(
                        it.leftLabel,
                        R.dimen.font_size_little_large,
                        6,
                        context
                    )
                    // This layout's right label is hidden on every bind of this row kind, so only
                    // the title shows.
                    it.rightLabel.visibility = View.GONE
                }
            }
            1 -> {
                (holder as QuickSearchViewHolder).let {
                    if(data.isNotEmpty()) {
                        // This row uses a touch listener rather than a click listener, and passes
                        // the adapter reference that the holder received in onCreateViewHolder.
                        it.itemView.setOnTouchListener(
                            ClickTouchListener(
                                clickListener,
                                data[position] as StopEta,
                                holder.adapter
                            )
                        )
                        it.itemView.setBackgroundColor(
                            UiHelper.getColorResource(
                                context,
                                3
                            )
                        )

                        it.itemNameLabel.text = (data[position] as StopEta).label
                        UiHelper.applyTextStyleDefaults(
                            it.itemNameLabel,
                            R.dimen.font_size_little_large,
                            6,
                            context
                        )


                        // Only an exactly empty remark hides the label. A remark of spaces still
                        // counts as non-empty: "" gives GONE, and "  " gives VISIBLE with blank
                        // text.
                        if ((data[position] as StopEta).remark == "") {
                            it.itemRemarkLabel.visibility = View.GONE
                        } else {
                            it.itemRemarkLabel.visibility = View.VISIBLE
                            it.itemRemarkLabel.text = (data[position] as StopEta).remark
                            UiHelper.applyTextStyleDefaults(
                                it.itemRemarkLabel,
                                R.dimen.font_size_large,
                                6,
                                context
                            )
                            // Bold is set after the style defaults, so it is the last typeface
                            // applied to the remark label.
                            it.itemRemarkLabel.setTypeface(null, Typeface.BOLD)
                        }

                        // Select the icon based on the markers from the data
                        if ((data[position] as StopEta).marker == 'B')
                            // seq is used as a drawable resource id in both paths. Marker 'B'
                            // loads it through tintDrawableWithDefaults with 42, and any other
                            // marker loads it untinted through context.getDrawable.
                            it.iconImg.setImageDrawable(
                                UiHelper.tintDrawableWithDefaults(
                                    context, (data[position] as StopEta).seq, 42
                                )
                            )
                        else it.iconImg.setImageDrawable(
                            context.getDrawable((data[position] as StopEta).seq)
                        )
                    }
                }
            }
            2 -> {
                // After this cast, holder is smart-cast to PoiSubCategoryViewHolder for the rest
                // of the branch. A holder of another class throws here.
                holder as PoiSubCategoryViewHolder

                holder.itemView.setOnClickListener(
                    ClickAction(
                        clickListener, data[position] as Place
                    )
                )

                holder.container.setBackgroundColor(
                    UiHelper.getColorResource(
                        context, 3
                    )
                )

                holder.nameLabel.text = (data[position] as Place).name
                // getDimension returns pixels, which are scaled by Main.fontAdjust and divided by
                // density before being passed as sp. For example, a 16dp dimension at density 2
                // gives 32px, times a fontAdjust of 1.5 gives 48, and dividing by 2 gives 24.
                holder.nameLabel.setTextSize(
                    context.resources.getDimension(R.dimen.font_size_little_large) * Main.fontAdjust / context.resources.displayMetrics.density
                )
                holder.nameLabel.setTextColor(
                    UiHelper.getColorResource(context, 6)
                )

                // Every escaped "\r\n" sequence (backslash r, backslash n) in the address is
                // replaced with a CRLF line break.
                holder.addressLabel.text =
                    (data[position] as Place).address.replace("\\r\\n", "\r\n")
                // The address size uses the same pixels × fontAdjust ÷ density formula as the
                // name, but starts from font_size_normal.
                holder.addressLabel.setTextSize(
                    context.resources.getDimension(R.dimen.font_size_normal) * Main.fontAdjust / context.resources.displayMetrics.density
                )
                holder.addressLabel.setTextColor(
                    UiHelper.getColorResource(context, 6)
                )

                // reset the image drawable colour
                val speakerDrawable = context.getDrawable(R.drawable.speaker)!!.constantState!!.newDrawable().mutate()
                // The speaker drawable above was copied through its constant state and mutated, so
                // this tint changes only this row's instance and not other drawables loaded from
                // R.drawable.speaker.
                UiHelper.setDrawableTint(
                    speakerDrawable,
                    UiHelper.getColorResource(context, 5)
                )
                holder.image.setImageDrawable(speakerDrawable)
                // The position is captured at bind time. If rows move without being rebound, the
                // listener still carries the old index.
                holder.image.setOnClickListener(SwitchClickListener(this, position, 3))

            }

            3->{
                (holder as TransportInfoHolder).let {

                    (data[position] as RouteInfo2).also{ speak ->
                        it.itemView.setOnClickListener(
                            ClickAction(
                                clickListener, speak
                            )
                        )

                        // textColor stays 6 in this branch and is passed to the route and
                        // destination labels.
                        var textColor = 6


                        // The single icon view is hidden because this row shows its transport icon
                        // inside imageContainer instead.
                        it.icon.visibility = View.GONE

                        // Clearing first matters because holders are recycled. Without it, each
                        // rebind would add another icon view next to the old ones.
                        it.imageContainer.removeAllViews()
                        it.imageContainer.addView(
                            UiHelper.createTransportIconView(
                                context,
                                speak.specialType.toInt(),
                                speak.companyCode
                            )
                        )
                        // The company display name and route number are joined with one space; a
                        // display name "X" and routeNo "1A" give "X 1A".
                        it.companyRouteLabel.text = Helpers.concat3(
                            UiHelper.getCompanyDisplayName(
                                context,
                                speak.companyCode
                            ), " ", speak.routeNo
                        )
                        UiHelper.applyTextStyleDefaults(
                            it.companyRouteLabel,
                            R.dimen.font_size_tiny_large,
                            textColor,
                            context
                        )
                        it.companyRouteLabel.setTypeface(null, Typeface.BOLD)

                        it.oriDestLabel.text =
                            speak.dest
                        UiHelper.applyTextStyleDefaults(
                            it.oriDestLabel,
                            R.dimen.font_size_short_cut,
                            textColor,
                            context
                        )

                        // The remark label is styled before its text and visibility are decided
                        // below, so the style applies whichever path is taken.
                        UiHelper.applyTextStyleDefaults(
                            it.remarkLabel,
                            R.dimen.font_size_short_cut,
                            2,
                            context
                        )

                        // show the remark for the special type, if any
                        when (speak.specialType.toInt()) {
                            // Only specialType values 1, 2 and 3 show a remark, each taken from a
                            // matching field on MainActivity; any other value hides the label.
                            1 -> {
                                it.specialRemarkLabel.text = context.specialTypeOneRemark
                                it.specialRemarkLabel.visibility = View.VISIBLE
                            }
                            2 -> {
                                it.specialRemarkLabel.text = context.specialTypeTwoRemark
                                it.specialRemarkLabel.visibility = View.VISIBLE
                            }
                            3 -> {
                                it.specialRemarkLabel.text = context.specialTypeThreeRemark
                                it.specialRemarkLabel.visibility = View.VISIBLE
                            }
                            else -> {
                                it.specialRemarkLabel.visibility = View.GONE
                            }
                        }
                        // The special remark label is styled after its text is set and even when
                        // it is hidden, so a recycled holder keeps a consistent style.
                        UiHelper.applyTextStyleDefaults(
                            it.specialRemarkLabel,
                            R.dimen.font_size_short_cut,
                            2,
                            context
                        )

                        // join the non-blank remark lines
                        if (speak.remark.length > 0) {
                            // The label is shown whenever remark has any characters, even if every
                            // line turns out blank. In that case it shows empty text.
                            it.remarkLabel.visibility = View.VISIBLE
                            var remarkMsg = ""
                            // split("\\n") splits on the two-character sequence backslash then n,
                            // not on a real line break. For "Route A\\n \\nNight" the pieces are
                            // "Route A", " " and "Night", and the result is "Route A" and "Night"
                            // on two lines.
                            for (i in speak.remark.split("\\n")) {
                                // trim is used only for the blank test; kept pieces are appended
                                // untrimmed, with their own leading and trailing spaces.
                                if (i.trim() != "") {
                                    // A line break is added only before the second and later kept
                                    // pieces, so the text never starts or ends with one.
                                    if (remarkMsg != "") remarkMsg =
                                        Helpers.concat2(remarkMsg, "\n")
                                    remarkMsg =
                                        remarkMsg + i
                                }
                            }
                            it.remarkLabel.text = remarkMsg
                        } else {
                            // An empty remark hides the label, so a recycled holder does not show
                            // the previous route's remark.
                            it.remarkLabel.visibility = View.GONE
                        }

                    }
                }
            }
            else ->{
                (holder as WayFinderDetailViewHolder).let {

                    // Check Walking
                    (data[position]  as ItemData).also { walkItem->
                        it.itemView.setOnClickListener(ClickAction(clickListener, walkItem))

                        // drawable has no initial value, but every branch of the poiType match
                        // below assigns it, including the else branch, so it is set before the
                        // icon reads it.
                        var drawable: Drawable?

                        it.walkImgView.visibility = View.GONE

                        // This is the same ItemData as walkItem, read again to fill the
                        // destination label.
                        it.destLabel.text = (data[position] as ItemData).name

                        UiHelper.applyTextStyleDefaults(
                            it.destLabel,
                            R.dimen.font_size_large,
                            6,
                            context
                        )

                        // The walk label always gets the same string; whether it shows depends on
                        // walkItem.selected below.
                        val walk = context.getString(R.string.wayfinder_category_walk_to)
                        it.walkLabel.text = walk
                        UiHelper.applyTextStyleDefaults(
                            it.walkLabel,
                            R.dimen.font_size_larger,
                            18,
                            context
                        )

                        UiHelper.logDebug("[wfia] poiType: poi_${walkItem.poiType}")
                        // The key is "poi_" plus poiType; for example "hotel" becomes "poi_hotel"
                        // and loads R.drawable.poi_hotel. Any unmatched or empty poiType falls
                        // through to the else branch, which loads poi_accessible_toilet.
                        when ("poi_" + walkItem.poiType) {
                            "poi_cruise_terminal" -> {
                                drawable =
                                    context.getDrawable(R.drawable.poi_cruise_terminal)
                            }

                            "poi_hk_scout_center" -> {
                                drawable =
                                    context.getDrawable(R.drawable.poi_hk_scout_center)
                            }
                            "poi_high_speed_rail" -> {
                                drawable =
                                    context.getDrawable(R.drawable.poi_high_speed_rail)
                            }
                            "poi_shops_and_restaurants" -> {
                                drawable =
                                    context.getDrawable(R.drawable.poi_shops_and_restaurants)
                            }
                            "poi_attraction" -> {
                                drawable =
                                    context.getDrawable(R.drawable.poi_attraction)
                            }
                            "poi_cross_boundary_coach_terminal" -> {
                                drawable =
                                    context.getDrawable(R.drawable.poi_cross_boundary_coach_terminal)
                            }
                            "poi_mtr_stn" -> {
                                drawable =
                                    context.getDrawable(R.drawable.poi_mtr_stn)
                            }
                            "poi_government" -> {
                                drawable =
                                    context.getDrawable(R.drawable.poi_government)
                            }
                            "poi_public_swimming_pool" -> {
                                drawable =
                                    context.getDrawable(R.drawable.poi_public_swimming_pool)
                            }
                            "poi_police_stn" -> {
                                drawable =
                                    context.getDrawable(R.drawable.poi_police_stn)
                            }
                            "poi_airport_express" -> {
                                drawable =
                                    context.getDrawable(R.drawable.poi_airport_express)
                            }
                            "poi_park_or_green_area" -> {
                                drawable =
                                    context.getDrawable(R.drawable.poi_park_or_green_area)
                            }
                            "poi_accessible_toilet" -> {
                                drawable =
                                    context.getDrawable(R.drawable.poi_accessible_toilet)
                            }
                            "poi_hospital" -> {
                                drawable =
                                    context.getDrawable(R.drawable.poi_hospital)
                            }
                            "poi_water_taxi" -> {
                                drawable =
                                    context.getDrawable(R.drawable.poi_water_taxi)
                            }
                            "poi_public_toilet" -> {
                                drawable =
                                    context.getDrawable(R.drawable.poi_public_toilet)
                            }
                            "poi_lift" -> {
                                drawable =
                                    context.getDrawable(R.drawable.poi_lift)
                            }
                            "poi_theatre" -> {
                                drawable =
                                    context.getDrawable(R.drawable.poi_theatre)
                            }
                            "poi_star_ferry" -> {
                                drawable =
                                    context.getDrawable(R.drawable.poi_star_ferry)
                            }
                            "poi_playground" -> {
                                drawable =
                                    context.getDrawable(R.drawable.poi_playground)
                            }
                            "poi_market" -> {
                                drawable =
                                    context.getDrawable(R.drawable.poi_market)
                            }
                            "poi_hotel" -> {
                                drawable =
                                    context.getDrawable(R.drawable.poi_hotel)
                            }
                            "poi_shops" -> {
                                drawable =
                                    context.getDrawable(R.drawable.poi_shops)
                            }
                            "poi_bus_terminal" -> {
                                drawable =
                                    context.getDrawable(R.drawable.poi_bus_terminal)
                            }
                            "poi_jade_street" -> {
                                drawable =
                                    context.getDrawable(R.drawable.poi_jade_street)
                            }
                            "poi_cross_boundary_ferry" -> {
                                drawable =
                                    context.getDrawable(R.drawable.poi_cross_boundary_ferry)
                            }
                            "poi_urban_taxi_stand" -> {
                                drawable =
                                    context.getDrawable(R.drawable.poi_urban_taxi_stand)
                            }
                            else -> drawable =
                                context.getDrawable(R.drawable.poi_accessible_toilet)
                        }

                        // The POI icon, the minute label and the walk badge are shown only when
                        // minText is non-empty. With an empty minText, the icon is cleared,
                        // hasWalk has no effect and the badge stays hidden.
                        if (walkItem.walkTime.length > 0) {
                            // This VISIBLE is provisional. The hasWalk check below sets
                            // walkImgView again, to VISIBLE or GONE, before the bind ends.
                            it.walkImgView.visibility = View.VISIBLE
                            it.minLabel.visibility = View.VISIBLE
                            it.minLabel.text = walkItem.walkTime
                            UiHelper.applyTextStyleDefaults(
                                it.minLabel,
                                R.dimen.font_size_large,
                                6,
                                context
                            )

                            // The POI icon gets the drawable chosen above only in this branch; the
                            // other branch clears it to null.
                            it.icon.setImageDrawable(drawable)

                            if (walkItem.hasWalk) {
                                it.walkImgView.visibility = View.VISIBLE
                                val btnDrawable =
                                    context.getDrawable(R.drawable.walking_3x)!!.constantState!!.newDrawable().mutate()
                                // The walking drawable was copied and mutated on the line above,
                                // so tinting it leaves other users of R.drawable.walking_3x
                                // unchanged.
                                UiHelper.setDrawableTint(
                                    btnDrawable,
                                    UiHelper.getColorResource(
                                        context,
                                        18
                                    )
                                )
                                it.walkImg.setImageDrawable(btnDrawable)
                                // The badge background is copied from the view's current
                                // background and mutated before it is changed. The cast requires
                                // that background to be a GradientDrawable, or it throws
                                // ClassCastException.
                                val shape = (it.walkImgView.background.constantState!!.newDrawable().mutate() as GradientDrawable)
                                shape.setColor(Color.parseColor("#470e69"))
                                // GradientDrawable takes stroke width and corner radius in pixels,
                                // so the badge gets a 2px border and 10px corners whatever the
                                // screen density.
                                shape.setStroke(
                                    2,
                                    UiHelper.getColorResource(
                                        context,
                                        18
                                    )
                                )
                                shape.cornerRadius = 10f
                                // The customised shape replaces the background. The next bind
                                // copies from it, and setColor and setStroke are applied again
                                // each time.
                                it.walkImgView.background = shape
                            } else {
                                it.walkImgView.visibility = View.GONE
                            }
                        } else {
                            it.walkImgView.visibility = View.GONE
                            it.minLabel.visibility = View.GONE
                            it.icon.setImageDrawable(null)
                        }

                        // Selection picks the container background, whether the walk label shows,
                        // and the header's layout weight: 0.4 when selected and 0.6 otherwise.
                        if (walkItem.selected) {
                            UiHelper.setDefaultBackground(
                                it.container,
                                37,
                                context
                            )
                            it.walkLabel.visibility = View.VISIBLE
                            (it.headerView.layoutParams as LinearLayout.LayoutParams).weight =
                                0.4f
                            // These calls must stay after the earlier styling of minLabel and
                            // destLabel so that the selected colour overrides the colour those
                            // calls set. minLabel is restyled even when it is hidden.
                            UiHelper.applyTextStyleDefaults(
                                it.minLabel,
                                R.dimen.font_size_large,
                                18,
                                context
                            )
                            UiHelper.applyTextStyleDefaults(
                                it.destLabel,
                                R.dimen.font_size_large,
                                18,
                                context
                            )
                        } else {
                            // The unselected path does not restyle minLabel and destLabel. They
                            // keep the styling set earlier in this same bind, which also resets a
                            // holder that last showed a selected row.
                            UiHelper.setDefaultBackground(
                                it.container,
                                3,
                                context
                            )
                            it.walkLabel.visibility = View.GONE
                            (it.headerView.layoutParams as LinearLayout.LayoutParams).weight =
                                0.6f
                        }

                        // The badge click passes this adapter, the bind-time position and 8, so
                        // the index can go stale in the same way as the speaker listener above.
                        it.walkImgView.setOnClickListener(
                            SwitchClickListener(
                                this,
                                position,
                                8
                            )
                        )
                        // The badge's spoken description is built from the walk-to string and the
                        // button string, so accessibility services announce it as a button.
                        Helpers.setContentDescription(
                            context.getString(R.string.wayfinder_category_walk_to),
                            context.getString(R.string.talkback_button),
                            it.walkImgView
                        )
                    }

                }
            }
        }
}

    /**
     * The viewType parameter is not read. The layout always follows the constructor's viewType, so
     * every holder this adapter creates has the same class.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (this.viewType) {
        0 -> {
            // Inflating against parent with attachToRoot false gives the view the parent's layout
            // params but leaves attaching it to RecyclerView.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.general_2_text_item, parent, false)
            view.setBackgroundColor(
                UiHelper.getColorResource(
                    context,
                    3
                )
            )
            GeneralTextViewHolder2(view)
        }
        1 -> {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.quick_search_keyword_item, parent, false)
            // The background is also set when binding, on itemView again, so a recycled holder
            // keeps the same colour.
            view.setBackgroundColor(
                UiHelper.getColorResource(
                    context,
                    3
                )
            )
            // This adapter is handed to the holder, and binding reads it back as holder.adapter
            // for the touch listener.
            QuickSearchViewHolder(this, view)
        }
        2 -> {
            // The POI sub-category layout gets no background here; binding colours the holder's
            // container instead.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.poi_sub_category_dialog_list, parent, false)
            PoiSubCategoryViewHolder(view)
        }

        3 -> {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.transport_info_item,
                parent,
                false
            )
            TransportInfoHolder(
                view
            )
        }
        else -> {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.way_finder_category_adapter, parent, false)
            // WayFinderDetailViewHolder is used for every viewType outside 0 to 3, which matches
            // the ItemData binding branch.
            WayFinderDetailViewHolder(view)
        }
    }

}
