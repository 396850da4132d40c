package com.bramerel.dropin.core.ui.screen.search

import com.bramerel.dropin.core.ui.route.Routes

/**
 * Search for a start, destination or way point of the route being planned; what is searched for
 * is the search type of the navigation state.
 */
class SearchInNavigationRoute : Routes
