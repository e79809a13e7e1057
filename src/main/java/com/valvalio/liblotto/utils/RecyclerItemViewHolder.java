package com.valvalio.liblotto.utils;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A results row: fills its slots of date, balls, bonus, next draw and prize from a GameData.
 */
public abstract class RecyclerItemViewHolder extends RecyclerView.ViewHolder {
    protected Resources resources;

    public RecyclerItemViewHolder(View row) {
        super(row);
    }

    public abstract void setItem(GameData data);

    /**
     * Looks up the TextViews named by an id-array resource, in its order.
     */
    protected static TextView[] getIds(int arrayId, View row, Resources resources) {
        TypedArray ids = resources.obtainTypedArray(arrayId);
        TextView[] views = new TextView[ids.length()];
        for (int i = 0; i < views.length; i++) {
            views[i] = row.findViewById(ids.getResourceId(i, 0));
        }
        ids.recycle();
        return views;
    }

    protected void hideBalls(TextView[] balls) {
        for (TextView ball : balls) {
            ball.setVisibility(View.GONE);
        }
    }

    /**
     * Hides a slot's date and next views, and its bonus view where the slot has one.
     */
    protected void hideRow(TextView date, TextView bonus, TextView next) {
        date.setVisibility(View.GONE);
        if (bonus != null) bonus.setVisibility(View.GONE);
        next.setVisibility(View.GONE);
    }

    /**
     * Fills a slot below the view with id prevNextId, the previous slot's next view.
     */
    protected void populateRow(String game, int prevNextId, TextView date, String dateText,
                               TextView[] balls, String results, TextView bonus, String bonusText,
                               TextView next, String nextText, TextView prize, String prizeText) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) date.getLayoutParams();
        params.addRule(RelativeLayout.BELOW, prevNextId);
        date.setLayoutParams(params);
        populateRow(game, date, dateText, balls, results, bonus, bonusText, next, nextText, prize,
                prizeText);
    }

    /**
     * Shows the date and one ball a number of the space-separated results; the bonus, next and
     * prize views show when their text is given and hide when it is null.
     */
    protected void populateRow(String game, TextView date, String dateText, TextView[] balls,
                               String results, TextView bonus, String bonusText, TextView next,
                               String nextText, TextView prize, String prizeText) {
        setText(date, dateText);
        String[] numbers = results == null ? new String[0] : results.trim().split("\\s+");
        for (int i = 0; i < numbers.length && i < balls.length; i++) {
            setText(balls[i], numbers[i]);
        }
        setText(bonus, bonusText);
        setText(next, nextText);
        setText(prize, prizeText);
    }

    private static void setText(TextView view, String text) {
        if (view == null) return;
        view.setText(text);
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }
}
