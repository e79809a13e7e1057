package com.valvalio.fllotto;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvalio.liblotto.utils.GameData;
import com.valvalio.liblotto.utils.GameInfo;
import com.valvalio.liblotto.utils.RecyclerAdapter;
import com.valvalio.site.ResultsSite;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app on the results site stand-in, as Android starts it, and waits for what it shows.
 */
public class App {
    static final Path DATA = Paths.get(System.getProperty("siteData", "stubs/host/draws.txt"));

    /** The data file with every date moved so that its newest day is today. */
    static Path today() throws Exception {
        long shift = ChronoUnit.DAYS.between(LocalDate.parse("2026-12-15"), LocalDate.now());
        Path out = Files.createTempFile("draws", ".txt");
        StringBuilder sb = new StringBuilder();
        for (String line : Files.readAllLines(DATA)) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d{4}-\\d\\d-\\d\\d").matcher(line);
            sb.append(m.find() ? m.replaceFirst(LocalDate.parse(m.group()).plusDays(shift).toString()) : line).append('\n');
        }
        return Files.writeString(out, sb);
    }

    static ResultsActivity start(Path data) throws Exception {
        return launch(data).get();
    }

    static ActivityController<ResultsActivity> launch(Path data) throws Exception {
        ResultsSite.start(data, Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.url)).getPort());
        GameInfo.getGames().clear();
        GameInfo.getNames().clear();
        return Robolectric.buildActivity(ResultsActivity.class).setup();
    }

    /** Makes info the active network (null: offline) and returns the one that was active. */
    static NetworkInfo network(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo was = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(info);
        return was;
    }

    /** Runs the main looper until done holds, for at most 30 seconds. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** The items of the list on the given pager page. */
    static List<GameData> rows(ResultsActivity activity, int page) {
        return ((RecyclerAdapter) list(activity, page).getAdapter()).getArrayList();
    }

    /** The list on the given pager page. */
    static RecyclerView list(ResultsActivity activity, int page) {
        return activity.getSupportFragmentManager().findFragmentByTag("f" + page).getView().findViewById(R.id.recyclerView);
    }

    /** The pager page on screen. */
    static int page(ResultsActivity activity) {
        return ((androidx.viewpager2.widget.ViewPager2) activity.findViewById(R.id.content)).getCurrentItem();
    }

    /** Presses back and waits until the pager has settled on its page. */
    static void back(ResultsActivity activity) throws InterruptedException {
        activity.onBackPressed();
        waitUntil(() -> ((androidx.viewpager2.widget.ViewPager2) activity.findViewById(R.id.content)).getScrollState() == 0);
    }

    /** Chooses these drawer items in turn, as a tap on each does. */
    static void nav(ResultsActivity activity, int... items) throws InterruptedException {
        for (int item : items) {
            activity.navigationView.getMenu().performIdentifierAction(item, 0);
            waitUntil(() -> true);
        }
    }

    /** Whether a shown TextView under root has exactly this text. */
    static boolean shows(View root, CharSequence text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().equals(text.toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static boolean shows(ResultsActivity activity, int text) {
        return shows(activity.getWindow().getDecorView(), activity.getString(text));
    }

    /** Waits until the first screen has settled: the latest results listed, or a message shown. */
    static void settle(ResultsActivity activity) throws InterruptedException {
        waitUntil(() -> activity.progressBar.getVisibility() == View.GONE
                && (activity.findViewById(R.id.err_empty).getVisibility() == View.VISIBLE
                || activity.getSupportFragmentManager().findFragmentByTag("f0") != null && !rows(activity, 0).isEmpty()));
    }
}
