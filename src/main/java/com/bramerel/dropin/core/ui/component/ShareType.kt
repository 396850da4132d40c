package com.bramerel.dropin.core.ui.component

/** What a share link points at; ShareState.info holds the matching info. */
enum class ShareType { Venue, Building, POI, Event }
