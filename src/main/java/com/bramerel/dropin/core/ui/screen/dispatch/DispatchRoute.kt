package com.bramerel.dropin.core.ui.screen.dispatch

import com.bramerel.dropin.core.ui.route.Routes

/**
 * The start destination of the drop-in UI, shown until the host navigates to a screen.
 */
class DispatchRoute : Routes
