/*
 * Builds the shortcut settings screen, where saved shortcuts appear in one container with a delete
 * icon and the remaining ones in another with an add icon. showShortcutSettings must run first: it
 * inflates the layout, fills the lateinit mainLayout binding, places the header and attaches both
 * adapters. refreshShortcuts then reads the saved order from the shortcut table (or falls back to
 * the built-in keys), works out the rest from shortCutMap and the activity's dynamicShortcuts
 * JSON, and adds item views through the two factory methods. saveShortcuts writes savedShortcuts
 * back in list order, and item taps go to ShortCutEditClickListener with this manager.
 */
package app.home

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.gridlayout.widget.GridLayout

import app.ui2.ShortCutAdapter
import app.ui4.HeaderController
import app.carpark3.ClickListener
import app.util2.UiHelper
import util.ViewFinder as ViewLookup

import com.bumptech.glide.Glide

import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R

import org.json.JSONObject

class ShortcutSettingManager(val activity: MainActivity) {

    val inflater: LayoutInflater = LayoutInflater.from(activity)

    /**
     * Truncated to a whole number, so a density of 2.625 becomes 2 in the item width formula
     * below.
     */
    val density = activity.resources.displayMetrics.density.toInt()
    /**
     * Each key maps to a char-keyed map whose 'I' entry is read as an icon resource id and 'L' as
     * a string resource id; its keys are iterated in insertion order.
     */
    val shortCutMap: LinkedHashMap<String, HashMap<Char, Any>> = UiHelper.getShortcutMap(activity)

    // saved shortcuts in DB
    val savedShortcuts: MutableList<String> = ArrayList()
    // items and keys of the added-shortcut adapter
    val addedItems = ArrayList<String>()
    val addedKeys = ArrayList<Int>()

    // unadded shortcuts
    val unaddedShortcuts: MutableList<String> = ArrayList()
    val unaddedItems = ArrayList<String>()
    val unaddedKeys = ArrayList<Int>()

    val addedAdapter = ShortCutAdapter(activity, ADDED, addedItems, addedKeys)
    val unaddedAdapter = ShortCutAdapter(activity, UNADDED, unaddedItems, unaddedKeys)

    /**
     * Both pending lists are only cleared in the shown code, in showShortcutSettings.
     */
    val pendingItems: MutableList<String> = ArrayList()
    val pendingKeys: MutableList<String> = ArrayList()

    init {
        // results are not kept
        ArrayList<Any>()
        UiHelper.getShortcutMap<Any>(activity)
    }

    /**
     * When true, refreshShortcuts skips the database read and builds the added section from
     * savedShortcuts as it currently stands.
     */
    var dataLoaded = false
    /**
     * Assigned in showShortcutSettings; reading it earlier, as refreshShortcuts does, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mainLayout: ShortcutSettingBinding
    val toolbar = HeaderController(activity)


    ///////////////////////////////////////////////////////////////////////////
    // Shortcut view factory
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Creates shortcut item view for NON-dynamic shortcut
     */
    fun createShortcutView(iconRes: Int, mode: String, key: String, label: String): FrameLayout {
        val viewHolder = ShortcutButtonBinding.inflate(inflater)

        // Four items share the screen width after a margin of 10 density units, e.g. (1080 - 3 *
        // 10) / 4 = 262 pixels per item.
        val itemWidth = (Main.screenWidth - density * 10) / 4
        val params = LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT)
        viewHolder.h.layoutParams = params

        when (mode) {
            HOME -> viewHolder.b.visibility = View.GONE
            ADDED -> {
                viewHolder.e.visibility = View.VISIBLE
                setCircleBackground(viewHolder.e)
                viewHolder.b.setImageResource(R.drawable.bookmark_delete_svg)
                // Static items pass codes 2 (added) and 3 (unadded), unlike the dynamic factory's
                // 0 and 1, so the listener receives which kind was tapped.
                viewHolder.h.setOnClickListener(ShortCutEditClickListener(this, key, 2))
            }
            UNADDED -> {
                viewHolder.e.visibility = View.VISIBLE
                setCircleBackground(viewHolder.e)
                viewHolder.b.setImageResource(R.drawable.bookmark_add_svg)
                viewHolder.h.setOnClickListener(ShortCutEditClickListener(this, key, 3))
            }
        }

