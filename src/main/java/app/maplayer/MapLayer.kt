package app.maplayer

import android.view.View
import android.widget.LinearLayout

/**
 * One page of the map layer dialog. The dialog shows a page with onShowAsync(fromView) and
 * onCreateView(), and closes it with onDismissView(). Each page overrides one member of each
 * chain below (its view, taking the opening view's name, refreshing), so every default hands on
 * to the next name until it reaches the one the page implements.
 */
interface MapLayer {
    fun onCreateView(): View = getContainer()

    fun getContainer(): LinearLayout = getMainContainer()

    fun getMainContainer(): LinearLayout = getLayout()

    fun getLayout(): LinearLayout = throw IllegalStateException("map layer without a view")

    fun onShowAsync(fromView: String = "") {
        setSourceView(fromView)
        refreshView()
    }

    fun setSourceView(fromView: String) = updateFromView(fromView)

    fun updateFromView(fromView: String) = onFromViewChanged(fromView)

    fun onFromViewChanged(fromView: String) = onShown(fromView)

    fun onShown(fromView: String) {}

    fun bind(fromView: String) {}

    fun refreshView() = bind()

    fun bind() = refresh()

    fun refresh() {}

    fun onDismissView() {}
}
