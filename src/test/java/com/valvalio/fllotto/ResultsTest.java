/*
 * Starts ResultsActivity against the local results site fed by a data file, which is App.DATA
 * unless a test writes its own. The tests check the main list's rows and fields, the offline error
 * and its retry, and a refresh that outlives a stopped activity. They also cover the cache
 * fallback on a bad feed, data that changes between refreshes, and a tap on a row.
 * ResultsSite.data is static, so a test that swaps it changes what every later request serves.
 * Page 0 of App.rows is the results list.
 */
package com.valvalio.fllotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdView;

import com.valvalio.liblotto.utils.GameData;
import com.valvalio.liblotto.utils.GameInfo;
import com.valvalio.site.ResultsSite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

    @Test
    public void startListsEveryGameWithItsDraws() throws Exception {
        ResultsActivity activity = App.start(App.DATA);
        App.settle(activity);
        assertEquals("Lottery Results", ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.app_bar)).getTitle());
        assertTrue(activity.findViewById(R.id.pager_menu) instanceof com.google.android.material.navigation.NavigationView);
        assertTrue(activity.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        assertTrue(activity.findViewById(R.id.content).isShown());
        List<GameData> rows = App.rows(activity, 0);
        // The shared data file yields eleven game rows.
        assertEquals(11, rows.size());
        GameData.GameSet powerball = rows.get(0).getGameSets().get(0);
        // The fields are joined with " | ", but the prize follows " |" alone because it already
        // starts with a space, as getPrz keeps it (" $372 Million").
        assertEquals("Mon, Dec 14 | 10 16 22 54 66 | 25 | Power Play X3 | Next: Wednesday, December 16 | $372 Million",
                powerball.getDate() + " | " + powerball.getResults() + " | " + powerball.getBonus() + " | "
                        + powerball.getMultiplier() + " | " + powerball.getNext() + " |" + powerball.getPrize());
        // A game's second set is its Double Play draw, with the draw name as a prefix on the date.
        assertEquals("Double Play: Mon, Dec 14", rows.get(0).getGameSets().get(1).getDate());
        GameData pick3 = rows.get(8);
        assertEquals("Pick 3", pick3.getGame());
        // For Pick 3 the second set is the Evening draw; its results "9 4 8" and bonus "7" follow
        // the date.
        assertEquals("Evening: Tue, Dec 15 9 4 8 7", pick3.getGameSets().get(1).getDate() + " "
                + pick3.getGameSets().get(1).getResults() + " " + pick3.getGameSets().get(1).getBonus());
        // The eleventh row holds five draws, and the fifth is named Late Night.
        assertEquals(5, rows.get(10).getGameSets().size());
        assertEquals("Late Night: Tue, Dec 15", rows.get(10).getGameSets().get(4).getDate());
        // Beyond the data, the text must actually be present in the window's view tree.
        assertTrue(App.shows(activity.getWindow().getDecorView(), "Double Play: Mon, Dec 14"));
    }

    @Test
    public void offlineStartShowsErrorAndTapRetries() throws Exception {
        // The NetworkInfo this returns is handed back to App.network below to reconnect.
        NetworkInfo network = App.network(null);
        ResultsActivity activity = App.start(App.DATA);
        App.settle(activity);
        assertTrue(App.shows(activity, R.string.err_conn));

        App.network(network);
        // Tapping the error view is the retry; it must load all eleven rows now that the network
        // is back.
        activity.findViewById(R.id.err_empty).performClick();
        App.settle(activity);
        assertEquals(11, App.rows(activity, 0).size());
        assertTrue(((ViewGroup) activity.findViewById(R.id.adContainerView)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void resultsThatArriveOnceStoppedStillEndTheRefresh() throws Exception {
        // App.launch hands back the controller while the refresh is still running, as the
        // assertion below requires.
        ActivityController<ResultsActivity> launched = App.launch(App.DATA);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) launched.get().getSupportFragmentManager().findFragmentByTag("f0").getView();
        assertTrue(refresh.isRefreshing());
        // The activity is stopped before the load finishes, and the refresh must still end when
        // the results come in.
        launched.pause().stop();
        App.waitUntil(() -> !refresh.isRefreshing());
    }

    /**
     * Each call writes a two-line feed in the data file format to a new temp file, so each use
     * gets its own path.
     */
    private static Path badFeed() throws Exception {
        return Files.writeString(Files.createTempFile("bad", ".txt"),
                "2026-12-14|Powerball||1 2 3 4 5|6|2\n2026-12-15|Pick 3|Midday|1 2 3|4|\n");
    }

    @Test
    public void badFeedShowsCacheWithSnackbarElseMaintenance() throws Exception {
        ResultsActivity activity = App.start(App.DATA);
        App.settle(activity);
        // The site reads ResultsSite.data again on each request, so the running activity's next
        // refresh gets this feed.
        ResultsSite.data = badFeed();
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        // With a cached list present, the bad feed keeps the eleven cached rows and shows the
        // old-data message.
        App.waitUntil(() -> App.shows(activity, R.string.olddata));
        assertEquals(11, App.rows(activity, 0).size());

        // With the cache file deleted, the next start has nothing to fall back on, so the bad feed
        // shows the maintenance error instead.
        activity.deleteFile(activity.getString(R.string.cacheFile));
        ResultsActivity fresh = App.start(badFeed());
        App.settle(fresh);
        assertTrue(App.shows(fresh, R.string.err_maintenance));

        ResultsSite.data = App.DATA;
        // Refresh is clicked twice in a row; the wait below passes only once the list holds eleven
        // rows again, and the content view must then be shown.
        shadowOf(fresh).clickMenuItem(R.id.action_refresh);
        shadowOf(fresh).clickMenuItem(R.id.action_refresh);
        App.waitUntil(() -> App.rows(fresh, 0).size() == 11);
        assertTrue(fresh.findViewById(R.id.content).isShown());
    }

    @Test
    public void refreshListsWhatTheSiteNowServesEachTime() throws Exception {
        ResultsActivity activity = App.start(App.DATA);
        App.settle(activity);
        // App.today() comes first and App.DATA second, so the list must change twice and end on
        // the shared data.
        for (Path data : new Path[]{App.today(), App.DATA}) {
            ResultsSite.data = data;
            // Taken before each refresh; the wait ends only when the first row's first date
            // differs from it, which proves the new feed was listed rather than the old rows kept.
            String before = App.rows(activity, 0).get(0).getGameSets().get(0).getDate();
            shadowOf(activity).clickMenuItem(R.id.action_refresh);
            App.waitUntil(() -> !App.rows(activity, 0).isEmpty()
                    && !App.rows(activity, 0).get(0).getGameSets().get(0).getDate().equals(before));
        }
        assertEquals("Mon, Dec 14", App.rows(activity, 0).get(0).getGameSets().get(0).getDate());
    }

    @Test
    public void tappingARowMakesItTheCurrentGameAndOpensTheDrawer() throws Exception {
        // Dropping every Mega Millions line leaves ten rows, so the second row is Lotto.
        List<String> noMegaMillions = new ArrayList<>(Files.readAllLines(App.DATA));
        noMegaMillions.removeIf(line -> line.contains("|Mega Millions|"));
        ResultsActivity activity = App.start(Files.write(Files.createTempFile("nomm", ".txt"), noMegaMillions));
        App.settle(activity);
        RecyclerView list = App.list(activity, 0);
        View row = list.getChildAt(1);
        // The tap lands at x 10 and at the vertical middle of the second row, in the list's
        // coordinates.
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer slides open as it is drawn.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(320, 470, android.graphics.Bitmap.Config.ARGB_8888));
        // Each poll draws the whole window, so the drawer animation advances until the drawer
        // reports open.
        App.waitUntil(() -> {
            activity.getWindow().getDecorView().draw(canvas);
            return drawer.isDrawerOpen(Gravity.START);
        });
        assertEquals(10, App.rows(activity, 0).size());
        assertEquals("Lotto", GameInfo.getCurrentGame());
        assertEquals("Lotto", ((TextView) activity.findViewById(R.id.header_current_game)).getText().toString());
    }
}
