/*
 * Robolectric tests of the payouts and frequency pages, which show HTML in a WebView, and of the
 * codes ResultsActivity picks for them. Each test starts the app, sets the current game and
 * chooses drawer items. It then reads the HTML last loaded into the page's WebView. Pick games
 * first ask for a time of day, and the payoutCode, freqCode and ballQuery fields are read by
 * reflection.
 */
package com.valvalio.fllotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.webkit.WebView;

import com.valvalio.liblotto.utils.GameInfo;
import com.valvalio.site.ResultsSite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class PayoutsFrequencyTest {

    /**
     * Setting the game after the first screen settles makes the drawer pages use it.
     */
    private static ResultsActivity start(String game) throws Exception {
        ResultsActivity activity = App.start(App.DATA);
        App.settle(activity);
        GameInfo.setCurrentGame(game);
        return activity;
    }

    /** The HTML that the payouts or frequency page shows, once loaded. */
    private static String shown(ResultsActivity activity, ResultsActivity.ResType page) throws Exception {
        // The pager tags its fragments with f followed by the page index.
        ShadowWebView web = shadowOf((WebView) activity.getSupportFragmentManager().findFragmentByTag("f" + page.ordinal())
                .getView().findViewById(R.id.webviewtool));
        App.waitUntil(() -> web.getLastLoadDataWithBaseURL() != null);
        assertEquals(page.ordinal(), App.page(activity));
        // Whitespace between tags is dropped, so the contains checks do not depend on the HTML's
        // layout.
        return web.getLastLoadDataWithBaseURL().data.replaceAll(">\\s+<", "><");
    }

    @Test
    public void payoutsOfAOneDrawGameShowItsTables() throws Exception {
        ResultsActivity activity = start("Powerball");
        App.nav(activity, R.id.nav_payouts);
        String page = shown(activity, ResultsActivity.ResType.RES_PAYOUTS);
        assertTrue(page.contains("<h3>Powerball</h3>"));
        assertTrue(page.contains("<h3>Double Play</h3>"));
        assertTrue(page.contains("<td>4 + Powerball</td><td>$50,000</td>"));
    }

    @Test
    public void payoutsShowATableThatHasNoTitle() throws Exception {
        ResultsActivity activity = start("Powerball");
        // Replaces the site data with one code line and two payout lines, the second of which has
        // an empty title.
        ResultsSite.data = Files.writeString(Files.createTempFile("untitled", ".txt"),
                "code|MUPB|Powerball|\npayout|Powerball|Powerball|5|$1\npayout|Powerball||Bonus|$2\n");
        App.nav(activity, R.id.nav_payouts);
        String page = shown(activity, ResultsActivity.ResType.RES_PAYOUTS);
        // The heading opens a table, and the untitled row must still appear in it.
        assertTrue(page.contains("<h3>Powerball</h3><table>"));
        assertTrue(page.contains("<td>Bonus</td><td>$2</td>"));
    }

    @Test
    public void payoutsOfAPickGameAskForTheTimeOfDay() throws Exception {
        ResultsActivity activity = start(ResultsFragment.PICK4);
        App.nav(activity, R.id.nav_payouts);
        Menu menu = activity.navigationView.getMenu();
        // For Pick 4, the drawer offers Evening but hides Morning.
        assertTrue(menu.findItem(R.id.nav_evening).isVisible());
        assertFalse(menu.findItem(R.id.nav_morn).isVisible());
        App.nav(activity, R.id.nav_evening);
        String page = shown(activity, ResultsActivity.ResType.RES_PAYOUTS);
        assertTrue(page.contains("<h3>Pick 4 ($1 play)</h3>"));
        assertTrue(page.contains("<td>Straight</td><td>$5,000</td>"));
    }

    @Test
    public void frequencyCountsTheBonusBallsOfTheLastDraws() throws Exception {
        ResultsActivity activity = start("Powerball");
        App.nav(activity, R.id.nav_frequency, R.id.nav_freq_20);
        assertTrue(activity.navigationView.getMenu().findItem(R.id.nav_balls_bonus).isVisible());
        App.nav(activity, R.id.nav_balls_bonus);
        String page = shown(activity, ResultsActivity.ResType.RES_FREQUENCY);
        Map<Integer, Integer> expected = new TreeMap<>();
        // Expected counts come from the first 20 Powerball lines in the data file, taking the
        // fifth field as the bonus ball. For example, two lines with 7 there give 7=2.
        Files.readAllLines(App.DATA).stream().filter(line -> line.matches("\\d.*\\|Powerball\\|\\|.*")).limit(20)
                .forEach(line -> expected.merge(Integer.parseInt(line.split("\\|")[4]), 1, Integer::sum));
        Map<Integer, Integer> shown = new TreeMap<>();
        // Each table row gives a ball, one skipped cell, and its count.
        Matcher row = Pattern.compile("<td>(\\d+)</td><td>.*?</td><td>(\\d+)</td>").matcher(page);
        while (row.find()) shown.put(Integer.parseInt(row.group(1)), Integer.parseInt(row.group(2)));
        assertEquals(expected, shown);
        assertFalse(page.contains("orange.png"));
    }

    private static String field(ResultsActivity activity, String name) throws Exception {
        Field field = ResultsActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return (String) field.get(activity);
    }

    @Test
    public void codesFollowTheGameTheTimeOfDayAndTheBalls() throws Exception {
        ResultsActivity activity = start(ResultsFragment.CASH_POP);
        // Five times of day are tried for each of three games, each from a fresh payouts visit.
        int[] times = {R.id.nav_morn, R.id.nav_matinee, R.id.nav_midday, R.id.nav_evening, R.id.nav_night};
        Map<String, String> codes = new TreeMap<>();
        for (String game : new String[]{ResultsFragment.CASH_POP, ResultsFragment.PICK2, ResultsFragment.FANTASY5}) {
            GameInfo.setCurrentGame(game);
            for (int time : times) {
                App.nav(activity, R.id.nav_payouts);
                // The Midday item shows for all three games.
                assertTrue(activity.navigationView.getMenu().findItem(R.id.nav_midday).isVisible());
                App.nav(activity, time);
                // Each key pairs the game with the chosen item's title, so the TreeMap's toString
                // lists them in sorted order.
                codes.put(game + " " + activity.navigationView.getMenu().findItem(time).getTitle(), field(activity, "payoutCode"));
                App.back(activity);
            }
        }
        // Each Cash Pop time has its own code. Pick 2 splits only Evening from the rest, and
        // Fantasy 5 splits only Midday.
        assertEquals("{Cash Pop Evening=FLP, Cash Pop Matinee=FLN, Cash Pop Midday=FLO, Cash Pop Morning=FLM, Cash Pop Night=FLQ, "
                + "Fantasy 5 Evening=FLFTSY5, Fantasy 5 Matinee=FLFTSY5, Fantasy 5 Midday=FLFTSY5M, Fantasy 5 Morning=FLFTSY5, "
                + "Fantasy 5 Night=FLFTSY5, Pick 2 Evening=FLEVE2, Pick 2 Matinee=FLMID2, Pick 2 Midday=FLMID2, "
                + "Pick 2 Morning=FLMID2, Pick 2 Night=FLMID2}", codes.toString());

        String[][] fixed = {{"Powerball", "MUPB"}, {"Mega Millions", "MUMM"}, {ResultsFragment.LOTTO, "FLLOT"},
                {ResultsFragment.CASH4LIFE, "MUC4L"}, {ResultsFragment.JACKPOT_TRIPLE_PLAY, "FLJPT"}};
        for (String[] game : fixed) {
            GameInfo.setCurrentGame(game[0]);
            // These games yield their own code whatever code is passed in, and the 2 passed in
            // becomes drawset=2.
            assertTrue(activity.getPayoutFreqUrl(ResultsActivity.ResType.RES_FREQUENCY, "FL", "FLP", "2", "")
                    .endsWith("/apps/freq-chart.php?state=FL&game=" + game[1] + "&tb_state=FL&tb_links=&tb_country=US&tb_lang=0&drawset=2"));
        }

        App.nav(activity, R.id.nav_frequency, R.id.nav_freq_50, R.id.nav_balls_reg);
        // After choosing 50 draws and the regular balls, freqCode reads 1 and ballQuery selects
        // all regular balls.
        assertEquals("1 &ball=ALL_REG", field(activity, "freqCode") + " " + field(activity, "ballQuery"));
    }
}
