package com.bramerel.dropin.core.viewmodel.core

import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.core.beans.ShareLocationInfo
import com.bramerel.dropin.core.ui.screen.share.ShareLocationRoute

/**
 * The share location screen's view of the drop-in state: the location that was shared.
 */
interface ShareLocationThings {
    val config: DIConfig

    val shareLocationInfo: ShareLocationInfo

    fun setShareLocationRoute(route: ShareLocationRoute)
}
