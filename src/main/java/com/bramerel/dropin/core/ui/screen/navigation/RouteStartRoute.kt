package com.bramerel.dropin.core.ui.screen.navigation

import com.bramerel.dropin.core.ui.route.Routes

/**
 * Step-by-step navigation along the route the planner started.
 */
class RouteStartRoute : Routes
