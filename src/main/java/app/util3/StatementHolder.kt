package app.util3

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

/**
 * Shared delete statements of the SystemIdInfo table: kind 0 removes one generation of a work
 * spec, kind 1 every generation of it.
 */
class StatementHolder(database: RoomDatabase, val kind: Int) : SharedSQLiteStatement(database) {
    override fun createQuery(): String = when (kind) {
        0 -> "DELETE FROM SystemIdInfo where work_spec_id=? AND generation=?"
        else -> "DELETE FROM SystemIdInfo where work_spec_id=?"
    }
}
