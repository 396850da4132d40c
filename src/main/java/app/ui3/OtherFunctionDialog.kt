/*
 * Builds and runs a bottom-sheet dialog that shows every function as a tile and lets the user
 * choose which ones appear among the home's shortcuts. show() binds the views and fills the grids
 * from shortCutMap (built-in entries keyed by type) and context.dynamicShortcuts. It then reads
 * the saved order from the shortcut table and splits the types into addedShortCuts and
 * unAddedShortCuts. createShortCutItem and createCustomShortCutItem each build one tile, and the
 * tile's click mode depends on whether it is shown plain, added or not added. addShortCut moves a
 * type between the two lists, rebuilds the not-added grids, rewrites the table and pages the added
 * types in groups of eight.
 */
package app.ui3

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.RemarkViewHolder
import androidx.gridlayout.widget.GridLayout
import androidx.viewpager2.widget.ViewPager2
import app.home.ShortCutPagerAdapter
import app.ui2.ClickAction
import app.ui2.SwitchClickListener
import app.util2.Helpers
import app.util2.UiHelper
import com.bumptech.glide.Glide
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import java.io.File
import org.json.JSONObject

/**
 * Holds the state for a single showing of the dialog. show() must run before any other method,
 * because it binds every lateinit view and sets dynamicShortcutTitle, which the update and paging
 * methods read.
 */
class OtherFunctionDialog(val context: MainActivity) {
    val activity: MainActivity get() = context
    val inflater: LayoutInflater = LayoutInflater.from(context)
    var changed = false
    /**
     * The density is truncated by toInt, so a density of 2.75 becomes 2 and the 10 * density gap
     * in the tile width uses whole multiples.
     */
    val density = context.resources.displayMetrics.density.toInt()
    lateinit var dialog: Dialog
    /**
     * Maps each type to a map keyed by 'I' (a drawable id), 'L' (a string resource id) and 'T' (a
     * group number, 0 or 1), as the casts below read them. The LinkedHashMap keeps its insertion
     * order, which sets the tile order in show() and the default added list.
     */
    var shortCutMap: LinkedHashMap<String, HashMap<Char, Any>>
    lateinit var dynamicShortcutTitle: String
    /**
     * Maps a page index to at most eight types. reloadPages clears and refills it.
     */
    val pageMap = HashMap<Int, ArrayList<String>>()
    /**
     * After reloadPages this holds the index of the last page, not the selected page, so
     * currentPage + 1 is the page count that the index dots use.
     */
    var currentPage = 0
    val shortCutViews = ArrayList<View>()

    /**
     * Types in saved seq order. Its order is written back as seq by saveShortCuts.
     */
    val addedShortCuts = ArrayList<String>()
    val unAddedShortCuts = ArrayList<String>()
    val pendingShortCuts = ArrayList<String>()
    val uiHandler = Handler(Looper.getMainLooper())
    /**
     * Kept so that reloadPages can unregister the previous callback before it adds a new one.
     */
    private var registeredPageCallback: ViewPager2.OnPageChangeCallback? = null

    // Views
    lateinit var headerView: LinearLayout
    lateinit var allView: LinearLayout
    lateinit var tdappView: LinearLayout
    lateinit var unAddedView: LinearLayout

    lateinit var editBtn: TextView
    lateinit var editFinishBtn: TextView
    lateinit var horizontalScrollView: LinearLayout
    lateinit var shortCutContainer: ViewPager2
    lateinit var shortCutIndexView: LinearLayout
    lateinit var shortCutImageView: ImageView
    lateinit var unAddedTitleTv: TextView
    lateinit var tdappGridView: GridLayout
    lateinit var unAddedGridView: GridLayout
    lateinit var tdappTitleTv: TextView
    lateinit var tdappContentView: LinearLayout
    lateinit var unAddedTdappContentView: LinearLayout
    lateinit var unAddedTdappTitleTv: TextView

    init {
        UiHelper.themeColors(Main.currentTheme, Main.currentMode)
        shortCutMap = UiHelper.getShortcutMap(context)
    }

