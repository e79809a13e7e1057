/*
 * Calls the HTML readers of ResultsFragment and HistoryFragment on small jsoup fragments shaped
 * like the results and history pages, one reader at a time. Several readers depend on static
 * state. ResultsFragment.mGame names the game being parsed, and GameInfo's names and games lists
 * are the ones being filled or searched, so each test sets what it needs first.
 */
package com.valvalio.liblotto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valvalio.liblotto.utils.GameInfo;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class ResultsParsingTest {
    /**
     * One parser serves all tests; what changes between them is the static state each test sets.
     */
    private final ResultsFragment parser = new ResultsFragment();

    private static Element html(String body) {
        // Wrapping the body in a div and returning that div lets each reader search inside it, as
        // it would inside a block of a page.
        return Jsoup.parse("<div>" + body + "</div>").selectFirst("div");
    }

    @Test
    public void getDateKeepsTheDrawNameOnlyWhenItDiffersFromTheGame() {
        ResultsFragment.mGame = "Pick 3";
        // An h2 holding more than the game name gives the extra words as a prefix, and the long
        // date is shortened to "Wed, Jan 2".
        assertEquals("Midday: Wed, Jan 2", parser.getDate(html("<h2>Pick 3 Midday</h2><time>Wednesday, January 2, 2019</time>")));
        assertEquals("Wed, Jan 2", parser.getDate(html("<h2>Pick 3</h2><time>Wednesday, January 2, 2019</time>")));
        // Without an h2 and without a full date, the result is empty.
        assertEquals("", parser.getDate(html("<time>January 2</time>")));
    }

    @Test
    public void putDataReadsABlockWithoutAButtonRow() {
        GameInfo.getGames().clear();
        GameInfo.getNames().clear();
        // With one game, the block's data ends up at index 0.
        GameInfo.getInstance().initGames(new String[]{"Pick 3"}, new String[]{"pick-3"}, new String[]{"3,0,9,0,9,0"});
        ResultsFragment.mGame = "Pick 3";
        // The block has no resultsbuttonrow div, and reading it must not need one.
        parser.putData(html("<div class=resultsdrawing><h2>Pick 3</h2><ul class=resultsNums><li>4</li></ul></div>"));
        assertEquals("4", GameInfo.getGame(0).getGameSets().get(0).getResults());
    }

    @Test
    public void getMbTakesTheFirstBonusClassInItsOrder() {
        // With both red and gold present, gold wins; red wins over orange; a lone orange is taken;
        // a multiplier item never counts as a bonus.
        assertEquals("7", parser.getMb(html("<ul class=resultsNums><li>1</li><li class=red>9</li><li class=gold>7</li></ul>")));
        assertEquals("9", parser.getMb(html("<ul class=resultsNums><li>1</li><li class=red>9</li><li class=orange>4</li></ul>")));
        assertEquals("4", parser.getMb(html("<ul class=resultsNums><li>1</li><li class=orange>4</li></ul>")));
        assertNull(parser.getMb(html("<ul class=resultsNums><li>1</li><li class=multiplier>2</li></ul>")));
        // getRes skips the bonus and multiplier items and joins the plain ones with spaces.
        assertEquals("1 3", parser.getRes(html("<ul class=resultsNums><li>1</li><li class=red>9</li><li>3</li><li class=multiplier>2</li></ul>")));
    }

    @Test
    public void getMulLabelsOnlyPowerballAndMegaMillions() {
        Element two = html("<ul class=resultsNums><li class=multiplier>2</li></ul>");
        // The label depends on mGame: Power Play for PB and Megaplier for MM, while other games
        // and lists without a multiplier item give null.
        ResultsFragment.mGame = ResultsFragment.PB;
        assertEquals("Power Play X2", parser.getMul(two));
        ResultsFragment.mGame = ResultsFragment.MM;
        assertEquals("Megaplier X2", parser.getMul(two));
        assertNull(parser.getMul(html("<ul><li>1</li></ul>")));
        ResultsFragment.mGame = "Lotto";
        assertNull(parser.getMul(two));
    }

    @Test
    public void getNextAndGetPrzTrimTheirText() {
        // The year after the last comma is dropped, and text without a comma stays whole, after
        // "Next: ".
        assertEquals("Next: Wednesday, December 16", parser.getNext(html("<div class=resultsnextdate>Wednesday, December 16, 2026</div>")));
        assertEquals("Next: Tonight", parser.getNext(html("<div class=resultsnextdate>Tonight</div>")));
        assertNull(parser.getNext(html("<p>none</p>")));
        // Of two jackpot divs the last one is read, and the text after "Next Jackpot:" keeps its
        // leading space.
        assertEquals(" $5 Million", parser.getPrz(html("<div class=resultsJackpotAmount>Next Jackpot: $1</div>"
                + "<div class=resultsJackpotAmount>Next Jackpot: $5 Million</div>")));
        assertNull(parser.getPrz(html("<p>none</p>")));
    }

    @Test
    public void findGameNameMatchesExactlyElseTheLastContainedName() throws Exception {
        GameInfo.getNames().clear();
        GameInfo.getNames().addAll(java.util.List.of("Powerball", "Lotto", "Pick 3", "Lotto Double"));
        // findGameName is private, so the test reaches it by reflection.
        Method find = ResultsFragment.class.getDeclaredMethod("findGameName", Element.class);
        find.setAccessible(true);
        assertEquals("Pick 3", find.invoke(parser, html("<a title='Pick 3'>x</a>")));
        assertEquals("Powerball", find.invoke(parser, html("<a title='Powerball Double Play'>x</a>")));
        // "Lotto Double Play" contains both Lotto and Lotto Double, and the one later in the names
        // list wins.
        assertEquals("Lotto Double", find.invoke(parser, html("<a title='Lotto Double Play'>x</a>")));
        assertNull(find.invoke(parser, html("<a title='Cash Pop'>x</a>")));
    }

    @Test
    public void calculateDatesGoesBackAWeekAMonthOrAYearFromToday() {
        com.valvalio.fllotto.HistoryFragment history = new com.valvalio.fllotto.HistoryFragment();
        java.time.format.DateTimeFormatter format = java.time.format.DateTimeFormatter.ofPattern("MM-dd-yyyy");
        java.time.LocalDate today = java.time.LocalDate.now();
        // 0 matches none of the three range ids, which leaves the start on today.
        int[] ranges = {com.valvalio.liblotto.R.string.wk, com.valvalio.liblotto.R.string.mo, com.valvalio.liblotto.R.string.yr, 0};
        java.time.LocalDate[] starts = {today.minusDays(7), today.minusMonths(1), today.minusYears(1), today};
        for (int i = 0; i < ranges.length; i++) {
            history.calculateDates(ranges[i]);
            // Both dates use MM-dd-yyyy, and the end is today for every range.
            assertEquals(today.format(format), HistoryFragment.dateEnd);
            assertEquals(starts[i].format(format), HistoryFragment.dateStart);
        }
    }

    @Test
    public void getDateWithYearLabelsTheDrawAndReusesTheLastDate() {
        com.valvalio.fllotto.HistoryFragment history = new com.valvalio.fllotto.HistoryFragment();
        assertEquals("Midday: Mon, Dec 14, 2026", history.getDateWithYear(html("<span class=TOD>Midday</span><time>Monday, December 14, 2026</time>")));
        // This element has no time, so the date from the previous call on the same instance is
        // reused with the new label.
        assertEquals("Evening: Mon, Dec 14, 2026", history.getDateWithYear(html("<span class=TOD>Evening</span>")));
        // Without a TOD span, no label is put in front of the date.
        assertEquals("Tue, Dec 15, 2026", history.getDateWithYear(html("<time>Tuesday, December 15, 2026</time>")));
    }
}
