/*
 * Binds one lottery game to a results row that shows up to five draws: the latest draw and then
 * the evening, second evening, night and owl rows. newInstance looks up every TextView in the
 * inflated row and passes them to the constructor. setItem then fills one row for each game set,
 * in list order, and hides the rows that have no matching set. The ball views come in arrays whose
 * ids are listed in array resources.
 */
package com.valvalio.fllotto;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.valvalio.liblotto.utils.GameData;

public class RecyclerItemViewHolder extends com.valvalio.liblotto.utils.RecyclerItemViewHolder {
    private final TextView game;

    /**
     * Only the first row has a multiplier and a prize view, and only the first two rows have a
     * bonus-ball view.
     */
    private final TextView multi;
    private final TextView date;
    private final TextView[] balls;
    private final TextView bonus;
    private final TextView next;
    private final TextView prize;

    private final TextView eveDate;
    private final TextView[] eveBalls;
    private final TextView eveBonus;
    private final TextView eveNext;

    private final TextView aneveDate;
    private final TextView[] aneveBalls;
    private final TextView aneveNext;

    private final TextView nightDate;
    private final TextView[] nightBalls;
    private final TextView nightNext;

    private final TextView owlDate;
    private final TextView[] owlBalls;
    private final TextView owlNext;

    public RecyclerItemViewHolder(View row, TextView game, TextView multi, TextView date, TextView[] balls, TextView bonus,
                                  TextView next, TextView prize, TextView eveDate, TextView[] eveBalls,
                                  TextView eveBonus, TextView eveNext, TextView aneveDate, TextView[] aneveBalls,
                                  TextView aneveNext, TextView nightDate, TextView[] nightBalls, TextView nightNext,
                                  TextView owlDate, TextView[] owlBalls, TextView owlNext,
                                  Resources resources) {
        // The resources are stored in a field of the base class. newInstance passes them so that
        // the ball id arrays can be read.
        super(row);
        this.game = game;
        this.multi = multi;
        this.date = date;
        this.balls = balls;
        this.bonus = bonus;
        this.next = next;
        this.prize = prize;
        this.eveDate = eveDate;
        this.eveBalls = eveBalls;
        this.eveBonus = eveBonus;
        this.eveNext = eveNext;
        this.aneveDate = aneveDate;
        this.aneveBalls = aneveBalls;
        this.aneveNext = aneveNext;
        this.nightDate = nightDate;
        this.nightBalls = nightBalls;
        this.nightNext = nightNext;
        this.owlDate = owlDate;
        this.owlBalls = owlBalls;
        this.owlNext = owlNext;
        this.resources = resources;
    }

    /**
     * The lookups must match the ids in the results_row layout. Each ball array is built by getIds
     * from the id list in the named array resource, so the number of balls per row follows that
     * resource.
     */
    public static RecyclerItemViewHolder newInstance(View row, Resources resources) {
        TextView game = row.findViewById(R.id.txtResGame);
        TextView multi = row.findViewById(R.id.txtResMulti);
        TextView date = row.findViewById(R.id.txtResDate);
        TextView[] balls = getIds(R.array.ids, row, resources);
        TextView bonus = row.findViewById(R.id.txtResMB);
        TextView next = row.findViewById(R.id.txtResNext);
        TextView prize = row.findViewById(R.id.txtResPrize);

        TextView eveDate = row.findViewById(R.id.txtResEvening);
        TextView[] eveBalls = getIds(R.array.eveIds, row, resources);
        TextView eveBonus = row.findViewById(R.id.txtResEveMB);
        TextView eveNext = row.findViewById(R.id.txtEveNext);

        TextView aneveDate = row.findViewById(R.id.txtResANEvening);
        TextView[] aneveBalls = getIds(R.array.eveANIds, row, resources);
        TextView aneveNext = row.findViewById(R.id.txtResEveANNext);

        TextView nightDate = row.findViewById(R.id.txtResNight);
        TextView[] nightBalls = getIds(R.array.nightIds, row, resources);
        TextView nightNext = row.findViewById(R.id.txtResNightNext);

        TextView owlDate = row.findViewById(R.id.txtResOwl);
        TextView[] owlBalls = getIds(R.array.owlIds, row, resources);
        TextView owlNext = row.findViewById(R.id.txtResOwlNext);

        return new RecyclerItemViewHolder(row, game, multi, date, balls, bonus, next, prize, eveDate, eveBalls,
                eveBonus, eveNext, aneveDate, aneveBalls, aneveNext, nightDate, nightBalls, nightNext, owlDate,
                owlBalls, owlNext, resources);
    }

