/*
 * Turns incoming FCM messages into a local notification that opens MainActivity. onMessageReceived
 * logs the sender, takes the notification body and the "doc" data value, and makes sure the
 * "default" channel exists. showNotification then posts a notification on that channel. Tapping it
 * launches MainActivity with the message id and doc in the intent. Because the notification id is
 * always 0, a new message replaces the one already shown.
 */
package com.galbefen;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public final class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        AppUtils.logDebug("MyFirebaseMessagingService", "From: " + remoteMessage.getFrom());
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Data-only messages have no notification part, so body is null and the posted
        // notification has no title.
        String body = notification != null ? notification.getBody() : null;
        AppUtils.logDebug("MyFirebaseMessagingService", "Notification Message Body: " + body);

        // Create channel to show notifications.
        createDefaultChannel(getApplicationContext());

        // Null when the message data has no "doc" key; that null is put into the intent as is.
        String docId = remoteMessage.getData().get("doc");

        // Display the notification
        this.showNotification(remoteMessage.getMessageId(), body, docId);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void showNotification(String id, String messageBody, String docId) {
        Intent intent = new Intent(this, MainActivity.class);

        Bundle extras = new Bundle();
        intent.putExtra("google.message_id", id);
        intent.putExtra("doc", docId);
        intent.putExtras(extras);
        // CLEAR_TOP closes any activities above an existing MainActivity in the task, so the tap
        // returns to that instance instead of stacking another on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every notification uses request code 0 with FLAG_UPDATE_CURRENT, so all of them share
        // one PendingIntent whose extras are replaced by the latest message. FLAG_ONE_SHOT lets it
        // fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "default")
                        .setSmallIcon(R.mipmap.ic_stat_action_notification)
                        .setContentTitle(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A fixed id of 0 means each new notification replaces the previous one instead of adding
        // a new entry.
        notificationManager.notify(0, notificationBuilder.build());
    }


    public void createDefaultChannel(Context context) {
        // Channels exist only from Android O on; older versions post without one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel("default",
                "TD",
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription("Channel description");
        // Registering an id that already exists creates no second channel, so calling this for
        // every message leaves one "default" channel.
        notificationManager.createNotificationChannel(channel);
    }

}
