package com.bramerel.dropin.core.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.compose.ui.platform.ComposeView
import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.api.interfaces.INaviController

class DropInView(context: Context, attrs: AttributeSet? = null): FrameLayout(context,attrs) {
    private val map = ComposeView(context)

    init {
        addView(map)
    }

    /**
     * Each call replaces the whole Compose content, so calling start again rebuilds BramerelUIScreen
     * with the new config and callback.
     */
    fun start(
        diConfig: DIConfig = DIConfig(),
        onNaviControllerReady: ((INaviController) -> Unit)) {
        map.setContent {
            BramerelUIScreen(diConfig,onNaviControllerReady)
        }
    }
}
