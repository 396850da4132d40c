/*
 * Builds one row per RouteGroup. Each row has a company icon and name, the group's name, an
 * optional route search button, and a horizontally scrolling strip with one card per route id in
 * the group. Each card's origin, destination, special type and circular flag come from a query on
 * TROUTE in Main.transportDatabase, with column names chosen from Main.languageCode. Cards get
 * touch and click listeners that refer back to this adapter. Cards that show a badge either reuse
 * topMargin or wait for a global layout pass through a LayoutListener.
 */
package app.ui2

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.binding.GeneralDialog
import app.databinding.QuickSearchItemBinder
import app.model2.RouteGroup
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import java.util.ArrayList

class RouteSearchAdapter(
    val context: MainActivity,
    val routes: ArrayList<RouteGroup>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val logTag = "RouteSearchItemAdapter"

    /**
     * Taken from the activity, so cards are inflated without a parent and get their layout params
     * set by hand.
     */
    private val inflater: LayoutInflater = context.layoutInflater
    /**
     * Nothing in this class assigns it. While it is 0, cards that show a badge register a global
     * layout listener instead of applying a margin.
     */
    var topMargin: Int = 0;
    /**
     * Holds only the listener made for the most recent card that had a query result.
     */
    var layoutListener: LayoutListener? = null
    /**
     * Route id of the card being built. It is copied from the group's routes array in the loop and
     * passed to the query.
     */
    private var currentRoute: String = ""
    var lastRoute: String = ""

    /**
     * One row per group; the cards inside a row are not counted.
     */
    override fun getItemCount(): Int = routes.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Maps the group's company code to an icon. Several joint codes share one icon, and a code
        // not listed falls back to a generic icon.
        fun getI(position: Int): Int {
            return when (routes[position].companyCode) {
                "PI" -> {
                    R.drawable.transport_bus_0_3x
                }

                "XB" -> {
                    // Only this code depends on a global setting, which chooses between two icons.
                    if (Main.altXbIcon)
                        R.drawable.xb_2
                    else
                        R.drawable.transport_xb
                }

                "KMB" -> {
                    R.drawable.transport_kmb_svg
                }

                "KMB+NWFB" -> {
                    R.drawable.transport_join_bus_svg
                }

                "KMB+CTB" -> {
                    R.drawable.transport_join_bus_svg
                }

                "LWB" -> {
                    R.drawable.transport_lwb
                }

                "LWB+CTB" -> {
                    R.drawable.transport_join_bus_svg
                }

                "CTB" -> {
                    R.drawable.transport_citibus_svg
                }

                "NWFB" -> {
                    R.drawable.transport_nwfb_svg
                }

                "NLB" -> {
                    R.drawable.transport_nlb_svg
                }

                "MTR" -> {
                    R.drawable.transport_mtr_svg
                }

                "LRT" -> {
                    R.drawable.transport_lrt
                }

                "TRAM" -> {
                    R.drawable.transport_tram
                }

                "FERRY" -> {
                    R.drawable.transport_ferry
                }

                "GMB" -> {
                    R.drawable.transport_minibus
                }

                "TAXI" -> {
                    R.drawable.transport_type_urban_3x
                }

                "PTRAM" -> {
                    R.drawable.transport_type_6_3x
                }

                "RS" -> {
                    R.drawable.transport_rs
                }

                "TAXI_URBAN" -> {
                    R.drawable.transport_type_urban_3x
                }

                "TAXI_FLEET" -> {
                    R.drawable.transport_type_fleet
                }

                "TAXI_XH" -> {
                    R.drawable.transport_type_10_3x
                }

                "TAXI_NT" -> {
                    R.drawable.transport_type_nt_3x
                }

                "TAXI_LANTAU" -> {
                    R.drawable.transport_type_lantau_3x
                }

                "TAXI_NT_URBAN" -> {
                    R.drawable.transport_type_nt_urban_3x
                }

                "WTX" -> {
                    R.drawable.watertaxi_icon
                }

                "LRTFeeder" -> {
                    R.drawable.transport_lrtfeeder
                }

                "DB" -> {
                    R.drawable.transport_db
                }

                else -> {
                    R.drawable.pt_3x
                }
            }
        }

        val tmpRowHolder: RouteDetailViewHolder = holder as RouteDetailViewHolder
        // A recycled holder still contains the strip built for its previous group, so the
        // container is cleared first; without this, strips would stack.
        holder.scrollView.removeAllViews()
        tmpRowHolder.companyImage.setImageDrawable(
            context.getDrawable(
                getI(position)
            )
        )
        // Only this code gets a district suffix. "HKI", "KLN" and "NT" map to short strings, and
        // any other district gives empty parentheses after the name.
        val text: String = if (routes[position].companyCode=="GMB") {
            val districtString = if (routes[position].district=="HKI") context.getString(R.string.district_hk_short) else if (routes[position].district=="KLN") context.getString(
                R.string.district_kl_short
            ) else if (routes[position].district=="NT") context.getString(R.string.district_nt_short) else ""
            // The !! means a code with no display name throws here.
            UiHelper.getCompanyDisplayName(context,routes[position].companyCode  )!! + "(" + districtString + ")"
        } else {
            UiHelper.getCompanyDisplayName(context,routes[position].companyCode  )!!
        }
        tmpRowHolder.companyLabel.text = text
        UiHelper.applyTextStyleDefaults(tmpRowHolder.companyLabel, R.dimen.font_size_larger, 6, context)
        tmpRowHolder.companyLabel.setTypeface(null, Typeface.BOLD)
        tmpRowHolder.routeLabel.text = routes[position].name
        UiHelper.applyTextStyleDefaults(tmpRowHolder.routeLabel, R.dimen.font_size_30, 6, context)
        tmpRowHolder.routeLabel.setTypeface(null, Typeface.BOLD)
        UiHelper.applyBackgroundStyle(Color.parseColor("#9C8978"), 0, 0, tmpRowHolder.routeDetailBtn)
        // The button appears only when the group holds more than two routes: 3 routes show it and
        // 2 hide it. The click listener is attached either way.
        if (routes[position].routes.length() > 2) {
            val text = context.getString(R.string.route_search_bus)
            tmpRowHolder.routeDetailBtn.text = text
            UiHelper.applyTextStyleDefaults(tmpRowHolder.routeDetailBtn, R.dimen.font_size_normal, 18, context)
            tmpRowHolder.routeDetailBtn.visibility = View.VISIBLE
        } else {
            tmpRowHolder.routeDetailBtn.visibility = View.GONE
        }
        tmpRowHolder.routeDetailBtn.setOnClickListener(SwitchClickListener(this, position, 6))
        // A new scroll view and inner row are built on every bind, so the work grows with the
        // number of routes in the group.
        val horizontalLayout: HorizontalScrollView = HorizontalScrollView(context)
        val realLayout = LinearLayout(context)
        realLayout.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        realLayout.orientation = LinearLayout.HORIZONTAL
        val localeStartNameCol: String
        val localeEndNameCol: String
        val localeRemarkCol: String
        // Only the column names vary by language: EN and SC have their own, and any other code
        // reads the C columns. The names are concatenated into the SQL text, while the route id
        // goes in through the placeholder.
        when (Main.languageCode) {
            "EN" -> {
                localeStartNameCol = "LOC_START_NAMEE"
                localeEndNameCol = "LOC_END_NAMEE"
                localeRemarkCol = "FARE_REMARK_E"
            }

            "SC" -> {
                localeStartNameCol = "LOC_START_NAMES"
                localeEndNameCol = "LOC_END_NAMES"
                localeRemarkCol = "FARE_REMARK_S"
            }

            else -> {
                localeStartNameCol = "LOC_START_NAMEC"
                localeEndNameCol = "LOC_END_NAMEC"
                localeRemarkCol = "FARE_REMARK_C"
            }
        }
        var mainLayout: FrameLayout
        // Index n walks the routes array, and routeSeqs is read at the same index, so routeSeqs
        // needs at least as many entries.
        for (n in 0..<routes[position].routes.length()) {
            if (currentRoute != routes[position].routes.getString(n)) {
                currentRoute = routes[position].routes.getString(n)
            }
            val itemBinder: QuickSearchItemBinder = QuickSearchItemBinder.inflate(inflater)
            mainLayout = inflater.inflate(R.layout.quick_search_item_layout, null) as FrameLayout
            val tmpParam: ViewGroup.MarginLayoutParams =
                LinearLayout.LayoutParams(-2, -2)
            // Six density-independent units of spacing on each side of a card, for example 18 px
            // at density 3.
            val margin1 = (6 * context.resources.displayMetrics.density).toInt()
            tmpParam.setMargins(margin1, 0, margin1, 0)
            val tmpLayout: FrameLayout = itemBinder.rootLayout as FrameLayout
            tmpLayout.layoutParams = tmpParam
            // Origin and destination names of the route
            var qry: String =
                "SELECT " + localeStartNameCol + " SNAME, " + localeEndNameCol + " ENAME, SPECIAL_TYPE, IS_CIRCULAR_ORG," +
                        "COMPANY_CODE," + localeRemarkCol + " FARE_REMARK FROM TROUTE WHERE ROUTE_ID = ?"
            // The single parameter row carries the current route id for the one ? in the query.
            var qryRow: HashMap<Char, String> = hashMapOf('l' to currentRoute)
            var qryResult =
                UiHelper.executeQuery(qry, arrayListOf(qryRow), Main.transportDatabase!!)
            // A route id with no matching TROUTE row produces no card, so the strip can hold fewer
            // cards than the group has routes.
            if (qryResult.size > 0) {
                val originName: String
                val destName: String
                // A sequence value of 2 swaps the ends, so the card reads end to start. Any other
                // value keeps start to end.
                if (routes[position].routeSeqs[n]==2) {
                    originName = UiHelper.getColumnString(0, "ENAME", qryResult)!!
                    destName = UiHelper.getColumnString(0, "SNAME", qryResult)!!
                } else {
                    originName = UiHelper.getColumnString(0, "SNAME", qryResult)!!
                    destName = UiHelper.getColumnString(0, "ENAME", qryResult)!!
                }
                val companyCode = UiHelper.getColumnString(0, "COMPANY_CODE", qryResult)
                val specialType: Int = app.text.SharedHelpers.resultFieldInt(0, "SPECIAL_TYPE", qryResult)
                // A null or empty circular flag counts as 0; otherwise the field is read as an
                // int.
                val circularOriginal =
                    if (UiHelper.getColumnString(0, "IS_CIRCULAR_ORG", qryResult).isNullOrEmpty()) 0 else app.text.SharedHelpers.resultFieldInt(
                        0,
                        "IS_CIRCULAR_ORG",
                        qryResult
                    )
                itemBinder.quickSearchOriLabel.text = originName
                itemBinder.quickSearchDirectionLabel.text = context.getString(R.string.general_route_to)
                itemBinder.quickSearchDestLabel.text = destName
                UiHelper.applyTextStyleDefaults(itemBinder.quickSearchOriLabel, R.dimen.font_size_large, 6, context)
                UiHelper.applyTextStyleDefaults(itemBinder.quickSearchDirectionLabel, R.dimen.font_size_normal, 6, context)
                UiHelper.applyTextStyleDefaults(itemBinder.quickSearchDestLabel, R.dimen.font_size_large, 6, context)
                itemBinder.quickSearchOriLabel.setTypeface(null, Typeface.BOLD)
                itemBinder.quickSearchDestLabel.setTypeface(null, Typeface.BOLD)
                // The touch listener gets both the row position and the card index n, so it can
                // tell which route in the group was touched.
                tmpLayout.setOnTouchListener(QuickSearchTouchListener(this, position, n))
                // Each card is at least 40% of the screen width, for example 432 px on a 1080 px
                // screen.
                val minimumItemWidth = (Main.screenWidth * 0.4).toInt()
                val parentLayout = itemBinder.quickSearchItemView as LinearLayout
                parentLayout.minimumWidth = minimumItemWidth
                itemBinder.quickSearchExtraLabel.visibility = View.GONE
                // The listener reads the card's badges and body through the bus detail item record.
                val busDetailItem = GeneralDialog().apply {
                    busDetailLayout = itemBinder.quickSearchItemView
                    quickSearchSpecialTitle = itemBinder.quickSearchSpecialTitle
                    quickSearchCircularTitle = itemBinder.quickSearchCircularTitle
                }
                // A listener is built for every card but is only registered on the view tree when
                // a badge shows and topMargin is still 0.
                layoutListener =
                    LayoutListener(this, busDetailItem, tmpLayout, circularOriginal, specialType)

                // Only cards with a circular or special badge push their content frame down.
                if (circularOriginal == 1 || specialType != 0) {
                    // Reuse the known top margin, otherwise wait for the layout pass
                    if (topMargin > 0) {
                        val params: FrameLayout.LayoutParams =
                            itemBinder.contentFrame.layoutParams as FrameLayout.LayoutParams
                        params.setMargins(0, topMargin, 0, 0)
                        itemBinder.contentFrame.layoutParams = params
                    } else {
                        tmpLayout.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
                    }
                }
                // Cards are appended in route order, so strip order matches the routes array minus
                // any skipped ids.
                realLayout.addView(tmpLayout)
                tmpLayout.setOnClickListener(ActionClickListener(0, this))
                UiHelper.applyBackgroundStyleOrDefault(parentLayout, 3, 2, 2, context)

                if (circularOriginal == 1) {
                    itemBinder.quickSearchCircularTitle.text =
                        context.getString(R.string.general_circular_route_short)
                    UiHelper.applyTextStyleDefaults(itemBinder.quickSearchCircularTitle, R.dimen.font_size_normal, 18, context)
                    // The drawable is copied and mutated before recolouring, so the new colour
                    // does not spread to other views sharing the same drawable state.
                    val purpleBackground = itemBinder.quickSearchCircularTitle.background.constantState!!
                        .newDrawable().mutate() as GradientDrawable
                    purpleBackground.setColor(Color.parseColor("#b130c2"))
                    itemBinder.quickSearchCircularTitle.background = purpleBackground
                } else {
                    itemBinder.quickSearchCircularTitle.visibility = View.GONE
                }
                when {
                    // This company code has its own short strings for special types 1 to 3, and
                    // every other code uses the shared set. Type 0 hides the badge, and a value
                    // above 3 leaves the text the layout already had.
                    companyCode == "NLB" -> {
                        // Handle NLB-specific logic
                        when (specialType) {
                            0 -> itemBinder.quickSearchSpecialTitle.visibility = View.GONE
                            1 -> itemBinder.quickSearchSpecialTitle.text =
                                context.getString(R.string.route_info_special_type_nlb_short_1)

                            2 -> itemBinder.quickSearchSpecialTitle.text =
                                context.getString(R.string.route_info_special_type_nlb_short_2)

                            3 -> itemBinder.quickSearchSpecialTitle.text =
                                context.getString(R.string.route_info_special_type_nlb_short_3)
                        }
                    }

                    else -> {
                        // Handle all non-NLB companies
                        when (specialType) {
                            0 -> itemBinder.quickSearchSpecialTitle.visibility = View.GONE
                            1 -> itemBinder.quickSearchSpecialTitle.text =
                                context.getString(R.string.route_info_special_type_short_1)

                            2 -> itemBinder.quickSearchSpecialTitle.text =
                                context.getString(R.string.route_info_special_type_short_2)

                            3 -> itemBinder.quickSearchSpecialTitle.text =
                                context.getString(R.string.route_info_special_type_short_3)
                        }
                    }
                }
                // The badge is styled and recoloured on every card, including those where type 0
                // hid it.
                UiHelper.applyTextStyleDefaults(itemBinder.quickSearchSpecialTitle, R.dimen.font_size_normal, 18, context)
                val redBackground = itemBinder.quickSearchSpecialTitle.background.constantState!!
                    .newDrawable().mutate() as GradientDrawable
                redBackground.setColor(Color.parseColor("#FF0000"))
                itemBinder.quickSearchSpecialTitle.background = redBackground
            }
        }
        // The strip is attached only after every card has been added to the inner row.
        horizontalLayout.addView(realLayout)
        tmpRowHolder.scrollView.addView(horizontalLayout)
    }

    /**
     * Holders are created empty, and all row content is built in onBindViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.quick_search_route_detail_layout, parent, false
        )
        return RouteDetailViewHolder(view)
    }
}
