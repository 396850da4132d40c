/*
 * Writes search history and bookmark rows to SQLite through an EtDatabaseHelper, checks for and
 * creates a root key pair through a shared KeyStoreManager, and answers several unrelated library
 * callbacks. runSql is the general executor: it sorts a statement by the words it contains, binds
 * typed parameters, and turns SELECT rows into maps from column name to text. The two history
 * insert methods compile their own statements instead, while insertCyclePoiBookmark goes through
 * runSql. runSql and the history inserts lock on the instance, and runSql also holds the "DB"
 * semaphore from MainGlobals. keyStoreManager lives in the companion object and must be set
 * through updateKeyStoreProvider before the key methods run.
 */
package app.data

import android.content.pm.PackageManager
import android.content.pm.Signature
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement
import android.media.MediaMetadataRetriever
import android.text.TextUtils
import app.tasks.TaskCallback
import app.tasks.TaskRequest
import app.ui4.HeaderScrollCallback
import com.huawei.wisesecurity.ucs.credential.entity.UcsKeyStoreProvider
import errorreport.ReportTask
import events.EventSink
import keystore.KeyGenSpec
import keystore.KeyStoreManager
import keystoreerror.KeyStoreException
import media.ActionListener
import media.AppConfig
import okhttp3.Dns
import report.Reporter
import spans.TextMarker
import trace.StackTraceFilter
import tracking.AnalyticsTracker
import ucserror.CryptoException
import app.base.AppLogger
import app.util2.EtDatabaseHelper
import app.util2.MainGlobals
import app.util2.UiHelper
import java.net.InetAddress
import java.net.UnknownHostException
import java.nio.ByteBuffer
import java.security.cert.Certificate
import java.text.SimpleDateFormat
import java.util.Date

class SearchHistoryStore : TaskCallback, Dns, ActionListener, StackTraceFilter, EventSink, HeaderScrollCallback, Reporter {
    /**
     * These media and memory events are accepted and dropped.
     */
    override fun onLowMemory(level: Int) {}
    override fun onFrameDecoded(width: Int, height: Int, timestampMs: Int, keyFrame: Boolean) {}
    override fun onBufferEvent(offsetMs: Int, durationMs: Int, packetCount: Int, byteCount: Int) {}

    override fun loadDataSource(retriever: MediaMetadataRetriever, source: Any) {
        // The source must be a ByteBuffer; any other type makes this cast throw ClassCastException
        // before the retriever is touched.
        val buffer = source as ByteBuffer
        retriever.setDataSource(AppConfig(buffer))
    }

    // Keeps the first and the last 512 frames of traces longer than 1024 frames.
    override fun filterStackTrace(stackTrace: Array<StackTraceElement>): Array<StackTraceElement> {
        // Example: 3000 frames give frames 0–511 followed by 2488–2999, while a trace of 1024
        // frames or fewer comes back as the same array.
        if (stackTrace.size <= 1024) { return stackTrace }
        val result = stackTrace.copyOf(1024)
        System.arraycopy(stackTrace, 0, result, 0, 512)
        System.arraycopy(stackTrace, stackTrace.size - 512, result, 512, 512)
        // copyOf(newSize) types the elements as nullable, but the two copies fill all 1024 slots,
        // so the cast holds.
        @Suppress("UNCHECKED_CAST")
        return result as Array<StackTraceElement>
    }

    /**
     * Throws NullPointerException while keyStoreManager is unset; only KeyStoreException is turned
     * into CryptoException, with its message kept.
     */
    @Throws(CryptoException::class)
    fun getRootKeyChain(): Array<Certificate>? {
        try {
            return keyStoreManager!!.getCertificateChain("ucs_ec_alias_rootKey")
        } catch (e: KeyStoreException) {
            AppLogger.e("KeyStoreManager", "getCertificateChain failed, " + e.message)
            throw CryptoException("getCertificateChain failed , exception " + e.message)
        }
    }

