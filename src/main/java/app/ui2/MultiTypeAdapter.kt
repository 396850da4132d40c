/*
 * Binds rows of one kind, fixed when the adapter is built, into a RecyclerView: route stops,
 * stations, or nearby car parks. The two constructors fill the two shared Serializable fields
 * differently, so onBindViewHolder casts them back by variant. onCreateViewHolder picks the layout
 * and holder from the same variant rather than from the per-item view type. Route stop and station
 * rows report taps through a touch listener that wraps the supplied function. Car park rows send
 * clicks to the response handler, and the arrow image has its own listener.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.carpark2.model.MarkerInfo
import app.model2.RouteStop
import app.model2.StationStop
import app.util2.UiHelper
import webcast.ResponseHandler
import com.galbefen.MainActivity
import com.galbefen.R
import java.io.Serializable
import kotlin.jvm.internal.Lambda

/**
 * RecyclerView adapter whose item layout and binding depend on the variant chosen at construction:
 * variants 0 and 1 show quick search keyword items, variant 2 shows nearby car parks.
 */
class MultiTypeAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * Fixed variant: 0, 1, or any other value for car parks. It drives every when in this class and
   * is separate from the RecyclerView item view type.
   */
  val viewType: Int
  val activity: MainActivity
  /**
   * Items are cast by variant when bound: RouteStop for 0, StationStop for 1, MarkerInfo
   * otherwise. An element of another type throws ClassCastException.
   */
  val data: ArrayList<Any>
  // Click listener for variants 0 and 1, the source view name for variant 2
  val clickListener: Serializable
  // Company icon map for variants 0 and 1, the click handler for variant 2
  val iconMapOrHandler: Serializable

  /**
   * Car park constructor: always variant 2. It keeps the handler in iconMapOrHandler and stores an
   * empty string as the source view name. That name never equals the one compared during binding,
   * so the arrow image stays visible.
   */
  constructor(context: MainActivity, data: ArrayList<Any>, clickListener: ResponseHandler) : super() {
    viewType = 2
    activity = context
    this.data = data
    this.clickListener = ""
    iconMapOrHandler = clickListener
  }

  /**
   * Keyword constructor: the caller supplies the variant, and the function must be a Lambda
   * subclass or the cast throws. The company icon map is read once here and reused for every bind.
   */
  constructor(context: MainActivity, data: ArrayList<Any>, clickListener: Function1<*, *>, viewType: Int) : super() {
    this.viewType = viewType
    activity = context
    this.data = data
    this.clickListener = clickListener as Lambda<*>
    iconMapOrHandler = UiHelper.getCompanyIconMap()
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val listener = clickListener
    val context = activity
    val dataList = iconMapOrHandler
    val items = data
    when (viewType) {
      0 -> {
        val holder = holder as QuickSearchKeywordViewHolder
        // Only variant 0 checks the position. When it is out of range, it logs the position and
        // data size and leaves the holder unbound.
        if (position >= 0 && position < items.size) {
          val item = items[position] as RouteStop
          val clickListener = listener as Function1<RouteStop?, Unit>
          // A touch listener, not a click listener, carries the tap, with the bound RouteStop and
          // the holder's adapter.
          val touchListener = ClickTouchListener(clickListener, item, holder.adapter)
          holder.itemView.setOnTouchListener(touchListener)

          val viewBackgroundColor = UiHelper.getColorResource(context, 3)
          holder.itemView.setBackgroundColor(viewBackgroundColor)

          val routeName = item.name
          val routeNameLabel = holder.nameLabel
          routeNameLabel.setText(routeName)

          // Text styling takes a dimension resource plus a numeric color code handed to UiHelper.
          val routeNameLabelTextSize = R.dimen.font_size_little_large
          val routeNameLabelTextColor = 6
          UiHelper.applyTextStyleDefaults(routeNameLabel, routeNameLabelTextSize, routeNameLabelTextColor,
            activity
          )

          val routeStopName = item.stopList
          val routeStopNameLength = routeStopName.length
          val routeStopNameLabel = holder.remarkLabel
          // An empty stop list hides the remark line. Because holders are recycled, the other
          // branch must make it visible again.
          if (routeStopNameLength == 0) {
            routeStopNameLabel.setVisibility(android.view.View.GONE)
          } else {
            val routeStopNameLabelTextSize = R.dimen.font_size_normal
            val routeStopNameLabelTextColor = 2
            routeStopNameLabel.setVisibility(android.view.View.VISIBLE)
            routeStopNameLabel.setText(routeStopName)
            UiHelper.applyTextStyleDefaults(routeStopNameLabel, routeStopNameLabelTextSize,
              routeStopNameLabelTextColor, activity
            )
            UiHelper.setTalkbackDescriptionSimple(routeStopNameLabel, "COMPANYCODE", item.stopList)
          }
          // The single-line limit applies whether or not the remark is shown.
          routeStopNameLabel.setMaxLines(1)

          val iconData = dataList as HashMap<String, Int>
          val company = item.routeType
          // The route type is the icon key. An unknown company hides the icon instead of keeping a
          // previous row's image.
          if (iconData.containsKey(company)) {
            holder.iconImage.setVisibility(android.view.View.VISIBLE)
            val iconResId = iconData[company]!!
            val iconDrawable = context.getDrawable(iconResId)
            holder.iconImage.setImageDrawable(iconDrawable)
          } else {
            holder.iconImage.setVisibility(android.view.View.GONE)
          }
        } else {
          app.text.SharedHelpers.logIntPair(position, "Invalid position: ", items.size, ", data size: ")
        }
      }

      1 -> {
        val holder = holder as KeywordSearchViewHolder
        val item = items[position] as StationStop
        val clickListener = listener as Function1<StationStop?, Unit>
        val touchListener = ClickTouchListener(clickListener, item, holder.adapter)
        holder.itemView.setOnTouchListener(touchListener)

        val viewBackgroundColor = UiHelper.getColorResource(context, 3)
        holder.itemView.setBackgroundColor(viewBackgroundColor)

        val stationName = (items[position] as StationStop).station
        val stationNameLabel = holder.nameLabel
        stationNameLabel.setText(stationName)
        stationNameLabel.setContentDescription((items[position] as StationStop).station)
        UiHelper.applyTextStyle(
          stationNameLabel, R.dimen.font_size_little_large, 6,
          context
        )

        // Station rows never show a remark.
        holder.remarkLabel.setVisibility(android.view.View.GONE)
        // The icon key depends only on whether stopCode is empty. The map must hold both keys, or
        // the !! lookup throws.
        val stopCondition = (items[position] as StationStop).stopCode == ""
        val iconData = dataList as HashMap<String, Int>
        if (stopCondition) {
          val iconKey = "5"
          val iconResId = iconData[iconKey]!!
          val iconDrawable = context.getDrawable(iconResId)
          holder.icon.setImageDrawable(iconDrawable)
        } else {
          val iconKey = "6"
          val iconResId = iconData[iconKey]!!
          val iconDrawable = context.getDrawable(iconResId)
          holder.icon.setImageDrawable(iconDrawable)
        }
      }

      else -> {
        val holder = holder as NearbyCarparkViewHolder
        val item = items[position] as MarkerInfo
        val handler = dataList as ResponseHandler
        // The whole row sends clicks through a ClickAction built with code 3, the handler and this
        // MarkerInfo.
        val clickListener = ClickAction(3, handler, item)
        val itemView = holder.itemView
        itemView.setOnClickListener(clickListener)

        val backgroundColorRes = 3
        val backgroundColor = UiHelper.getColorResource(context, backgroundColorRes)
        val itemLayout = holder.itemLayout
        itemLayout.setBackgroundColor(backgroundColor)

        // The arrow is hidden only when the stored source name equals this list name.
        val isXbi = (listener as String) == "xbiControlPointCarparkListView"
        val goImgView = holder.goImgView
        if (isXbi) {
          goImgView.setVisibility(android.view.View.GONE)
        } else {
          goImgView.setVisibility(android.view.View.VISIBLE)
        }

        val carparkName = (items[position] as MarkerInfo).name
        val nameLabel = holder.nameLabel
        nameLabel.setText(carparkName)

        val nameTextSizeRes = R.dimen.font_size_large
        val nameTextColorRes = 6
        UiHelper.applyTextStyleDefaults(nameLabel, nameTextSizeRes, nameTextColorRes, activity)
        nameLabel.setTypeface(null, android.graphics.Typeface.BOLD)

        val carparkAddress = (items[position] as MarkerInfo).address
        val addressLabel = holder.addressLabel
        addressLabel.setText(carparkAddress)

        val addressTextSizeRes = R.dimen.font_size_little_large
        val addressTextColorRes = 6
        UiHelper.applyTextStyleDefaults(addressLabel, addressTextSizeRes, addressTextColorRes, activity)

        val distanceText = context.getString(R.string.carpark_distance)
        holder.distanceLabel.setText(distanceText)

        val distanceTextSizeRes = R.dimen.font_size_normal
        val distanceTextColorRes = 6
        UiHelper.applyTextStyleDefaults(holder.distanceLabel, distanceTextSizeRes, distanceTextColorRes,
          activity
        )

        val distanceValue = " " + (items[position] as MarkerInfo).distance
        val distanceNoLabel = holder.distanceNoLabel
        distanceNoLabel.setText(distanceValue)

        val distanceNoTextSizeRes = R.dimen.font_size_normal
        val distanceNoTextColorRes = 6
        UiHelper.applyTextStyleDefaults(distanceNoLabel, distanceNoTextSizeRes, distanceNoTextColorRes, activity
        )

        val unitLabel = holder.distanceUnitLabel
        val unitTextSizeRes = R.dimen.font_size_normal
        val unitTextColorRes = 6
        UiHelper.applyTextStyleDefaults(unitLabel, unitTextSizeRes, unitTextColorRes, activity
        )

        val spaceView = holder.spaceView
        // The space block is hidden on every bind, so a recycled row shows it only when a count is
        // set below.
        spaceView.setVisibility(android.view.View.GONE)

        val talkbackSuffix = context.getString(R.string.general_more_details) + context.getString(
          R.string.talkback_button
        )
        goImgView.setContentDescription(talkbackSuffix)

        val carparkType = (items[position] as MarkerInfo).carparkType
        // Types C and B always show altSpaceCount. Other types show spaceCount only when it is
        // non-empty and not "-1". For example, type A with spaceCount "-1" keeps the block hidden,
        // while "12" shows " 12".
        val isTypeCOrB = carparkType == "C" || (items[position] as MarkerInfo).carparkType == "B"
        val spaceNoLabel = holder.spaceNoLabel
        val spaceLabel = holder.spaceLabel
        if (isTypeCOrB) {
          val labelText = context.getString(R.string.carpark_available)
          spaceLabel.setText(labelText)

          val spaceCountText = " " + (items[position] as MarkerInfo).altSpaceCount
          spaceNoLabel.setText(spaceCountText)

          UiHelper.applyTextStyleDefaults(spaceLabel, R.dimen.font_size_normal, 6, activity
          )
          UiHelper.applyTextStyleDefaults(spaceNoLabel, R.dimen.font_size_normal, 0, activity
          )

          spaceView.setVisibility(android.view.View.VISIBLE)
        } else {
          val spaceCount = (items[position] as MarkerInfo).spaceCount
          val hasValidSpaceCount = spaceCount.length > 0 && spaceCount != "-1"
          if (hasValidSpaceCount) {
            val labelText = context.getString(R.string.carpark_available)
            spaceLabel.setText(labelText)

            val spaceCountText = " " + (items[position] as MarkerInfo).spaceCount
            spaceNoLabel.setText(spaceCountText)

            UiHelper.applyTextStyleDefaults(spaceLabel, R.dimen.font_size_normal, 6, activity
            )
            UiHelper.applyTextStyleDefaults(spaceNoLabel, R.dimen.font_size_normal, 0, activity
            )

            spaceView.setVisibility(android.view.View.VISIBLE)
          }
        }

        // The arrow gets its own listener, built with this adapter, the position at bind time and
        // code 1.
        val clickListener2 = SwitchClickListener(
          this,
          position, 1
        )
        goImgView.setOnClickListener(clickListener2)
      }
    }
  }

  /**
   * Every variant counts the same list, so the count is always data.size.
   */
  override fun getItemCount(): Int {
    when (viewType) {
      0 -> {
           return this.data.size
      }
      1 -> {
           return this.data.size
      }
      else -> {
           return this.data.size
      }
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val context = activity
    // The layout follows the adapter's variant, not the viewType parameter. Variants 0 and 1
    // inflate the same keyword layout but wrap it in different holders that also receive this
    // adapter.
    when (this.viewType) {
      0 -> {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.quick_search_keyword_item,
          parent, false
        )
        // The background set here is set again on each bind.
        val backgroundColor = UiHelper.getColorResource(context, 3)
        view.setBackgroundColor(backgroundColor)
        return QuickSearchKeywordViewHolder(this, view)
      }
      1 -> {
        val view2 = LayoutInflater.from(parent.context).inflate(R.layout.quick_search_keyword_item,
          parent, false
        )
        val backgroundColor = UiHelper.getColorResource(context, 3)
        view2.setBackgroundColor(backgroundColor)
        return KeywordSearchViewHolder(this, view2)
      }
      else -> {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.nearby_carpark_item,
          parent, false
        )
        val backgroundColor = UiHelper.getColorResource(context, 3)
        view.setBackgroundColor(backgroundColor)
        return NearbyCarparkViewHolder(view)
      }
    }
  }
  /** The list this adapter is attached to (null until then). */
  var recyclerView: RecyclerView? = null
  /**
   * Records the list after the base class has handled the attach.
   */
  override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
    super.onAttachedToRecyclerView(recyclerView)
    this.recyclerView = recyclerView
  }
}
