package app.startup

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.UserManager
import androidx.work.impl.WorkDatabase
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.query
import androidx.work.Configuration
import androidx.work.impl.WorkContinuationImpl
import com.galbefen.Main
import com.galbefen.widget.RoadHarbourCrossingsTollRates
import com.galbefen.widget.RoadHarbourCrossingsTollRates2x2
import app.util2.UiHelper
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Calendar
import kotlin.math.abs

abstract class TollRateScheduler {

    companion object {
        @Volatile
        @JvmField
        var instanceId: String? = null

        @JvmStatic
        fun checkContentTriggerLimit(
            workDatabase: WorkDatabase,
            configuration: Configuration,
            continuation: WorkContinuationImpl
        ) {
            // Check count of newly enqueued worker is within limits
            val continuations: MutableList<WorkContinuationImpl> = mutableListOf(continuation)
            var worksWithContentUriTriggersCount = 0
            while (continuations.isNotEmpty()) {
                val current = continuations.removeLast()
                worksWithContentUriTriggersCount += current.work.count { work -> work.workSpec.constraints.contentUriTriggers.isNotEmpty() }
            }
            // return early, in case we don't have any works with content uri triggers
            if (worksWithContentUriTriggersCount == 0) {
                return
            }
            var count = 0
            val query = RoomSQLiteQuery.acquire(
                "Select COUNT(*) FROM workspec WHERE LENGTH(content_uri_triggers)<>0 AND state NOT IN (2, 3, 5)",
                0
            )
            val workSpecDaoDb: RoomDatabase = workDatabase
            workSpecDaoDb.assertNotSuspendingTransaction()
            val cursor = query(workSpecDaoDb, query, false, null)
            try {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0)
                }
            } finally {
                cursor.close()
                query.release()
            }

