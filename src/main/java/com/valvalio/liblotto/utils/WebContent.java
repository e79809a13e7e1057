/*
 * Downloads one page's HTML by putting a WebViewContentFragment into the activity's fragment
 * container and waiting for it to report back. execute runs call on a private single-thread
 * executor. call checks the network, commits the fragment, then waits on lock until setFeed stores
 * non-empty HTML or the thread is interrupted. The result is posted to the main thread, where the
 * fragment is removed and the FeedListener is told whether the download worked. addHeaders and
 * setTimeout only pass settings to the fragment, so they must be called before execute to affect
 * this download.
 */
package com.valvalio.liblotto.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valvalio.liblotto.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WebContent implements Callable<Boolean> {
    public final FeedListener mListener;
    private final ExecutorService executor;
    /**
     * Weak, so this object does not keep the activity alive. The constructor still casts it to
     * AppCompatActivity to get the fragment manager, so the context must be one.
     */
    private final WeakReference contextRef;
    private final Handler handler;
    private final String url;
    private final Object lock;
    private final WebViewContentFragment contentFragment;
    private final FragmentManager fragmentManager;
    /**
     * Guarded by lock: written by setFeed and read by call while it waits.
     */
    public String mFeed;

    public WebContent(final FeedListener listener, final String url, final Context context) {
        this.mListener = listener;
        this.url = url;
        handler = new Handler(Looper.getMainLooper());
        executor = Executors.newSingleThreadExecutor();
        contentFragment = new WebViewContentFragment();
        lock = new Object();
        contextRef = new WeakReference<Context>(context);
        fragmentManager =
                ((AppCompatActivity) contextRef.get()).getSupportFragmentManager();
    }

    private void setFeed(String html) {
        synchronized (lock) {
            mFeed = html;
            // Called from the fragment's capture thread; notify wakes the single waiter in call.
            lock.notify();
        }
    }

    private void notifyFeedListener(final boolean isDownloaded) {
        try {
            FragmentTransaction uiTransaction = fragmentManager.beginTransaction();
            uiTransaction.remove(contentFragment);
            // Allowing state loss keeps the removal from throwing after the activity has saved its
            // state. The fragment is removed whether or not HTML arrived.
            uiTransaction.commitAllowingStateLoss();
            mListener.getFeed(isDownloaded);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void downloadAndNotify() {
        try {
            boolean isDownloaded = call();
            // call runs on this executor thread, but the listener touches views, so the result
            // goes to the main thread.
            handler.post(() -> notifyFeedListener(isDownloaded));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active.
        return netInfo != null && netInfo.isConnected();
    }

    public void addHeaders(HashMap<String, String> headers) {
        contentFragment.addHeaders(headers);
    }

    public void cancel() {
        // Interrupts a running call. lock.wait throws InterruptedException, which call catches, so
        // the listener still receives false.
        executor.shutdownNow();
    }

    public void execute() {
        executor.execute(this::downloadAndNotify);
        // shutdown lets the queued task finish but refuses new ones, so each WebContent downloads
        // once.
        executor.shutdown();
    }

    public void setTimeout(int minDelay, int maxDelay) {
        contentFragment.setTimeout(minDelay, maxDelay);
    }

    // Shows the web view fragment and blocks until it delivers the page content
    @Override
    public Boolean call() {
        boolean downloadedOk = false;
        boolean isOnline = contextRef != null && isNetworkAvailable((Context) contextRef.get());
        if (isOnline) {
            // Cleared before the fragment is shown, so an earlier feed cannot end the wait.
            mFeed = "";
            try {
                Bundle args = new Bundle();
                args.putString("url", url);
                contentFragment.setArguments(args);
                contentFragment.setListener(this::setFeed);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container_view, contentFragment);
                fragmentTransaction.show(contentFragment);
                // commit only schedules the transaction on the main thread, so this background
                // thread can issue it.
                fragmentTransaction.commit();
                synchronized (lock) {
                    while (mFeed.isEmpty() && !Thread.currentThread().isInterrupted()) {
                        lock.wait();
                    }
                }
                // The loop also ends on an interrupt that came before any HTML.
                downloadedOk = !mFeed.isEmpty();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return downloadedOk;
    }

    public interface FeedListener {
        void getFeed(boolean isDownloaded);
    }
}