    fun createShortCutItem(shortCutIcon: Int, type: String, shortCutLabel: String, shortCutType: String): FrameLayout {

        val binding = RemarkViewHolder.inflate(inflater)

        val counter = 4
        // The screen unit, less a 10 * density margin, is split into four columns to match the
        // grids' columnCount of 4. For example, with counterU 1080 and density 3 this gives (1080
        // - 30) / 4 = 262 px per tile.
        val shortCutCounterUnit = ((Main.counterU - (10 * density)) / counter)
        binding.shortCutItem.layoutParams = FrameLayout.LayoutParams(shortCutCounterUnit, WRAP_CONTENT)

        binding.shortCutBadgeImg.visibility = GONE
        binding.shortCutActionImg.visibility = GONE

        binding.shortCutImg.setImageResource(shortCutIcon)

        binding.shortCutLabel.text = shortCutLabel

        // Mode 4 and long-click mode 0 are the defaults for plain HIDE tiles. The ADDED and UNADD
        // cases replace the click listener with modes 0 and 1.
        binding.shortCutBtn.setOnClickListener(ShortcutClickListener(this, shortCutType, 4))
        binding.shortCutBtn.setOnLongClickListener(ItemLongClickListener(this, 0))

        // Any type other than these three leaves the tile plain, with no action badge and no
        // content description.
        when (type) {
            "HIDE" -> {
                UiHelper.setTransportDescription(context, binding.shortCutBtn, shortCutLabel)
            }
            "ADDED" -> {
                binding.shortCutActionImg.visibility = VISIBLE
                setCircleBackground(binding.shortCutActionImgBorder)
                binding.shortCutActionImg.setImageResource(R.drawable.circle_remove_btn)
                binding.shortCutBtn.setOnClickListener(ShortcutClickListener(this, shortCutType, 0))
                // The talkback string holds "@%" where the tile's label is put in.
                val replacementKey = "@%"
                UiHelper.setTransportDescription(context, binding.shortCutBtn, context.getString(R.string.talkback_remove_short_cut).replace(replacementKey, shortCutLabel))
                changed = true
            }
            "UNADD" -> {
                binding.shortCutActionImg.visibility = VISIBLE
                setCircleBackground(binding.shortCutActionImgBorder)
                binding.shortCutActionImg.setImageResource(R.drawable.circle_add_btn)
                binding.shortCutBtn.setOnClickListener(ShortcutClickListener(this, shortCutType, 1))
                // Unlike the ADDED case, this sets contentDescription directly instead of going
                // through setTransportDescription.
                binding.shortCutBtn.contentDescription = context.getString(R.string.talkback_add_short_cut).replace("@%", shortCutLabel)
                changed = true
            }
        }

        UiHelper.applyTextStyleDefaults(binding.shortCutLabel, R.dimen.font_size_normal, 18, context)

        // A matching entry in customShortcutConfig can replace the built-in label and icon for the
        // current language.
        if (context.customShortcutConfig.has(shortCutType)) {

            var customShortCutTitle = ""
            var customShortCutBitMap = ""
            val customShortcutData = context.customShortcutConfig.getJSONObject(shortCutType)

            // A languageCode other than EN, SC or TC leaves both strings empty, so the built-in
            // label and icon stay. getString throws a JSONException if the chosen key is absent.
            when (Main.languageCode) {
                "EN" -> {
                    customShortCutTitle = customShortcutData.getString("titleEn")
                    customShortCutBitMap = customShortcutData.getString("imageEn")
                }
                "SC" -> {
                    customShortCutTitle = customShortcutData.getString("titleSc")
                    customShortCutBitMap = customShortcutData.getString("imageSc")
                }
                "TC" -> {
                    customShortCutTitle = customShortcutData.getString("titleTc")
                    customShortCutBitMap = customShortcutData.getString("imageTc")
                }
            }

            if (customShortCutTitle != "") {
                binding.shortCutLabel.text = customShortCutTitle
            }

            if (customShortCutBitMap != "") {

                // The icon is looked up as a file in the app-private customIcon directory. Its
                // remote URL is imgBaseUrl joined with the same file name, and loadCustomIcon
                // receives both.
                val directory = context.getDir("customIcon", Context.MODE_PRIVATE)

                val file = File(directory, customShortCutBitMap)

                val imgUrl = Helpers.concat2(context.customShortcutConfig.getString("imgBaseUrl"), customShortCutBitMap)

                UiHelper.logDebug("[apa] bitmap exists check $customShortCutBitMap")

                UiHelper.loadCustomIcon(context, binding.shortCutImg, customShortCutBitMap, file, imgUrl)
            }
        }

        return binding.shortCutItem
    }

