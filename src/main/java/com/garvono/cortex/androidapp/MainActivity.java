/*
 * Hosts the web app in a WebView. It loads a path under BASE_URL taken from the intent's
 * EXTRA_URI, which notifications set, or a default start page. onCreate enables JavaScript and DOM
 * storage, then setupWebView attaches a Jockey bridge, registers two events the page can trigger
 * and loads the URL. loadUrl falls back to BASE_URL for any target off that origin. Back presses
 * walk the WebView history before leaving, and the WebView state is saved and restored with the
 * activity.
 */
package com.garvono.cortex.androidapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zenrilix.Jockey;
import com.zenrilix.JockeyHandler;
import com.zenrilix.JockeyImpl;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends Activity {

    public static String EXTRA_URI = "com.garvono.cortex.app.EXTRA_URI";
    private static final String BASE_URL = "https://app.example";

    private final String LANDSCAPE = "LANDSCAPE";

    private Jockey jockey;
    private WebView page;
    private CortexWebViewClient webViewClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Null when the activity is launched without the extra, for example from the launcher.
        String initialPage = intent.getStringExtra(EXTRA_URI);
        setContentView(R.layout.activity_main_activty);
        page = findViewById(R.id.webView);

        final WebSettings settings = page.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);

        try {
            setupWebView(initialPage);
        } catch(MalformedURLException e ) {
            // Only parsing BASE_URL itself can reach here, because loadUrl catches failures on the
            // relative part.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            Log.d("Cortex", "failed to parse the BASE_URL (" + BASE_URL + "): " + e.getMessage());
        }
    }
    private void setupWebView(String initialPage) throws MalformedURLException {
        jockey = JockeyImpl.getDefault();
        // The handlers are registered before loadUrl runs, so they are in place before the first
        // page starts loading.
        jockey.configure(page);
        webViewClient = new CortexWebViewClient();
        jockey.setWebViewClient(webViewClient);
        setJockeyEvents();
        loadUrl(initialPage);
    }

    private void setJockeyEvents() {
        jockey.on("send_device_token", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object,Object> payload) {
                Map<Object,Object> data = new HashMap<>();
                data.put("device_token", FirebaseInstanceId.getInstance().getToken());
                data.put("description", "Cortex-Android-" + BuildConfig.VERSION_NAME);
                // The reply goes back to the page as a "device_token" event carrying the token and
                // an app version label.
                jockey.send("device_token", page, data);
            }
        });
        jockey.on("set_device_orientation", new JockeyHandler() {
            @Override
            // an "orientation" of "LANDSCAPE" selects landscape, any other value portrait
            protected void doPerform(Map<Object,Object> payload) {
                // Example: {"orientation":"LANDSCAPE"} gives landscape, while "landscape" gives
                // portrait because equals is case-sensitive.
                final int orientation = LANDSCAPE.equals(payload.get("orientation").toString()) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                setRequestedOrientation(orientation);
            }
        });
    }
    private void loadUrl(String relativeUrl) throws MalformedURLException {
        if (relativeUrl == null) {
            relativeUrl = "/mobile_start";
        }
        URL baseUrl = new URL(BASE_URL);
        URL finalUrl;
        try {
            finalUrl = new URL(baseUrl, relativeUrl);
        } catch (MalformedURLException e) {
            finalUrl = baseUrl;
        }
        if (!isSameOrigin(baseUrl, finalUrl)) {
            finalUrl = baseUrl;
        }
        Log.i("Cortex", "loading URL: " + finalUrl.toString());
        page.loadUrl(finalUrl.toString());
    }

    private static boolean isSameOrigin(URL base, URL candidate) {
        int basePort = base.getPort() != -1 ? base.getPort() : base.getDefaultPort();
        int candidatePort = candidate.getPort() != -1 ? candidate.getPort() : candidate.getDefaultPort();
        return base.getProtocol().equalsIgnoreCase(candidate.getProtocol())
                && base.getHost().equalsIgnoreCase(candidate.getHost())
                && basePort == candidatePort;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Puts back the WebView's history and page saved in onSaveInstanceState.
        page.restoreState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        page.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Back first moves through pages inside the WebView and closes the activity only when no
        // history is left.
        if(page.canGoBack()) {
            page.goBack();
        } else {
            super.onBackPressed();
        }
    }
    private class CortexWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, final String url, Bitmap favicon) {
            // Any URL containing "fullscreen" anywhere, in its path or its query, forces
            // landscape. Every other page start forces portrait, which replaces an orientation the
            // page set through set_device_orientation.
            if(url.contains("fullscreen")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            super.onPageStarted(view, url, favicon);
        }
    }
}
