/*
 * Turns each incoming Firebase message that carries a notification part into a system
 * notification. Tapping it opens CompanyInfo with the message body and title as extras. Each
 * refreshed registration token is stored in PreferenceStore.
 */
package com.brinelio;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    PreferenceStore prefs;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // A data-only message has no notification part to show.
        if (remoteMessage.getNotification() == null) {
            return;
        }
        String msg = remoteMessage.getNotification().getBody();
        String title = remoteMessage.getNotification().getTitle();
        String clickAction = remoteMessage.getNotification().getClickAction();
        String notificationId = remoteMessage.getNotification().getTag();
        showNotification(title, msg, notificationId);
    }


    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d("devlog", "Refreshed token");
        saveToken(token);

    }


    private void showNotification(String title, String message, String id) {
        Intent i = new Intent(this, CompanyInfo.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing CompanyInfo and clears activities above it
        // instead of stacking another copy; NEW_TASK lets a service start the activity.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("Notification", message);
        i.putExtra("Title", title);
        // The low eight bits of the clock give a request code from 0 to 255; a time ending in
        // 0x1234 gives 0x34 = 52. Different codes keep FLAG_UPDATE_CURRENT from replacing the
        // extras of an earlier PendingIntent.
        int requestCode = (int) (System.currentTimeMillis() & 0xff);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), requestCode, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.notification);
        builder.setContentText(message);
        // The notification stays in the shade after it is tapped.
        builder.setAutoCancel(false);
        builder.setSound(defaultSoundUri);
        builder.setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 is used for every message, so each new notification replaces the previous one.
        manager.notify(0, builder.build());
    }

    private void saveToken(String token) {
        // The store is created here because nothing else in this service sets the field.
        prefs = new PreferenceStore(this);
        prefs.setFbToken(token);
    }
}