    fun createCustomShortCutItem(type: String, imgUrl: String, shortCutLabel: String, shortCutType: String, shortcutData: JSONObject): FrameLayout {

        val binding = RemarkViewHolder.inflate(inflater)

        val shortCutCounterUnit = ((Main.counterU - (10 * density)) / 4)
        binding.shortCutItem.layoutParams = FrameLayout.LayoutParams(shortCutCounterUnit, WRAP_CONTENT)

        binding.shortCutBadgeImg.visibility = GONE
        binding.shortCutActionImg.visibility = GONE

        // Glide shows shortcut_default until imgUrl has loaded.
        Glide.with(context).load(imgUrl).placeholder(R.drawable.shortcut_default).into(binding.shortCutImg)

        binding.shortCutLabel.text = shortCutLabel

        // Plain tiles pass the whole server JSON object to ClickAction. Edit-mode tiles use modes
        // 3 (add) and 2 (remove) instead of the built-in tiles' 1 and 0.
        binding.shortCutBtn.setOnClickListener(ClickAction(25, this, shortcutData))
        binding.shortCutBtn.setOnLongClickListener(ItemLongClickListener(this, 2))

        when (type) {
            "HIDE" -> {
                UiHelper.setTransportDescription(context, binding.shortCutBtn, shortCutLabel)
            }
            "UNADD" -> {
                binding.shortCutActionImg.visibility = VISIBLE
                setCircleBackground(binding.shortCutActionImgBorder)
                binding.shortCutActionImg.setImageResource(R.drawable.circle_add_btn)
                binding.shortCutBtn.setOnClickListener(ShortcutClickListener(this, shortCutType, 3))
                binding.shortCutBtn.contentDescription = context.getString(R.string.talkback_add_short_cut).replace("@%", shortCutLabel)
                changed = true
            }
            "ADDED" -> {
                binding.shortCutActionImg.visibility = VISIBLE
                setCircleBackground(binding.shortCutActionImgBorder)
                binding.shortCutActionImg.setImageResource(R.drawable.circle_remove_btn)
                binding.shortCutBtn.setOnClickListener(ShortcutClickListener(this, shortCutType, 2))
                val replacementKey = "@%"
                UiHelper.setTransportDescription(context, binding.shortCutBtn, context.getString(R.string.talkback_remove_short_cut).replace(replacementKey, shortCutLabel))
                changed = true
            }
        }
        UiHelper.applyTextStyleDefaults(binding.shortCutLabel, R.dimen.font_size_normal, 18, context)
        return binding.shortCutItem
    }

    fun updateUnAddedViews() {

        // This sets tdappTitleTv's text, while the style and colour below go to
        // unAddedTdappTitleTv.
        tdappTitleTv.text = context.getString(R.string.shortcut_tdapp_title_v2)

        UiHelper.applyTextStyleDefaults(unAddedTdappTitleTv, R.dimen.font_size_normal, 18, context)
        unAddedTdappTitleTv.setTextColor(Color.parseColor("#15D02F"))

        // The grid is emptied first so that repeated calls from addShortCut do not stack tiles.
        unAddedGridView.removeAllViews()

        for (type in unAddedShortCuts) {
            if (shortCutMap.containsKey(type)) {
                // The cast throws if 'T' is missing. Only group 0 goes to this grid, and group 1
                // is handled in the second pass.
                if (shortCutMap[type]!!['T'] as Int == 0) {
                    val map = shortCutMap[type]!!
                    val image = map['I'] as Int
                    val name = context.getString(map['L'] as Int)

                    unAddedGridView.addView(createShortCutItem(image, "UNADD", name, type))
                }
            } else {
                // Types that are not built in are looked up by id in every dynamic entry. An entry
                // with a null imageUrl or type APP_SC gets no tile, and two entries with the same
                // id give two tiles.
                val shortcutArray = context.dynamicShortcuts
                for (i in 0 until shortcutArray.length()) {
                    val shortcutData = shortcutArray.getJSONObject(i)
                    if (type == shortcutData.getString("id") && !shortcutData.isNull("imageUrl") && shortcutData.getString("type") != "APP_SC") {
                        unAddedGridView.addView(createCustomShortCutItem("UNADD", shortcutData.getString("imageUrl"), shortcutData.getString(dynamicShortcutTitle), type, shortcutData))
                    }
                }
            }
        }

        unAddedTdappContentView.removeAllViews()

        // Only built-in group 1 types go to this view. Dynamic types never appear here.
        for (type in unAddedShortCuts) {
            if (shortCutMap.containsKey(type)) {
                if (shortCutMap[type]!!['T'] as Int == 1) {
                    val map = shortCutMap[type]!!
                    val image = map['I'] as Int
                    val name = context.getString(map['L'] as Int)

                    unAddedTdappContentView.addView(createShortCutItem(image, "UNADD", name, type))
                }
            }
        }
    }

