/*
 * Binds each item, cast to ExitInfo, into a drive route result row: name, distance, a direction
 * icon picked from the item's sign, and an optional highway number, toll badge, CCTV button and
 * warning badges. Holders are recycled, so each bind first resets the optional views to gone or
 * empty and then shows only those the item's data calls for. Clicks go to separate listener
 * classes that receive this adapter and the row position. The menu button also gets two values
 * chosen by sign, and the CCTV button gets a list built from Main.etaRouteArray. createWarningView
 * builds one rounded badge per warning type.
 */
package app.ui2

import android.graphics.Typeface
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model2.ExitInfo
import app.routesearch.RouteResultCallback
import app.util2.Helpers
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

class RouteSearchDriveAdapter(
    val context: MainActivity,
    val items: ArrayList<*>,
    val clickListener: RouteResultCallback
) : RecyclerView.Adapter<DriveResultViewHolder>() {

    val tag = "RouteSearchDriveNewAdapter"
    /**
     * Screen density, used to turn dp sizes into pixels for the warning badges.
     */
    val density = context.resources.displayMetrics.density

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DriveResultViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.search_result_item_drive_new, parent, false)
        view.setBackgroundColor(UiHelper.getColorByName(context, "COLOR_TD_SURFACE_BG_BASE"))
        return DriveResultViewHolder(this, view)
    }

    override fun onBindViewHolder(holder: DriveResultViewHolder, position: Int) {
        // Items must be ExitInfo; any other element throws ClassCastException at bind time.
        val data = items[position] as ExitInfo
        holder.itemView.setOnClickListener(TaggedClickListener(holder.adapter, clickListener, data, 1))

        holder.driveView.setBackgroundColor(UiHelper.getColorByName(context, "COLOR_TD_SURFACE_BG_BASE"))
        val llWarning = holder.warningFlexbox
        // Badges are added on every bind, so the container is emptied first, or a recycled row
        // would keep the previous item's warnings.
        llWarning.removeAllViews()

        val name = Helpers.concat2(data.desc, data.name)
        holder.nameLabel.text = name
        UiHelper.applyTextStyle(holder.nameLabel, R.dimen.FONT_SIZE_SM_ORI, Typeface.BOLD, context, "COLOR_TD_SURFACE_TEXT_TITLE_HIGHLIGHT", "body", 2)

        holder.distanceLabel.text = data.sDist
        UiHelper.applyTextStyle(holder.distanceLabel, R.dimen.FONT_SIZE_XS_ORI, Typeface.BOLD, context, "COLOR_TD_SURFACE_TEXT_SEC")

        val imgCCTV = holder.cctvView
        // The CCTV icon, menu button, highway image and toll badge all start hidden on each bind
        // and are shown again only when the item qualifies.
        imgCCTV.visibility = View.GONE

        val btnMenu = holder.menuView
        btnMenu.visibility = View.GONE

        // Both values stay -1.0 unless the sign is O, D or I; they are held in refs and handed to
        // the menu button's listener below.
        val maxDestination = Ref.DoubleRef()
        maxDestination.element = -1.0
        val maxOnstreet = Ref.DoubleRef()
        maxOnstreet.element = -1.0

        val sign = data.sign

        val direction = holder.directionImg
        when (sign) {
            'O' -> {
                direction.setImageResource(R.drawable.direction_ori_3x)
                btnMenu.visibility = View.VISIBLE
                maxDestination.element = context.originLat.toDouble()
                maxOnstreet.element = context.originLng.toDouble()
            }
            'D' -> {
                direction.setImageResource(R.drawable.direction_dest_2x)
                btnMenu.visibility = View.VISIBLE
                maxDestination.element = context.nonNearbyOnStreetEnable.toDouble()
                maxOnstreet.element = context.nonNearbyOnStreetSpaceEnable.toDouble()
            }
            'I' -> {
                direction.setImageDrawable(UiHelper.tintDrawable(context, R.drawable.direction_dest_2x, 0x25, 0x24, 0x24, "Text_Red_Error", true))
                btnMenu.visibility = View.VISIBLE
                maxDestination.element = context.nearbyOnStreetCarEnable.toDouble()
                maxOnstreet.element = context.nearbyOnStreetVanEnable.toDouble()
            }
            'R' -> {
                // Only R rows can show the CCTV icon, and only when ss is non-empty.
                if (data.ss != "") {
                    imgCCTV.visibility = View.VISIBLE
                }
                // For R rows, time values 0 to 4 each pick a turn drawable with its own tint
                // arguments.
                when (data.time) {
                    0 -> direction.setImageDrawable(UiHelper.tintDrawable(context, R.drawable.turn0, 0x25))
                    1 -> direction.setImageDrawable(UiHelper.tintDrawable(context, R.drawable.turn1b_svg, 0x01, 0, 0, "COLOR_TD_SURFACE_TEXT_PRI"))
                    2 -> direction.setImageDrawable(UiHelper.tintDrawable(context, R.drawable.turn2b_svg, 0x01, 0, 0, "COLOR_TD_SURFACE_TEXT_PRI"))
                    3 -> direction.setImageDrawable(UiHelper.tintDrawable(context, R.drawable.turn3b_svg, 0x01, 0, 0, "COLOR_TD_SURFACE_TEXT_PRI"))
                    4 -> direction.setImageDrawable(UiHelper.tintDrawable(context, R.drawable.turn4, 0x25))
                }
            }
        }

        btnMenu.contentDescription = context.getString(R.string.general_more_details) + context.getString(R.string.talkback_button)
        btnMenu.setOnClickListener(ClickDispatcher(position, 0, this, maxDestination, maxOnstreet))

        val imgHighway = holder.highwayImg
        imgHighway.visibility = View.GONE

        // The highway badge is shown only for a non-empty number.
        if (data.num.isNotEmpty()) {
            holder.highwayNum.text = data.num
            UiHelper.applyTextStyle(holder.highwayNum, R.dimen.FONT_SIZE_XS_ORI, Typeface.NORMAL, context, "Text_Dark", "body", 2)
            imgHighway.visibility = View.VISIBLE
        }

        val llToll = holder.tollView
        llToll.visibility = View.GONE

        // The toll badge is shown only for a positive tb; for tb 15 the text is the toll label
        // followed by ": $15".
        if (data.tb > 0) {
            val tollText = context.getString(R.string.route_search_drive_toll) + ": $" + data.tb
            holder.tollLabel.text = tollText
            UiHelper.applyTextStyle(holder.tollLabel, R.dimen.FONT_SIZE_XS_ORI, Typeface.BOLD, context, "Always_White", "body", 2)
            // The XXS dimension in pixels is truncated to Int, scaled by Main.fontAdjust and
            // divided by density, so 24px at density 2 with fontAdjust 1 gives 12, which
            // setTextSize takes in its default sp unit.
            holder.tollLabel.setTextSize(context.resources.getDimension(R.dimen.FONT_SIZE_XXS_ORI).toInt().toFloat() * Main.fontAdjust / context.resources.displayMetrics.density)

            UiHelper.applyBackgroundStyleOrDefault(llToll, 0x31, 0x03, 0, context)
            llToll.visibility = View.VISIBLE

            // Listener kind is 0 for chtTolls Y with chtId WHT, EHT or CHT, 1 for chtTolls Y with
            // any other chtId, and 2 when chtTolls is not Y but tolls is non-empty; otherwise no
            // listener is set here.
            if (data.chtTolls == "Y") {
                if (data.chtId == "WHT" || data.chtId == "EHT" || data.chtId == "CHT") {
                    llToll.setOnClickListener(RouteItemClickListener(this, position, 0))
                } else {
                    llToll.setOnClickListener(RouteItemClickListener(this, position, 1))
                }
            } else {
                if (data.tolls.isNotEmpty()) {
                    llToll.setOnClickListener(RouteItemClickListener(this, position, 2))
                }
            }
        }

        val imgCCTVClick = holder.cctvView

        // Rebuilt on every bind from the shared Main.etaRouteArray, independent of this row's
        // data; each entry gets LAT and LNG from the first two numbers of its shp array, plus its
        // id and its index as position.
        val routeArray = Main.etaRouteArray
        var j = JSONArray()
        for (i in 0 until routeArray.length()) {
            val o = routeArray.getJSONObject(i)
            val shpStr = o.getString("shp")

            // shp is itself JSON array text; a missing field or malformed text throws while
            // binding.
            val shp = JSONArray(shpStr)

            val json = JSONObject()
            json.put("URL", Helpers.copyJsonField(o, "name", json, "NAME", "url"))
            json.put("LAT", shp.getDouble(0))
            json.put("LNG", shp.getDouble(1))

            json.put("id", o.getString("id"))
            json.put("position", i)

            j.put(json)
        }

        imgCCTVClick.contentDescription = context.getString(R.string.live_traffic_cctv_along_route) + context.getString(R.string.talkback_button)
        imgCCTVClick.setOnClickListener(DispatchClickListener(this, position, j, 0))

        // Badges appear in a fixed order (ped, permit, vehicleR, vehicleP, turnR, pnr), each only
        // when its string is non-empty.
        if (data.ped.isNotEmpty()) {
            llWarning.addView(createWarningView("ped", data.ped))
        }

        if (data.permit.isNotEmpty()) {
            llWarning.addView(createWarningView("permit", data.permit))
        }

        if (data.vehicleR.isNotEmpty()) {
            llWarning.addView(createWarningView("vehicleR", data.vehicleR))
        }

        if (data.vehicleP.isNotEmpty()) {
            llWarning.addView(createWarningView("vehicleP", data.vehicleP))
        }

        if (data.turnR.isNotEmpty()) {
            llWarning.addView(createWarningView("turnR", data.turnR))
        }

        if (data.pnr.isNotEmpty()) {
            llWarning.addView(createWarningView("pnr", data.pnr))
        }
    }

    /**
     * Builds one warning badge: a label chosen by type inside a rounded, centred vertical
     * LinearLayout, with a click listener that carries the type, the raw string and the joined
     * descriptions. An unknown type leaves the label text empty.
     */
    fun createWarningView(type: String, str: String): LinearLayout {
        val textView = TextView(context)
        when (type) {
            "ped" -> {
                textView.text = context.getString(R.string.route_search_drive_pedestrian)
                textView.contentDescription = context.getString(R.string.route_search_drive_pedestrian) + context.getString(R.string.talkback_button)
            }
            "permit" -> {
                textView.text = context.getString(R.string.route_search_drive_permit)
                textView.contentDescription = context.getString(R.string.route_search_drive_permit) + context.getString(R.string.talkback_button)
            }
            "vehicleR" -> {
                textView.text = context.getString(R.string.route_search_drive_vehicle_restrict)
                textView.contentDescription = context.getString(R.string.route_search_drive_vehicle_restrict) + context.getString(R.string.talkback_button)
            }
            "vehicleP" -> {
                textView.text = context.getString(R.string.route_search_drive_vehicle_prohibit)
                textView.contentDescription = context.getString(R.string.route_search_drive_vehicle_prohibit) + context.getString(R.string.talkback_button)
            }
            "turnR" -> {
                textView.text = context.getString(R.string.route_search_drive_turn_restrict)
                textView.contentDescription = context.getString(R.string.route_search_drive_turn_restrict) + context.getString(R.string.talkback_button)
            }
            "pnr" -> {
                textView.text = context.getString(R.string.route_search_drive_pnr)
                textView.contentDescription = context.getString(R.string.route_search_drive_pnr) + context.getString(R.string.talkback_button)
            }
        }

        val llWarning = LinearLayout(context).apply {
            val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // Margins and padding are dp values scaled by density; at density 3 the margin is 15px
            // and the padding is 30px sideways and 6px vertically.
            val margin = (5 * density).toInt()
            layoutParams.marginEnd = margin
            layoutParams.bottomMargin = margin
            setPadding((10 * density).toInt(), (2 * density).toInt(), (10 * density).toInt(), (2 * density).toInt())
            this.layoutParams = layoutParams
            orientation = LinearLayout.VERTICAL
            gravity = android.view.Gravity.CENTER
            setBackgroundResource(R.drawable.shape_round_5)
        }

        // pnr badges take a different background style; the other warnings pass the
        // Button_fill_red name.
        if (type == "pnr") {
            UiHelper.applyBackgroundStyleOrDefault(llWarning, 0x31, 0x03, 0, context)
        } else {
            UiHelper.applyBackgroundStyleOrDefault(llWarning, 0x27, 0x03, 0, context, "Button_fill_red")
        }

        UiHelper.applyTextStyle(textView, R.dimen.FONT_SIZE_XS_ORI, Typeface.BOLD, context, "Always_White", "body", 2)
        textView.setTextSize(context.resources.getDimension(R.dimen.FONT_SIZE_XXS_ORI).toInt().toFloat() * Main.fontAdjust / context.resources.displayMetrics.density)
        llWarning.addView(textView)

        val list = arrayListOf<String>()

        // Only non-pnr warnings parse str, as a JSON array of objects with a desc field, using the
        // same backslash stripping below API S.
        if (str.isNotEmpty() && type != "pnr") {
            var jsonArray = JSONArray()

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                jsonArray = JSONArray(str)
            } else {
                jsonArray = JSONArray(str.replace("\\", ""))
            }

            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                val desc = jsonObject.getString("desc")
                // Duplicate descriptions are dropped, keeping first-seen order.
                if (!list.contains(desc)) {
                    list.add(desc)
                }
            }
        }

        val target = Ref.ObjectRef<String>()
        target.element = ""

        // Joins descriptions with newlines, so descs A, B, A give A and B on two lines; with no
        // descriptions the target stays an empty string.
        for (i in list.indices) {
            target.element += if (i > 0) {
                "\n" + list[i]
            } else {
                "" + list[i]
            }
        }

        // The listener receives the target ref only after it is fully built, together with the
        // badge's label view.
        llWarning.setOnClickListener(MultiActionClickListener(type, str, this, textView, target, 0))

        return llWarning
    }
}
