/*
 * Renders a downloaded page as a styled HTML summary, reusing the download path and page shell of
 * PayoutsFragment but keeping different content. It removes every .roundbox element, drops the
 * first two center blocks and keeps the remaining center blocks. It rewrites matching image
 * sources into green-background style attributes before display.
 */
package com.valvalio.liblotto.app;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FrequencyFragment extends PayoutsFragment {

    @Override
    protected void onContentDownloaded() {
        Element doc = Jsoup.parse(webContent.mFeed);

        Elements roundBoxes = doc.select(".roundbox");

        if (roundBoxes != null) {
            roundBoxes.remove();
        }

        Elements results = doc.select("center");

        // Removing index 0 twice drops the first two center matches from the selection; with fewer
        // than two matches this throws IndexOutOfBoundsException.
        results.remove(0);
        results.remove(0);

        String fix = results.outerHtml()
                .replace("src=\"data:image/webp;base64", "style='background-color:#4caf50' none=\"")
                .replace("src=\"/imgs/orange.png", "style='background-color:#4caf50' none=\"");

        String finalStr = "<html><head>\n" +
                "<link href=\"payout.css\" rel=\"stylesheet\" type=\"text/css\"/>\n" +
                "<style>\n" +
                "th,td {vertical-align:top}\n" +
                "h2 {text-align:center}\n" +
                "tr:nth-child(even) {background-color:#dddddd; }\n" +
                "</style>\n" +
                "</head><body><br>" + fix +
                "</body></html>";

        showHtml(finalStr);
    }
}