    /**
     * Generation happens only after containsAlias reports the alias missing. A KeyStoreException
     * from either the check or the generation is rethrown as CryptoException carrying the original
     * message.
     */
    @Throws(CryptoException::class)
    fun ensureRootKey() {
        val hasKey: Boolean
        try {
            hasKey = keyStoreManager!!.containsAlias("ucs_ec_alias_rootKey")
        } catch (e: KeyStoreException) {
            AppLogger.e("KeyStoreManager", "containsAlias failed, " + e.message)
            throw CryptoException("containsAlias failed , exception " + e.message)
        }
        if (hasKey) {
            AppLogger.info("KeyStoreManager", "the alias exists")
            return
        }
        try {
            val keyGenSpec = KeyGenSpec("ucs_ec_alias_rootKey", 256, 2)
            keyStoreManager!!.generateKeyPair(keyGenSpec)
        } catch (e: KeyStoreException) {
            AppLogger.e("KeyStoreManager", "generateKeyPair failed, " + e.message)
            throw CryptoException("generateKeyPair failed , exception " + e.message)
        }
    }

    override fun provideTask(request: TaskRequest): Any? {
        return null
    }

    fun getSignatures(packageManager: PackageManager, packageName: String): Array<Signature>? {
        // Without GET_SIGNATURES, packageInfo.signatures is not filled. getPackageInfo throws
        // NameNotFoundException for an unknown package rather than returning null.
        val flags = PackageManager.GET_SIGNATURES
        val packageInfo = packageManager.getPackageInfo(packageName, flags)
        return packageInfo.signatures
    }

    // Each parameter map holds one entry: a type code ('s', 'l' or 'd') mapped to the value.
    @Synchronized fun runSql(sql: String, paramSets: ArrayList<HashMap<Char, String>?>?, databaseHelper: EtDatabaseHelper): ArrayList<HashMap<String, String>> {
        var placeholderList = ArrayList<HashMap<String, String>>()

        // Paired with releaseSemaphore just before the return, so runSql calls made through
        // different instances also wait for each other.
        MainGlobals.acquireSemaphore("DB")

        val db = databaseHelper.writableDatabase
        val placeholders = sql.filter { it == '?' }
        val paramCount = paramSets?.size ?: 0
        // The kind is chosen by case-sensitive substring match. Anything containing CREATE
        // TEMPORARY, INSERT, UPDATE or DELETE is run as a write, else anything containing SELECT
        // is queried, and all else goes to execSQL. So a SELECT naming a column INSERTED is
        // handled as a write.
        if (sql.contains("CREATE TEMPORARY") || sql.contains("INSERT") || sql.contains("UPDATE") || sql.contains("DELETE")) {
            var stmt: SQLiteStatement? = null
            // With parameters, the statement is compiled and run once inside a transaction, and
            // list position n binds to placeholder n+1.
            if (paramCount > 0) {
                try {
                    db.beginTransaction()

                    stmt = db.compileStatement(sql)
                    for (paramIndex in 0 until paramCount) {
                        for (entry in paramSets!![paramIndex]!!) {
                            if (entry.key == 's') {
                                stmt.bindString(1 + paramIndex, entry.value)
                            } else if (entry.key == 'l') {
                                stmt.bindLong(1 + paramIndex, entry.value.toLong())
                            } else if (entry.key == 'd') {
                                stmt.bindDouble(1 + paramIndex, entry.value.toDouble())
                            }
                        }
                    }

                    stmt.executeInsert()
                    stmt.clearBindings()
                    stmt.close()
                    // Reached only when every bind and the insert succeeded. endTransaction below
                    // commits only in that case and otherwise rolls back.
                    db.setTransactionSuccessful()
                    UiHelper.logDebug("${sql.substring(0,10)} Success with param")
                } catch (ex : Exception) {
                    stmt?.close()
                    UiHelper.logDebug("${sql.substring(0,10)} Error with param =$ex")
                }
                // Runs on both paths, after success and after the catch.
                db.endTransaction()
            } else {
                try {
                    // Without parameters, the statement runs with no explicit transaction, and
                    // failures are only logged.
                    db.execSQL(sql)
                    UiHelper.logDebug("${sql.substring(0,10)} Success without param")
                } catch (ex : Exception) {
                    UiHelper.logDebug("${sql.substring(0,10)} Error without param =$ex")
                }
            }
        } else if (sql.contains("SELECT")) {
            var c: Cursor? = null
            if (paramCount > 0) {
                try {
                    // Every value is passed as text whatever its type code, because rawQuery takes
                    // only string arguments.
                    val paramList = arrayOf<String>().toMutableList()
                    for (paramIndex in 0 until paramCount) {
                        for (entry in paramSets!![paramIndex]!!) {
                            paramList.add(entry.value)
                        }
                    }

                    c = db.rawQuery(sql, paramList.toTypedArray())
                } catch (ex : Exception) {
                }
            } else {
                try {
                    c = db.rawQuery(sql, null)
                } catch (ex : Exception) {
                }
            }
            // A failed query leaves c null, and the result is then an empty list.
            if (c != null) {
                try {
                // count > 0 guarantees that moveToFirst lands on a row, so the do-while reads at
                // least one.
                if (c.count > 0) {
                    val cc: Int = c!!.columnCount
                    c.moveToFirst()
                    do {
                        // One map per row, keyed by column name: if two result columns share a
                        // name, the later one overwrites the earlier.
                        val keyvalhash = HashMap<String, String>()
                        for (x in 0 until cc) {
                            val key = c.getColumnName(x)
                            val t = c.getType(x)
                            val value: String = when (t) {
                                // NULL becomes the empty string, so callers cannot tell a NULL
                                // column from an empty text value.
                                Cursor.FIELD_TYPE_NULL -> ""
                                // getLong reads the value as a 64-bit Long.
                                Cursor.FIELD_TYPE_INTEGER -> c.getLong(x).toString()
                                // Numbers are turned into text by Kotlin's toString, for example
                                // INTEGER 42 gives "42" and FLOAT 1.5 gives "1.5".
                                Cursor.FIELD_TYPE_FLOAT -> c.getDouble(x).toString()
                                Cursor.FIELD_TYPE_BLOB, Cursor.FIELD_TYPE_STRING -> c.getString(x)
                                else -> c.getString(x)
                            }
                            keyvalhash[key] = value
                        }
                        placeholderList.add(keyvalhash)
                    } while (c.moveToNext())
                }
                } catch (ex : Exception) {
                    UiHelper.logDebug("Error reading rows =$ex")
                } finally {
                    // Closes the cursor even when reading a row fails, and rows already added stay
                    // in the result.
                    c.close()
                }
            }
        } else {
            try {
                // Other statements, such as CREATE TABLE, run here, and failures are reported to
                // AnalyticsTracker as a ReportTask with code 22 rather than logged.
                db.execSQL(sql)
            } catch (ex : Exception) {
                AnalyticsTracker.submit(AnalyticsTracker.getInstance(), ReportTask(22, ex))
            }
        }

        MainGlobals.releaseSemaphore("DB")

        // Only the SELECT branch adds to this list, so for every other statement it is empty.
        return placeholderList
    }

