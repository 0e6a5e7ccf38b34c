/*
 * Turns each incoming Firebase push message into a system notification. onMessageReceived first
 * registers the notification channel on Android O and later, then sendNotification builds the
 * notification from the message's data map keys "title", "body" and "destination_url". Tapping it
 * opens MainActivity with that URL as an extra. Every notification is posted with id 0, so a new
 * message replaces the one shown before.
 */
package com.garvono.cortex.androidapp;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class CortexMessagingService extends FirebaseMessagingService {

    /**
     * The builder posts to the channel that createChannels registers under this id.
     */
    public static String CORTEX_CHANNEL = "cortex_default";
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Channels exist only from API 26; registering an existing id again on each message keeps
        // the user's settings for that channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            createChannels();
        sendNotification(remoteMessage);
    }

    private void sendNotification(RemoteMessage remoteMessage) {
        // CLEAR_TOP closes activities stacked above an existing MainActivity; a missing
        // "destination_url" puts a null extra, which MainActivity treats as its start page.
        Intent intent = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra(MainActivity.EXTRA_URI, remoteMessage.getData().get("destination_url"));
        // Every message uses request code 0, so UPDATE_CURRENT puts this message's extras in the
        // PendingIntent; ONE_SHOT lets the intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CORTEX_CHANNEL)
                .setSmallIcon(R.drawable.ic_launcher_foreground)
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher))
                .setContentTitle(remoteMessage.getData().get("title"))
                .setContentText(remoteMessage.getData().get("body"))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 makes each message overwrite the previous notification instead of
        // stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }

    private void createChannels() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Values alternate wait and vibrate durations in milliseconds, starting with a 100 ms
        // wait.
        long[] vibrationPattern = {100, 200, 300, 400, 500, 400, 300, 200, 400};
        // High importance lets these notifications make sound and appear as heads-up alerts.
        NotificationChannel notificationChannel = new NotificationChannel(CORTEX_CHANNEL, "Cortex", NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setDescription("Push messages from Cortex");
        notificationChannel.enableVibration(true);
        notificationChannel.setVibrationPattern(vibrationPattern);
        notificationManager.createNotificationChannel(notificationChannel);
    }

}
