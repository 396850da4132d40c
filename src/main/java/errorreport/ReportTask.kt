package errorreport

import android.util.Log
import com.galbefen.Main
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * An error to report; kind tells where it happened. Run, it logs the error and records it on
 * Firebase Crashlytics once Firebase is set up.
 */
class ReportTask(val kind: Int, val error: Throwable) : Runnable {
    override fun run() {
        Log.e("ReportTask", "error $kind", error)
        val context = Main.appContext ?: return
        if (FirebaseApp.getApps(context).isNotEmpty()) FirebaseCrashlytics.getInstance().recordException(error)
    }
}
