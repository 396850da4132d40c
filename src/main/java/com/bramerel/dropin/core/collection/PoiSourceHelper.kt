/*
 * Records where a POI was opened from as a one-shot flag. Each setter clears the other flags and
 * raises its own. getSource reports the flag and then resets everything, so a setter must come
 * before each read, and a second read returns null.
 */
package com.bramerel.dropin.core.collection

data class PoiSourceHelper(
  private var isFromSearch: Boolean = false,
  private var isFromCategory: Boolean = false,
  private var isFromMap: Boolean = false,
  private var isFromEvent: Boolean = false,
  private var isFromRecommendation: Boolean = false
) {
  private fun setAllFalse() {
    isFromCategory = false
    isFromSearch = false
    isFromMap = false
    isFromEvent = false
    isFromRecommendation = false
  }

  fun setFromSearch() {
    setAllFalse()
    isFromSearch = true
  }

  fun setFromCategory() {
    setAllFalse()
    isFromCategory = true
  }

  fun setFromMap() {
    setAllFalse()
    isFromMap = true
  }

  fun setFromEvent() {
    setAllFalse()
    isFromEvent = true
  }

  fun setFromRecommendation() {
    setAllFalse()
    isFromRecommendation = true
  }

  fun getSource(): String? {
    // If the constructor set several flags, category wins, then event, search, map and
    // recommendation.
    val source = when {
      isFromCategory -> "category"
      isFromEvent -> "event"
      isFromSearch -> "search"
      isFromMap -> "map"
      isFromRecommendation -> "recommendation"
      else -> null
    }
    setAllFalse()
    return source
  }
}
