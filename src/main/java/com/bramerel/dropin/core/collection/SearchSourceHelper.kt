/*
 * Uses the same one-shot pattern for search origin: getSource returns "building" (checked first),
 * "venue" or null, then clears both flags.
 */
package com.bramerel.dropin.core.collection

data class SearchSourceHelper(
  private var isFromBuilding: Boolean = false,
  private var isFromVenue: Boolean = false
) {
  private fun setAllFalse() {
    isFromBuilding = false
    isFromVenue = false
  }

  fun setFromBuilding() {
    setAllFalse()
    isFromBuilding = true
  }

  fun setFromVenue() {
    setAllFalse()
    isFromVenue = true
  }

  fun getSource(): String? {
    val source = if (isFromBuilding) {
      "building"
    } else if (isFromVenue) {
      "venue"
    } else {
      null
    }
    setAllFalse()
    return source
  }
}
