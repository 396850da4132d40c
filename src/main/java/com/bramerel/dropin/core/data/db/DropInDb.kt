package com.bramerel.dropin.core.data.db

import androidx.room.w_2

/**
 * The search history DAO is the only one exposed here.
 */
abstract class DropInDb : w_2() {

  abstract fun searchHistoryDao(): SearchHistoryDao
}
