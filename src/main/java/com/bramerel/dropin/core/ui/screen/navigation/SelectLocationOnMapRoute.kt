package com.bramerel.dropin.core.ui.screen.navigation

import com.bramerel.dropin.core.ui.route.Routes

/**
 * Picks a route point at the centre of the map.
 */
class SelectLocationOnMapRoute : Routes
