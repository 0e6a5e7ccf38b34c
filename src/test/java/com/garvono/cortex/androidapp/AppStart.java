/*
 * Runs the app's real launch path once: the merged manifest supplies the launcher intent, the uri
 * system property becomes the deep link, and whatever activity the intent names goes through full
 * setup before its web view's last requested address is printed.
 */
package com.garvono.cortex.androidapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric, not a test: launches the activity that the manifest's
 * launcher intent names, with EXTRA_URI from -Duri when given, and prints the URL it loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without -Duri the property is null, so a null extra is stored and getStringExtra reads
        // null, as when no link is sent.
        intent.putExtra(MainActivity.EXTRA_URI, System.getProperty("uri"));
        Class<? extends Activity> launched = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        WebView page = Robolectric.buildActivity(launched, intent).setup().get().findViewById(R.id.webView);
        System.out.println("Loaded: " + shadowOf(page).getLastLoadedUrl());
    }
}
