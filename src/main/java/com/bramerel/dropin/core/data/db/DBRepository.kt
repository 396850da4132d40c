/*
 * Declares the search-history storage contract: loading recent entries for one venue and inserting
 * entries.
 */
package com.bramerel.dropin.core.data.db

interface DBRepository {

  suspend fun loadRecentHistories(venueId: String): List<SearchHistory>
  suspend fun insertSearchHistory(vararg searchHistories: SearchHistory)

}
