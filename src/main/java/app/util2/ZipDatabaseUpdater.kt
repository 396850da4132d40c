/*
 * Installs a transport database delivered as zip bytes. The bytes are written to
 * Main.transportDBFileZip and scanned once to confirm they parse as a zip. Each entry is then
 * extracted over Main.tempTransportDBFile, which is opened as Main.spareDatabase. The database is
 * accepted only if it passes size, row-count and td_pti checks. Then it is copied to the backup
 * path under the semaphore, settings and the UI are updated, and it becomes
 * Main.transportDatabase. A rejection increases offlineDbRetryCount and calls
 * retryOfflineDbUpdate.
 */
package app.util2

import kotlinx.coroutines.CoroutineScope

import android.database.sqlite.SQLiteDatabase
import app.callbacks.ActivityCallback
import com.galbefen.Main
import com.galbefen.MainActivity
import app.text.SharedHelpers
import kotlinx.coroutines.launch
import app.analytics.AnalyticsTracker
import com.google.firebase.crashlytics.setCustomKeys
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

class ZipDatabaseUpdater(
    private val startTime: Long,
    private val data: ByteArray,
    private val activity: MainActivity,
    private val skipNetworkError: Boolean,
    private val notifyOnSuccess: Boolean,
    private val requestStartTime: Long
) : Runnable {
    override fun run() {
        val requestCallbackDuration = System.currentTimeMillis() - startTime
        UiHelper.logDebug("[ptOfflineDbPreProcess] request call back: $requestCallbackDuration")
        val zipContent = data
        UiHelper.logDebug("UPDATE ROUTE BY ZIP FILE GO $zipContent")
        val unzipStartTime = System.currentTimeMillis()
        val transportZipFile = Main.transportDBFileZip
        // The zip is written to disk first because both checks below read it back through
        // FileInputStream.
        val outputStream = FileOutputStream(transportZipFile)
        outputStream.write(zipContent)
        outputStream.close()

        var isValidZipFile = true
        // check valid zip file: step 1
        try {
            // Walking every entry makes ZipInputStream parse each header, so a truncated or
            // non-zip file throws and marks the data invalid.
            FileInputStream(transportZipFile).use { fis ->
                ZipInputStream(fis).use { zis ->
                    var entry: ZipEntry? = zis.nextEntry
                    while (entry != null) {
                        val fileName = entry.name
                        entry = zis.nextEntry
                    }
                }
            }
        } catch (e: Exception) {
            isValidZipFile = false
        }

        if (isValidZipFile) { // check valid zip file: part 2
            val transportZipFile = Main.transportDBFileZip
            val inputStream = FileInputStream(transportZipFile)
            val zipInputStream = ZipInputStream(inputStream)
            UiHelper.logDebug("UPDATE ROUTE BY ZIP FILE DOWNLOAD SUCCESS LENGTH =" + transportZipFile.length())
            var hasEntries = false
            try {
            // Every entry goes to the same temp file after the database there is deleted, so with
            // several entries only the last remains, and hasEntries records that at least one was
            // extracted.
            while (zipInputStream.nextEntry != null) {
                val byteArrayOutputStream = ByteArrayOutputStream()
                val buffer = ByteArray(1024)
                var bytesRead: Int
                // deleteDatabase also removes SQLite's journal and side files, so nothing stale
                // from an earlier file is applied to the new content.
                SQLiteDatabase.deleteDatabase(Main.tempTransportDBFile.absoluteFile)

                val targetFile = Main.tempTransportDBFile
                val fileOutputStream = FileOutputStream(targetFile)

                try {
                // The entry is copied in 1024-byte chunks until read returns -1 at the end of the
                // current entry.
                while (zipInputStream.read(buffer).also { bytesRead = it } != -1) {
                    byteArrayOutputStream.write(buffer, 0, bytesRead)
                    val fileData = byteArrayOutputStream.toByteArray()
                    fileOutputStream.write(fileData)
                    byteArrayOutputStream.reset()
                }
                zipInputStream.closeEntry()
                } finally {
                    fileOutputStream.close()
                }
                hasEntries = true
            }
            } finally {
                zipInputStream.close()
            }

            UiHelper.logDebug("[ptOfflineDbPreProcess] unzip: " + (System.currentTimeMillis() - unzipStartTime))
            var physicalPathOfDb = Main.tempTransportDBFile.absolutePath
            Main.spareDatabase = EtDatabaseHelper(activity, physicalPathOfDb)
            // check: step 2
            if (hasEntries && Main.tempTransportDBFile.length() > 300000) {
                // TROUTE, TSTOP and TRSTOP are tested against 1000 rows, MTR_STOP against 50 and
                // LRT_PLATFORM against 100, and && stops at the first table that fails.
                if (UiHelper.isTableRowCountAbove(1000, "TROUTE", Main.spareDatabase!!) && UiHelper.isTableRowCountAbove(
                        1000,
                        "TSTOP",
                        Main.spareDatabase!!
                    ) && UiHelper.isTableRowCountAbove(1000, "TRSTOP", Main.spareDatabase!!) && UiHelper.isTableRowCountAbove(
                        50,
                        "MTR_STOP",
                        Main.spareDatabase!!
                    ) && UiHelper.isTableRowCountAbove(100, "LRT_PLATFORM", Main.spareDatabase!!)
                ) {
                    // A database that passes the counts but lacks td_pti is retried like a failed
                    // download, and isOfflineDbProcessing is left as it was.
                    if (!UiHelper.tableExists("td_pti", Main.spareDatabase!!)) {
                        activity.offlineDbRetryCount++
                        activity.retryOfflineDbUpdate()
                        return
                    }
                    // it is a valid zip file if the above testing is true.
                    val startTimeCopyFileToTs = System.currentTimeMillis()
                    MainActivity.categoryVisibility = true
                    // The transport database file is replaced only while the semaphore is held.
                    Main.acquireSemaphore("MainActivity")
                    try {
                    // Kotlin's copyTo throws if the target exists, so the old backup and its side
                    // files are deleted first.
                    SQLiteDatabase.deleteDatabase(Main.transportDbBackFile)

                    val source = Main.tempTransportDBFile
                    val target = Main.transportDbBackFile
                    source.copyTo(target)
                    } finally {
                        Main.releaseSemaphore("MainActivity")
                    }
                    // The stored update time changes only when the database was accepted.
                    // toLong throws on a non-numeric setting, and nothing in run catches it.
                    val newUpdateTime: Long = UiHelper.getRouteSetting(1, "TROUTE_LAST_UPDATE").toLong()
                    Main.trouteLastUpdate = newUpdateTime
                    UiHelper.setSharedPreferencesString(
                        activity,
                        "TROUTE_LASTUPDATE",
                        UiHelper.getRouteSetting(1, "TROUTE_LAST_UPDATE")
                    )
                    activity.runOnUiThread(MainActivityTask(activity, 15))
                    UiHelper.logDebug("[ptOfflineDbPreProcess][table] UPDATE ROUTE BY ZIP FILE TO DATABASE HELPER GO DATE AT " + Main.trouteLastUpdate)
                    UiHelper.upgradeSchema(true)
                    UiHelper.logDebug("[ptOfflineDbPreProcess] db helper: " + (System.currentTimeMillis() - startTimeCopyFileToTs))
                    val offlineDbPreProcess: suspend CoroutineScope.() -> Unit = { offlineDbPreProcess(true, activity) }
                    // offlineDbPreProcess runs as a coroutine launched in activity.timeoutMs, so
                    // run does not wait for it before swapping the database below.
                    activity.timeoutMs.launch(block = offlineDbPreProcess)
                    if (notifyOnSuccess) {
                        activity.runOnUiThread(MainActivityTask(activity, 16))
                    }
                    UiHelper.logDebug("[ptOfflineDbPreProcess] total: " + (System.currentTimeMillis() - requestStartTime))

                    UiHelper.logDebug("[ptOfflineDbPreProcess] check bug: " + UiHelper.tableExists(
                            "td_pti",
                            Main.spareDatabase!!
                        )
                    )
                    // The spare database becomes the live one only after the copy, settings and
                    // launches. isOfflineDbProcessing is cleared only here and on the invalid-zip
                    // path.
                    Main.transportDatabase = Main.spareDatabase
                    Main.isOfflineDbProcessing = false
                    return
                }
            }
            activity.offlineDbRetryCount++
            activity.retryOfflineDbUpdate()
            return
        }
        // On the invalid-zip path, custom keys are recorded, and downloadFailureHandler is called
        // only when skipNetworkError is true. Then the processing flag is cleared and a retry
        // starts.
        val callback = ActivityCallback(activity, 15)
        AnalyticsTracker.getInstance().setCustomKeys { callback(this) }
        SharedHelpers.logInt(activity.offlineDbRetryCount, "INVALID ZIP FILE || RETRY:")
        if (skipNetworkError) {
            activity.downloadFailureHandler.onFailure()
        }
        Main.isOfflineDbProcessing = false
        activity.offlineDbRetryCount++
        activity.retryOfflineDbUpdate()
    }
}
