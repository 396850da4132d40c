/*
 * Logs each new messaging token and hands it to a BackgroundTask posted to the main looper, so the
 * work runs after this callback returns.
 */
package com.galbefen.firebase

import android.os.Handler
import android.os.Looper
import com.google.firebase.messaging.FirebaseMessagingService
import app.tasks2.BackgroundTask
import app.util2.UiHelper

class MyFirebaseInstanceIDService : FirebaseMessagingService() {

    // Called when the messaging token is generated or refreshed
    override fun onNewToken(refreshedToken: String) {
        UiHelper.logDebug(">>>>>>>> Refreshed token: $refreshedToken")

        Handler(Looper.getMainLooper()).post(BackgroundTask(0, this, refreshedToken))
    }

    companion object
}
