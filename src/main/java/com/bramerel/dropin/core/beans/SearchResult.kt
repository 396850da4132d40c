package com.bramerel.dropin.core.beans

data class SearchResult(
    val buildingId: String? = null,
    val poiId: String? = null
) {
    /**
     * Throws IllegalStateException only when both ids are null. Either id alone is accepted.
     */
    init {
        // at least one of the two ids must be present
        checkNotNull(buildingId ?: poiId)
        checkNotNull(poiId ?: buildingId)
    }
}
