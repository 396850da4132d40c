package com.bramerel.dropin.core.ui.screen.share

import com.bramerel.dropin.core.beans.ShareLocationInfo
import com.bramerel.dropin.core.ui.route.Routes

/**
 * Shows a location someone shared.
 */
class ShareLocationRoute(internal val shareLocationInfo: ShareLocationInfo) : Routes
