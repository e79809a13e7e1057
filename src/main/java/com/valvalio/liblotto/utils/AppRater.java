/*
 * Counts launches in the apprater preferences and, from the fifth launch on, shows a rating dialog
 * on each launch. This continues until Rate or No, thanks stores the answered flag. Later stores
 * nothing, so the dialog comes back on the next launch.
 */
package com.valvalio.liblotto.utils;

import android.app.AlertDialog;
import android.content.SharedPreferences;

import com.valvalio.liblotto.app.ResultsActivity;

/**
 * Counts launches and, once enough have passed, asks for a rating until the user answers.
 */
public class AppRater {
    private static final String PREFS = "apprater";
    private static final String LAUNCHES = "launches";
    private static final String ANSWERED = "answered";
    private static final int LAUNCHES_UNTIL_PROMPT = 5;

    public static void app_launched(ResultsActivity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, 0);
        if (prefs.getBoolean(ANSWERED, false)) return;

        // The count is saved before the check: a stored 4 becomes 5, which meets
        // LAUNCHES_UNTIL_PROMPT and shows the dialog.
        long launches = prefs.getLong(LAUNCHES, 0) + 1;
        prefs.edit().putLong(LAUNCHES, launches).apply();

        if (launches >= LAUNCHES_UNTIL_PROMPT) {
            new AlertDialog.Builder(activity)
                    .setTitle("Rate this app")
                    .setMessage("If you enjoy this app, please take a moment to rate it.")
                    .setPositiveButton("Rate", (dialog, which) -> {
                        // The flag is set before the store opens, so the answer sticks.
                        prefs.edit().putBoolean(ANSWERED, true).apply();
                        activity.visitPlayStore();
                    })
                    .setNeutralButton("Later", null)
                    .setNegativeButton("No, thanks",
                            (dialog, which) -> prefs.edit().putBoolean(ANSWERED, true).apply())
                    .show();
        }
    }
}
