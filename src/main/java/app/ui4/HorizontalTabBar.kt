package app.ui4

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import app.ui2.LayoutListener
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.R
import kotlin.jvm.internal.Ref

/**
 * A row of tabs in a horizontal scroll view: the picked one is marked, scrolled into view and
 * reported to the listener. layoutType "BUTTON" draws rounded buttons, "MTRETA" the line colours.
 */
class HorizontalTabBar(val context: Context, container: ViewGroup) {
    val scrollView: HorizontalScrollView = container as? HorizontalScrollView
        ?: HorizontalScrollView(context).also { container.addView(it) }
    private val tabLayout = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL }
    private val tabs = ArrayList<TextView>()

    var selectedIndex = 0
    var layoutType = ""
    var mode: String
        get() = layoutType
        set(value) { layoutType = value }
    var fontSize = context.resources.getDimension(R.dimen.font_size_normal)
    /** The line colours of the MTR tabs. */
    var mtrBgColors: List<*>? = null
    var tabSelectionListener: HeaderScrollCallback? = null
    var eventListener: Any? = null
    /** Measured after the first layout (LayoutListener): the row's and each tab's width. */
    var scrollWidth = 0
    var childLayoutWidth: Array<Int> = arrayOf()
    var scrollOffset = 0
    /** Scroll to the picked tab once the widths are known. */
    var isActive = true
    var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    val isInitialized: Boolean get() = tabs.isNotEmpty()

    init {
        scrollView.isHorizontalScrollBarEnabled = false
    }

    @JvmName("applyTabSelectionListener") fun setTabSelectionListener(listener: HeaderScrollCallback?) { tabSelectionListener = listener }
    @JvmName("applySelectedIndex") fun setSelectedIndex(index: Int) { selectedIndex = index; refreshTabs(this) }
    fun setTitles(titles: Array<String>) = renderTabs(titles)
    fun setItems(titles: Array<String>) = renderTabs(titles)

    /** Builds one tab per title; a tap selects it. */
    fun renderTabs(titles: Array<String>) {
        // The row goes in when tabs are made: a page that fills the scroll view itself keeps its own row.
        if (tabLayout.parent == null) { scrollView.removeAllViews(); scrollView.addView(tabLayout) }
        tabLayout.removeAllViews()
        tabs.clear()
        val d = context.resources.displayMetrics.density
        titles.forEachIndexed { i, title ->
            val tab = TextView(context).apply {
                text = title
                gravity = Gravity.CENTER
                setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize * Main.fontScale)
                setPadding((14 * d).toInt(), (8 * d).toInt(), (14 * d).toInt(), (8 * d).toInt())
                // With a listener (also one set after the tabs), the tab's click goes the app's way (it marks the tab itself).
                setOnClickListener { v -> if (tabSelectionListener != null) HorizontalScrollClickListener(this@HorizontalTabBar, i, if (layoutType == "BUTTON") 1 else 0).onClick(v) else select(i) }
            }
            val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            if (layoutType == "BUTTON") lp.setMargins((4 * d).toInt(), (4 * d).toInt(), (4 * d).toInt(), (4 * d).toInt())
            tabLayout.addView(tab, lp)
            tabs.add(tab)
        }
        isActive = true
        globalLayoutListener = LayoutListener(Ref.BooleanRef().apply { element = true }, this, tabLayout)
        tabLayout.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
        refreshTabs(this)
    }

    private fun select(index: Int) {
        selectedIndex = index
        refreshTabs(this)
        scrollToIndex(index, null)
        (eventListener as? HeaderScrollCallback)?.onTabSelected(index)
    }

    /** Scrolls so the tab stands in the middle, then runs the callback. */
    fun scrollToIndex(index: Int, callback: (() -> Unit)?) {
        val tab = tabs.getOrNull(index) ?: return
        scrollView.post {
            val targetX = (tab.left + tab.width / 2 - scrollView.width / 2).coerceAtLeast(0)
            scrollView.smoothScrollTo(targetX, 0)
            scrollOffset = targetX
            callback?.invoke()
        }
    }

    /** Nothing stays registered once the page that holds the bar closes. */
    fun onDismissView() {
        globalLayoutListener?.let { tabLayout.viewTreeObserver.removeOnGlobalLayoutListener(it) }
        globalLayoutListener = null
    }

    companion object {
        /** Marks the picked tab of the bar (colours by layout type) and leaves the others plain. */
        @JvmStatic fun refreshTabs(bar: HorizontalTabBar) {
            val ctx = bar.context
            bar.tabs.forEachIndexed { i, tab ->
                val picked = i == bar.selectedIndex
                when (bar.layoutType) {
                    "BUTTON" -> {
                        tab.background = GradientDrawable().apply {
                            cornerRadius = 16 * ctx.resources.displayMetrics.density
                            setColor(UiHelper.getColorResource(ctx, if (picked) 18 else 16))
                        }
                        tab.setTextColor(if (picked) Color.WHITE else UiHelper.getColorResource(ctx, 6))
                    }
                    "MTRETA" -> {
                        val color = bar.mtrBgColors?.getOrNull(i) as? Int ?: UiHelper.getColorResource(ctx, 18)
                        tab.setBackgroundColor(if (picked) color else UiHelper.getColorResource(ctx, 16))
                        tab.setTextColor(if (picked) Color.WHITE else UiHelper.getColorResource(ctx, 6))
                    }
                    else -> {
                        tab.setBackgroundColor(Color.TRANSPARENT)
                        tab.setTextColor(UiHelper.getColorResource(ctx, if (picked) 18 else 2))
                        tab.paintFlags = if (picked) tab.paintFlags or android.graphics.Paint.UNDERLINE_TEXT_FLAG
                            else tab.paintFlags and android.graphics.Paint.UNDERLINE_TEXT_FLAG.inv()
                    }
                }
            }
        }
    }
}
