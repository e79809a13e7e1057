/*
 * Downloads a page with Jsoup, sending an X-Partner header and accepting any content type, and
 * keeps only the text of its body. The fetch can run on another thread, and the caller then reads
 * the text through getResult.
 */
package com.valvalio.fllotto;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

class BodyTextFetcher implements Runnable {
    /**
     * Volatile, so a thread reading getResult sees the text written by run; it stays null until
     * run has finished.
     */
    private volatile String result;
    final String url;

    BodyTextFetcher(String url) {
        this.url = url;
    }

    public String getResult() {
        return this.result;
    }

    @Override
    public void run() {
        Document doc;
        try {
            doc = Jsoup.connect(url)
                    .header("X-Partner", "web")
                    .ignoreContentType(true)
                    .get();
        } catch(IOException e) {
            // A failed fetch ends run with an unchecked exception, and result stays null.
            throw new RuntimeException(e);
        }
        this.result = doc.body().text();
    }
}
