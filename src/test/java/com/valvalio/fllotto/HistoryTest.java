/*
 * Robolectric tests of the history page: week, month, year and custom ranges, recovery after an
 * offline load, cancelling the range picker, and paging at the list's end. Most tests start on
 * data dated up to today, then replace ResultsSite.data with a few Pick 2 draws at known ages.
 * Each range's expected count then follows from those ages.
 */
package com.valvalio.fllotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.NetworkInfo;
import android.view.View;

import androidx.core.util.Pair;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.datepicker.RangeDateSelector;
import com.valvalio.liblotto.utils.GameData;
import com.valvalio.liblotto.utils.GameInfo;
import com.valvalio.site.ResultsSite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * The pager page index that holds history, used to find its list.
     */
    private static final int HISTORY = ResultsActivity.ResType.RES_HISTORY.ordinal();

    /** The app on today's draws, with Pick 2 current and then only drawn 0, 6, 20, 200 and 400 days ago. */
    private static ResultsActivity startOnFewDraws() throws Exception {
        // Dates are shifted so the newest is today, which lets ranges measured from today find
        // draws.
        ResultsActivity activity = App.start(App.today());
        App.settle(activity);
        GameInfo.setCurrentGame(ResultsFragment.PICK2);
        StringBuilder draws = new StringBuilder();
        for (int days : new int[]{0, 6, 20, 200, 400}) {
            draws.append(LocalDate.now().minusDays(days)).append("|Pick 2|Midday|1 2|3|\n");
        }
        // The data is swapped after the first screen settles, so only history requests read these
        // five draws.
        ResultsSite.data = Files.writeString(Files.createTempFile("few", ".txt"), draws);
        return activity;
    }

    private static int listed(ResultsActivity activity, int range) throws Exception {
        App.nav(activity, R.id.nav_history, range);
        App.waitUntil(() -> activity.progressBar.getVisibility() == View.GONE && !App.rows(activity, HISTORY).isEmpty());
        assertEquals(HISTORY, App.page(activity));
        List<GameData> rows = App.rows(activity, HISTORY);
        // Each date is prefixed with the draw's time of day.
        assertTrue(rows.get(0).getGameSets().get(0).getDate().startsWith("Midday: "));
        // Going back after each range means the next nav starts from the results page.
        App.back(activity);
        return rows.size();
    }

    @Test
    public void weekMonthAndYearListTheDrawsInTheirRange() throws Exception {
        ResultsActivity activity = startOnFewDraws();
        // Draw ages of 0, 6, 20, 200 and 400 days give 2 draws in a week, 3 in a month and 4 in a
        // year. At 400 days, the last draw falls outside all three.
        assertEquals(2, listed(activity, R.id.nav_week));
        assertEquals(3, listed(activity, R.id.nav_month));
        assertEquals(4, listed(activity, R.id.nav_year));
    }

    private static DialogFragment picker(ResultsActivity activity) throws Exception {
        App.nav(activity, R.id.nav_history, R.id.nav_range);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("datePicker");
    }

    /** The picker gives each chosen day as its midnight UTC; a zone behind UTC must keep the days. */
    @Test
    public void rangeListsTheDrawsBetweenTheChosenDates() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // New York lies behind UTC, so a day's UTC midnight read in local time falls on the
        // previous evening. Unless the code keeps the chosen days, days 20 to 6 would become 21 to
        // 7 and list only the draw from 20 days back instead of 2.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            ResultsActivity activity = startOnFewDraws();
            DialogFragment picker = picker(activity);
            // The picker's selection is set through its dateSelector field, reached by reflection.
            Field selector = picker.getClass().getDeclaredField("dateSelector");
            selector.setAccessible(true);
            ((RangeDateSelector) selector.get(picker)).setSelection(new Pair<>(
                    LocalDate.now().minusDays(20).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli(),
                    LocalDate.now().minusDays(6).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli()));
            picker.requireDialog().findViewById(com.google.android.material.R.id.confirm_button).performClick();
            App.waitUntil(() -> activity.progressBar.getVisibility() == View.GONE && !App.rows(activity, HISTORY).isEmpty());
            assertEquals(2, App.rows(activity, HISTORY).size());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void historyLoadsAfterAFailedLoad() throws Exception {
        ResultsActivity activity = startOnFewDraws();
        // Offline, the history load fails and the no-data message shows. The old network is
        // restored afterwards.
        NetworkInfo network = App.network(null);
        App.nav(activity, R.id.nav_history, R.id.nav_week);
        App.waitUntil(() -> App.shows(activity, R.string.nodata));
        App.network(network);
        App.back(activity);
        // A second visit must load again despite the earlier failure.
        App.nav(activity, R.id.nav_history, R.id.nav_week);
        App.waitUntil(() -> App.rows(activity, HISTORY).size() == 2);
        assertTrue(activity.findViewById(R.id.content).isShown());
    }

    @Test
    public void cancellingTheRangeGoesBackToTheResults() throws Exception {
        ResultsActivity activity = startOnFewDraws();
        // Cancelling the date picker must return the pager to page 0.
        picker(activity).requireDialog().findViewById(com.google.android.material.R.id.cancel_button).performClick();
        App.waitUntil(() -> App.page(activity) == 0);
    }

    @Test
    public void scrollingToTheEndLoadsEachNextPageOnce() throws Exception {
        ResultsActivity activity = App.start(App.today());
        App.settle(activity);
        GameInfo.setCurrentGame(ResultsFragment.PICK3);
        App.nav(activity, R.id.nav_history, R.id.nav_month);
        // The test takes Pick 3 to draw twice a day, with the range counted inclusively. For
        // example, a month back of 30 days gives 31 days and 62 draws.
        int all = 2 * (int) (ChronoUnit.DAYS.between(LocalDate.now().minusMonths(1), LocalDate.now()) + 1);
        App.waitUntil(() -> {
            // Each pass scrolls far past the end to trigger the next-page load.
            App.list(activity, HISTORY).scrollBy(0, 100000);
            return App.rows(activity, HISTORY).size() >= all;
        });
        // Sleeping and idling after the count is reached lets any duplicate page load land before
        // counting.
        Thread.sleep(1500);
        App.waitUntil(() -> true);
        Set<String> dates = new HashSet<>();
        for (GameData row : App.rows(activity, HISTORY)) dates.add(row.getGameSets().get(0).getDate());
        // Distinct dates equal to the row count mean that no page was appended twice.
        assertEquals(all, dates.size());
        assertEquals(all, App.rows(activity, HISTORY).size());
        // More than two pages means several next-page loads took place.
        assertTrue(all > 2 * ResultsSite.PAGE_SIZE);
    }
}
