/*
 * Implements search-history storage by passing calls through to the DAO obtained from the database
 * helper.
 */
package com.bramerel.dropin.core.data.db

class DBRepositoryImpl(private val db: DropInDbHelper) : DBRepository {

  /**
   * Filtering by venue happens after the DAO call, so the limit applies to matching rows in DAO
   * order: 25 rows with 12 matching yield the first 10 matches.
   */
  override suspend fun loadRecentHistories(venueId: String): List<SearchHistory> =
    db.searchHistoryDao().loadRecentHistories().filter {
      it.poi.venueId == venueId
    }.run {
      take(10)
    }

  override suspend fun insertSearchHistory(vararg searchHistories: SearchHistory) {
    db.searchHistoryDao()
      .insertSearchHistory(*searchHistories)
  }


}
