/*
 * Loads a page into a WebView, optionally with extra request headers, and hands its rendered HTML
 * to a callback. initWebView sets this client on the view and loads the URL. When the URL contains
 * the keyword and no headers are stored yet, it first fetches headers on the executor. Each page
 * start queues captureAfterDelay on the executor, which sleeps a random time, asks the UI thread
 * for the page's outer HTML, polls until it arrives and passes the cleaned text to the callback.
 * The header map is static, so every instance shares it and later loads reuse it.
 */
package com.valvalio.liblotto.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.Executor;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class AdvancedWebClient extends WebViewClient {
    /**
     * Static and raw-typed. Filled by addWebClientHeaders and fetchHeaders and read by every
     * instance; while it is non-empty, initWebView skips the header download.
     */
    private static final HashMap headers = new HashMap<>();
    private final WebView webView;
    private final Handler handler;
    private final Executor executor;
    private final WebViewContentFragment.DownloadedCallback callback;
    /**
     * Bounds in milliseconds for the random wait before capture. Both default to 0, so setTimeout
     * must set maxDelay above minDelay before a page starts.
     */
    private int minDelay, maxDelay;
    private final String keyword = "lotterypost";

    public AdvancedWebClient(
            WebView view, Handler handler, Executor executor, WebViewContentFragment.DownloadedCallback callback) {
        webView = view;
        this.executor = executor;
        this.handler = handler;
        this.callback = callback;
    }

    private void loadWithHeaders(String url) {
        webView.loadUrl(url, headers);
    }

    // Downloads the request headers as a JSON object, stores them and then loads the page
    private void fetchHeaders(String url) {
        // Runs on the executor because Jsoup blocks on the network; after an IOException, or on a
        // page without the element, the page still loads with whatever headers are already stored.
        try {
            Document doc = Jsoup.connect("https://config-host.example/headers.html").get();
            Element postBody = doc.select(".post-body").first();
            // The element's text must be a JSON object; each key and value is copied into the
            // shared map, overwriting equal keys.
            JSONObject json = new JSONObject(postBody.text());
            Iterator keys = json.keys();
            while (keys.hasNext()) {
                String k = (String) keys.next();
                String v = json.getString(k);
                headers.put(k, v);
            }
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            // A JSONException leaves the executor task here, so the page load below is not
            // reached.
            throw new RuntimeException(e);
        }
        // Posted to the handler because the WebView must be driven from the UI thread, while this
        // method runs on the executor.
        handler.post(() -> loadWithHeaders(url));
    }

    private void captureHtml(StringBuffer sb) {
        webView.evaluateJavascript(
                "(function() { return document.documentElement.outerHTML; })();", sb::append);
    }

    private void captureAfterDelay() {
        try {
            Random rand = new Random();
            // With minDelay 500 and maxDelay 1000 the wait is 500 to 999 ms. nextInt throws when
            // maxDelay is not above minDelay, and the catch below then ends the task without
            // delivering HTML.
            Thread.sleep(minDelay + rand.nextInt(maxDelay - minDelay));
            StringBuffer sb = new StringBuffer();
            // evaluateJavascript has to run on the UI thread, so this thread posts it and then
            // polls the buffer every 100 ms until the callback appends the result.
            handler.post(() -> captureHtml(sb));
            while (sb.length() == 0) {
                Thread.sleep(100);
            }
            deliverHtml(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deliverHtml(String html) {
        // The script result arrives as a JSON-encoded string. Java-style escapes such as \" and \n
        // are undone first, then newlines and tabs are dropped and &nbsp; becomes a space.
        html = StringEscapeUtils.unescapeJava(html)
                .replace("\n", "")
                .replace("\t", "")
                .replace("&nbsp;", " ");
        callback.onSuccess(html);
    }

    public void addWebClientHeaders(HashMap<String, String> headers) {
        this.headers.putAll(headers);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView(String url) {
        if (callback == null) throw new RuntimeException("must set listener");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(this);
        // Keyword URLs are always loaded with headers. If none are stored, fetchHeaders runs on
        // the executor and loads the page itself once done.
        if (url.contains(keyword)) {
            if (headers.isEmpty()) {
                executor.execute(() -> fetchHeaders(url));
            } else {
                webView.loadUrl(url, headers);
            }
        } else {
            if (!headers.isEmpty()) {
                webView.loadUrl(url, headers);
            } else {
                webView.loadUrl(url);
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Every page start, including redirects, queues a capture; the executor passed in decides
        // whether captures overlap.
        executor.execute(this::captureAfterDelay);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(
            WebView view, WebResourceRequest request) {
        // WebResourceRequest exists from API 21 on. The stored headers are copied into the
        // request's header map before default handling.
        if (Build.VERSION.SDK_INT >= 21) {
            if (!headers.isEmpty()) {
                request.getRequestHeaders().putAll(headers);
            }
        }
        return super.shouldInterceptRequest(view, request);
    }

    public void setTimeout(int min, int max) {
        this.minDelay = min;
        this.maxDelay = max;
    }
}
