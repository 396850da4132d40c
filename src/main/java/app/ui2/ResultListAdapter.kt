/*
 * Feeds a RecyclerView from an untyped list, in one of two modes picked by adapterType: 0 shows
 * TextMessage rows, and any other value shows CodedName category rows. In each mode,
 * getItemViewType sorts an entry into header (1) or item (2) from its type string.
 * onCreateViewHolder inflates the matching layout for that number. onBindViewHolder then casts the
 * holder back to the class made for that number and fills it, using UiHelper colour resources and
 * sizes scaled by Main.fontScale. An entry whose type string fits neither kind throws
 * IllegalArgumentException.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import app.model2.CodedName
import app.model2.TextMessage
import app.ui.SpecialEffectsUtils
import app.util2.UiHelper

/**
 * dataList is a star-projected list, so every read casts the entry to TextMessage or CodedName
 * according to adapterType. The click listener gets the entry through ClickAction or
 * PoiCategoryClickListener.
 */
internal class ResultListAdapter(
    private val mainActivity: MainActivity,
    private val dataList: ArrayList<*>,
    private val itemClickListener: Function1<Any, Unit>,
    private val adapterType: Int
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Fixed view-type numbers set in init: header is 1 and item is 2. Creation and binding both
     * compare against these fields, so the two stay in step.
     */
    private val headerViewType: Int
    private val itemViewType: Int

    init
    {
        this.headerViewType = 1
        this.itemViewType = 2
    }

    /**
     * Both modes return the list size, so each entry is exactly one row and headers are entries in
     * the list, not extra rows.
     */
    override fun getItemCount(): Int {
        var itemCount = 0
        when (adapterType) {
            0 -> itemCount = dataList.size
            else -> itemCount = dataList.size
        }
        return itemCount
    }

    override fun getItemViewType(position: Int): Int {
        var itemViewType = 0
        when (adapterType) {
            0 -> {
                // In mode 0, "1_TEXT" makes a header and "2_TEXT" makes an item. An entry that is
                // not a TextMessage fails the cast with ClassCastException before its type is
                // checked.
                val data = dataList[position] as TextMessage
                if ("1_TEXT" == data.type) {
                    itemViewType = this.headerViewType
                }
                else {
                    if ("2_TEXT" != data.type) {
                        throw IllegalArgumentException("Invalid type of data $position")
                    }
                    itemViewType = this.itemViewType
                }
            }
            else -> {
                // In the category mode, "H" marks a header and "S" a selectable item; any other
                // code throws.
                val categoryData = dataList[position] as CodedName
                if ("H" == categoryData.type) {
                    itemViewType = this.headerViewType
                }
                else {
                    if ("S" != categoryData.type) {
                        throw IllegalArgumentException("Invalid type of data $position")
                    }
                    itemViewType = this.itemViewType
                }
            }
        }
        return itemViewType
    }

    /**
     * getItemViewType is called again here and rechecks the entry's type string. The casts on the
     * holder rely on onCreateViewHolder having built the matching class for that number.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemViewType = this.itemViewType
        val activity = this.mainActivity
        val headerViewType = this.headerViewType
        val dataList = this.dataList
        val itemClickListener = this.itemClickListener

        when (this.adapterType) {
            // In mode 0 a header is only cast to GeneralItemViewHolder; no text or listener is
            // bound to it, so it shows whatever the inflated general_item layout holds.
            0 -> if (this.getItemViewType(position) == headerViewType) {
                holder as GeneralItemViewHolder
            } else if (this.getItemViewType(position) == itemViewType) {
                val newHolder = holder as GeneralTextViewHolder
                val itemListener = ClickAction(
                    itemClickListener,
                    dataList[position] as TextMessage
                )
                newHolder.itemView.setOnClickListener(itemListener)
                val bgColor = UiHelper.getColorResource(
                    activity,
                    3
                )
                newHolder.itemLayout.setBackgroundColor(bgColor)
                // The message data is split on "||", and parts 1 and 2 fill the labels, so the
                // string needs at least three parts. For example, "a||b||c" gives left "b" and
                // right "$c". Fewer parts throw IndexOutOfBoundsException.
                val data =
                    (dataList[position] as TextMessage).data.split("||")
                newHolder.leftLabel.text = data[1]
                // getDimension returns pixels, which are truncated to an Int, scaled by the app
                // font scale and divided by density to get the sp value the textSize setter
                // expects. For example, 18dp at density 2 is 36px, and with fontScale 1 the result
                // is 18sp.
                newHolder.leftLabel.textSize =
                    activity.resources.getDimension(R.dimen.font_size_little_large)
                        .toInt() * Main.fontScale / activity.resources.displayMetrics.density
                newHolder.leftLabel.setTextColor(
                    UiHelper.getColorResource(
                        activity,
                        6
                    )
                )
                newHolder.rightLabel.text = "$" + data[2]
                // TalkBack reads the currency word from a string resource followed by the amount,
                // in place of the "$" symbol shown on screen.
                newHolder.rightLabel.contentDescription = activity.getString(R.string.talkback_hong_kong_dollar) + data[2]
                newHolder.rightLabel.textSize =
                    activity.resources.getDimension(R.dimen.font_size_little_large)
                        .toInt() * Main.fontScale / activity.resources.displayMetrics.density
                newHolder.rightLabel.setTextColor(
                    UiHelper.getColorResource(
                        activity,
                        6
                    )
                )
            }
            else -> if (this.getItemViewType(position) == headerViewType) {
                val newHolder = holder as PoiCategoryHeaderViewHolder
                // The third argument is 0 for a header and 1 for an item, so the shared listener
                // class can tell which kind of row was tapped.
                val itemListener = PoiCategoryClickListener(
                    itemClickListener,
                    dataList[position] as CodedName,
                    0
                )
                newHolder.itemView.setOnClickListener(itemListener)
                val bgColor = UiHelper.getColorResource(
                    activity,
                    3
                )
                newHolder.listView.setBackgroundColor(bgColor)
                // newDrawable().mutate() gives this row its own copy of the home icon, so the tint
                // does not spread to other users of the same drawable resource.
                val drawable =
                    activity.getDrawable(R.drawable.home)!!.constantState!!
                        .newDrawable().mutate()
                UiHelper.setDrawableTint(
                    drawable,
                    UiHelper.getColorResource(
                        activity,
                        6
                    )
                )
                newHolder.iconView.setImageDrawable(drawable)
                newHolder.titleView.text =
                    (dataList[position] as CodedName).name
                // Unlike the mode-0 labels, the pixel size is not truncated before scaling, so
                // fractional pixel dimensions keep their fraction here.
                newHolder.titleView.textSize =
                    activity.resources.getDimension(R.dimen.font_size_little_large) *
                        Main.fontScale / activity.resources.displayMetrics.density
                newHolder.titleView.setTextColor(
                    UiHelper.getColorResource(
                        activity,
                        6
                    )
                )
            } else if (this.getItemViewType(position) == itemViewType) {
                val newHolder = holder as PoiCategoryViewHolder
                val itemListener = PoiCategoryClickListener(
                    itemClickListener,
                    dataList[position] as CodedName,
                    1
                )
                newHolder.itemView.setOnClickListener(itemListener)
                val bgColor = UiHelper.getColorResource(
                    activity,
                    3
                )
                newHolder.itemListView.setBackgroundColor(bgColor)
                newHolder.itemListTitle.text =
                    (dataList[position] as CodedName).name
                newHolder.itemListTitle.textSize =
                    activity.resources.getDimension(R.dimen.font_size_normal) *
                        Main.fontScale / activity.resources.displayMetrics.density
                // Item titles use colour resource 96, while headers and mode-0 labels use 6.
                newHolder.itemListTitle.setTextColor(
                    UiHelper.getColorResource(
                        activity,
                        96
                    )
                )
                // Passes the title text, the button string and the title view to
                // SpecialEffectsUtils.setDescription for the accessibility description.
                SpecialEffectsUtils.setDescription( newHolder.itemListTitle.text,
                    activity.getString(R.string.talkback_button),
                    newHolder.itemListTitle
                )
            }
        }
    }

    /**
     * Mode 0 sets background colour resource 3 on each row as it is inflated. The category mode
     * inflates its two layouts without a background and colours them in onBindViewHolder. Any
     * other viewType throws IllegalArgumentException in both modes.
     */
    public override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val activity = this.mainActivity
        val inflater: LayoutInflater
        val holder: RecyclerView.ViewHolder
        val headerViewType = this.headerViewType
        val itemViewType = this.itemViewType
        when (this.adapterType) {
            0 -> if (viewType == headerViewType) {
                holder = GeneralItemViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.general_item,
                        parent,
                        false
                    ).also {
                        it.setBackgroundColor(
                            UiHelper.getColorResource(
                                activity,
                                3
                            )
                        )
                    })
            }
            else if (viewType == itemViewType) {
                inflater = LayoutInflater.from(parent.context)
                holder = GeneralTextViewHolder(
                    inflater.inflate(
                        R.layout.general_2_text_item,
                        parent,
                        false
                    ).also {
                        it.setBackgroundColor(
                            UiHelper.getColorResource(
                                activity,
                                3
                            )
                        )
                    })
            }
            else throw IllegalArgumentException("Invalid view type")
            else -> {
            val inflater1: LayoutInflater
            val holder1: RecyclerView.ViewHolder
            // Category headers inflate the header list layout; every other value must equal
            // itemViewType or it throws before inflating.
            if (viewType == headerViewType)
            {
                inflater1 = LayoutInflater.from(parent.context)
                holder1 =
                    PoiCategoryHeaderViewHolder(inflater1.inflate(R.layout.poi_category_dialog_header_list, parent, false))
            }
            else {
                if (viewType != itemViewType) throw IllegalArgumentException("Invalid view type")
                inflater1 = LayoutInflater.from(parent.context)
                holder1 =
                    PoiCategoryViewHolder(inflater1.inflate(R.layout.poi_category_dialog_item_list, parent, false))
            }
            holder = holder1
        }
        }
        return holder
    }
}