    /**
     * Binds type as a double and empty strings for stopID, ft and id, and create_date comes from
     * SQLite's datetime(), which is UTC. With INSERT OR REPLACE, a row that clashes on a unique
     * key replaces the old one instead of failing.
     */
    fun insertSearchHistory(databaseHelper: EtDatabaseHelper, input: String, lat : String, lon : String, type: Int, icon: String = "")  {
       synchronized( this )  {
           var db: SQLiteDatabase? = null
           try {
               db = databaseHelper.writableDatabase
               db.beginTransaction()
               var sql =
                   "INSERT OR REPLACE INTO e_keywordsearch_selected_history ( keyword, type, lat, lon , create_date, icon, stopID, ft, id) VALUES (?, ?, ?, ?, datetime(), ?, ?, ?, ?)"
               val insertStmt = db.compileStatement(sql)
               insertStmt.bindString(1, input)
               insertStmt.bindDouble(2, type.toDouble())
               insertStmt.bindString(3, lat)
               insertStmt.bindString(4, lon)
               insertStmt.bindString(5, icon)
               insertStmt.bindString(6, "")
               insertStmt.bindString(7, "")
               insertStmt.bindString(8, "")
               insertStmt.executeInsert()
               insertStmt.clearBindings()
               insertStmt.close()
               db.setTransactionSuccessful()
               db.endTransaction()
               db.close()

           } catch (ex: Exception) {
               // Ends a transaction left open, which rolls it back if it was never marked
               // successful, then closes the database and logs the error.
               db?.let { if (it.inTransaction()) it.endTransaction(); it.close() }
               UiHelper.logDebug("Insert Error without to e keyword selected history $ex")
           }
        }
    }

