/*
 * Takes a downloaded zip of the offline transport database and writes it to the zip file. Its
 * entries are extracted into a temporary database, and the result must pass size and table checks.
 * A passing database is copied over the live transport database and marked ready. The callback
 * hands the bytes to a new thread, so file and database work runs off the caller's thread, and
 * toasts and title updates are posted back with runOnUiThread. Each failed check raises the
 * activity's retry count and calls retryDownload.
 */
package com.galbefen

import android.database.sqlite.SQLiteDatabase
import android.widget.Toast
import com.google.firebase.crashlytics.setCustomKeys
import app.util2.EtDatabaseHelper
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipInputStream
import app.beacon.BeaconScanner as DbDownloadListener

/**
 * The start timestamps feed only elapsed-time logs. The two flags choose whether the progress
 * dialog is closed and whether the data version is shown.
 */
class ZipDownloadCallback(
    private val requestStart: Long,
    private val activity: MainActivity,
    private val dismissLoading: Boolean,
    private val showVersion: Boolean,
    private val totalStart: Long
) : (ByteArray) -> Unit {

    fun onZipDownloaded(res: ByteArray) {
        // Runs processZipFile on a new thread so the file and database work does not block the
        // caller.
        Thread {
            processZipFile(requestStart, res, activity, dismissLoading, showVersion, totalStart)
        }.start()
    }

    override fun invoke(res: ByteArray) {
        onZipDownloaded(res)
    }

    companion object {
        fun processZipFile(
            requestStart: Long,
            res: ByteArray,
            activity: MainActivity,
            dismissLoading: Boolean,
            showVersion: Boolean,
            totalStart: Long
        ) {
            AppHelper.log("MainActivity", "[ptOfflineDbPreProcess] request call back: ${System.currentTimeMillis() - requestStart}")
            AppHelper.log("MainActivity", "UPDATE ROUTE BY ZIP FILE GO $res")

            val tableCheckStart = System.currentTimeMillis()
            var pass = false
            val zipFile = Main.getZipFile()
            // The bytes go to disk first because both the zip check and ZipInputStream read the
            // file, not the array.
            val fos = FileOutputStream(zipFile)
            fos.write(res)
            fos.close()

            // On an invalid zip nothing is extracted. The downloading flag is cleared and the
            // retry count raised before retryDownload.
            if (!activity.isValidZip(Main.getZipFile())) {
                activity.getCrashlytics().setCustomKeys(InvalidZipCustomKeys(activity))
                AppHelper.log("MainActivity", "INVALID ZIP FILE || RETRY:${MainActivity.getRetryCount(activity)}")
                if (dismissLoading) activity.getProgressDialog().dismiss()

                Main.setZipDownloading(false)
                MainActivity.setRetryCount(activity, MainActivity.getRetryCount(activity) + 1)
                MainActivity.retryDownload(activity)
                return
            }

            val fis = FileInputStream(Main.getZipFile())
            val z = ZipInputStream(fis)
            AppHelper.log("MainActivity", "UPDATE ROUTE BY ZIP FILE DOWNLOAD SUCCESS LENGTH =${Main.getZipFile().length()}")
            try {
            // Every entry writes to the same temporary database file, which is deleted and
            // reopened per entry. With several entries, only the last entry's bytes remain.
            while (z.nextEntry != null) {
                // Records that at least one entry existed. An empty archive leaves this false, and
                // the database check below fails.
                pass = true
                AppHelper.log("MainActivity", "[ptOfflineDbPreProcess] GO DOWNLOAD ZIP FILE GO SUCCESS")
                val incomingData = ByteArrayOutputStream()
                var size: Int
                val unzipBuffer = ByteArray(1024)
                SQLiteDatabase.deleteDatabase(Main.getTempDbFile().absoluteFile)
                val outDb = FileOutputStream(Main.getTempDbFile())

                try {
                // Copies in chunks of up to 1024 bytes. size is the count actually read, so a
                // final partial read of, say, 300 bytes writes only those 300.
                while (z.read(unzipBuffer).also { size = it } != -1) {
                    incomingData.write(unzipBuffer, 0, size)
                    val dbByte = incomingData.toByteArray()
                    outDb.write(dbByte)
                    // The buffer is cleared after each write, so it never holds more than one
                    // chunk.
                    incomingData.reset()
                }
                z.closeEntry()
                } finally {
                    outDb.close()
                }
            }
            } finally {
                z.close()
            }

            AppHelper.log("MainActivity", "[ptOfflineDbPreProcess] unzip: ${System.currentTimeMillis() - tableCheckStart}")
            // The helper is opened on the temporary file, so the table checks and the td_pti check
            // read the extracted copy, not the live database.
            Main.setDatabaseHelper(EtDatabaseHelper(activity, Main.getTempDbFile().absolutePath))

            var isTableValid = pass
            // The extracted file must exceed 300000 bytes and hold TROUTE, TSTOP and TRSTOP, at
            // least 50 MTR_STOP rows and at least 100 LRT_PLATFORM rows. For example, a
            // 250000-byte file fails without any table query.
            if (isTableValid && Main.getTempDbFile().length() > 300000) {
                if (!AppHelper.tableExists("TROUTE", Main.getDatabaseHelper()!!) ||
                    !AppHelper.tableExists("TSTOP", Main.getDatabaseHelper()!!) ||
                    !AppHelper.tableExists("TRSTOP", Main.getDatabaseHelper()!!) ||
                    !AppHelper.tableHasMinRows("MTR_STOP", 50, Main.getDatabaseHelper()!!) ||
                    !AppHelper.tableHasMinRows("LRT_PLATFORM", 100, Main.getDatabaseHelper()!!)
                ) {
                    isTableValid = false
                }
            } else {
                isTableValid = false
            }

            // The dialog is closed before the outcome is acted on, so a retry starts with it
            // already dismissed.
            if (dismissLoading) activity.runOnUiThread { activity.getProgressDialog().dismiss() }

            if (isTableValid) {
                // If td_pti has no data the code retries before the copy. The downloading flag
                // is not cleared on this path.
                if (!AppHelper.hasTableData("td_pti", Main.getDatabaseHelper()!!)) {
                    MainActivity.setRetryCount(activity, MainActivity.getRetryCount(activity) + 1)
                    MainActivity.retryDownload(activity)
                    return
                }
                val dbHelperStart = System.currentTimeMillis()
                AppHelper.log("MainActivity", "[ptOfflineDbPreProcess][table] UPDATE ROUTE BY ZIP FILE TO DATABASE HELPER GO")

                MainActivity.setUpdating(true)

                // Copy start and end are marked around the replacement, and the finally block
                // marks the end even if the delete or copy throws.
                Main.markCopyStart("MainActivity")
                try {
                // The old database and its companion files are deleted, then the temporary file is
                // copied over the transport file, overwriting it.
                SQLiteDatabase.deleteDatabase(Main.getTransportDbFile())
                Main.getTempDbFile().copyTo(Main.getTransportDbFile(), true)
                } finally {
                    Main.markCopyEnd("MainActivity")
                }

                // The route update setting is copied only when the database was accepted.
                Main.setRouteLastUpdate(AppHelper.getSettingValue("TROUTE_LAST_UPDATE", 1).toLong())
                // Reads TROUTE_LAST_UPDATE through the helper and saves it under
                // TROUTE_LASTUPDATE, the key showDataVersion reads for the title.
                AppHelper.putSetting(activity, "TROUTE_LASTUPDATE", AppHelper.getSettingValue("TROUTE_LAST_UPDATE", 1))

                activity.runOnUiThread {
                    showDbUpdateComplete(activity)
                }

                AppHelper.log("MainActivity", "[ptOfflineDbPreProcess][table] UPDATE ROUTE BY ZIP FILE TO DATABASE HELPER GO DATE AT ${Main.getDbUpdateDate()}")
                AppHelper.log("MainActivity", "[addColumn] 2")
                AppHelper.addColumns(true)

                AppHelper.log("MainActivity", "[ptOfflineDbPreProcess] db helper: ${System.currentTimeMillis() - dbHelperStart}")
                AppHelper.log("MainActivity", "[ptOfflineDbPreProcess] 2")

                MainActivity.setDbReady(activity, true)
                if (showVersion) {
                    activity.runOnUiThread {
                        showDataVersion(activity)
                    }
                }

                val totalEnd = System.currentTimeMillis()
                AppHelper.log("MainActivity", "[ptOfflineDbPreProcess] total: ${totalEnd - totalStart}")
                AppHelper.log("MainActivity", "[ptOfflineDbPreProcess] check bug: ${AppHelper.hasTableData("td_pti", Main.getDatabaseHelper()!!)}")

                // The helper, still opened on the temporary file, is marked ready. Only this
                // success path clears the downloading flag.
                Main.markDbReady(Main.getDatabaseHelper())
                Main.setZipDownloading(false)
            } else {
                AppHelper.log("MainActivity", "[ptOfflineDbPreProcess][table] UPDATE ROUTE BY ZIP FILE TO DATABASE HELPER FAILED")
                // An undersized or incomplete database is never copied, so the live transport
                // database stays as it was.
                MainActivity.setRetryCount(activity, MainActivity.getRetryCount(activity) + 1)
                MainActivity.retryDownload(activity)
            }
        }

        private fun showDbUpdateComplete(activity: MainActivity) {
            Toast.makeText(activity.getAppContext(), R.string.setting_other_pt_db_download_confirm, Toast.LENGTH_LONG).show()
            // A new listener is created only when the activity reports the database as not yet
            // downloaded. The scanner is then activated and refreshed in both cases.
            if (!activity.isPtDbDownloaded()) {
                activity.beaconScanner = DbDownloadListener(activity)
            }
            activity.scanner().active = true
            activity.scanner().refreshScan(activity)
        }

        /**
         * Sets the detail title to the data version label, a space and the saved TROUTE_LASTUPDATE
         * value.
         */
        private fun showDataVersion(activity: MainActivity) {
            (activity.detailHolder().includedLayout as app.binding.DetailLayoutHolder).titleText.text = activity.getAppContext().getString(R.string.general_data_version) + " " +
                    AppHelper.getSharedSetting(activity.getAppContext(), "TROUTE_LASTUPDATE", "")
        }
    }
}
