/*
 * Declares suspending search-history operations: load recent entries, batch insert returning Long
 * values, clear the table, and batch delete.
 */
package com.bramerel.dropin.core.data.db

interface SearchHistoryDao {
  suspend fun loadRecentHistories(): List<SearchHistory>

  suspend fun insertSearchHistory(vararg searchHistories: SearchHistory): List<Long>
  
  suspend fun emptyTable()
  suspend fun deleteSearchHistory(vararg searchHistories: SearchHistory)
}
