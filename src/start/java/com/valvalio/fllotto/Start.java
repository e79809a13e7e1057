/*
 * Runs the app in Robolectric as a launchable entry point. It starts ResultsActivity on the data
 * file and waits for the first screen. It prints the toolbar title, then either the error message
 * or every game's draws. Last, it draws the window into a PNG.
 */
package com.valvalio.fllotto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.valvalio.liblotto.utils.GameData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start: runs the results site stand-in on its data file (-DsiteData), launches
 * ResultsActivity as Android does, prints what the first screen shows and saves it as a PNG
 * (-Dscreen, target/screen.png by default).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp")
public class Start {
    @Test
    public void start() throws Exception {
        ResultsActivity activity = App.start(App.DATA);
        // Waits until the progress bar is gone and either the error view or rows on page 0 appear.
        App.settle(activity);
        System.out.println("== " + ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.app_bar)).getTitle());
        TextView error = activity.findViewById(R.id.err_empty);
        if (error.getVisibility() == View.VISIBLE) {
            System.out.println(error.getText());
        } else {
            // Page 0 of the pager holds the latest results.
            for (GameData row : App.rows(activity, 0)) {
                System.out.println(row.getGame());
                for (GameData.GameSet set : row.getGameSets()) {
                    // Each line reads date | results, then + bonus, | multiplier, | next and
                    // |prize, each only when it is not null.
                    System.out.println("    " + set.getDate() + " | " + set.getResults()
                            + (set.getBonus() == null ? "" : " + " + set.getBonus())
                            + (set.getMultiplier() == null ? "" : " | " + set.getMultiplier())
                            + (set.getNext() == null ? "" : " | " + set.getNext())
                            + (set.getPrize() == null ? "" : " |" + set.getPrize()));
                }
            }
        }
        View screen = activity.getWindow().getDecorView();
        // The decor view's size comes from the w400dp-h760dp qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("screen", "target/screen.png"))) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to " + System.getProperty("screen", "target/screen.png"));
    }
}
