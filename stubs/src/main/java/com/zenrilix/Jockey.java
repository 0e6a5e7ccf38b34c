// Stand-in for the Jockey JavaScript bridge library, which no registry serves; written from
// MainActivity's calls alone. JockeyImpl does the work; the README gives the wire format.
package com.zenrilix;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

public interface Jockey {
    void configure(WebView webView);

    void setWebViewClient(WebViewClient client);

    void on(String type, JockeyHandler handler);

    void send(String type, WebView webView, Map<Object, Object> data);
}