    fun updateIndexView(currentPage: Int, pageCount: Int) {
        this.shortCutIndexView.removeAllViews()
        for (index in 0 until pageCount) {
            val imageView = ImageView(context)

            // mutate() gives each dot its own drawable state, so tinting one dot does not recolour
            // the others that share the resource.
            val shape = context.getDrawable(R.drawable.draw_bg_circle)!!.constantState!!.newDrawable().mutate()

            var color = UiHelper.getColorResource(context, 2)
            UiHelper.setDrawableTint(shape, color)

            // Every dot is tinted with colour 2, and the dot for currentPage is then tinted again
            // with colour 0.
            if(index == currentPage) {
                color = UiHelper.getColorResource(context, 0)

                UiHelper.setDrawableTint(shape, color)
            }

            imageView.setImageDrawable(shape)

            // Tapping a dot passes its index to SwitchClickListener with mode 12.
            imageView.setOnClickListener(SwitchClickListener(this, index, 12))

            shortCutIndexView.addView(imageView)

            // The cast works only after addView, because LinearLayout gives a child its default
            // LinearLayout.LayoutParams, which extend MarginLayoutParams. Before addView the
            // layoutParams are null.
            val mL = imageView.layoutParams as ViewGroup.MarginLayoutParams

            val indexGap = 15

            mL.leftMargin = indexGap
            mL.rightMargin = indexGap

            imageView.layoutParams = mL

            // Each dot is 12 * defaultFontScale raw pixels, so a scale of 1.5 gives an 18 px dot.
            val size1 = 12 * Main.defaultFontScale
            imageView.layoutParams.width = size1.toInt()

            val size2 = 12 * Main.defaultFontScale
            imageView.layoutParams.height = size2.toInt()

            // For index 0 the "@%" in the string becomes " 1 ", so the pages are read out starting
            // from one.
            imageView.contentDescription = context.getString(R.string.talkback_page).replace("@%"," ${index+1} ")

        }

        this.horizontalScrollView.invalidate()
    }