    /**
     * Same steps as insertSearchHistory except that type is bound as a long. On failure, an open
     * transaction is ended and nothing is logged.
     */
    @Synchronized fun insertKeywordHistory(type: Int, input: String, databaseHelper: EtDatabaseHelper) {
        var db: SQLiteDatabase? = null
        try {
            db = databaseHelper.writableDatabase
                db.beginTransaction()
                var sql =
                    "INSERT OR REPLACE INTO e_keywordsearch_history (keyword, type, create_date ) VALUES (?, ?, datetime())"
                val insertStmt = db.compileStatement(sql)
                insertStmt.bindString(1, input)
                insertStmt.bindLong(2, type.toLong())
                insertStmt.executeInsert()
                insertStmt.clearBindings()
                insertStmt.close()
                db.setTransactionSuccessful()
                db.endTransaction()
                db.close()

        } catch (ex: Exception) {
            db?.let { if (it.inTransaction()) it.endTransaction() }
        }
    }

    fun insertCyclePoiBookmark(databaseHelper: EtDatabaseHelper, id: String, type: String, name: String, data: String, latitude: Double, longitude: Double, district: String) {
        val sql = "INSERT OR REPLACE INTO cycle_poi_bookmark(id, type, name, remarks, lat, lon, district, edit_date) VALUES (?, ?, ?, ?, ?, ?, ?, ?)"

        var params = ArrayList<HashMap<Char, String>?>()
        params.add(hashMapOf('s' to id))
        params.add(hashMapOf('s' to type))
        params.add(hashMapOf('s' to name))
        params.add(hashMapOf('s' to data))
        params.add(hashMapOf('d' to latitude.toString()))
        params.add(hashMapOf('d' to longitude.toString()))
        params.add(hashMapOf('s' to district))
        // edit_date is local time in the default time zone, unlike the datetime() values in the
        // history tables, which SQLite writes in UTC.
        val now = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
        params.add(hashMapOf('s' to now))
        // For an INSERT, runSql returns an empty list, so the result is not kept.
        runSql(sql, params, databaseHelper)
    }

    fun isTextMarker(sequence: CharSequence): Boolean {
        return sequence is TextMarker
    }

    override fun lookup(hostname: String): List<InetAddress> {
        try {
            // UnknownHostException from getAllByName passes straight through. A
            // NullPointerException is turned into an UnknownHostException with the original as its
            // cause, so OkHttp handles it as a failed lookup.
            val addresses = InetAddress.getAllByName(hostname)
            return addresses.toList()
        } catch (e: NullPointerException) {
            throw UnknownHostException("Broken system behaviour for dns lookup of $hostname")
                .apply {
                    initCause(e)
                }
        }
    }

    companion object {
        /**
         * The two instances each lock on themselves, so runSql calls made through them are kept
         * apart only by the "DB" semaphore.
         */
        val instance = SearchHistoryStore()
        val secondInstance = SearchHistoryStore()
        /**
         * Shared by every instance. It stays null until updateKeyStoreProvider runs, and the key
         * methods throw NullPointerException before then.
         */
        var keyStoreManager: KeyStoreManager? = null

        val lock = Any()
        /**
         * The type is 1 for a provider named AndroidKeyStore and 2 otherwise, and an existing
         * manager of the same type is kept. Example: two calls with AndroidKeyStore build one
         * manager, and a later call with any other name replaces it with a type-2 manager.
         */
        fun updateKeyStoreProvider(provider: UcsKeyStoreProvider) {
            if (keyStoreManager != null) {
                val keyStoreType =if (TextUtils.equals(provider.name, "AndroidKeyStore")) 1 else 2
                if (keyStoreManager!!.type == keyStoreType) {
                    return
                }
            }
            keyStoreManager = KeyStoreManager(if (TextUtils.equals(provider.name, "AndroidKeyStore")) 1 else 2)
        }
    }
}
