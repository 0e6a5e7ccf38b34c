// Stand-in for the Jockey bridge library's implementation. A page sends an event by navigating
// to jockey://TYPE?JSON (the JSON object URL-encoded); the app sends one by running
// onJockeyEvent(TYPE, JSON) in the page.
package com.zenrilix;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JockeyImpl implements Jockey {
    private static final String SCHEME = "jockey";

    private final Map<String, JockeyHandler> handlers = new HashMap<>();
    private WebViewClient client = new WebViewClient();

    public static Jockey getDefault() {
        return new JockeyImpl();
    }

    @Override
    public void configure(WebView webView) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if (!SCHEME.equals(uri.getScheme())) {
                    return client.shouldOverrideUrlLoading(view, url);
                }
                receive(uri.getHost(), uri.getQuery());
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                client.onPageStarted(view, url, favicon);
            }
        });
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        this.client = client;
    }

    @Override
    public void on(String type, JockeyHandler handler) {
        handlers.put(type, handler);
    }

    @Override
    public void send(String type, WebView webView, Map<Object, Object> data) {
        webView.evaluateJavascript("onJockeyEvent(" + JSONObject.quote(type) + ", " + new JSONObject(data) + ");", null);
    }

    private void receive(String type, String json) {
        JockeyHandler handler = handlers.get(type);
        if (handler == null) {
            return;
        }
        Map<Object, Object> payload = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json == null ? "{}" : json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                payload.put(key, object.get(key));
            }
        } catch (JSONException e) {
            return;
        }
        handler.doPerform(payload);
    }
}
