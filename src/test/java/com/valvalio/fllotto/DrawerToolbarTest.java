/*
 * Robolectric tests of the drawer, the toolbar's store item, back navigation, the rating prompt,
 * update result toasts, ads and analytics logging. Each test starts the app on the data file
 * through App.start and waits for the first screen, so drawer items act on a settled results page.
 * The assertions read the intents, toasts, dialogs and log lines that Robolectric records.
 */
package com.valvalio.fllotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrawerToolbarTest {
    /**
     * The store address that both the toolbar item and the rating dialog's Rate button must open.
     */
    private static final String STORE = "market://details?id=com.valvalio.fllotto";

    private static ResultsActivity started() throws Exception {
        ResultsActivity activity = App.start(App.DATA);
        App.settle(activity);
        return activity;
    }

    @Test
    public void privacyOpensThePrivacyUrlInABrowser() throws Exception {
        ResultsActivity activity = started();
        App.nav(activity, R.id.nav_privacy);
        // Takes the intent that the privacy item started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(R.string.privacyUrl), intent.getDataString());
    }

    @Test
    public void storeItemOpensTheStorePageOrSaysThereIsNoStore() throws Exception {
        ResultsActivity activity = started();
        shadowOf(activity).clickMenuItem(R.id.action_play_store);
        assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());
        // With activity checking on, the store intent finds no handler, so the second tap must
        // toast the no-store message instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.action_play_store);
        assertEquals(activity.getString(R.string.err_nostore), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backReturnsToTheResultsThenLeaves() throws Exception {
        ResultsActivity activity = started();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        App.nav(activity, R.id.nav_odds);
        // A drawer page such as Odds locks the drawer closed. Back returns to page 0 and unlocks
        // it.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
        App.back(activity);
        assertEquals(0, App.page(activity));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
        assertFalse(activity.isFinishing());
        // A back press on the results page leaves the app.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratingIsAskedOnTheFifthLaunchUntilAnswered() throws Exception {
        // The launch count lives in preferences, which persist across these starts within one
        // test, so launches one to four show no dialog.
        for (int launch = 1; launch < 5; launch++) App.start(App.DATA);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ResultsActivity fifth = App.start(App.DATA);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Rate stores the answer and opens the store page.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.waitUntil(() -> true);
        assertEquals(STORE, shadowOf(fifth).getNextStartedActivity().getDataString());
        // Clears the recorded dialog, so a null after the sixth launch proves that none was shown.
        ShadowAlertDialog.reset();
        App.start(App.DATA);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void updateCheckOffersNothingWithoutStoreAndToastsItsResult() throws Exception {
        ResultsActivity activity = started();
        // Without a store, no update flow is started for a result.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        String[] toasts = {"Update canceled", "Update success!", "Update Failed!"};
        int[] results = {Activity.RESULT_CANCELED, Activity.RESULT_OK, Activity.RESULT_FIRST_USER};
        for (int i = 0; i < 3; i++) {
            // Canceled, OK and a user result are fed in that order, and each must toast its own
            // message.
            activity.onActivityResult(124, results[i], null);
            App.waitUntil(() -> true);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void bannerIsPlacedAndEveryThirdDrawerActionShowsAnInterstitial() throws Exception {
        ResultsActivity activity = started();
        assertTrue(((ViewGroup) activity.findViewById(R.id.adContainerView)).getChildAt(0) instanceof AdView);
        for (int i = 0; i < 3; i++) {
            App.nav(activity, R.id.nav_odds);
            assertEquals(ResultsActivity.ResType.RES_ODDS.ordinal(), App.page(activity));
            App.back(activity);
        }
        // Three drawer actions log exactly one interstitial.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    @Test
    public void drawerChoicesAreLoggedWithTheirTitles() throws Exception {
        ResultsActivity activity = started();
        App.nav(activity, R.id.nav_history, R.id.nav_week);
        // Each drawer choice logs select_content with its title, in the order chosen.
        assertEquals("select_content History", ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg);
        assertEquals("select_content Week", ShadowLog.getLogsForTag("FirebaseAnalytics").get(1).msg);
    }
}