    @Override
    public void setItem(GameData data) {
        // With no game sets, the method returns before touching any view, so a recycled row keeps
        // whatever an earlier item put there.
        int resultEntries = data.getGameSets().size();
        if (resultEntries < 1) {
            return;
        }

        GameData.GameSet gameSet = data.getGameSets().get(0);
        // All five ball arrays are hidden before anything is filled. A recycled holder that
        // earlier showed more sets than this item would otherwise keep the old balls visible in
        // rows this item doesn't use.
        hideBalls(balls);
        hideBalls(eveBalls);
        hideBalls(aneveBalls);
        hideBalls(nightBalls);
        hideBalls(owlBalls);

        String gameTitle = data.getGame();
        this.game.setText(gameTitle);
        this.multi.setText(gameSet.getMultiplier());
        // Game set 0 fills the top row. It is the only one that receives a multiplier and a prize.
        populateRow(gameTitle, this.date, gameSet.getDate(), this.balls, gameSet.getResults(),
                this.bonus, gameSet.getBonus(),
                this.next, gameSet.getNext(),
                this.prize, gameSet.getPrize());

        // Each later row follows the same rule: set index n fills row n+1 only when the list has
        // more than n entries. For example, three sets fill the top, evening and second evening
        // rows, and hide the night and owl rows.
        if (data.getGameSets().size() > 1) {
            gameSet = data.getGameSets().get(1);
            // The int argument is the id of the next view filled by the row above; R.id.txtResNext
            // is the next view of the top row. This row has no prize view, so null is passed for
            // it.
            populateRow(gameTitle, R.id.txtResNext, this.eveDate, gameSet.getDate(), this.eveBalls, gameSet.getResults(),
                    this.eveBonus, gameSet.getBonus(),
                    this.eveNext, gameSet.getNext(),
                    null, null);
        } else {
            // The second row has a bonus view, so it is hidden here as well. The later rows pass
            // null because they have no bonus view.
            hideRow( this.eveDate, this.eveBonus, this.eveNext);
        }

        if (data.getGameSets().size() > 2) {
            gameSet = data.getGameSets().get(2);
            // From this row on, null stands for the missing bonus view and its value.
            populateRow(gameTitle, R.id.txtEveNext, this.aneveDate, gameSet.getDate(), this.aneveBalls, gameSet.getResults(),
                    null, null,
                    this.aneveNext, gameSet.getNext(),
                    null, null);
        } else {
            hideRow( this.aneveDate,null, this.aneveNext);
        }

        if (data.getGameSets().size() > 3) {
            gameSet = data.getGameSets().get(3);
            populateRow(gameTitle, R.id.txtResEveANNext, this.nightDate, gameSet.getDate(), this.nightBalls, gameSet.getResults(),
                    null, null,
                    this.nightNext, gameSet.getNext(),
                    null, null);
        } else {
            hideRow( this.nightDate, null, this.nightNext);
        }

        if (data.getGameSets().size() > 4) {
            gameSet = data.getGameSets().get(4);
            populateRow(gameTitle, R.id.txtResNightNext, this.owlDate, gameSet.getDate(), this.owlBalls, gameSet.getResults(),
                    null, null,
                    this.owlNext, gameSet.getNext(),
                    null, null);
        } else {
            hideRow( this.owlDate, null, this.owlNext);
        }
    }
}
