/*
 * Drives the quick-pick and odds screens of a started ResultsActivity through the App helpers.
 * numberOfGames opens the quick-pick page and hands back the dialog that asks how many games to
 * pick. picks fills that dialog, checks every generated row against one game's number rules, then
 * goes back, so it can be called again for another game. The current game kept in GameInfo decides
 * what is generated and which odds page loads, so it is set before each navigation.
 */
package com.valvalio.fllotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import com.valvalio.liblotto.utils.GameData;
import com.valvalio.liblotto.utils.GameInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QuickPickOddsTest {
    /**
     * Page index of the quick-pick list, counted the way App.rows and App.page count pages.
     */
    private static final int QP = ResultsActivity.ResType.RES_QP.ordinal();

    private static AlertDialog numberOfGames(ResultsActivity activity) throws Exception {
        App.nav(activity, R.id.nav_qp);
        // The dialog lives in a DialogFragment tagged "numPicker", which exists only once the
        // navigation above has run.
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("numPicker")).getDialog();
    }

    /** Picks for the game, checked: count numbers sorted in low..high, distinct, and a bonus in its range or none. */
    private static void picks(ResultsActivity activity, String game, int count, int high, int bonusHigh) throws Exception {
        GameInfo.setCurrentGame(game);
        AlertDialog dialog = numberOfGames(activity);
        ((NumberPicker) dialog.findViewById(R.id.numberPicker)).setValue(5);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waiting for exactly five rows matches the value set on the picker.
        App.waitUntil(() -> App.rows(activity, QP).size() == 5);
        for (GameData pick : App.rows(activity, QP)) {
            GameData.GameSet set = pick.getGameSets().get(0);
            // A set's results are one space-separated string, so "3 17 22 40 61" becomes five
            // ints.
            int[] numbers = Arrays.stream(set.getResults().split(" ")).mapToInt(Integer::parseInt).toArray();
            assertEquals(count, Arrays.stream(numbers).distinct().count());
            // A sorted copy equal to the array means the numbers came in ascending order, so
            // checking the first value and the count-th value bounds those between them.
            assertTrue(Arrays.equals(Arrays.stream(numbers).sorted().toArray(), numbers));
            assertTrue(numbers[0] >= 1 && numbers[count - 1] <= high);
            // A bonusHigh of 0 marks a game without a bonus ball, whose set must carry a null
            // bonus.
            if (bonusHigh == 0) assertNull(set.getBonus());
            else assertTrue(Integer.parseInt(set.getBonus()) >= 1 && Integer.parseInt(set.getBonus()) <= bonusHigh);
        }
        // Going back leaves the quick-pick page, so the next call can navigate to it again.
        App.back(activity);
    }

    @Test
    public void quickPicksFollowTheGameWithAndWithoutBonus() throws Exception {
        ResultsActivity activity = App.start(App.DATA);
        App.settle(activity);
        picks(activity, "Powerball", 5, 69, 26);
        // Lotto takes six numbers from 1..53 and no bonus, which is the case where bonusHigh is 0.
        picks(activity, ResultsFragment.LOTTO, 6, 53, 0);
    }

    @Test
    public void cancellingTheNumberOfGamesGoesBackToTheResults() throws Exception {
        ResultsActivity activity = App.start(App.DATA);
        App.settle(activity);
        numberOfGames(activity).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        App.waitUntil(() -> App.page(activity) == 0);
        assertTrue(App.rows(activity, QP).isEmpty());
    }

    @Test
    public void eachGameLoadsItsOddsPageFromTheAssets() throws Exception {
        ResultsActivity activity = App.start(App.DATA);
        App.settle(activity);
        // The odds page's WebView is looked up once and reused for every game.
        WebView odds = activity.getSupportFragmentManager().findFragmentByTag("f" + ResultsActivity.ResType.RES_ODDS.ordinal())
                .getView().findViewById(R.id.webviewtool);
        for (String game : GameInfo.getNames()) {
            GameInfo.setCurrentGame(game);
            App.nav(activity, R.id.nav_odds);
            assertEquals(ResultsActivity.ResType.RES_ODDS.ordinal(), App.page(activity));
            String url = shadowOf(odds).getLastLoadedUrl();
            String page = new String(activity.getAssets().open(url.replace("file:///android_asset/", "")).readAllBytes());
            // The URL is the failure message, so a wrong page shows which file was loaded.
            assertTrue(url, page.contains("<h3>" + game + " odds</h3>"));
            App.back(activity);
        }
    }
}
