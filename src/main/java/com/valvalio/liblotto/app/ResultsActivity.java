package com.valvalio.liblotto.app;

import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.valvalio.liblotto.R;
import com.valvalio.liblotto.utils.AppRater;
import com.valvalio.liblotto.utils.GameFullData;
import com.valvalio.liblotto.utils.GameInfo;
import com.valvalio.liblotto.utils.LottoFragment;
import com.valvalio.liblotto.utils.RecyclerAdapter;
import com.valvalio.liblotto.utils.ScreenSlidePagerAdapter;
import com.valvalio.liblotto.utils.WebContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Core implementation of the lottery viewer with no ad integration. This activity shows the
 * navigation drawer and a viewpager of fragments.
 */
public abstract class ResultsActivity extends AppCompatActivity
        implements RecyclerAdapter.GetViewHolder,
        ScreenSlidePagerAdapter.GetLottoFragment {

    /**
     * Loading progress indicator
     */
    public ProgressBar progressBar;

    /**
     * Navigation sidebar
     */
    public DrawerLayout drawerLayout;

    /**
     * Navigation sidebar menu
     */
    public NavigationView navigationView;
    /**
     * Header view within navigation drawer
     */
    public TextView navHdrCurGame;

    /**
     * Firebase analytics object for app tracking, initialized in onCreate
     */
    protected FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Pager view adapter for fragments
     */
    protected ScreenSlidePagerAdapter contentAdapter;

    /**
     * Fragment (QP, history, odds) pager view
     */
    protected ViewPager2 contentPager;

    /**
     * Toolbar within app window
     */
    protected Toolbar toolbar;
    /**
     * Set in setupNav and possibly null. setDrawerMode dereferences it without a check, so
     * setupNav must run before any drawer mode change.
     */
    private ActionBar actionBar;
    /**
     * Drawer toggle button within Toolbar
     */
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Error message placeholder text whenever no content appears
     */
    private TextView errorView;

    /**
     * Package name used for visiting the Play Store
     */
    private static String packageName;

    /**
     * Handles in app updates
     */
    private AppUpdateManager appUpdateManager;

    /**
     * Constants for different fragments
     */
    public enum ResType {
        /**
         * Ordinals double as pager positions: setCurrentItem(X.ordinal()) and the hard-coded cases
         * in updateTitle rely on this order. RES_MAX is not a page. Its ordinal, 6, is the page
         * count and is used as the offscreen limit, so reordering or inserting constants shifts
         * every page.
         */
        RES_LATEST, RES_QP, RES_HISTORY, RES_ODDS, RES_PAYOUTS, RES_FREQUENCY,
        RES_MAX
    }

    /**
     * Requests update information from the Play Store and handles it once available
     */
    private void checkForUpdate() {
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(this::handleUpdateInfo);
    }

    /**
     * Enables or disables the navigation drawer
     *
     * @param locked Whether to lock the drawer closed
     */
    private void setDrawerMode(boolean locked) {
        if (locked) {
            // Close the drawer and replace its activation button with a 'back' button if disabling
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            // With the indicator off, the toolbar shows the up arrow. Its click is routed to
            // onBackPressed by the listener set in setupNav.
            drawerToggle.setDrawerIndicatorEnabled(false);

            // Activate the back button
            actionBar.setDisplayHomeAsUpEnabled(true);
        } else {
            // Unlocking happens only here, through refreshContent. onPageSelected only ever locks.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            drawerToggle.setDrawerIndicatorEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            // Make sure content is shown and the loading indicator is hidden
            setContentVisible(true);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the main pager to display the first available fragment and hides the progress bar.
     * If there is no adapter on the current pager, then content is loaded and shown for the first
     * time.
     */
    private void refreshContent() {
        // Content pager may be cached in an inherited class
        ViewPager2 content = (contentPager != null) ? contentPager :
                findViewById(R.id.content);
        // Without a R.id.content view in the current layout, nothing is refreshed.
        if (content != null) {
            ScreenSlidePagerAdapter adapter = (ScreenSlidePagerAdapter) content.getAdapter();
            // No adapter means showContent ran offline and never bound one, so the whole content
            // setup is redone.
            if (adapter != null) {
                // Jump to the first fragment and reset menu icons
                content.setCurrentItem(0, true);
                // Jump first, then rebind, so the reset pager shows the first page.
                adapter.notifyDataSetChanged();
                setDrawerMode(false);
                invalidateOptionsMenu();
            } else {
                // Adapter not yet bound to pager, display components that were hidden and init new one
                showContent();
            }
        }
    }

    /**
     * Checks whether a fragment holding lottery results is being shown currently as opposed to
     * history, QP, or odds.
     *
     * @return Whether the main lottery results page is on screen
     */
    private boolean isOnResultsPage() {
        // Uses the non-short-circuit '|', so the registered fragment is looked up even when the
        // pager has no adapter. No adapter, as after an offline start, counts as the results page,
        // so back exits instead of reloading.
        return (contentAdapter.getRegisteredFragment(contentPager.getCurrentItem()) instanceof ResultsFragment)
                | contentPager.getAdapter() == null;
    }

    /**
     * Checks parameters of update information to determine how to proceed.
     *
     * @param appUpdateInfo APK update information from Play store, if available
     */
    private void handleUpdateInfo(AppUpdateInfo appUpdateInfo) {
        // An immediate update is started only when the store allows that type. An update already
        // in progress is resumed whatever types are allowed.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            // Request manual update
            startUpdateFlow(appUpdateInfo);
        } else if (appUpdateInfo.updateAvailability() ==
                UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            //If an in-app update is already running, resume the update.
            startUpdateFlow(appUpdateInfo);
        }
    }

    /**
     * Determines the title from the fragment currently being viewed
     */
    private void updateTitle() {
        // Positions match ResType ordinals: 1 is RES_QP, 2 is RES_HISTORY, 3 is RES_ODDS.
        // Positions 0, 4 and 5 (payouts and frequency) fall through to the app name.
        int currentFragment = contentPager.getCurrentItem();
        String title;
        switch (currentFragment) {
            case 3:
                title = getResources().getString(R.string.odds);
                break;
            case 2:
                title = getResources().getString(R.string.history);
                break;
            case 1:
                title = getResources().getString(R.string.qp);
                break;
            case 0:
            default:
                title = getResources().getString(R.string.app_name);
        }
        toolbar.setTitle(title);
    }

    /**
     * Prompts user to update to the latest APK on the Play Store via a popup dialog.
     *
     * @param appUpdateInfo APK info
     */
    private void startUpdateFlow(AppUpdateInfo appUpdateInfo) {
        try {
            // Request code 124 must match the check in onActivityResult.
            appUpdateManager.startUpdateFlowForResult(
                    // Request manual update if available
                    appUpdateInfo, AppUpdateType.IMMEDIATE, /* Set controller as activity context */
                    this, /* request code */ 124);
        } catch (IntentSender.SendIntentException e) {
            // A failed launch is only logged; no retry is made.
            e.printStackTrace();
        }
    }

    /**
     * Retrieve odds HTML page url based on the current game
     *
     * @return String url
     */
    protected String getOddsUrl() {
        String localResource;
        try {
            // A null current game makes the String switch throw NullPointerException. So does a
            // game missing from getGames, through requireNonNull. Both end in "NOT_FOUND".
            switch (GameInfo.getCurrentGame()) {
                case ResultsFragment.PB:
                    localResource = "PB";
                    break;
                case ResultsFragment.MM:
                    localResource = "MM";
                    break;
                default:
                    // For state games, the history URL value doubles as the asset file name.
                    GameFullData data = GameInfo.getGames().get(GameInfo.getCurrentGame());
                    localResource = Objects.requireNonNull(data).getHistoryUrl();
            }
        } catch (NullPointerException e) {
            return "NOT_FOUND";
        }
        localResource += ".html";

        return "file:///android_asset/" + localResource;
    }

    /**
     * Obtains the URL to the payout or frequency chart for a lottery.
     *
     * @param type        Which type of data to fetch
     * @param state       Which state to fetch for
     * @param drawset     Which drawing set to fetch for
     * @param drawsetVer  Version of drawset if not just the number of lotto balls
     * @param game        Name of the game being accessed
     * @return String URL
     */
    public String getPayoutFreqUrl(ResType type, String state, String game, String drawset,
                                   String drawsetVer) {
        boolean isPayouts = (ResType.RES_PAYOUTS == type);
        // Values are concatenated without encoding. Example: RES_FREQUENCY, state "IL", game
        // "lotto", drawset "52", drawsetVer "" gives
        // <statsUrl>/apps/freq-chart.php?state=IL&game=lotto&tb_state=IL&tb_links=&tb_country=US&tb_lang=0&drawset=52.
        return getResources().getString(R.string.statsUrl) + "/apps/" + (isPayouts ? "payout" :
                "freq-chart") + ".php?state=" + state + "&game=" + game + // Location/lotto
                "&tb_state=" + state + "&tb_links=&tb_country=US&tb_lang=0" +
                // Drawing set data applies for frequency page only
                (isPayouts ? "" : ("&drawset=" + drawset + drawsetVer));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 124 is the request code passed in startUpdateFlow.
        if (requestCode == 124) {// When request code is equal to the constant
            if (resultCode == RESULT_CANCELED) {// When result is canceled
                Toast.makeText(getApplicationContext(), "Update canceled", Toast.LENGTH_LONG).show();
            } else if (resultCode == RESULT_OK) {// When result is ok
                // After update is done
                Toast.makeText(getApplicationContext(), "Update success!", Toast.LENGTH_LONG).show();
            } else {// When result is failed
                // If the update fails then check for it again
                Toast.makeText(getApplicationContext(), "Update Failed!", Toast.LENGTH_LONG).show();
                // Any result other than OK or canceled repeats the check, which restarts the flow
                // if the update is still available.
                checkForUpdate();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Leave normally from the main results page
        if (isOnResultsPage())
            super.onBackPressed();
        else // Close the current fragment and open the lottery
            refreshContent();
    }

    /**
     * The app is launching, opened from closed state or from multitasking
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate so that the views and the action bar are
        // built with it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // No layout has been set yet, so err_empty is normally not found and the setup below runs.
        // If a layout containing err_empty were already in place, packageName, the rater, the
        // content and appUpdateManager would all stay uninitialized.
        errorView = findViewById(R.id.err_empty);
        if (errorView == null) {
            // Static and set only here; visitPlayStore builds its store link from it.
            packageName = getApplicationContext().getPackageName();

            // Start request for rating
            AppRater.app_launched(this);

            // Bind content view to contentPager and begin showing content
            showContent();

            // Created after showContent, and it must exist before checkForUpdate runs, here or
            // from onActivityResult.
            appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
            checkForUpdate();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        LottoFragment fragment;

        if (id == R.id.action_play_store) {
            visitPlayStore();
            return true;
        } else if (id == R.id.action_refresh) {
            // A visible pager means content loaded, so only the current fragment is refreshed.
            // Otherwise the whole page is rebuilt.
            if (contentPager.getVisibility() == View.VISIBLE) {
                // Refresh content within the already opened fragment if fetchable
                if (contentAdapter.getRegisteredFragment(contentPager.getCurrentItem())
                        instanceof LottoFragment) {
                    fragment = (LottoFragment) contentAdapter.getRegisteredFragment(
                            contentPager.getCurrentItem());
                    // The adapter may not have registered a fragment for this position yet.
                    if (fragment != null)
                        fragment.refreshFeed();
                }
                return true;
            } else {
                // If current layout is not presently shown, refresh entire page to try again
                refreshContent();
                return false;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Menu is being shown to support dynamic icons
     *
     * @param menu Menu to find action items within
     * @return Whether the function succeeded
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Disable refresh button on web view fragments since there is nothing to refresh
        if (contentAdapter.getRegisteredFragment(contentPager.getCurrentItem())
                instanceof WebViewFragment)
            menu.findItem(R.id.action_refresh).setVisible(false);

        // Set title to page based on currently viewed fragment
        updateTitle();

        return super.onPrepareOptionsMenu(menu);
    }

    public void setContentVisible(boolean status) {
        // Shows or hides content with an empty message.
        setContentVisible(status, "");
    }

    /**
     * Informs the base class of features and lotteries shown in the app
     *
     * @param stateGames   Lotteries for this state alone
     * @param urlGames     Resource pointing to payout/freq URLs for the games
     * @param stateMegaGen Resource pointing to state-specific quick pick game names
     */
    protected void setGameInfo(int stateGames, int urlGames, int stateMegaGen) {
        // Only initialize the games once
        if (GameInfo.getGames().size() == 0) {
            // Construct a complete list of game names, starting with the multi-state ones
            List<String> perState = new ArrayList<>();
            // Powerball and Mega Millions always come first, followed by the state games. The
            // quick pick names follow the same order, with the multi-state entries first. All
            // three arrays are handed to initGames positionally.
            perState.add(getResources().getString(R.string.pb));
            perState.add(getResources().getString(R.string.mm));

            // Add all the local state lotteries to create a complete set of game names
            perState.addAll(Arrays.asList(getResources().getStringArray(stateGames)));

            // Quick pick game names for the multi-state games
            String[] qpGen = getResources().getStringArray(R.array.qpGen_pbmm);
            List<String> qpGames = new ArrayList<>(Arrays.asList(qpGen));

            // Add state-specific quick pick names
            qpGames.addAll(Arrays.asList(getResources().getStringArray(stateMegaGen)));

            // Initialize the games with their names, URLs and quick pick names
            GameInfo.getInstance().initGames(perState.toArray(new String[perState.size()]),
                    getResources().getStringArray(urlGames),
                    qpGames.toArray(new String[qpGames.size()]));
        }
    }

    /**
     * Initializes UI components for navigation on startup and state changes
     */
    protected void setupNav() {
        toolbar.setTitleTextColor(ContextCompat.getColor(this, android.R.color.white));
        setSupportActionBar(toolbar);
        // May be null if no action bar is available; only the calls here are guarded.
        actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // Hamburger button that opens the navigation drawer
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // Syncs the indicator with the drawer's current open or closed state after the listener is
        // attached.
        drawerToggle.syncState();

        navHdrCurGame.setText(GameInfo.getCurrentGame());

        // Initialize different fragments that the user can navigate through.
        contentAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), this);
        contentPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Lock navigation drawer mode if not on the main results page
                if (!isOnResultsPage()) {
                    // Only locks here; unlocking waits for refreshContent.
                    setDrawerMode(true);

                    // Menu is to be altered for the newly selected page
                    invalidateOptionsMenu();
                }
            }
        });

        // Refresh content when the error message is tapped
        errorView.setOnClickListener(v -> refreshContent());

        // Back arrow in the toolbar acts like the back button
        drawerToggle.setToolbarNavigationClickListener(v -> onBackPressed());

        // Lock drawer mode when first loading content if not on the main lotto page
        if (!isOnResultsPage())
            setDrawerMode(true);
    }

    /**
     * Redraws the layout with relevant content, which is either an error message or the main lotto
     * results page accompanied by frequency/odds navigation data and menu drawer.
     */
    protected void showContent() {
        errorView = findViewById(R.id.err_empty);
        toolbar = findViewById(R.id.app_bar);
        progressBar = findViewById(R.id.progress_bar);
        contentPager = findViewById(R.id.content);
        navigationView = findViewById(R.id.pager_menu);
        drawerLayout = findViewById(R.id.drawer_layout);
        // Adds a header to the navigation view each time showContent runs.
        View navHeader = navigationView.inflateHeaderView(R.layout.nav_header);
        navHdrCurGame = navHeader.findViewById(R.id.header_current_game);

        // setupNav uses the toolbar, drawer, header, error view and pager found above, so it must
        // come after these lookups.
        setupNav();

        // Offline, the pager gets no adapter. A later refresh then sees a null adapter and calls
        // showContent again.
        if (WebContent.isNetworkAvailable(this)) {
            // Display scrollable content
            contentPager.setAdapter(contentAdapter);

            // Disable swiping since the drawer is used to navigate instead
            contentPager.setUserInputEnabled(false);

            // Keep all fragments alive for better responsiveness during view navigation
            contentPager.setOffscreenPageLimit(ResType.RES_MAX.ordinal());

            // Make the content pager visible
            setContentVisible(true);
        } else {
            // No connection: hide the loading indicator and show the error message
            progressBar.setVisibility(View.GONE);
            // The message is set on err_empty and the pager is hidden; tapping the message
            // retries.
            setContentVisible(false, getResources().getString(R.string.err_conn));
        }
    }

    /**
     * Displays an error message if something went wrong after initialization
     *
     * @param msg Message describing the error
     */
    public void showError(CharSequence msg) {
        // Display error message in snackbar
        Snackbar.make(findViewById(R.id.coordinatorLayout), msg,
                Snackbar.LENGTH_LONG).show();
    }

    /**
     * Launches the Play store and opens the activity page for this app
     */
    public void visitPlayStore() {
        // Any failure, such as no app handling the market scheme, only shows a toast.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));

        } catch (Exception e) {
            Toast.makeText(this, R.string.err_nostore, Toast.LENGTH_SHORT).show();
        }
    }

    public void setContentVisible(boolean status, CharSequence msg) {
        // Hide or show the correct views based on whether the app has loaded, and update messages
        TextView msgView = findViewById(R.id.err_empty);
        // Before showContent assigns contentPager, the pager is looked up directly.
        View pager = contentPager == null ? findViewById(R.id.content) : contentPager;

        // Set message
        msgView.setText(msg);

        if (status) {
            msgView.setVisibility(View.GONE);
            pager.setVisibility(View.VISIBLE);
        } else {
            msgView.setVisibility(View.VISIBLE);
            pager.setVisibility(View.GONE);
        }
    }
}