        // The icon is a local resource here, while the dynamic variant loads it from a URL.
        viewHolder.g.setImageResource(iconRes)
        viewHolder.d.text = label
        UiHelper.applyTextStyleDefaults(viewHolder.d, R.dimen.font_size_normal, 2, activity)

        return viewHolder.h
    }

    /**
     * Creates shortcut item view for DYNAMIC shortcut (image loaded from its URL)
     */
    fun createDynamicShortcutView(mode: String, key: String, imageUrl: String, label: String): FrameLayout {
        val viewHolder = ShortcutButtonBinding.inflate(inflater)

        val itemWidth = (Main.screenWidth - density * 10) / 4
        val params = LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT)
        viewHolder.h.layoutParams = params

        when (mode) {
            HOME -> viewHolder.b.visibility = View.GONE
            ADDED -> {
                viewHolder.e.visibility = View.VISIBLE
                setCircleBackground(viewHolder.e)
                viewHolder.b.setImageResource(R.drawable.bookmark_delete_svg)
                viewHolder.h.setOnClickListener(ShortCutEditClickListener(this, key, 0))
            }
            UNADDED -> {
                viewHolder.e.visibility = View.VISIBLE
                setCircleBackground(viewHolder.e)
                viewHolder.b.setImageResource(R.drawable.bookmark_add_svg)
                viewHolder.h.setOnClickListener(ShortCutEditClickListener(this, key, 1))
            }
        }

        // Glide loads the image asynchronously; when the URL fails, shortcut_default is shown
        // instead.
        Glide.with(activity)
            .load(imageUrl)
            .error(R.drawable.shortcut_default)
            .into(viewHolder.g)

        viewHolder.d.text = label
        UiHelper.applyTextStyleDefaults(viewHolder.d, R.dimen.font_size_normal, 2, activity)

        return viewHolder.h
    }


    ///////////////////////////////////////////////////////////////////////////
    // Refresh / setup shortcuts view
    ///////////////////////////////////////////////////////////////////////////

    @Suppress("DEPRECATION")
    fun refreshShortcuts() {
        // Lists and both containers are emptied first so repeated calls rebuild without duplicate
        // views; savedShortcuts is cleared only inside the load step below.
        unaddedShortcuts.clear()
        unaddedItems.clear()
        unaddedKeys.clear()

        addedItems.clear()
        addedKeys.clear()

        mainLayout.newHeaderView.removeAllViews()
        mainLayout.primaryView.removeAllViews()

        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)

        // Both grids get full width and wrap-content height; the same params object is shared by
        // the two views.
        mainLayout.mainLayout.layoutParams = params
        mainLayout.contentView.layoutParams = params

        // load saved shortcuts unless already loaded
        if (!dataLoaded) {
            savedShortcuts.clear()
            val mResultList = UiHelper.executeSql(
                "SELECT * FROM shortcut Where type <> 'CYCROUTESEARCH' ORDER BY seq", null)
            for (i in mResultList.indices) {
                val langField = UiHelper.getResultField(i, "type", mResultList)
                // A null type column makes the !! throw NullPointerException.
                savedShortcuts.add(langField!!)
            }
            // None saved: the home shows the built-in ones (HomeSearchView.refreshShortcuts), so the page starts from them.
            if (savedShortcuts.isEmpty()) savedShortcuts.addAll(shortCutMap.keys.filter { it != "ADD" && it != "CYCROUTESEARCH" })
        }

        // build unadded list
        for ((key) in shortCutMap) {
            // ADD and CYCROUTESEARCH are never offered; every other unsaved built-in key is added
            // in shortCutMap's insertion order.
            if (!savedShortcuts.contains(key) && key != "ADD" && key != "CYCROUTESEARCH") {
                unaddedShortcuts.add(key)
            }
        }

        // add dynamic shortcuts that are not saved into unadded list
        for (i in 0 until activity.dynamicShortcuts.length()) {
            // Dynamic ids not saved follow the static ones; an id that appears in several objects
            // is added once per object.
            if (!savedShortcuts.contains(activity.dynamicShortcuts.getJSONObject(i).getString("id"))) {
                unaddedShortcuts.add(activity.dynamicShortcuts.getJSONObject(i).getString("id"))
            }
        }

        // Determine language-specific title key for dynamic shortcuts
        val dynamicShortcutGlobal = JSONObject()
        dynamicShortcutGlobal.put("lang", Main.languageCode)
        val isEn = Main.languageCode == "EN"
        val isTc = Main.languageCode == "TC"
        val isSc = Main.languageCode == "SC"

        // Only TC, EN and SC select their own title field; any other code, e.g. "JP", falls back
        // to titleTc, and a missing field makes getString throw JSONException.
        val dynamicShortcutTitle = when {
            isTc -> "titleTc"
            isEn -> "titleEn"
            isSc -> "titleSc"
            else -> "titleTc"
        }

        // ========================================================================
        // Populate ADDED section (saved shortcuts)
        // ========================================================================
        UiHelper.logDebug("SHORT CUT ADDED SHORTCUT =$savedShortcuts")

        for (`val` in savedShortcuts) {
            // A saved key found in neither shortCutMap nor dynamicShortcuts, or a dynamic one with
            // a null imageUrl, gets no view but stays in savedShortcuts, so saveShortcuts writes
            // it back.
            if (shortCutMap.containsKey(`val`)) {
                // NON-dynamic shortcut (static from shortCutMap)
                val iconRes = (shortCutMap[`val`]!!['I'] as Number).toInt()
                val label = activity.getString((shortCutMap[`val`]!!['L'] as Number).toInt())
                mainLayout.newHeaderView.addView(createShortcutView(iconRes, ADDED, `val`, label))
            } else {
                // DYNAMIC shortcut (from activity.dynamicShortcuts)
                for (i in 0 until activity.dynamicShortcuts.length()) {
                    val dynamicShortcutObject = activity.dynamicShortcuts.getJSONObject(i)
                    if (`val` == dynamicShortcutObject.getString("id") &&
                        !dynamicShortcutObject.isNull("imageUrl")
                    ) {
                        val imageUrl = dynamicShortcutObject.getString("imageUrl")
                        mainLayout.newHeaderView.addView(createDynamicShortcutView(
                            ADDED, `val`,
                            imageUrl,
                            dynamicShortcutObject.getString(dynamicShortcutTitle)))
                    }
                }
            }
        }

        // ========================================================================
        // Populate UNADDED section (available but not saved)
        // ========================================================================
        UiHelper.logDebug("SHORT CUT UN ADDE SHORTCUT =$unaddedShortcuts")

        for (`val` in unaddedShortcuts) {
            if (shortCutMap.containsKey(`val`)) {
                // NON-dynamic shortcut (static from shortCutMap)
                val iconRes = (shortCutMap[`val`]!!['I'] as Number).toInt()
                val label = activity.getString((shortCutMap[`val`]!!['L'] as Number).toInt())
                mainLayout.primaryView.addView(createShortcutView(iconRes, UNADDED, `val`, label))
            } else {
                // DYNAMIC shortcut (from activity.dynamicShortcuts)
                for (i in 0 until activity.dynamicShortcuts.length()) {
                    val dynamicShortcutObject = activity.dynamicShortcuts.getJSONObject(i)
                    if (`val` == dynamicShortcutObject.getString("id") &&
                        !dynamicShortcutObject.isNull("imageUrl")
                    ) {
                        val imageUrl = dynamicShortcutObject.getString("imageUrl")
                        mainLayout.primaryView.addView(createDynamicShortcutView(
                            UNADDED, `val`,
                            imageUrl,
                            dynamicShortcutObject.getString(dynamicShortcutTitle)))
                    }
                }
            }
        }
        // Both adapters are notified after their lists were cleared above; the shortcut views
        // themselves live in newHeaderView and primaryView.
        addedAdapter.notifyDataSetChanged()
        unaddedAdapter.notifyDataSetChanged()
    }

    fun setCircleBackground(view: ImageView) {

        // The !! calls throw NullPointerException if the resource yields no drawable or no
        // constant state.
        val drawable = activity.getDrawable(R.drawable.draw_bg_circle)!!
        val constantState = drawable.constantState!!
        // mutate on a fresh drawable from the constant state gives an independent copy, so the
        // white tint does not change other drawables loaded from draw_bg_circle.
        val newDrawable = constantState.newDrawable().mutate()

        UiHelper.setDrawableTint(newDrawable, Color.WHITE)

        view.setImageDrawable(newDrawable)
    }

    ///////////////////////////////////////////////////////////////////////////
    // Database & logic helpers
    ///////////////////////////////////////////////////////////////////////////

    fun saveShortcuts() {
        // Every row the load reads is deleted and rewritten, so seq runs 0..n-1 in list order and
        // the ORDER BY seq query reads back the same order. CYCROUTESEARCH rows, which the load
        // leaves out, are kept.
        UiHelper.executeSql("DELETE FROM shortcut WHERE type <> 'CYCROUTESEARCH'", null)
        // An empty savedShortcuts leaves only CYCROUTESEARCH rows, and the next load then falls
        // back to the built-in keys.
        for (i in savedShortcuts.indices) {
            val pms = ArrayList<HashMap<Any, String>>()
            val p1 = HashMap<Any, String>()
            p1['s'] = savedShortcuts[i]
            pms.add(p1)
            val p2 = HashMap<Any, String>()
            p2['l'] = i.toString()
            pms.add(p2)
            UiHelper.executeSql("INSERT INTO shortcut (type, param, seq) VALUES (?, '', ?)", pms)
        }
    }

    fun showShortcutSettings() {
        val view = inflater.inflate(R.layout.shortcut_setting_view, null, false)

        // looks up a required child view, failing when it is absent from the layout
        @Suppress("UNCHECKED_CAST")
        fun <T : View> requireView(id: Int): T {
            return ViewLookup.findChildViewById(view, id) as T?
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        }

        val headerView = requireView<LinearLayout>(R.id.shortcut_setting_header_view)
        val addGridLayout = requireView<GridLayout>(R.id.shortcut_setting_main_add_gridlayout)
        val addLabel = requireView<TextView>(R.id.shortcut_setting_main_add_label)
        val addedGridView = requireView<GridView>(R.id.shortcut_setting_main_added_grid_view)
        val addedGridLayout = requireView<GridLayout>(R.id.shortcut_setting_main_added_gridlayout)
        val addedLabel = requireView<TextView>(R.id.shortcut_setting_main_added_label)
        // Looked up only so a layout without this view fails here; the result is not kept.
        requireView<GridView>(R.id.shortcut_setting_main_un_add11_grid_view)
        val unAddGridView = requireView<GridView>(R.id.shortcut_setting_main_un_add_grid_view)
        // refreshShortcuts reads this binding, so this method must have run before it.
        mainLayout = ShortcutSettingBinding(
            headerView,
            addGridLayout,
            addLabel,
            addedGridView,
            addedGridLayout,
            addedLabel,
            unAddGridView,
            view as LinearLayout)

        val clickListener = ClickListener(12, this)
        HeaderController.showBackButton(toolbar, false, 3)
        toolbar.setLeftButton(clickListener, R.drawable.back, false, true, 81)
        toolbar.setLeftPanelVisibility(true, false)
        toolbar.setContentView(LinearLayout(activity))

        // Android throws IllegalStateException when adding a view that already has a parent, so
        // the header is detached first; this empties the whole previous parent, not just the
        // header.
        if (toolbar.getHeaderView().parent != null) {
            (toolbar.getHeaderView().parent as ViewGroup).removeAllViews()
        }

        mainLayout.stopList.removeAllViews()
        (mainLayout.stopList as LinearLayout).addView(toolbar.getHeaderView())

        pendingItems.clear()
        pendingKeys.clear()
        // With savedShortcuts emptied, the next refreshShortcuts reloads the saved order from the
        // table when dataLoaded is false.
        savedShortcuts.clear()

        // The added adapter goes to the first grid and the unadded adapter to the second, matching
        // the lists refreshShortcuts fills and notifies.
        mainLayout.mainLayout.setAdapter(addedAdapter)
        (mainLayout.contentView as GridView).setAdapter(unaddedAdapter)

        toolbar.setHeaderLabel(activity.getString(R.string.shortcut_setting_header))
        toolbar.applyFontSizes()
        toolbar.applyBackgroundColors()

        UiHelper.applyTextStyleDefaults(
            mainLayout.screenName as TextView,
            R.dimen.font_size_large, 6, activity)

        UiHelper.applyTextStyleDefaults(
            mainLayout.routeStopData as TextView,
            R.dimen.font_size_large, 6, activity)

        (mainLayout.routeAdapter as LinearLayout).setBackgroundColor(
            UiHelper.getColorResource(activity, 3))
    }


    companion object {
        private const val ADDED = "ADDED"
        /**
         * These values are only compared against each other in the two factory methods; a mode
         * matching none of them leaves the badge as inflated.
         */
        private const val UNADDED = "UNADD"
        private const val HOME = "HOME"
    }
}
