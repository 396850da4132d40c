package com.bramerel.dropin.core.data.db

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * SearchHistoryDao over the search_history table of DropInDbHelper; the POI is stored as JSON by
 * TypeConverters, and saving a POI again replaces its row.
 */
internal class SearchHistoryDaoImpl(private val helper: DropInDbHelper) : SearchHistoryDao {
    private val converters = TypeConverters()

    /** Newest first. */
    override suspend fun loadRecentHistories(): List<SearchHistory> = withContext(Dispatchers.IO) {
        helper.readableDatabase.rawQuery(
            "SELECT poiId, poi, buildingName, addTime FROM search_history ORDER BY addTime DESC", null
        ).use { c ->
            buildList {
                while (c.moveToNext()) {
                    add(SearchHistory(c.getString(0), converters.toPoiInfo(c.getString(1)), c.getString(2), c.getLong(3)))
                }
            }
        }
    }

    override suspend fun insertSearchHistory(vararg searchHistories: SearchHistory): List<Long> =
        withContext(Dispatchers.IO) {
            searchHistories.map {
                val values = ContentValues().apply {
                    put("poiId", it.poiId)
                    put("poi", converters.fromPoiInfo(it.poi))
                    put("buildingName", it.buildingName)
                    put("addTime", it.addTime)
                }
                helper.writableDatabase.insertWithOnConflict("search_history", null, values, SQLiteDatabase.CONFLICT_REPLACE)
            }
        }

    override suspend fun emptyTable() {
        withContext(Dispatchers.IO) { helper.writableDatabase.delete("search_history", null, null) }
    }

    override suspend fun deleteSearchHistory(vararg searchHistories: SearchHistory) {
        withContext(Dispatchers.IO) {
            searchHistories.forEach {
                helper.writableDatabase.delete("search_history", "poiId = ?", arrayOf(it.poiId))
            }
        }
    }
}
