/*
 * Handles Firebase instance ID token refreshes by reading the current token, storing it under
 * "pushToken" in AppUtils storage and then calling AppUtils.sendPushToken with the application
 * context.
 */
package com.galbefen;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Simple service for maintaining an identifier for this app installation.
 */
public final class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        AppUtils.logDebug("MyFirebaseInstanceIDService", ">>>>>>>> Refreshed token: " + refreshedToken);
        AppUtils.storeValue(getApplicationContext(), "pushToken", refreshedToken);
        AppUtils.sendPushToken(getApplicationContext());
    }
}
