/*
 * Turns a list of AccessInfo items into walking-route rows. onCreateViewHolder always inflates
 * route_search_walking_item and wraps it in a RouteWalkingViewHolder. onBindViewHolder first hides
 * every optional view, then shows again only what the item asks for: a type icon, warning text,
 * hazard images, an origin or destination menu, a speaker button and an hours button. Taps go to
 * listener objects that receive this adapter, the position or the item.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemBinding
import app.model2.AccessInfo
import app.ui.SpecialEffectsUtils
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import app.util2.UiHelper

/**
 * The data list is read by position on every bind. Row count and content follow whatever the list
 * holds at bind time.
 */
class RouteSearchWalkingAdapter
(@JvmField val context: MainActivity, @JvmField val data: ArrayList<AccessInfo>,
        @JvmField val pt_mode: Boolean, @JvmField val displayRemark: Boolean, @JvmField val showAccessInfo: Function1<AccessInfo?, Unit>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    @JvmField
    val TAG = "routeSearchWalkingAdapter"
    // Positions passed to onBindViewHolder index straight into data, so they run from 0 to size
    // minus 1.
    override fun getItemCount(): Int {
        return data.size
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast works because onCreateViewHolder builds nothing but RouteWalkingViewHolder. Any
        // other holder type would throw ClassCastException here.
        val itemViewHolder = holder as RouteWalkingViewHolder
        "onBindViewHolder"
        // This local shadows the list property. From here on, data means the single AccessInfo at
        // this position.
        val data = data[position]
        // The listener is set again on every bind because holders are recycled. Each bind replaces
        // the listener left by the row this holder showed before.
        itemViewHolder.itemView.setOnClickListener(TaggedClickListener(itemViewHolder.parentAdapter, showAccessInfo, data))

        // This uses the same color lookup that onCreateViewHolder applies to the row root.
        val walkBackgroundColor = UiHelper.getColorResource(context, 3)

        itemViewHolder.walkingItemView!!.setBackgroundColor(walkBackgroundColor)

        // Recycled holders keep the visibility left by the previous item. Without this reset, a
        // hazard icon or remark from an earlier row would show on a row that has none.
        itemViewHolder.menuView!!.visibility = View.GONE
        itemViewHolder.slopesImage!!.visibility = View.GONE
        itemViewHolder.narrowImage!!.visibility = View.GONE
        itemViewHolder.stairImage!!.visibility = View.GONE
        itemViewHolder.crossingImage!!.visibility = View.GONE
        itemViewHolder.escalatorImage!!.visibility = View.GONE
        itemViewHolder.obstaclesImage!!.visibility = View.GONE
        itemViewHolder.noDropKerbImage!!.visibility = View.GONE
        itemViewHolder.railImage!!.visibility = View.GONE
        itemViewHolder.noLightImage!!.visibility = View.GONE
        itemViewHolder.warningView!!.visibility = View.GONE
        itemViewHolder.remarksView!!.visibility = View.GONE

        // Origin and destination markers keep their own images, other points get a tinted icon
        if (data.pointNo != R.drawable.direction_ori_3x && data.pointNo != R.drawable.direction_dest_2x) itemViewHolder.walkingImage!!.setImageDrawable(UiHelper.tintDrawableWithDefaults(context, data.pointNo, 26, 0, 0, null, 120)) else itemViewHolder.walkingImage!!.setImageResource(data.pointNo)
        // Despite its name, this holds the item's distance text, which is shown in distanceLabel.
        val remarkString = data.distance
        itemViewHolder.descLabel.text = data.desc
        UiHelper.applyTextStyleDefaults(itemViewHolder.descLabel, R.dimen.font_size_little_large, 6, context, null, null, 112);
        itemViewHolder.distanceLabel.text = remarkString
        UiHelper.applyTextStyleDefaults(itemViewHolder.distanceLabel, R.dimen.font_size_normal, 6, context, null, null, 112)
        // The speaker is shown only when voiceover is enabled. The ORIGIN and DESTINATION branches
        // below hide it again, so they must run after this line.
        val showSpeaker = Main.voiceoverEnable
        if (showSpeaker) itemViewHolder.speakerView!!.visibility = View.VISIBLE else itemViewHolder.speakerView!!.visibility = View.GONE
        // Origin and destination offer the same menu options. Only the last RouteMenuClickListener
        // argument differs: 0 for ORIGIN, 1 for DESTINATION.
        val bookmarkList: ArrayList<String> = ArrayList()
        bookmarkList.add("BOOKMARK")
        bookmarkList.add("BOOKMARK_HOME")
        bookmarkList.add("STREET_VIEW")
        if (data.type == "ORIGIN") {
            itemViewHolder.menuView!!.visibility = View.VISIBLE
            itemViewHolder.speakerView!!.visibility = View.GONE
            itemViewHolder.menuView.setOnClickListener(RouteMenuClickListener(this, bookmarkList, 0))
        }
        if (data.type == "DESTINATION") {
            itemViewHolder.menuView!!.visibility = View.VISIBLE
            itemViewHolder.speakerView!!.visibility = View.GONE
            itemViewHolder.menuView.setOnClickListener(RouteMenuClickListener(this, bookmarkList, 1))
        }
        // Maps the item's type code to an icon, and any unknown code yields -99, which hides
        // typeImage. For example, "XGZEB" gives w_road and is shown tinted, while "MTR" gives
        // w_mtr.
        val typeResource: Int = when (data.type) {
            "LIFT" -> R.drawable.w_lift
            "STAIR" -> R.drawable.w_stair
            "RAMP" -> R.drawable.w_ramp
            "MTR" -> R.drawable.w_mtr
            "XGCAU", "XGZEB" -> R.drawable.w_road
            "XGSIG", "XGSSD" -> R.drawable.w_roadsignal
            "XGOTH" -> R.drawable.w_crossother
            "BRIDGE" -> R.drawable.w_bridge
            "ESCALU" -> R.drawable.w_escalu
            "ESCALD" -> R.drawable.w_escald
            "ESCALB" -> R.drawable.w_escalb
            "SUBWAY" -> R.drawable.w_subway
            "INDOOR" -> R.drawable.w_indoor
            else -> -99
        }
        if (typeResource == -99) itemViewHolder.typeImage!!.visibility =
            View.GONE else {
            itemViewHolder.typeImage!!.visibility = View.VISIBLE
            // The MTR icon is set as a plain resource, and every other icon is tinted.
            if (typeResource == -99 || typeResource == R.drawable.w_mtr) itemViewHolder.typeImage.setImageResource(typeResource) else itemViewHolder.typeImage.setImageDrawable(UiHelper.tintDrawableWithDefaults(context, typeResource, 26, 0, 0, null, 120))
        }
        // The speaker's background and tinted sound icon are set on every bind, even when the
        // speaker view is hidden. The SwitchClickListener gets this position and the mode value 7.
        UiHelper.applyBackgroundStyleOrDefault(itemViewHolder.speakerView!!, 34, 0, 0, context, null, 96)
        val drawable = UiHelper.tintDrawableWithDefaults(context, R.drawable.sound_3x, 8, 0, 0, null, 120)
        itemViewHolder.speakerImage!!.setImageDrawable(drawable)
        itemViewHolder.speakerImage.setOnClickListener(SwitchClickListener(this, position, 7))

        // If the text is empty, the view stays GONE from the reset, so no old label text is
        // visible.
        if (data.warningText.isNotEmpty()) {
            itemViewHolder.warningView.visibility = View.VISIBLE
            val remarkString1 = data.warningText
            itemViewHolder.warningLabel!!.text = remarkString1
        }
        // The warning label gets its text style whether or not the warning view is shown.
        UiHelper.applyTextStyleDefaults(itemViewHolder.warningLabel, R.dimen.font_size_little_small, 39, context, null, null, 112)

        // Each hazard field is read the same way: "Y" shows the warning image, "C" shows the
        // caution image, and any other value leaves the image GONE. For example, stairs = "C"
        // shows caution_warning_stairs.
        if (data.slopes == "Y") {
            itemViewHolder.slopesImage!!.visibility = View.VISIBLE
            itemViewHolder.slopesImage!!.setImageResource(R.drawable.warning_slopes)
        } else if (data.slopes == "C") {
            itemViewHolder.slopesImage!!.visibility = View.VISIBLE
            itemViewHolder.slopesImage!!.setImageResource(R.drawable.caution_warning_slopes)
        }
        if (data.narrow == "Y") {
            itemViewHolder.narrowImage!!.visibility = View.VISIBLE
            itemViewHolder.narrowImage!!.setImageResource(R.drawable.warning_narrow_road)
        } else if (data.narrow == "C") {
            itemViewHolder.narrowImage!!.visibility = View.VISIBLE
            itemViewHolder.narrowImage!!.setImageResource(R.drawable.caution_warning_narrow_road)
        }
        if (data.stairs == "Y") {
            itemViewHolder.stairImage!!.visibility = View.VISIBLE
            itemViewHolder.stairImage!!.setImageResource(R.drawable.warning_stairs)
        } else if (data.stairs == "C") {
            itemViewHolder.stairImage!!.visibility = View.VISIBLE
            itemViewHolder.stairImage!!.setImageResource(R.drawable.caution_warning_stairs)
        }
        if (data.crossing == "Y") {
            itemViewHolder.crossingImage!!.visibility = View.VISIBLE
            itemViewHolder.crossingImage!!.setImageResource(R.drawable.warning_crossing_wo_signal)
        } else if (data.crossing == "C") {
            itemViewHolder.crossingImage!!.visibility = View.VISIBLE
            itemViewHolder.crossingImage!!.setImageResource(R.drawable.caution_warning_wo_signal)
        }
        if (data.escalator == "Y") {
            itemViewHolder.escalatorImage!!.visibility = View.VISIBLE
            itemViewHolder.escalatorImage!!.setImageResource(R.drawable.warning_escalator)
        } else if (data.escalator == "C") {
            itemViewHolder.escalatorImage!!.visibility = View.VISIBLE
            itemViewHolder.escalatorImage!!.setImageResource(R.drawable.caution_warning_escalator)
        }
        if (data.dropkerb == "Y") {
            itemViewHolder.noDropKerbImage!!.visibility = View.VISIBLE
            itemViewHolder.noDropKerbImage!!.setImageResource(R.drawable.warning_wo_dropkerb)
        } else if (data.dropkerb == "C") {
            itemViewHolder.noDropKerbImage!!.visibility = View.VISIBLE
            itemViewHolder.noDropKerbImage!!.setImageResource(R.drawable.caution_warning_wo_dropkerb)
        }
        if (data.obstacles == "Y") {
            itemViewHolder.obstaclesImage!!.visibility = View.VISIBLE
            itemViewHolder.obstaclesImage!!.setImageResource(R.drawable.warning_obstacles)
        } else if (data.obstacles == "C") {
            itemViewHolder.obstaclesImage!!.visibility = View.VISIBLE
            itemViewHolder.obstaclesImage!!.setImageResource(R.drawable.caution_warning_obstacles)
        }
        if (data.rail == "Y") {
            itemViewHolder.railImage!!.visibility = View.VISIBLE
            itemViewHolder.railImage!!.setImageResource(R.drawable.warning_rail)
        } else if (data.rail == "C") {
            itemViewHolder.railImage!!.visibility = View.VISIBLE
            itemViewHolder.railImage!!.setImageResource(R.drawable.caution_warning_rail)
        }
        if (data.noLight == "Y") {
            itemViewHolder.noLightImage!!.visibility = View.VISIBLE
            itemViewHolder.noLightImage!!.setImageResource(R.drawable.warning_nolight)
        } else if (data.noLight == "C") {
            itemViewHolder.noLightImage!!.visibility = View.VISIBLE
            itemViewHolder.noLightImage!!.setImageResource(R.drawable.caution_warning_nolight)
        }
        UiHelper.logDebug("data[position] = " + data.desc)
        // Remark buttons are added as child views, so they are cleared on every bind. Without
        // this, a recycled row would collect buttons from each item it has shown.
        itemViewHolder.remarksView!!.removeAllViews()
        // At most one button is added, and only when time has at least one entry.
        val selectedData = data.time
        if (selectedData.length() > 0) {
            itemViewHolder.remarksView.visibility = View.VISIBLE
            var selectedType = "oh"
            // A closed lift points to the main hours instead of the opening hours
            if (data.type == "LIFT") {
                if (selectedData.getString("type") == "CLOSE") selectedType = "l_main"
            }
            var selectedString = ""
            // The button's text comes from remarkOh for opening hours and from remarkLift for main
            // hours.
            if (selectedType == "oh") selectedString = data.remarkOh else selectedString = data.remarkLift

            val clickListener = RouteActionClickListener(this, selectedData, selectedType, selectedString, position)
            val remarksItem = ItemBinding.inflateGeneralButton(LayoutInflater.from(context))
            // The main-hours variant gets the "Text_Red_Error" background style and shows its
            // icon. The opening-hours variant passes an empty style string and hides the icon.
            val backgroundString = if (selectedType == "oh") "" else "Text_Red_Error"
            UiHelper.applyBackgroundStyleOrDefault(remarksItem.rootLayout, 49, 3, 0, context, backgroundString, 64)
            UiHelper.applyTextStyleDefaults(remarksItem.labelView, R.dimen.font_size_normal, 18, context, null, null, 112)
            remarksItem.imageView.visibility = if (selectedType == "oh") View.GONE else View.VISIBLE
            remarksItem.labelView.text = if (selectedType == "oh") context.getString(R.string.general_opening_hours) else context.getString(R.string.walking_lift_main_hour)
            remarksItem.rootLayout.setOnClickListener(clickListener)
            itemViewHolder.remarksView.addView(remarksItem.rootLayout)
        }
    }

    // viewType is ignored, so every row uses the same layout and holder class.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = SpecialEffectsUtils.inflateLayout(
            parent,
            "parent",
            R.layout.route_search_walking_item,
            parent,
            false
        )
        val background_color = UiHelper.getColorResource(context, 3)
        view.setBackgroundColor(background_color)
        // The holder keeps this adapter as parentAdapter, which onBindViewHolder passes to
        // TaggedClickListener.
        return RouteWalkingViewHolder(this, view)
    }

}
