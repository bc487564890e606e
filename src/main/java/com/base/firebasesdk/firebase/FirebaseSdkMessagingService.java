/*
 * Shows each incoming push message as a system notification, with its title and text taken from
 * the data payload. A click broadcasts to ClickReceiver with the launch intent and the message id.
 * A dismissal broadcasts to DeleteReceiver with the id. Both pending intents and the notification
 * share one id derived from the message id.
 */
package com.base.firebasesdk.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import com.base.firebasesdk.notification.ClickReceiver;
import com.base.firebasesdk.notification.DeleteReceiver;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Shows each push message as a notification; opening it goes through ClickReceiver (which opens
 * the game) and clearing it through DeleteReceiver, and both report the message id.
 */
public class FirebaseSdkMessagingService extends FirebaseMessagingService {
    public static final String CHANNEL_ID = "firebase_push";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this);
        // Android 8.0 and later need a channel; creating one that already exists again is allowed.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getApplicationInfo().loadLabel(getPackageManager()),
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId(CHANNEL_ID);
        }
        String messageId = message.getMessageId();
        // String.valueOf turns a null id into "null", so hashCode can't throw, and equal ids map
        // to one notification slot.
        int id = String.valueOf(messageId).hashCode();
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // NEW_TASK lets the launch intent start an activity from a context that isn't an activity.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent click = new Intent(this, ClickReceiver.class).putExtra("clickIntent", launchIntent).putExtra("messageId", messageId);
        Intent delete = new Intent(this, DeleteReceiver.class).putExtra("messageid", messageId);
        // UPDATE_CURRENT refreshes the extras of a pending intent that has the same request code;
        // IMMUTABLE is required from Android 12 on.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        Map<String, String> data = message.getData();
        // Missing "title" or "body" keys leave that text null; auto-cancel removes the
        // notification once it is tapped.
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(data.get("title"))
                .setContentText(data.get("body"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(this, id, click, flags))
                .setDeleteIntent(PendingIntent.getBroadcast(this, id, delete, flags));
        // A later message with the same id replaces this notification instead of adding one.
        manager.notify(id, builder.build());
    }
}
