package com.bramerel.dropin.core.data.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The drop-in database file dropin.db, opened without Room's generated code: one table of search
 * histories, keyed by POI id.
 */
class DropInDbHelper(context: Context) : SQLiteOpenHelper(context, "dropin.db", null, 1) {

    private val searchHistoryDao by lazy { SearchHistoryDaoImpl(this) }

    fun searchHistoryDao(): SearchHistoryDao = searchHistoryDao

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS search_history (poiId TEXT NOT NULL PRIMARY KEY, " +
                "poi TEXT NOT NULL, buildingName TEXT NOT NULL, addTime INTEGER NOT NULL)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS search_history")
        onCreate(db)
    }
}