    fun reloadPages() {

        UiHelper.executeSql("SELECT * FROM shortcut Where type <> 'CYCROUTESEARCH' ORDER BY seq", null)

        pageMap.clear()
        shortCutViews.clear()

        currentPage = 0

        // Split the added shortcuts into pages of 8
        var pageItemCount = 0
        // Empty type strings are skipped. Every eighth type closes a page, so nine types give page
        // 0 with eight types and page 1 with one.
        for (type in addedShortCuts) {
            if (type.isNotEmpty()) {
                if (pageItemCount == 0) {
                    pageMap[currentPage] = ArrayList()
                }
                pageMap[currentPage]!!.add(type)
                pageItemCount++
            }
            if (pageItemCount == 8) {
                pageItemCount = 0
                currentPage++
            }
        }
        // Exactly eight types leave currentPage at 1 with an empty count, so this steps back to 0.
        // With no types at all, currentPage stays 0 and the dots still show one page.
        if (pageItemCount == 0 && currentPage > 0) currentPage--

        shortCutContainer.adapter = ShortCutPagerAdapter(context, pageMap, "UNADD")

        // The dots are drawn 50 ms later with page 0 selected, because the new adapter starts on
        // its first page.
        Handler(Looper.getMainLooper()).postDelayed({ this.updateIndexView(0, (currentPage + 1)) }, 50)

        val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // This reads the currentPage field each time it runs, so it uses the count from
                // the latest reloadPages.
                updateIndexView(position, (currentPage + 1))
            }
        }

        // Without this step, every reload would add another callback, and each old callback would
        // redraw the dots again.
        registeredPageCallback?.let { shortCutContainer.unregisterOnPageChangeCallback(it) }
        registeredPageCallback = pageChangeCallback
        shortCutContainer.registerOnPageChangeCallback(pageChangeCallback)
    }

    fun showUnAddedView() {
        // Switches to edit mode: the full and TD app lists are hidden, and the not-added grid, the
        // added pager and the finish button are shown.
        allView.visibility = GONE
        tdappView.visibility = GONE
        unAddedView.visibility = VISIBLE
        horizontalScrollView.visibility = VISIBLE
        editBtn.visibility = GONE
        editFinishBtn.visibility = VISIBLE
    }

    fun addShortCut(shortCutType: String) {
        // If shortCutType is not in unAddedShortCuts the remove does nothing. If it is already
        // added, it gets a second entry that is saved and paged as well.
        unAddedShortCuts.remove(shortCutType)
        addedShortCuts.add(shortCutType)

        updateUnAddedViews()
        saveShortCuts()
        reloadPages()
    }

    fun setCircleBackground(view: ImageView) {
        // Puts a white circle behind the add or remove badge. It uses the same mutate step as the
        // index dots.
        val shape = context.getDrawable(R.drawable.draw_bg_circle)!!.constantState!!.newDrawable().mutate()

        val color = Color.WHITE

        UiHelper.setDrawableTint(shape, color)

        view.setImageDrawable(shape)
    }

    fun saveShortCuts() {
        // The table is rewritten but for the CYCROUTESEARCH rows the reads leave out, so seq always
        // runs 0..n-1 in list order. reloadPages reads it back with ORDER BY seq.
        UiHelper.executeSql("DELETE FROM shortcut WHERE type <> 'CYCROUTESEARCH'", null)

        // Each type is inserted with an empty param and its list index as seq.
        for (i in addedShortCuts.indices) {
            UiHelper.executeSql("INSERT INTO shortcut (type, param, seq) VALUES (?, '', ?)", arrayListOf(hashMapOf('s' to addedShortCuts[i]), hashMapOf('l' to i.toString())))
        }
    }

    // region the dialog built and shown (the bottom menu's OTHER_FUNC, MainActivity.showPage)
    /**
     * Builds the dialog from other_function_dialog and shows it: every function, the built-in ones
     * by group (T 0 all functions, T 1 the TD apps) and the server's (not APP_SC), as a tile that
     * opens it (ShortcutClickListener 4). Edit mode (OtherFunctionClickListener 0, 1) moves
     * functions between the home's shortcuts (the shortcut table, all built-in ones while it is
     * empty, as the home reads it) and the rest; the close button is OtherFunctionClickListener 2.
     */
    fun show() {
        // The views are bound first, because every later step and every update method reads these
        // lateinit fields.
        val root = inflater.inflate(R.layout.other_function_dialog, null, false)
        headerView = root.findViewById(R.id.other_function_header_view)
        allView = root.findViewById(R.id.other_function_all_view)
        tdappView = root.findViewById(R.id.other_function_tdapp_view)
        unAddedView = root.findViewById(R.id.other_function_unadded_view)
        editBtn = root.findViewById(R.id.other_function_edit_btn)
        editFinishBtn = root.findViewById(R.id.other_function_edit_finish_btn)
        horizontalScrollView = root.findViewById(R.id.other_function_added_view)
        shortCutContainer = root.findViewById(R.id.other_function_added_pager)
        shortCutIndexView = root.findViewById(R.id.other_function_added_index_view)
        shortCutImageView = root.findViewById(R.id.other_function_added_img)
        unAddedTitleTv = root.findViewById(R.id.other_function_unadded_title)
        tdappGridView = root.findViewById(R.id.other_function_tdapp_grid)
        unAddedGridView = root.findViewById(R.id.other_function_unadded_grid)
        tdappTitleTv = root.findViewById(R.id.other_function_tdapp_title)
        tdappContentView = root.findViewById(R.id.other_function_tdapp_content)
        unAddedTdappContentView = root.findViewById(R.id.other_function_unadded_tdapp_content)
        unAddedTdappTitleTv = root.findViewById(R.id.other_function_unadded_tdapp_title)
        // Any language code other than EN or SC falls back to the TC title key for dynamic
        // shortcuts.
        dynamicShortcutTitle = when (Main.languageCode) {
            "EN" -> "titleEn"
            "SC" -> "titleSc"
            else -> "titleTc"
        }
        unAddedTdappTitleTv.text = context.getString(R.string.shortcut_tdapp_title_v2)

        val allGridView = root.findViewById<GridLayout>(R.id.other_function_all_grid)
        for (grid in arrayOf(allGridView, tdappGridView, unAddedGridView)) grid.columnCount = 4
        // Group 0 goes to the all-functions grid. Any other 'T' value goes to the TD app grid,
        // even though updateUnAddedViews only lists groups 0 and 1.
        for ((type, map) in shortCutMap) {
            val tile = createShortCutItem(map['I'] as Int, "HIDE", context.getString(map['L'] as Int), type)
            if (map['T'] as Int == 0) allGridView.addView(tile) else tdappGridView.addView(tile)
        }
        val dynamicIds = ArrayList<String>()
        for (i in 0 until context.dynamicShortcuts.length()) {
            val shortcutData = context.dynamicShortcuts.getJSONObject(i)
            // Dynamic entries whose id matches a built-in type are skipped, so the built-in tile
            // is the only one for that type.
            if (shortcutData.optString("type") == "APP_SC" || shortCutMap.containsKey(shortcutData.getString("id"))) continue
            dynamicIds.add(shortcutData.getString("id"))
            // optString allows a missing imageUrl here, but updateUnAddedViews leaves out entries
            // whose imageUrl is null. Such a shortcut is listed among all functions but never
            // offered in the not-added grid.
            allGridView.addView(createCustomShortCutItem("HIDE", shortcutData.optString("imageUrl"), shortcutData.optString(dynamicShortcutTitle), shortcutData.getString("id"), shortcutData))
        }

        val saved = UiHelper.executeSql("SELECT * FROM shortcut WHERE type <> 'CYCROUTESEARCH' ORDER BY seq", null)
        // Rows with a null or empty type are skipped, and the rows keep their seq order.
        for (i in saved.indices) UiHelper.getResultField(i, "type", saved)?.let { if (it.isNotEmpty()) addedShortCuts.add(it) }
        // An empty table falls back to every built-in type except CYCROUTESEARCH, in map order.
        // Dynamic types are not added by default.
        if (addedShortCuts.isEmpty()) addedShortCuts.addAll(shortCutMap.keys.filter { it != "CYCROUTESEARCH" })
        // Every built-in or dynamic type that is not already added becomes a not-added type, so
        // each shown type ends up in exactly one of the two lists.
        for (type in shortCutMap.keys + dynamicIds) if (type != "CYCROUTESEARCH" && type !in addedShortCuts) unAddedShortCuts.add(type)
        updateUnAddedViews()
        // The other-info messages (getOtherInfo, asked for at the start) under the functions; a row opens its link.
        (tdappView.parent as ViewGroup).addView(androidx.recyclerview.widget.RecyclerView(context).apply {
            layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context); adapter = activity.otherInfo.infoAdapter })

        // Modes 0 and 1 enter and leave edit mode, and mode 2 is the close button.
        editBtn.setOnClickListener(OtherFunctionClickListener(this, 0))
        editFinishBtn.setOnClickListener(OtherFunctionClickListener(this, 1))
        root.findViewById<View>(R.id.other_function_close_btn).setOnClickListener(OtherFunctionClickListener(this, 2))
        // The dialog field is set only here, so any code that reaches dialog before show() runs
        // would throw.
        dialog = com.google.android.material.bottomsheet.BottomSheetDialog(context, R.style.CustomBottomSheetDialogTheme)
        dialog.setContentView(root)
        dialog.show()
    }
    // endregion
}
