package sqliteframework

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import holder.RefHolder

/**
 * A platform open helper that runs a support callback: each platform event is passed to callback
 * with the database wrapped once, in dbRef. A corrupt database goes to callback.onCorruption.
 */
class OpenHelper(
    val context: Context,
    name: String?,
    val dbRef: RefHolder,
    val callback: SupportSQLiteOpenHelper.Callback,
    val allowDataLossOnRecovery: Boolean
) : SQLiteOpenHelper(context, name, null, callback.version, { db -> callback.onCorruption(wrap(dbRef, db)) }) {

    fun getSupportDatabase(writable: Boolean): SupportSQLiteDatabase =
        wrap(dbRef, if (writable) writableDatabase else readableDatabase)

    override fun onConfigure(db: SQLiteDatabase) = callback.onConfigure(wrap(dbRef, db))

    override fun onCreate(db: SQLiteDatabase) = callback.onCreate(wrap(dbRef, db))

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) =
        callback.onUpgrade(wrap(dbRef, db), oldVersion, newVersion)

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) =
        callback.onDowngrade(wrap(dbRef, db), oldVersion, newVersion)

    override fun onOpen(db: SQLiteDatabase) = callback.onOpen(wrap(dbRef, db))

    override fun close() {
        super.close()
        dbRef.db = null
        dbRef.platform = null
    }

    companion object {
        /** The shared wrapper of db, made again when the platform database changed. */
        fun wrap(refHolder: RefHolder, db: SQLiteDatabase): SupportSQLiteDatabase {
            val current = refHolder.db
            if (current != null && refHolder.platform === db) return current
            refHolder.platform = db
            return DatabaseWrapper.wrap(db).also { refHolder.db = it }
        }
    }
}
