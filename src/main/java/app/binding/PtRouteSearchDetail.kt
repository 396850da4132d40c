/*
 * Lays out one clickable row per route of a RouteGroup, or else holds marker texts or view
 * references, all in untyped fields whose meaning depends on the constructor used. The
 * MainActivity constructor stores an inflater and the column names that bindRoutes puts into its
 * SQL. bindRoutes then queries TROUTE once per route id, fills an inflated QuickSearchItemBinding
 * and appends it to the first row of the TripleRowBinding held in mainLayout. No constructor
 * stores a TripleRowBinding, so mainLayout must be set to one before bindRoutes,
 * getPtRouteSearchDetailView or refreshLayout runs.
 */
package app.binding

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import app.ui2.DispatchClickListener
import app.model2.RouteGroup
import app.ui.SpecialEffectsUtils
import app.refresh.LayoutListener
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R

class PtRouteSearchDetail {
    /**
     * Each field is typed Any? because the constructors store different things in it: strings,
     * views, or (in the MainActivity constructor) an Activity, an inflater and SQL column names.
     * Every reader casts to the type it needs.
     */
    val context: Any?
    val inflater : Any?
    var meterType: Any? = null
    var mainLayout : Any ?= null
    var operatingPeriod : Any ?= null
    var ohDayRemark : Any ?= null
    val markerColor : Any?
    var ohDay  : Any? = null
    var ohNight : Any ?= null
    var feeStr : Any ?= null
    var meterStatus : Any ?= null
    var showEmeter : Any ?= null
    var ohNightRemark : Any ?= null

    /**
     * Stores the on-street marker texts, read back through the getters at the end of the class;
     * vacancyLastUpdate and park_meter_period_str have no field of their own (the latter lands in
     * inflater).
     */
    constructor(vehicle_class_code:String,park_meter_period_str: String,meter_type: String,street: String,operating_period_str:String,marker_color:String,fee_str:String,meter_status:String,showEmeter:String,vacancyLastUpdate:String,
                oh_day:String,oh_day_remark:String,oh_night:String,oh_night_remark:String){
        this.context = vehicle_class_code
        this.inflater = park_meter_period_str
        this.meterType = meter_type
        this.mainLayout = street
        this.operatingPeriod = operating_period_str
        this.markerColor = marker_color
        this.feeStr = fee_str
        this.meterStatus = meter_status
        this.showEmeter = showEmeter
        this.ohDay = oh_day
        this.ohDayRemark = oh_day_remark
        this.ohNight = oh_night
        this.ohNightRemark = oh_night_remark
    }

    /**
     * Holds one layout's views in the shared fields; here ohDay, ohDayRemark and ohNight are
     * ImageViews, so the String casts in getOhNight and bindRoutes would throw on such an
     * instance.
     */
    constructor(
        ohDay: ImageView,
        ohNightRemark: TextView,
        context: LinearLayout,
        inflater: LinearLayout,
        mainLayout: TextView,
        operatingPeriod: ScrollView,
        ohDayRemark: ImageView,
        markerColor: TextView,
        meterType: LinearLayout,
        ohNight: ImageView,
        feeStr: TextView,
        meterStatus: LinearLayout,
        showEmeter: LinearLayout){
        this.ohDay = ohDay
        this.ohNightRemark = ohNightRemark
        this.context = context
        this.inflater = inflater
        this.mainLayout = mainLayout
        this.operatingPeriod = operatingPeriod
        this.ohDayRemark = ohDayRemark
        this.markerColor = markerColor
        this.meterType = meterType
        this.ohNight = ohNight
        this.feeStr = feeStr
        this.meterStatus = meterStatus
        this.showEmeter = showEmeter
    }

    /**
     * Holds a second view layout with buttons and a ViewPager2; the String getters and bindRoutes
     * cannot be used on this instance either.
     */
    constructor(
        context: LinearLayout,
        mainLayout: Button,
        meterStatus: ConstraintLayout,
        showEmeter: ViewPager2,
        inflater: LinearLayout,
        operatingPeriod: Button,
        ohDay: ImageView,
        ohNightRemark: TextView,
        ohDayRemark: ImageView,
        ohNight: ImageView,
        markerColor: Button,
        meterType: LinearLayout,
        feeStr: Button){
        this.context = context
        this.mainLayout = mainLayout
        this.meterStatus = meterStatus
        this.showEmeter = showEmeter
        this.inflater = inflater
        this.operatingPeriod = operatingPeriod
        this.ohDay = ohDay
        this.ohNightRemark = ohNightRemark
        this.ohDayRemark = ohDayRemark
        this.ohNight = ohNight
        this.markerColor = markerColor
        this.meterType = meterType
        this.feeStr = feeStr
    }



