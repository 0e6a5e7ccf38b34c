/*
 * Checks MainActivity through its real launcher intent: which address loads for a deep link, how a
 * page and the app exchange events over the jockey bridge, how page starts and back presses steer
 * the activity, and that history outlives recreation.
 */
package com.garvono.cortex.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the app as the launcher does, with an EXTRA_URI when one is given. */
    static ActivityController<MainActivity> launch(String uri) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // A null uri leaves the extra out entirely.
        if (uri != null) {
            intent.putExtra(MainActivity.EXTRA_URI, uri);
        }
        // setup runs create through resume, so the first loadUrl has happened on return.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static WebView page(MainActivity activity) {
        return activity.findViewById(R.id.webView);
    }

    static String loaded(String uri) {
        // The address last passed to the web view; Robolectric fetches nothing.
        return shadowOf(page(launch(uri).get())).getLastLoadedUrl();
    }

    /** Sends an event the way a page does: by navigating to a URL of the bridge's scheme. */
    private static boolean fromPage(WebView page, String type, String json) {
        // Calls the installed WebViewClient as a navigation would; the JSON is URL-encoded to
        // survive in the query, and the result says whether the client took the navigation.
        return page.getWebViewClient().shouldOverrideUrlLoading(page, "jockey://" + type + "?" + Uri.encode(json));
    }

    @Test
    public void startPageLoadsWithJavaScriptAndDomStorage() {
        WebView page = page(launch(null).get());
        assertEquals("https://app.example/mobile_start", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
        assertTrue(page.getSettings().getDomStorageEnabled());
    }

    @Test
    public void deepLinkStaysOnTheOrigin() {
        assertEquals("https://app.example/inbox", loaded("/inbox"));
        // Another host is not followed: the bare origin, with no path, loads instead.
        assertEquals("https://app.example", loaded("https://other.example/inbox"));
    }

    @Test
    public void originRules() {
        // The scheme matches case-insensitively and comes out lower-case, the host keeps its case,
        // and an explicit 443 is accepted.
        assertEquals("https://APP.example:443/a", loaded("HTTPS://APP.example:443/a"));
        // Another port, plain http and an unknown scheme all count as a foreign origin.
        assertEquals("https://app.example", loaded("https://app.example:8443/a"));
        assertEquals("https://app.example", loaded("http://app.example/a"));
        assertEquals("https://app.example", loaded("nosuchscheme://app.example/a"));
    }

    @Test
    public void pageAsksForTheDeviceToken() {
        WebView page = page(launch(null).get());
        // true: the bridge consumed the navigation, so the web view will not try to load the
        // jockey address.
        assertTrue(fromPage(page, "send_device_token", "{}"));
        String js = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("onJockeyEvent(\"device_token\", {"));
        // FirebaseInstanceId keeps one token per process, so this matches the one the activity
        // sent.
        assertTrue(js, js.contains("\"device_token\":\"" + FirebaseInstanceId.getInstance().getToken() + "\""));
        assertTrue(js, js.contains("\"description\":\"Cortex-Android-1.8.0\""));
    }

    @Test
    public void pageSetsTheOrientation() {
        MainActivity activity = launch(null).get();
        fromPage(page(activity), "set_device_orientation", "{\"orientation\":\"LANDSCAPE\"}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        fromPage(page(activity), "set_device_orientation", "{\"orientation\":\"PORTRAIT\"}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void fullscreenPageTurnsToLandscape() {
        MainActivity activity = launch(null).get();
        WebView page = page(activity);
        // Only onPageStarted is called, so the orientation follows the address alone: fullscreen=1
        // gives landscape, another page portrait again.
        page.getWebViewClient().onPageStarted(page, "https://app.example/video?fullscreen=1", null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        page.getWebViewClient().onPageStarted(page, "https://app.example/inbox", null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void backWalksHistoryThenCloses() {
        MainActivity activity = launch(null).get();
        // Two entries let the first press go back instead of finishing; the second finds nothing
        // earlier and closes the activity.
        shadowOf(page(activity)).pushEntryToHistory("https://app.example/mobile_start");
        shadowOf(page(activity)).pushEntryToHistory("https://app.example/inbox");
        pressBack(activity);
        assertFalse(activity.isFinishing());
        assertEquals(1, shadowOf(page(activity)).getGoBackInvocations());
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    private static void pressBack(MainActivity activity) {
        // A full press, down then up, whichever event the activity acts on.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void historySurvivesRecreation() {
        ActivityController<MainActivity> controller = launch(null);
        shadowOf(page(controller.get())).pushEntryToHistory("https://app.example/mobile_start");
        shadowOf(page(controller.get())).pushEntryToHistory("https://app.example/inbox");
        // recreate builds a new activity and web view from saved state, so the history must pass
        // through that state.
        controller.recreate();
        WebView page = page(controller.get());
        assertEquals(2, page.copyBackForwardList().getSize());
        assertEquals("https://app.example/inbox", page.copyBackForwardList().getCurrentItem().getUrl());
    }
}
