/*
 * Handles the navigation drawer for the Florida results screen. A menu selection is logged to
 * Firebase Analytics, then either sets up an ad-gated callback for history, payouts, frequency,
 * quick picks or odds, or reveals a submenu. For Pick games, Fantasy 5 and Cash Pop, a payout or
 * frequency request takes two selections: the first records the kind of request and shows the
 * time-of-day group, and the second builds the game code and the callback. getPayoutFreqUrl
 * replaces that code for the games with a fixed code.
 */
package com.valvalio.fllotto;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.valvalio.liblotto.app.ResultsActivityAds;
import com.valvalio.liblotto.utils.GameInfo;

public class ResultsActivity extends ResultsActivityAds {
    /**
     * The code is rebuilt by a time-of-day selection or overwritten in getPayoutFreqUrl. "MUPB"
     * only applies until one of these runs.
     */
    private String payoutCode = "MUPB";
    /**
     * Set by a 20, 50 or 100 draw selection, and kept for the selection that follows.
     */
    private String freqCode;
    /**
     * Cleared on every selection. Only a regular or bonus ball choice sets it.
     */
    private String ballQuery;
    /**
     * Carries the kind of request (payouts when true, frequency when false) from the first
     * selection to the later time-of-day selection.
     */
    private boolean payout;
    private AdClosedCallback adCallback;

    private void setPayoutFreqCallback(ResType rt) {
        // The URL is built from the current field values at this moment, so payoutCode, freqCode
        // and ballQuery must already be set.
        adCallback = callbackPayoutFreq(rt, getPayoutFreqUrl(rt, "FL", payoutCode, freqCode, ballQuery));
    }

