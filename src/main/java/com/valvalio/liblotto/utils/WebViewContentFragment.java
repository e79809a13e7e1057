/*
 * Hosts a hidden WebView that loads one URL and reports its HTML. Once the activity is created and
 * both the listener and the "url" argument are set, it sends message 3 to MessageHandler, which
 * calls loadWebView. loadWebView builds an AdvancedWebClient with this fragment's handler,
 * executor, delays and static headers. The client's callback reaches the listener through
 * onContentReceived. onDestroy stops and destroys the WebView.
 */
package com.valvalio.liblotto.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valvalio.liblotto.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class WebViewContentFragment extends Fragment {
    /**
     * Static, so headers added through any instance are passed to every later client.
     */
    private static final HashMap headers = new HashMap<>();
    /**
     * Refers to onContentReceived, which reads callback only when HTML arrives, so setListener can
     * be called after construction.
     */
    private final DownloadedCallback internalCallback =
            this::onContentReceived;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so the header download and each page's capture run one after another.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private String url;
    private DownloadedCallback callback;
    private WebView webView;
    /**
     * With these defaults the client waits 500 to 999 ms before capturing.
     */
    private int minDelay = 500, maxDelay = 1000;

    private void loadWebView() {
        // Made invisible rather than gone, so the page still loads while not shown.
        webView.setVisibility(View.INVISIBLE);
        AdvancedWebClient client =
                new AdvancedWebClient(webView, handler, executor, internalCallback);
        if (!headers.isEmpty()) client.addWebClientHeaders(headers);
        client.setTimeout(minDelay, maxDelay);
        client.initWebView(url);
    }

    private void onContentReceived(String html) {
        callback.onSuccess(html);
    }

    public void addHeaders(HashMap<String, String> headers) {
        this.headers.putAll(headers);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = this.getArguments();
        // Without a listener the HTML would have nowhere to go, so nothing is loaded.
        if (this.callback == null) {
            Log.e("WebView", "Must set listener before dialog show");
            return;
        }
        if (args == null) {
            return;
        }
        url = args.getString("url", "");
        // The handler is bound to this thread's looper, so the load runs after this callback
        // returns. Code 3 is the only code sent and the only one handled.
        new MessageHandler(this).sendEmptyMessage(3);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webview_fragment, container, false);
        webView = view.findViewById(R.id.webviewtool);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when onCreateView never ran.
        if (this.webView != null) {
            this.webView.stopLoading();
            this.webView.getSettings().setJavaScriptEnabled(false);
            this.webView.clearHistory();
            this.webView.removeAllViews();
            this.webView.destroy();
        }
    }

    public void setListener(DownloadedCallback callback) {
        this.callback = callback;
    }

    public void setTimeout(int min, int max) {
        this.minDelay = min;
        this.maxDelay = max;
    }

    public interface DownloadedCallback {
        public void onSuccess(String html);
    }

    // Holds the fragment weakly so a pending message does not keep it alive
    private static class MessageHandler extends Handler {
        private final WeakReference fragmentRef;

        MessageHandler(WebViewContentFragment fragment) {
            this.fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            WebViewContentFragment fragment = (WebViewContentFragment) fragmentRef.get();
            super.handleMessage(msg);
            // The fragment may have been collected while the message was queued; in that case
            // nothing loads.
            if (fragment != null && msg.what == 3) {
                fragment.loadWebView();
            }
        }
    }
}
