/*
 * Checks two start-up pieces beneath the results list. The first is how GameInfo.initGames builds
 * its static game list from three parallel string arrays. The second is how a results row's view
 * holder shows or hides its draw slots when it is bound again with fewer draws. GameInfo's lists
 * are static, so the test clears them before calling initGames.
 */
package com.valvalio.fllotto;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.valvalio.liblotto.utils.GameData;
import com.valvalio.liblotto.utils.GameFullData;
import com.valvalio.liblotto.utils.GameInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void initGamesParsesTheArraysInOrder() {
        GameInfo.getGames().clear();
        GameInfo.getNames().clear();
        // The n-th entry of each array belongs to the n-th game; the third array holds
        // comma-separated quick-pick rules.
        GameInfo.getInstance().initGames(new String[]{"Powerball", "Pick 3"}, new String[]{"powerball", "pick-3"},
                new String[]{"5,1,69,1,26,1", "3,0,9,0,9,0"});
        // The first name given becomes the current game.
        assertEquals("Powerball", GameInfo.getCurrentGame());
        assertEquals("Pick 3", GameInfo.getGame(1).getGame());
        assertEquals("pick-3", GameInfo.getGame(1).getHistoryUrl());
        GameFullData.QpInfo pb = GameInfo.getGame(0).getQpInfo();
        // "5,1,69,1,26,1" reads as count 5, 1 as unique, regular high 69 and low 1, bonus high 26
        // and low 1.
        assertEquals("5 true 69 1 26 1", pb.getCount() + " " + pb.isUnique() + " " + pb.getRegHi() + " "
                + pb.getRegLow() + " " + pb.getBonusHi() + " " + pb.getBonusLow());
        // A 0 in the second field of "3,0,9,0,9,0" means numbers may repeat.
        assertEquals(false, GameInfo.getGame(1).getQpInfo().isUnique());
    }

    /** Binds a row with the given number of draws after one with five, as a reused holder is. */
    private static View bind(ResultsActivity activity, int draws) {
        // The holder is built on the activity's content view, and the same holder is bound twice.
        RecyclerItemViewHolder holder = (RecyclerItemViewHolder) activity.getViewHolder(activity.findViewById(R.id.content));
        // Binding five draws first fills every slot, so the second bind must hide what it no
        // longer uses.
        for (int count : new int[]{5, draws}) {
            GameData data = new GameData();
            data.setGame("Cash Pop");
            for (int i = 0; i < count; i++) {
                // Per the checks below, only the first draw has three numbers and a prize, the
                // first two carry a bonus, and the later draws have one number each.
                data.getGameSets().add(new GameData.GameSet("Draw " + i, null, i == 0 ? "1 2 3" : "7",
                        i < 2 ? "9" : null, "Next " + i, i == 0 ? "$5" : null, null));
            }
            holder.setItem(data);
        }
        return holder.itemView;
    }

    @Test
    public void rowShowsOneSlotADrawAndHidesTheRest() throws Exception {
        ResultsActivity activity = App.start(App.DATA);
        // With two draws only the first slots fill: the second draw's bonus shows, while the third
        // slot and everything after it stay gone.
        View row = bind(activity, 2);
        assertEquals(View.VISIBLE, row.findViewById(R.id.txtResEvening).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.txtResEveMB).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.txtResANEvening).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.txtResOwlNext).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.aneveBall1).getVisibility());
        assertEquals("$5", ((TextView) row.findViewById(R.id.txtResPrize)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ball3).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.ball4).getVisibility());

        // With five draws the fifth lands in the owl slot with one ball, placed below the night
        // slot's next-draw text.
        row = bind(activity, 5);
        assertEquals("Draw 4", ((TextView) row.findViewById(R.id.txtResOwl)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.owlBall1).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.owlBall2).getVisibility());
        assertEquals(R.id.txtResNightNext, ((android.widget.RelativeLayout.LayoutParams)
                row.findViewById(R.id.txtResOwl).getLayoutParams()).getRules()[android.widget.RelativeLayout.BELOW]);
    }
}