            val limit = configuration.contentUriTriggerWorkersLimit
            require(count + worksWithContentUriTriggersCount <= limit) {
                "Too many workers with contentUriTriggers are enqueued:\n" +
                    "contentUriTrigger workers limit: $limit;\n" +
                    "already enqueued count: $count;\n" +
                    "current enqueue operation count: $worksWithContentUriTriggersCount.\n" +
                    "To address this issue you can: \n" +
                    "1. enqueue less workers or batch some of workers with content uri triggers together;\n" +
                    "2. increase limit via Configuration.Builder.setContentUriTriggerWorkersLimit;\n" +
                    "Please beware that workers with content uri triggers immediately occupy slots in " +
                    "JobScheduler so no updates to content uris are missed."
            }
        }

        /** Helper-method to create calendar with the specified time */
        @JvmStatic
        fun createCalendar(day: Int, hour: Int, minute: Int, second: Int): Calendar {
            val calendar = Calendar.getInstance()
            // !!! week starts with Sunday (2 means Monday) !!!
            calendar[Calendar.DAY_OF_WEEK] = day
            calendar[Calendar.HOUR_OF_DAY] = hour
            calendar[Calendar.MINUTE] = minute
            calendar[Calendar.SECOND] = second
            calendar[Calendar.MILLISECOND] = 1
            return calendar
        }

        /** Returns true if the current user is unlocked. */
        @JvmStatic
        fun isUserUnlocked2(context: Context): Boolean {
            return context.getSystemService(UserManager::class.java)!!.isUserUnlocked
        }

        @JvmStatic
        fun cancelTollRateRefresh(context: Context, appWidgetId: Int, mode: String) {
            UiHelper.logDebug("[rhctr] removeRoadHarbourCrossingsTollRatesRefresh | $appWidgetId | $mode")
            // Delete any pending scheduler
            val intent = if (mode == "4x2") {
                Intent(context, RoadHarbourCrossingsTollRates::class.java)
            } else {
                Intent(context, RoadHarbourCrossingsTollRates2x2::class.java)
            }
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            intent.action = if (mode == "4x2") "RHCTR_AUTO_UPDATE" else "RHCTR2_AUTO_UPDATE"
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // The update alarms were scheduled one per time slot, with the slot as request code
            for (i in 0 until 20) {
                val pendingIntent = PendingIntent.getBroadcast(
                    context,
                    i,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE,
                )
                alarmManager.cancel(pendingIntent)
                UiHelper.logDebug("[rhctr] alarmManager.cancel($pendingIntent)")
            }
        }

        @JvmStatic
        fun cancelPendingAlarm(context: Context, intent: Intent) {
            val pendingIntent = intent.getParcelableExtra<PendingIntent>("pendingIntent")
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            if (pendingIntent != null) {
                alarmManager.cancel(pendingIntent)
                UiHelper.logDebug("[rhctr] alarmManager.cancel($pendingIntent)")
                pendingIntent.cancel()
            }
        }

        @JvmStatic
        fun scheduleTollRateRefresh(context: Context, appWidgetId: Int, mode: String) {
            UiHelper.logDebug("[rhctr] setRoadHarbourCrossingsTollRatesRefresh | $appWidgetId | $mode")
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            // Update times, Monday to Friday
            val calendarN = arrayOf(
                createCalendar(2, 7, 30, 0),
                createCalendar(2, 10, 15, 0),
                createCalendar(2, 16, 30, 0),
                createCalendar(2, 19, 0, 0),
                createCalendar(3, 7, 30, 0),
                createCalendar(3, 10, 15, 0),
                createCalendar(3, 16, 30, 0),
                createCalendar(3, 19, 0, 0),
                createCalendar(4, 7, 30, 0),
                createCalendar(4, 10, 15, 0),
                createCalendar(4, 16, 30, 0),
                createCalendar(4, 19, 0, 0),
                createCalendar(5, 7, 30, 0),
                createCalendar(5, 10, 15, 0),
                createCalendar(5, 16, 30, 0),
                createCalendar(5, 19, 0, 0),
                createCalendar(6, 7, 30, 0),
                createCalendar(6, 10, 15, 0),
                createCalendar(6, 16, 30, 0),
                createCalendar(6, 19, 0, 0),
            )
            // Times at which the matching update alarm gets cancelled, Monday to Friday
            val calendarLate = arrayOf(
                createCalendar(2, 8, 10, 20),
                createCalendar(2, 10, 45, 20),
                createCalendar(2, 17, 0, 20),
                createCalendar(2, 19, 40, 20),
                createCalendar(3, 8, 10, 20),
                createCalendar(3, 10, 45, 20),
                createCalendar(3, 17, 0, 20),
                createCalendar(3, 19, 40, 20),
                createCalendar(4, 8, 10, 20),
                createCalendar(4, 10, 45, 20),
                createCalendar(4, 17, 0, 20),
                createCalendar(4, 19, 40, 20),
                createCalendar(5, 8, 10, 20),
                createCalendar(5, 10, 45, 20),
                createCalendar(5, 17, 0, 20),
                createCalendar(5, 19, 40, 20),
                createCalendar(6, 8, 10, 20),
                createCalendar(6, 10, 45, 20),
                createCalendar(6, 17, 0, 20),
                createCalendar(6, 19, 40, 20),
            )

            Main.appMode == ""

            // Schedule an update alarm and a cancel alarm for each time slot
            for (i in calendarN.indices) {
                val intent = if (mode == "4x2") {
                    Intent(context, RoadHarbourCrossingsTollRates::class.java)
                } else {
                    Intent(context, RoadHarbourCrossingsTollRates2x2::class.java)
                }
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                intent.action = if (mode == "4x2") "RHCTR_AUTO_UPDATE" else "RHCTR2_AUTO_UPDATE"
                val pendingIntent = PendingIntent.getBroadcast(
                    context,
                    i,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                )

                // Schedule a pending intent which stop the pending repeating alarm
                val intent2 = if (mode == "4x2") {
                    Intent(context, RoadHarbourCrossingsTollRates::class.java)
                } else {
                    Intent(context, RoadHarbourCrossingsTollRates2x2::class.java)
                }
                intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                intent2.putExtra("pendingIntent", pendingIntent)
                intent2.action = if (mode == "4x2") "RHCTR_CANCEL_AUTO_UPDATE" else "RHCTR2_CANCEL_AUTO_UPDATE"
                val pendingIntent2 = PendingIntent.getBroadcast(
                    context,
                    i,
                    intent2,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                )

                // Scheduler pending intent
                alarmManager.setInexactRepeating(
                    AlarmManager.RTC,
                    calendarN[i].timeInMillis,
                    60 * 1000L,
                    pendingIntent
                )
                alarmManager.setInexactRepeating(
                    AlarmManager.RTC,
                    calendarLate[i].timeInMillis,
                    0,
                    pendingIntent2
                )
                UiHelper.logDebug("[rhctr] set auto update in ${calendarN[i].timeInMillis} | $i | $pendingIntent")
                UiHelper.logDebug("[rhctr] set cancel update in ${calendarLate[i].timeInMillis} | $i | $pendingIntent2")
            }
        }

        /** Resamples the rows of [adata] to 256 rows, column by column. */
        @JvmStatic
        fun resampleTo256(adata: ArrayList<FloatArray>): ArrayList<FloatArray> {
            // Copy the rows into a rectangular array sized by the first row
            val dataLength = if (adata.isEmpty()) 0 else adata[0].size // Frequency bins (n)
            val data = Array(adata.size) { FloatArray(dataLength) }
            for (i in adata.indices) {
                System.arraycopy(adata[i], 0, data[i], 0, adata[i].size)
            }

            if (data.isNotEmpty()) {
                val targetLength = 256 // Target time points
                // Initialize result array: [targetLength][columns]
                val res = Array(targetLength) { FloatArray(data[0].size) }
                val laggingFactor = data.size / targetLength.toFloat()
                val targetLaggingFactor = BigDecimal(laggingFactor.toDouble()).setScale(2, RoundingMode.HALF_UP).toDouble()
                val step = Math.round(targetLaggingFactor).toInt()

                // Interpolate each frequency column
                for (freq in data[0].indices) {
                    var srcIndex = 0
                    var frameCount = 0
                    while (srcIndex < data.size) {
                        if (frameCount == targetLength - 1) {
                            res[frameCount][freq] = data[data.size - 1][freq] // Last value
                            break
                        }
                        if (srcIndex == 0) {
                            res[frameCount][freq] = data[srcIndex][freq]
                            frameCount++
                            srcIndex += step
                            continue
                        }
                        val divisor = step * targetLaggingFactor / 2.0
                        if (abs(divisor) >= 1e-6) {
                            val previous = data[srcIndex - step][freq].toDouble()
                            res[frameCount][freq] =
                                ((data[srcIndex][freq] - data[srcIndex - step][freq]) / divisor + previous).toFloat()
                        } else {
                            // prevent division by zero
                            res[frameCount][freq] = 0f
                        }
                        frameCount++
                        srcIndex += step
                    }
                }

                // Convert back to List<FloatArray>
                val result = ArrayList<FloatArray>(targetLength)
                for (t in res.indices) {
                    result.add(res[t]) // Rows (time points)
                }
                return result
            } else {
                return adata
            }
        }
    }
}
