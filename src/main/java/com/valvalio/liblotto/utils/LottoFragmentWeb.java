/*
 * Adds a web download to LottoFragment. refreshFeed starts a WebContent for mUrl. When the
 * download finishes, WebContent calls getFeed on the main thread, which either hands off to the
 * subclass's onContentDownloaded or shows a no-data error, then hides the progress and refresh
 * indicators. The hosting activity must be a ResultsActivity.
 */
package com.valvalio.liblotto.utils;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valvalio.liblotto.R;
import com.valvalio.liblotto.app.ResultsActivity;

public abstract class LottoFragmentWeb extends LottoFragment implements WebContent.FeedListener {
    protected WebContent webContent;
    protected String mUrl;
    protected boolean isContentLoaded;
    /**
     * Empty means no error, and setContentVisible shows the content only then.
     */
    protected CharSequence contentError = "";

    @Override
    public void getFeed(boolean isLoaded) {
        ResultsActivity activity = (ResultsActivity) getActivity();
        if (isLoaded) {
            onContentDownloaded();
        } else {
            // Setting the message makes the check below hide the content; it stays until the next
            // refreshFeed resets it.
            contentError = getResources().getString(R.string.nodata);
            activity.showError(getResources().getText(R.string.snack_nodata));
        }
        activity.setContentVisible(contentError.length() <= 0, contentError);
        activity.progressBar.setVisibility(View.GONE);
        getSwipeRefreshLayout().setRefreshing(false);
        isContentLoaded = isLoaded;
        // Cleared so the next refreshFeed starts a new download.
        webContent = null;
    }

    @Override
    public void onDestroyView() {
        // Shuts down the download's executor, interrupting a wait still in progress.
        if (webContent != null) webContent.cancel();
        super.onDestroyView();
    }

    @Override
    public void refreshFeed() {
        SwipeRefreshLayout refreshLayout = this.getSwipeRefreshLayout();
        if (refreshLayout != null)
            refreshLayout.setRefreshing(true);
        // An earlier error is dropped. While webContent is set, a refresh starts no new download and
        // only shows the spinner.
        contentError = "";
        if (webContent == null) {
            webContent = new WebContent(this, mUrl, getActivity());
            webContent.execute();
        }
    }

    protected abstract void onContentDownloaded();

    protected abstract void buildData();
}
