/*
 * Builds each page of a shortcut pager. Every page position maps to a list of button types, and
 * each type becomes one fixed-width cell in a four-column grid. A type found in the built-in
 * shortcut map takes its icon and label from resources, which the activity's custom shortcut JSON
 * can override. Any other type is looked up in the activity's dynamic shortcut array and shown
 * with a remotely loaded image. bType sets the mode for all cells: "UNADD" shows remove badges and
 * wires removal click actions, and any other value wires open actions; cells are rebuilt from
 * scratch on every bind.
 */
package app.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.click.SwitchClickListener
import app.ui3.ConsumeTouchListener
import app.util2.Helpers
import app.util2.UiHelper
import com.bumptech.glide.Glide
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import java.io.File
import util.ViewFinder

class ShortCutPagerAdapter(
    context: MainActivity,
    val shortCutData: HashMap<Int, ArrayList<String>>,
    val bType: String
) : RecyclerView.Adapter<ShortcutViewHolder>() {

        val inflater: LayoutInflater
        val activity: MainActivity = context
        /**
         * Display density truncated to a whole number, so 2.75 becomes 2 and the margin subtracted
         * in cell widths shrinks on such screens.
         */
        val density: Int
        val columnCount = 4
        /**
         * Built-in shortcuts keyed by button type; each inner map holds an icon drawable under 'I'
         * and a label string resource under 'L', as onBindViewHolder reads them.
         */
        val shortCutInfo : LinkedHashMap<String, HashMap<Char, Int>>

        init {
            inflater = LayoutInflater.from(context)
            shortCutInfo = UiHelper.getShortcutMap(context)
            density = context.resources.displayMetrics.density.toInt()
        }

        // Create new views (invoked by the layout manager)
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShortcutViewHolder {
            // create a new view
            val contentView = inflater.inflate(R.layout.short_cut_view_pager_layout, null, false)
            val shortCutViewPagerLayout = contentView as LinearLayout
            // Fails fast, naming the missing resource, if the page layout lacks the grid id that
            // the pages fill.
            if (ViewFinder.findChildViewById(contentView, R.id.shortcut_gridlayout) == null) {
                throw NullPointerException(
                    "Missing required view with ID: " + contentView.resources.getResourceName(R.id.shortcut_gridlayout)
                )
            }
            // The view was inflated with no parent, so the XML root's layout params are not kept
            // and are set here instead.
            shortCutViewPagerLayout.layoutParams = ViewGroup.LayoutParams(
                /*width = */ViewGroup.LayoutParams.MATCH_PARENT,
                /*height = */ViewGroup.LayoutParams.MATCH_PARENT
            )
            return ShortcutViewHolder(shortCutViewPagerLayout)
        }

        // Return the size of your dataset (invoked by the layout manager)
        override fun getItemCount() = shortCutData.size

        // Replace the contents of a view (invoked by the layout manager)
        override fun onBindViewHolder(holder: ShortcutViewHolder, position: Int) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            holder.shortcutGrid.removeAllViews()
            // Holders are recycled, so the grid is cleared of the previous page's cells just above
            // before refilling.
            holder.shortcutGrid.columnCount = columnCount
            // Holds the id generated at the end of the previous iteration; -1 marks the first
            // item, which gets no traversal setting.
            var shortCutButtonIdForAccessibility = -1
            // Pages are looked up by key, so shortCutData must hold keys 0 through size-1, or the
            // !! throws; an empty list gives the range 0..-1 and leaves the grid empty.
            for (i in 0..(shortCutData[position]!!.size -1)) {
                // Starts as an empty placeholder and stays empty when a dynamic type has no
                // matching entry, in which case nothing is added to the grid.
                var tmpView: View = FrameLayout(activity)
                val buttonType : String = shortCutData[position]!![i]
                if(shortCutInfo.containsKey(buttonType)) {
                    // Both keys are assumed present for built-in types; a missing one throws at
                    // the !!.
                    val iconId = shortCutInfo[buttonType]!!['I']!!
                    val labelText = activity.getString(shortCutInfo[buttonType]!!['L']!!)
                    val binding = ShortcutButtonBinding.inflate(inflater)
                    // Cell width is the screen width minus 30 times the truncated density, divided
                    // by the column count in integer pixels: screenWidth 1080 and density 3 give
                    // (1080 - 90) / 4 = 247.
                    val lp = FrameLayout.LayoutParams(
                        /*width = */(Main.screenWidth-30*density)/columnCount,
                        /*height = */ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    tmpView = binding.h as FrameLayout
                    tmpView.layoutParams = lp
                    (binding.b as ImageView).visibility = View.GONE
                    val shortCutImg = binding.g as ImageView
                    shortCutImg.setImageResource(iconId)
                    val shortCutLabel = binding.d as TextView
                    shortCutLabel.text = labelText
                    val shortCutBtn: View = binding.f as Button
                    UiHelper.setTransportDescription(activity, shortCutBtn, labelText)
                    val shortCutRemoveBtn = binding.c as ImageView
                    // Removal mode: the remove badge shows, and the accessibility text is the
                    // talkback template with its "@%" placeholder replaced by the label.
                    if (bType == "UNADD") {
                        shortCutRemoveBtn.visibility = View.VISIBLE
                        shortCutRemoveBtn.setImageDrawable(activity.getDrawable(R.drawable.circle_remove_btn))
                        val fixedString = activity.getString(R.string.talkback_remove_short_cut)
                        UiHelper.setTransportDescription(activity, shortCutBtn, fixedString.replace("@%", labelText))
                        // Built-in types use click action 0 in removal mode and 1 otherwise;
                        // dynamic types below use 2 for removal.
                        shortCutBtn.setOnClickListener(ShortcutClickListener(this, buttonType, 0))
                    } else {
                        shortCutRemoveBtn.visibility = View.GONE
                        UiHelper.applyTextStyleDefaults(
                            shortCutLabel,
                            R.dimen.font_size_normal,
                            6,
                            activity
                        )
                        shortCutBtn.setOnClickListener(ShortcutClickListener(this, buttonType, 1))
                    }

                    //custom shortcut
                    if(activity.shortCutData.has(buttonType)) {
                        val buttonObj = activity.shortCutData.getJSONObject(buttonType)
                        var label =""
                        var imgPath=""
                        // Language codes other than EN, SC and TC leave both values empty, so the
                        // built-in label and icon stay.
                        when (Main.languageCode) {
                            "EN" -> {
                                label = buttonObj.getString("titleEn")
                                imgPath = buttonObj.getString("imageEn")
                            }
                            "SC" -> {
                                label = buttonObj.getString("titleSc")
                                imgPath = buttonObj.getString("imageSc")
                            }
                            "TC" -> {
                                label = buttonObj.getString("titleTc")
                                imgPath = buttonObj.getString("imageTc")
                            }
                        }
                        if(label != "") {
                            shortCutLabel.text = label
                        }

                        if (imgPath != "") {
                            val newImgFileName = imgPath
                            val directory: File =
                                activity.getDir("customIcon", Context.MODE_PRIVATE)
                            val file = File(directory, newImgFileName)
                            // The icon loader gets both a local file in the app-private customIcon
                            // directory and a remote URL built from imgBaseUrl plus the same file
                            // name.
                            val imageUrl = Helpers.concat2(activity.shortCutData.getString("imgBaseUrl"), newImgFileName)
                            UiHelper.printLog("[apa] bitmap exists check " + newImgFileName)
                            UiHelper.loadCustomIcon(
                                activity,
                                shortCutImg,
                                newImgFileName,
                                file,
                                imageUrl
                            )
                        }

                    }
                    holder.shortcutGrid.addView(tmpView)
                }else {
                    // dynamic shortcut
                    for(j in 0..(activity.dynamicShortcutArray.length()-1)){
                        val dynamicShortcutObject = activity.dynamicShortcutArray.getJSONObject(j)
                        if(buttonType == dynamicShortcutObject.getString("id") && dynamicShortcutObject.getString("type")!="APP_SC" && !dynamicShortcutObject.isNull("imageUrl")){
                            // Unknown language codes fall back to the TC title.
                            val dynamicShortcutTitle = when(Main.languageCode) {
                                "TC" -> {"titleTc"}
                                "EN" -> {"titleEn"}
                                "SC" -> {"titleSc"}
                                else -> {"titleTc"}
                            }
                            val remoteImageUrl = dynamicShortcutObject.getString("imageUrl")
                            val dynamicShortcutLabel = dynamicShortcutObject
                                .getString(dynamicShortcutTitle)
                            val dynamicWidgetType = dynamicShortcutObject.getString("id")


                            val binding = ShortcutButtonBinding.inflate(inflater)
                            val lp = FrameLayout.LayoutParams(
                                /*width = */(Main.screenWidth-30*density)/columnCount,
                                /*height = */ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                            tmpView = binding.h as FrameLayout
                            tmpView.layoutParams = lp
                            (binding.b as ImageView).visibility = View.GONE
                            // Glide loads the remote image asynchronously and shows
                            // shortcut_default if the load fails.
                            Glide
                                .with(activity)
                                .load(remoteImageUrl)
                                .error(R.drawable.shortcut_default)
                                .into(binding.g as ImageView)
                            val shortCutLabel = binding.d as TextView
                            shortCutLabel.text = dynamicShortcutLabel
                            val shortCutBtn: View = binding.f as Button
                            UiHelper.setTransportDescription(activity, shortCutBtn, dynamicShortcutLabel)
                            val shortCutRemoveBtn = binding.c as ImageView
                            if (bType == "UNADD") {
                                shortCutRemoveBtn.visibility = View.VISIBLE
                                shortCutRemoveBtn.setImageDrawable(activity.getDrawable(R.drawable.circle_remove_btn))
                                val fixedString = activity.getString(R.string.talkback_remove_short_cut)
                                UiHelper.setTransportDescription(activity, shortCutBtn, fixedString.replace("@%", dynamicShortcutLabel))
                                shortCutBtn.setOnClickListener(ShortcutClickListener(this, dynamicWidgetType, 2))
                            } else {
                                shortCutRemoveBtn.visibility = View.GONE
                                UiHelper.applyTextStyleDefaults(
                                    shortCutLabel,
                                    R.dimen.font_size_normal,
                                    6,
                                    activity
                                )
                                // Outside removal mode a dynamic shortcut opens through
                                // SwitchClickListener with its whole JSON entry rather than
                                // through a shortcut click action.
                                shortCutBtn.setOnClickListener(
                                    SwitchClickListener(26, this, dynamicShortcutObject)
                                )
                            }
                            holder.shortcutGrid.addView(tmpView)
                        }
                    }


                }
                // From the second item on, this cell's button is set to be traversed after the id
                // generated in the previous iteration; a cell with no short_cut_btn, such as an
                // empty placeholder, is skipped.
                if(shortCutButtonIdForAccessibility != -1) {
                    if(tmpView.findViewById<View>(R.id.short_cut_btn)!=null){tmpView.findViewById<Button>(R.id.short_cut_btn)!!.accessibilityTraversalAfter = shortCutButtonIdForAccessibility }
                }
                shortCutButtonIdForAccessibility = View.generateViewId()
            }

            // Replaces any touch listener left on this grid by an earlier bind of the same holder.
            holder.shortcutGrid.setOnTouchListener(ConsumeTouchListener(6))
        }
    }
