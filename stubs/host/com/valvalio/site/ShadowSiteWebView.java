// Stand-in for the WebView renderer, which Robolectric leaves out: loadUrl fetches an http page
// over HTTP and runs the client's page callbacks; evaluateJavascript hands back the page's HTML as
// a JSON string literal, as a browser does. Unreachable pages give a browser-like error page.
package com.valvalio.site;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

@Implements(WebView.class)
public class ShadowSiteWebView extends ShadowWebView {
    private String html = "";

    @Implementation
    protected void loadUrl(String url) {
        loadUrl(url, null);
    }

    @Implementation
    protected void loadUrl(String url, Map<String, String> headers) {
        if (url.startsWith("http")) {
            try (InputStream in = new URL(url).openStream()) {
                html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                html = "<html><body><h2>This site can't be reached</h2><p>" + e + "</p></body></html>";
            }
            performSuccessfulPageLoadClientCallbacks();
        }
        super.loadUrl(url, headers);
    }

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        callback.onReceiveValue(JSONObject.quote(html));
    }
}
