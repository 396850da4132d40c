package holder

import android.database.sqlite.SQLiteDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

/** Holds the wrapper of an open database so every open of it shares one wrapper. */
class RefHolder(val kind: Int) {
    var db: SupportSQLiteDatabase? = null

    /** The platform database that db wraps. */
    var platform: SQLiteDatabase? = null
}