    /**
     * The only constructor that sets context to a MainActivity and inflater to a LayoutInflater,
     * both of which bindRoutes casts to; it leaves mainLayout null.
     */
    constructor(context:MainActivity){
        this.context = context
        this.inflater = LayoutInflater.from(context)
        val density = SpecialEffectsUtils.getDisplayMetricsFor(Main.currentTheme, Main.currentMode, this.context as MainActivity).density
        this.markerColor = UiHelper.colorForMarker
        UiHelper.ensureInitialized()

        this.feeStr = ""
        // showEmeter, ohDay and ohDayRemark hold the TROUTE column names that bindRoutes selects
        // under the aliases SNAME, ENAME and FARE_REMARK.
        this.showEmeter = "LOC_START_NAMEC"
        this.ohDay = "LOC_END_NAMEC"
        this.ohDayRemark = "FARE_REMARK_C"
        this.ohNight = ""
    }

    fun getOhNight():String{
        // Returns "" after the MainActivity constructor; throws ClassCastException when a view
        // constructor stored an ImageView here.
        return ohNight as String
    }

    fun bindRoutes(fromView:String,data: RouteGroup) {

        (this@PtRouteSearchDetail.mainLayout as TripleRowBinding).firstRow.removeAllViews()
        for (i in 0 until data.routes.length()) {
            // After the loop feeStr holds the last route id of the group.
            if (this@PtRouteSearchDetail.feeStr as String? != data.routes.getString(i)) {
                this@PtRouteSearchDetail.feeStr = data.routes.getString(i)
            }


            val busDetailView = QuickSearchItemBinding.inflate(this@PtRouteSearchDetail.inflater as LayoutInflater)
            val itemParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // Converts dp to pixels: at density 2.0 the row gets 12 px on each side and 24 px
            // below it.
            val leftMarginPx = (6 * (this@PtRouteSearchDetail.context as MainActivity).resources.displayMetrics.density).toInt()
            val topMarginPx = (12 * (this@PtRouteSearchDetail.context as MainActivity).resources.displayMetrics.density).toInt()
            itemParams.setMargins(leftMarginPx, 0, leftMarginPx, topMarginPx)
            val itemView = busDetailView.root
            itemView.layoutParams = itemParams
            busDetailView.contentFrame.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(
                    0,
                    0, 0, 0
                )
            }
            // The route id is bound to the single ? placeholder through a one-entry map keyed 'l'.
            val route_id = data.routes.getString(i)
            val route_id_string =
                arrayListOf(hashMapOf('l' to route_id))
            val sql_RouteData =
                "SELECT " + "" + (this@PtRouteSearchDetail.showEmeter as String) + " " + "SNAME, " + (this@PtRouteSearchDetail.ohDay as String) + " " + "ENAME, SPECIAL_TYPE, IS_CIRCULAR_ORG,COMPANY_CODE," + (this@PtRouteSearchDetail.ohDayRemark as String) + " " + "FARE_REMARK FROM TROUTE WHERE ROUTE_ID = ?"
            // The !! throws if no transport database is open, and the rs!! below throws if the
            // query gives null; only row 0 of the result is read.
            val rs = UiHelper.queryDatabase(sql_RouteData, route_id_string, Main.transportDatabase!!)
            UiHelper.logDebug("[ptrsdv] sql rs: $rs")
            // A route sequence of 2 swaps the ends, so the label reads from the end name to the
            // start name; any other value keeps start to end.
            val fromzzz = if (data.routeSeqs[i] == 2)   UiHelper.getResultField(0, "ENAME", rs!!) else  UiHelper.getResultField(0, "SNAME", rs!!)
            val tozzz = if (data.routeSeqs[i] == 2)  UiHelper.getResultField(0, "SNAME", rs!!) else UiHelper.getResultField(0, "ENAME", rs!!)
            // Throws if the route row has no start or end name.
            val from: String = fromzzz!!
            val to: String = tozzz!!
            var concat_route = ""
            val company_code = UiHelper.getResultField(0, "COMPANY_CODE", rs!!)
            var specialType = app.text.SharedHelpers.resultFieldInt(0, "SPECIAL_TYPE", rs!!)
            val is_circular_org = UiHelper.getResultField(0, "IS_CIRCULAR_ORG", rs!!)
            // An empty or missing IS_CIRCULAR_ORG counts as 0, not circular, before it is read as
            // a number.
            val cirular_org = if (is_circular_org.isNullOrEmpty()) 0 else app.text.SharedHelpers.resultFieldInt(0, "IS_CIRCULAR_ORG", rs!!)
            // A new listener replaces the previous route's one in meterStatus on each pass; it is
            // only attached for circular or special routes.
            this@PtRouteSearchDetail.meterStatus = LayoutListener(busDetailView,this@PtRouteSearchDetail, cirular_org, specialType)
            if(cirular_org == 1 || specialType != 0){
                itemView.viewTreeObserver.addOnGlobalLayoutListener(this@PtRouteSearchDetail.meterStatus as LayoutListener)
            }
            busDetailView.quickSearchOriLabel.text = from
            concat_route=(this@PtRouteSearchDetail.context as MainActivity).getString(R.string.general_route_to)
            busDetailView.quickSearchDirectionLabel.text = concat_route
            busDetailView.quickSearchDestLabel.text = to

            UiHelper.applyTextStyleDefaults(busDetailView.quickSearchOriLabel,                R.dimen.font_size_little_large,         6, this@PtRouteSearchDetail.context as MainActivity)
            UiHelper.applyTextStyleDefaults(busDetailView.quickSearchDirectionLabel,                R.dimen.font_size_normal,               6, this@PtRouteSearchDetail.context as MainActivity)
            UiHelper.applyTextStyleDefaults(busDetailView.quickSearchDestLabel,                R.dimen.font_size_little_large,         6, this@PtRouteSearchDetail.context as MainActivity)
            busDetailView.quickSearchOriLabel.setTypeface(null, Typeface.BOLD)
            busDetailView.quickSearchDestLabel.setTypeface(null, Typeface.BOLD)
            // The click listener receives the whole group and this route's index, so a tap can
            // resolve which route was chosen.
            itemView.setOnClickListener(
                DispatchClickListener(
                    this@PtRouteSearchDetail,        data          ,     i,    3 )
            )
            UiHelper.applyBackgroundStyleOrDefault(busDetailView.quickSearchItemView,                        66,                2, 2, this@PtRouteSearchDetail.context as MainActivity)
            if(cirular_org == 1 ){
                busDetailView.quickSearchCircularTitle.setText((this@PtRouteSearchDetail.context as MainActivity).getString(R.string.general_circular_route_short))
                UiHelper.applyTextStyleDefaults(busDetailView.quickSearchCircularTitle,             R.dimen.font_size_normal,               18, this@PtRouteSearchDetail.context as MainActivity)
                // Copying the background through its constant state and mutate() lets this row get
                // its purple badge without recolouring other views that share the same drawable.
                val drawable = busDetailView.quickSearchCircularTitle.background.constantState!!.newDrawable().mutate() as GradientDrawable
                drawable.setColor(Color.parseColor("#b130c2"))
                busDetailView.quickSearchCircularTitle.background = drawable


            }else{
                busDetailView.quickSearchCircularTitle.visibility = View.GONE
            }

            var specialRemark = ""
            // Only type 0 hides the special title; types 1 to 3 set its text, and any other value
            // leaves the title shown with empty text.
            when (specialType) {
                0 ->  {busDetailView.quickSearchSpecialTitle.visibility = View.GONE}
                1 -> specialRemark =(this@PtRouteSearchDetail.context as MainActivity).getString(R.string.route_info_special_type_nlb_1)
                2 -> specialRemark =(this@PtRouteSearchDetail.context as MainActivity).getString(R.string.route_info_special_type_nlb_2)
                3 -> specialRemark =(this@PtRouteSearchDetail.context as MainActivity).getString(R.string.route_info_special_type_nlb_3)
            }
            busDetailView.quickSearchRemarkLabel.visibility = View.VISIBLE
            // Each literal backslash-n in the stored remark becomes a line break tagged "(2) ", so
            // "A\nB" is shown as "(1) A" then "(2) B".
            if (UiHelper.getResultField(0, "FARE_REMARK", rs!!)!!.length > 0) {
                var fareRemark = UiHelper.getResultField(0, "FARE_REMARK", rs!!)!!.replace("\\n", "\n(2) ")
                fareRemark = "(1) $fareRemark"
                UiHelper.logDebug("[ptrsdv] sql fareRemark: $fareRemark")
                busDetailView.quickSearchRemarkLabel.visibility = View.VISIBLE
                busDetailView.quickSearchRemarkLabel.text = fareRemark
                UiHelper.applyTextStyleDefaults(busDetailView.quickSearchRemarkLabel,            R.dimen.font_size_normal,               6, this@PtRouteSearchDetail.context as MainActivity)
            } else {
                busDetailView.quickSearchRemarkLabel.visibility = View.GONE
            }
            busDetailView.quickSearchSpecialTitle.text = specialRemark
            UiHelper.logDebug("[ptrsdv] PT_REMARK >>>>> specialRemark:$specialRemark")
            // The special remark gets the next free number: "(3)" after a split fare remark, "(2)"
            // after a single one, "(1)" when neither tag is in the label. It also makes the label
            // visible again even if the fare remark was empty.
            if (specialRemark.length > 0) {
                busDetailView.quickSearchRemarkLabel.visibility = View.VISIBLE;
                if (busDetailView.quickSearchRemarkLabel.text.indexOf("(2)") != -1) {
                    UiHelper.logDebug("[ptrsdv] PT_REMARK >>>>> specialRemark:[3]$specialRemark")
                    busDetailView.quickSearchRemarkLabel.text = busDetailView.quickSearchRemarkLabel.text.toString() + "\n(3) " + specialRemark;
                } else if (busDetailView.quickSearchRemarkLabel.text.indexOf("(1)") != -1) {
                    UiHelper.logDebug("[ptrsdv] PT_REMARK >>>>> specialRemark:[2]$specialRemark")
                    busDetailView.quickSearchRemarkLabel.text = busDetailView.quickSearchRemarkLabel.text.toString() + "\n(2) " + specialRemark;
                } else {
                    UiHelper.logDebug("[ptrsdv] PT_REMARK >>>>> specialRemark:[1]$specialRemark")
                    busDetailView.quickSearchRemarkLabel.text = busDetailView.quickSearchRemarkLabel.text.toString() + "(1) " + specialRemark;
                }
            } else {
                busDetailView.quickSearchRemarkLabel.text = busDetailView.quickSearchRemarkLabel.text.toString()
                UiHelper.logInfo("[ptrsdv] PT_REMARK >>>>> specialRemark is empty")
            }

            UiHelper.applyBackgroundStyleOrDefault(busDetailView.quickSearchRemarkLabel,        50,            0, 0, this@PtRouteSearchDetail.context as MainActivity)
            UiHelper.applyTextStyleDefaults(busDetailView.quickSearchRemarkLabel,               R.dimen.font_size_normal,               6, this@PtRouteSearchDetail.context as MainActivity)
            UiHelper.applyTextStyleDefaults(busDetailView.quickSearchSpecialTitle,               R.dimen.font_size_normal,               18, this@PtRouteSearchDetail.context as MainActivity)
            // Copied and mutated like the circular badge, so the red colour stays on this row; it
            // is set even when type 0 has hidden the title.
            val nlbBg = busDetailView.quickSearchSpecialTitle.background.constantState!!.newDrawable().mutate() as GradientDrawable
            nlbBg.setColor(Color.parseColor("#FF0000"))

            busDetailView.quickSearchSpecialTitle.background = nlbBg
            (this@PtRouteSearchDetail.mainLayout as TripleRowBinding).firstRow.addView(itemView)
        }

    }

    fun getPtRouteSearchDetailView(): LinearLayout{
        // Makes the third row fill its parent in both directions before handing it to the caller.
        app.text.SharedHelpers.setLinearLayoutSize(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, (this@PtRouteSearchDetail.mainLayout as TripleRowBinding).thirdRow)
        return (this@PtRouteSearchDetail.mainLayout as TripleRowBinding).thirdRow
    }
    fun refreshLayout() {
        // Reapplies background style 3 to the same third row that getPtRouteSearchDetailView
        // returns.
        UiHelper.setDefaultBackground((this@PtRouteSearchDetail.mainLayout as TripleRowBinding).thirdRow,3, this@PtRouteSearchDetail.context as MainActivity)
    }


    // region the detail page's header and its back click, set when the page is built
    var newHeaderView: Any? = null
    var leftListener: Any? = null
    // endregion

    /** The marker's texts (first constructor, in its order) under the names the on-street dialog reads. */
    val vehicleType: String get() = context as String
    /**
     * As with each getter here, the cast throws unless the first constructor stored a String in
     * this field.
     */
    val period: String get() = inflater as String
    val streetName: String get() = mainLayout as String
    val fee: String get() = feeStr as String
    val remark: String get() = operatingPeriod as String
    val hkemeterFlag: String get() = showEmeter as String
}
