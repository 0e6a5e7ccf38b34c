// Stand-in for the Firebase push service's receiving side: no Google Play services or push
// servers are here. A message arrives as the push service delivers it, an intent with the action
// com.google.firebase.MESSAGING_EVENT whose extras are the message's data.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    private static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (MESSAGING_EVENT.equals(intent.getAction())) {
            // Runs on the starting thread; the library hands messages to a background thread.
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