    private boolean onNavItemSelected(MenuItem item) {
        // The callback from the previous selection is cleared. Items that only open a submenu, or
        // start an activity, reach doMenuAction with null.
        adCallback = null;
        boolean menuResult = true;
        boolean doMenuAction = true;
        // Each visibility flag starts false, so any selection hides every submenu except the one
        // its case turns on.
        boolean historyVisible = false;
        boolean frequencyQueryVisible = false;
        boolean frequencyBallsVisible = false;
        boolean historyTimeOfDayVisible = false;
        int id = item.getItemId();
        ballQuery = "";
        Menu menu = navigationView.getMenu();

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "menuSelection");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, item.getTitle().toString());
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        switch (id) {
            case R.id.nav_month:
            case R.id.nav_week:
            case R.id.nav_year:
            case R.id.nav_range:
                adCallback = callbackHistory(id);
                // Returning false from the listener means these items are not shown as the checked
                // drawer item.
                menuResult = false;
                break;
            case R.id.nav_payouts:
                // The Pick games, Fantasy 5 and Cash Pop need a time of day first. This opens that
                // submenu and records that the request is for payouts.
                if (GameInfo.getCurrentGame().equals(ResultsFragment.PICK5) || GameInfo.getCurrentGame().equals(ResultsFragment.PICK4) || GameInfo.getCurrentGame().equals(ResultsFragment.PICK3) || GameInfo.getCurrentGame().equals(ResultsFragment.PICK2)
                        || GameInfo.getCurrentGame().equals(ResultsFragment.FANTASY5) || GameInfo.getCurrentGame().equals(ResultsFragment.CASH_POP)) {
                    payout = true;
                    historyTimeOfDayVisible = true;
                    doMenuAction = false;
                } else {
                    setPayoutFreqCallback(ResType.RES_PAYOUTS);
                }
                break;
            case R.id.nav_matinee:
            case R.id.nav_morn:
            case R.id.nav_midday:
            case R.id.nav_evening:
            case R.id.nav_night:
                String currentGame = GameInfo.getCurrentGame();
                // Only evening maps to EVE; matinee, morning, midday and night all map to MID. For
                // example, Pick 3 in the evening gives "FLEVE3", and Pick 3 at midday gives
                // "FLMID3".
                String gameCode = R.id.nav_evening == id ? "EVE" : "MID";
                payoutCode = "FL";
                if (currentGame.equals(ResultsFragment.PICK5)) {
                    payoutCode += gameCode + "5";
                } else if (currentGame.equals(ResultsFragment.PICK4)) {
                    payoutCode += gameCode + "4";
                } else if (currentGame.equals(ResultsFragment.PICK3)) {
                    payoutCode += gameCode + "3";
                } else if (currentGame.equals(ResultsFragment.PICK2)) {
                    payoutCode += gameCode + "2";
                } else if (currentGame.equals(ResultsFragment.CASH_POP)) {
                    // Cash Pop gets one letter per draw time instead of EVE or MID. For example,
                    // night gives "FLQ".
                    switch (id) {
                        case R.id.nav_evening:
                            gameCode = "P";
                            break;
                        case R.id.nav_matinee:
                            gameCode = "N";
                            break;
                        case R.id.nav_midday:
                            gameCode = "O";
                            break;
                        case R.id.nav_night:
                            gameCode = "Q";
                            break;
                        case R.id.nav_morn:
                        default:
                            gameCode = "M";
                            break;
                    }
                    payoutCode += gameCode;
                } else if (ResultsFragment.FANTASY5.equals(currentGame)) {
                    // Fantasy 5 evening gives "FLFTSY5", and midday gives "FLFTSY5M".
                    payoutCode += "FTSY5";
                    if (R.id.nav_midday == id) {
                        payoutCode += "M";
                    }
                }
                // The choice between payouts and frequency comes from the payout flag set by the
                // earlier payout or frequency selection.
                setPayoutFreqCallback(payout ? ResType.RES_PAYOUTS : ResType.RES_FREQUENCY);
                menuResult = false;
                break;
            case R.id.nav_qp:
                adCallback = callbackQp();
                break;
            case R.id.nav_odds:
                adCallback = callbackOdds();
                break;
            case R.id.nav_freq_20:
            case R.id.nav_freq_50:
            case R.id.nav_freq_100:
                // 20 draws map to "0", 50 to "1", and anything else (100) to "2".
                freqCode = R.id.nav_freq_20 == id ? "0" : R.id.nav_freq_50 == id ? "1" : "2";
                currentGame = GameInfo.getCurrentGame();
                // For these games a second choice is needed first: regular or bonus balls.
                // freqCode is kept until that choice is made.
                if (currentGame.equals(ResultsFragment.PB) || currentGame.equals(ResultsFragment.MM) || currentGame.equals(ResultsFragment.CASH4LIFE)) {
                    frequencyBallsVisible = true;
                    doMenuAction = false;
                } else if (currentGame.equals(ResultsFragment.PICK2) || currentGame.equals(ResultsFragment.PICK3) || currentGame.equals(ResultsFragment.PICK4) || currentGame.equals(ResultsFragment.PICK5) || currentGame.equals(ResultsFragment.FANTASY5) || currentGame.equals(ResultsFragment.CASH_POP)) {
                    historyTimeOfDayVisible = true;
                    doMenuAction = false;
                    // Marks the coming time-of-day selection as a frequency request and clears any
                    // payout flag left over from an earlier selection.
                    payout = false;
                } else {
                    setPayoutFreqCallback(ResType.RES_FREQUENCY);
                }
                break;
            case R.id.nav_frequency:
                frequencyQueryVisible = true;
                doMenuAction = false;
                break;
            case R.id.nav_history:
                historyVisible = true;
                doMenuAction = false;
                break;
            case R.id.nav_privacy:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getResources().getString(R.string.privacyUrl))));
                break;
            case R.id.nav_balls_reg:
            case R.id.nav_balls_bonus:
                // The ball choice adds a query suffix and uses the freqCode stored by the earlier
                // draw-count selection.
                ballQuery = "&ball=" + (R.id.nav_balls_reg == id ? "ALL_REG" : "ALL_BON");
                setPayoutFreqCallback(ResType.RES_FREQUENCY);
                break;
            default:
                menuResult = true;
                break;
        }

        navigationView.getMenu().setGroupVisible(R.id.nav_history_sub_timeofday, historyTimeOfDayVisible);
        // Morning, matinee and night are shown only for Cash Pop, and only while the time-of-day
        // group is open. Other games see just the remaining items of the group.
        boolean morningEnabled = GameInfo.getCurrentGame().equals(ResultsFragment.CASH_POP) && historyTimeOfDayVisible;
        menu.findItem(R.id.nav_morn).setVisible(morningEnabled);
        menu.findItem(R.id.nav_matinee).setVisible(morningEnabled);
        menu.findItem(R.id.nav_night).setVisible(morningEnabled);
        navigationView.getMenu().setGroupVisible(R.id.nav_history_sub, historyVisible);
        navigationView.getMenu().setGroupVisible(R.id.nav_frequency_sub, frequencyQueryVisible);
        navigationView.getMenu().setGroupVisible(R.id.nav_frequency_sub_balls, frequencyBallsVisible);
        // When doMenuAction is false, the selection only opened a submenu, and the callback is
        // usually null.
        doMenuAction(adCallback, doMenuAction);
        return menuResult;
    }

    @Override
    public String getPayoutFreqUrl(ResType rt, String baseUrl, String code, String freqCode, String ballQuery) {
        String currentGame = GameInfo.getCurrentGame();
        if (ResultsFragment.PB.equals(currentGame)) {
            payoutCode = "MUPB";
        } else if (ResultsFragment.MM.equals(currentGame)) {
            payoutCode = "MUMM";
        } else if (ResultsFragment.LOTTO.equals(currentGame)) {
            payoutCode = "FLLOT";
        } else if (ResultsFragment.CASH4LIFE.equals(currentGame)) {
            payoutCode = "MUC4L";
        } else if (ResultsFragment.JACKPOT_TRIPLE_PLAY.equals(currentGame)) {
            payoutCode = "FLJPT";
        }
        return super.getPayoutFreqUrl(rt, baseUrl, payoutCode, freqCode, ballQuery);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return RecyclerItemViewHolder.newInstance(inflater
                .inflate(R.layout.results_row, parent, false), getResources());
    }

    @Override
    public Fragment newInstance(int position) {
        // The position indexes ResType.values(). Only the latest and history types give a
        // fragment; any other type returns null.
        ResType rt = ResType.values()[position];
        Fragment result = null;
        switch (rt) {
            case RES_LATEST:
                result = new ResultsFragment();
                break;
            case RES_HISTORY:
                result = new HistoryFragment();
                break;
        }
        return result;
    }

    @Override
    protected void setupNav() {
        super.setupNav();
        // Installed after super.setupNav so that this listener is the one in effect.
        navigationView.setNavigationItemSelectedListener(item -> onNavItemSelected(item));
    }

    @Override
    protected void showContent() {
        // GameInfo gets the game arrays and the base URLs before super.showContent, which is what
        // goes on to show the content.
        setGameInfo(R.array.games, R.array.history, R.array.qpGen);
        GameInfo.setUrl(getResources().getString(R.string.url));
        GameInfo.setHistoryBaseUrl(getResources().getString(R.string.historyUrl));
        super.showContent();
    }
}
