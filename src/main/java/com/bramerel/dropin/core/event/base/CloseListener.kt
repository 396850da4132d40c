package com.bramerel.dropin.core.event.base

import com.bramerel.dropin.core.beans.SearchResult

/** Told when a screen closes; info is what the screen showed, or null. */
interface CloseListener {
    fun onClose(info: Any?)
}

/** Told when a search result is tapped. */
interface SearchResultListener {
    fun onResultClick(searchResult: SearchResult)
}
