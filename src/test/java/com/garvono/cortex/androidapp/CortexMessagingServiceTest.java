/*
 * Feeds push messages to CortexMessagingService the way the platform would and inspects what it
 * posts through Robolectric's notification manager shadow. Tests read the channel, texts, icons
 * and flags, or unwrap a notification's tap intent and load it into a fresh MainActivity to see
 * which page opens.
 */
package com.garvono.cortex.androidapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CortexMessagingServiceTest {

    /**
     * Robolectric gives every test a fresh application, so this manager starts with no channels or
     * notifications.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = context.getSystemService(NotificationManager.class);

    /** Delivers a message as the push service does, to the service that the manifest registers. */
    private Notification deliver(String... data) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        // Fails unless the manifest's filter sends this action to CortexMessagingService.
        assertEquals(CortexMessagingService.class.getName(),
                context.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        // data holds key, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        Robolectric.buildService(CortexMessagingService.class, intent).create().startCommand(0, 1);
        // One active notification even after several deliveries means each message replaces the
        // last; getNotification(0) reads the one posted with id 0 and no tag.
        assertEquals(1, shadowOf(notifications).size());
        return shadowOf(notifications).getNotification(0);
    }

    private static Intent opened(Notification notification) {
        // The intent the PendingIntent wraps, which tapping the notification would send.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void messagePostsNotificationOnTheCortexChannel() {
        deliver("title", "Invoice", "body", "Invoice 7 is due");
        // Read after a message, so the service may create the channel while posting.
        NotificationChannel channel = notifications.getNotificationChannel("cortex_default");
        assertEquals("Cortex", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertArrayEquals(new long[] {100, 200, 300, 400, 500, 400, 300, 200, 400}, channel.getVibrationPattern());

        Notification notification = deliver("title", "News", "body", "A new release");
        assertEquals("News", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A new release", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("cortex_default", notification.getChannelId());
        assertEquals(R.drawable.ic_launcher_foreground, notification.getSmallIcon().getResId());
        assertTrue(notification.getLargeIcon() != null);
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    }

    @Test
    public void openingTheNotificationLoadsTheNewestMessagesPage() {
        Intent intent = opened(deliver("title", "Invoice", "destination_url", "/invoices/7"));
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // CLEAR_TOP brings an already running MainActivity forward, closing activities above it.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("/invoices/7", intent.getStringExtra(MainActivity.EXTRA_URI));

        Intent second = opened(deliver("title", "News", "destination_url", "/news"));
        // Traced: destination_url /news becomes EXTRA_URI /news, which MainActivity joins to its
        // origin.
        assertEquals("https://app.example/news", loadedFrom(second));
        Intent third = opened(deliver("title", "Hello"));
        assertNull(third.getStringExtra(MainActivity.EXTRA_URI));
        // No destination_url means no extra, so the start page loads.
        assertEquals("https://app.example/mobile_start", loadedFrom(third));
    }

    private static String loadedFrom(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return shadowOf(MainActivityTest.page(activity)).getLastLoadedUrl();
    }
}
