package app.app.model

import android.os.CancellationSignal
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.SupportSQLiteQuery
import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * The state of a table invalidation tracker that its refresh (TaskRunnable kind 25) reads: the
 * tracked database, the statement that clears the modification log, the pending-refresh flag and
 * the observers by key.
 */
class TrackerState(val database: Database) {
    var cleanupStatement: SupportSQLiteStatement? = null
    val pendingFlag = AtomicBoolean(false)
    val observers = LinkedHashMap<Any, ObserverHandler>()
    var initialized = false

    /** A refresh has work only once the tracker is set up on an open database. */
    fun hasPendingChange(): Boolean = initialized && database.openHelper.writableDatabase.isOpen

    /** The tracked database: its helper, and the lock its readers hold against closing. */
    class Database(val openHelper: SupportSQLiteOpenHelper) {
        val readWriteLock = ReentrantReadWriteLock()

        fun query(query: SupportSQLiteQuery, signal: CancellationSignal?) =
            if (signal == null) openHelper.writableDatabase.query(query)
            else openHelper.writableDatabase.query(query, signal)
    }
}
