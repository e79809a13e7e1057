/*
 * Shows the current game's draw history for a date range and loads more pages as the list is
 * scrolled to its end. fetchUrl builds the first request from the game's history code and the
 * dateStart and dateEnd fields. loadNext follows nextUrl, the link to the next page. onResume
 * turns a one-shot range argument into dates and a load.
 */
package com.valvalio.fllotto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valvalio.liblotto.utils.GameInfo;

/**
 * The current game's draws over the range chosen in the drawer, a page at a time.
 */
public class HistoryFragment extends com.valvalio.liblotto.app.HistoryFragment {

    @Override
    protected void fetchUrl() {
        // Clearing nextUrl stops loadNext from following a link left over from an earlier range.
        nextUrl = null;
        mInitialUrl = GameInfo.getHistoryBaseUrl() + "?game="
                + GameInfo.getGames().get(mCurrentGame).getHistoryUrl()
                + "&start=" + dateStart + "&end=" + dateEnd;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // This fires on every scroll event while the list sits at its bottom, so loadNext
                // must drop repeats.
                if (!recyclerView.canScrollVertically(1)) loadNext();
            }
        });
        return view;
    }

    /**
     * Loads the page that the last page named, once, while no download runs.
     */
    private void loadNext() {
        if (webContent != null || nextUrl == null || nextUrl.isEmpty()) return;
        doLoadNext = true;
        mPage++;
        refreshFeed();
        // nextUrl is cleared after the load starts, so further scrolls at the bottom return at the
        // guard until a new next link is set.
        nextUrl = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle args = getArguments();
        if (args == null || !args.containsKey("range")) return;
        int range = args.getInt("range");
        // The range is removed so that a later resume does not reload the same range.
        args.remove("range");
        int period = range == R.id.nav_week ? R.string.wk : range == R.id.nav_month ? R.string.mo
                : range == R.id.nav_year ? R.string.yr : R.string.rg;
        setDates(period, true);
        // Week, month and year load here. Any other item maps to R.string.rg and only reaches
        // setDates.
        if (period != R.string.rg) {
            fetchUrl();
            initView();
            refreshFeed();
        }
    }
}
