/*
 * Room database type with a single abstract accessor that supplies the search-history DAO.
 */
package com.bramerel.dropin.core.data.db

import androidx.room.RoomDatabase

abstract class DropInDb : RoomDatabase() {

  abstract fun searchHistoryDao(): SearchHistoryDao
}
