package com.galbefen

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

/**
 * The views of the main screen's layout (R.layout.main_activity), looked up once.
 *
 * root holds the whole screen; container holds the page on show; ttsOverlay covers the page while
 * a read-out plays, with ttsButton to stop it.
 */
class MainBinding(val root: LinearLayout) {

    val container: LinearLayout = required(R.id.main_container)
    val ttsOverlay: FrameLayout = required(R.id.main_tts_overlay)
    val ttsButton: Button = required(R.id.main_tts_button)

    /** The same root, under the names the pages use for it. */
    val rootLayout: LinearLayout get() = root

    /** The page area, under the names the pages use for it. */
    val contentLayout: LinearLayout get() = container
    val mainContainer: LinearLayout get() = container

    /** The root, as MainActivity.rootHolder() hands it out. */
    val layout: LinearLayout get() = root

    private fun <T : View> required(id: Int): T =
        root.findViewById<T>(id)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))

    // region the header icon, shown again once a drive-mode panel settles (app.ui4.ViewUpdateTask)
    val headerIcon: ImageView = required(R.id.header_icon)
    // endregion
    // region the main panel a route detail closes (ClickListener 7)
    /** The page container as a panel: reset scrolls it back to the top. */
    inner class Panel {
        fun reset() = container.scrollTo(0, 0)
    }
    val panel = Panel()
    // endregion
}
