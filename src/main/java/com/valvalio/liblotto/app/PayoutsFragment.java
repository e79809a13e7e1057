/*
 * Downloads a page through WebContent and shows a rebuilt HTML version of it in the web view.
 * loadUrl starts one download at a time; WebContent calls back into getFeed, which runs
 * onContentDownloaded on success and updates the host ResultsActivity either way. The default
 * onContentDownloaded pairs h3 headings with datagrid contents by index; subclasses override it to
 * pick other parts of the page.
 */
package com.valvalio.liblotto.app;

import android.view.View;

import com.valvalio.liblotto.R;
import com.valvalio.liblotto.utils.WebContent;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PayoutsFragment extends WebViewFragment implements WebContent.FeedListener {
    protected boolean isContentLoaded;
    protected boolean isLoading;
    protected WebContent webContent;
    protected String contentError = "";

    @Override
    public void getFeed(boolean success) {
        ResultsActivity activity = (ResultsActivity) getActivity();

        if (success) {
            // On success contentError stays empty, because loadUrl cleared it, so
            // setContentVisible below shows the content.
            onContentDownloaded();
        } else {
            contentError = getResources().getString(R.string.nodata);
            activity.showError(getResources().getText(R.string.snack_nodata));
        }

        activity.setContentVisible(contentError.isEmpty(), contentError);
        activity.progressBar.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
        isContentLoaded = success;
        isLoading = false;
        // Releasing the finished download lets the next loadUrl start a new one.
        webContent = null;
    }

    @Override
    public void loadUrl(String url) {
        // Repeated calls are ignored until getFeed resets isLoading.
        if (!isLoading) {
            isLoading = true;

            if (mWebView != null) mWebView.setVisibility(View.INVISIBLE);
            if (getActivity() != null && ((ResultsActivity) getActivity()).progressBar != null) {
                ((ResultsActivity) getActivity()).progressBar.setVisibility(View.VISIBLE);
            }

            contentError = "";

            if (webContent == null) {
                webContent = new WebContent(this, url, getActivity());
                webContent.execute();
            }
        }
    }

    protected void onContentDownloaded() {
        Element doc = Jsoup.parse(webContent.mFeed);

        Elements heading = doc.select("h3");
        Elements data = doc.select("div.datagrid");
        StringBuilder results = new StringBuilder("<br>");

        // A grid past the last h3 is shown without a heading.
        for (int i = 0; i < data.size(); i++) {
            if (heading.size() > i) {
                results.append(heading.get(i).outerHtml());
            }

            // html() takes only the grid's inner markup, dropping the div.datagrid wrapper itself.
            results.append(data.get(i).html());
        }

        String finalStr = "<html><head>\n" +
                "<link href=\"payout.css\" rel=\"stylesheet\" type=\"text/css\"/>\n" +
                "<style>\n" +
                "th,td {vertical-align:top}\n" +
                "h2 {text-align:center}\n" +
                "tr:nth-child(even) {background-color:#dddddd; }\n" +
                "</style>\n" +
                "</head><body>" + results +
                "</body></html>";

        showHtml(finalStr);
    }

    @Override
    public void onDestroyView() {
        if (null != webContent) {
            // A pending download is cancelled when the view goes, before the base teardown.
            webContent.cancel();
        }
        super.onDestroyView();
    }
}
