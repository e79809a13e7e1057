package com.valvalio.liblotto.app;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.valvalio.liblotto.R;

/**
 * Activity class allowing for ads to be shown on appropriate results layout
 */
public abstract class ResultsActivityAds extends ResultsActivity {

    /** Container holding the banner ad */
    private FrameLayout adContainer;

    /** Ad object that can be shown as a full-page form launched atop the current page */
    private InterstitialAd interstitialAd;

    /** Whether the activity is in the foreground, allowing interstitial ads to be shown */
    private boolean isResumed;

    /** Used to show an interstitial ad only intermittently */
    private static int adCounter = 0;

    /** Banner ad view, created on the first ad load */
    private AdView adView;

    /** Fragment setup */
    protected final Bundle fragBundle = new Bundle();

    /** Callback to run once the menu action proceeds */
    private AdClosedCallback pendingCallback;

    /**
     * Retrieves size of ad that will display in the container.
     *
     * @return Optimal ad size for adaptive dimensions
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width
        Display display = getWindowManager().getDefaultDisplay();
        // Example: widthPixels 1080 at density 2.625 gives 1080 / 2.625 = 411.4, truncated to a
        // 411 dp ad width.
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        // Convert device space to measurable pixel units
        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Switches to the history page.
     */
    private void showHistoryPage() {
        // Pager positions are ResType ordinals, so these calls depend on the enum order.
        contentPager.setCurrentItem(ResType.RES_HISTORY.ordinal(), true);
    }

    /**
     * Switches to the odds page.
     */
    private void showOddsPage() {
        contentPager.setCurrentItem(ResType.RES_ODDS.ordinal(), true);
    }

    /**
     * Switches to the frequency or payouts page distinguished by {@link ResType}.
     *
     * @param which Which type of data to show
     */
    private void showPage(ResType which) {
        contentPager.setCurrentItem(which.ordinal(), true);
    }

    /**
     * Switches to the quick pick page.
     */
    private void showQpPage() {
        contentPager.setCurrentItem(ResType.RES_QP.ordinal(), true);
    }

    /**
     * The initialization status is ignored; ads are requested once the SDK is ready.
     */
    private void onAdsInitialized(InitializationStatus initializationStatus) {
        loadAd();
    }

    /**
     * Prepares the history page for the given range of games.
     *
     * @param range How many games to fetch results for the history browser
     *
     * @return Callback that switches to the history page
     */
    protected AdClosedCallback callbackHistory(int range) {
        // The fragment must already be registered at its position. The offscreen limit keeps every
        // page alive once created.
        HistoryFragment fragment =
                (HistoryFragment) contentAdapter.getRegisteredFragment(ResType.RES_HISTORY.ordinal());

        // Reset the fragment and pass the new range
        fragment.clearGames();
        fragBundle.clear();
        fragBundle.putInt("range", range);
        fragment.setArguments(new Bundle(fragBundle));

        // The fragment is prepared now. The returned callback only switches pages, after any ad.
        return () -> showHistoryPage();
    }

    /**
     * Prepares the odds page for the current game.
     *
     * @return Callback that switches to the odds page
     */
    protected AdClosedCallback callbackOdds() {
        WebViewFragment fragment =
                (WebViewFragment) contentAdapter.getRegisteredFragment(ResType.RES_ODDS.ordinal());

        // Prepare to load relevant data and prepare fragment to show page
        fragment.loadUrl(getOddsUrl());

        return () -> showOddsPage(); // Display WebView
    }

    /**
     * Prepares the payouts or frequency page with the given URL.
     *
     * @param which     Which type of data to show
     * @param gameUrl   HTML page that will be loaded
     *
     * @return Callback that switches to the page
     */
    protected AdClosedCallback callbackPayoutFreq(ResType which, String gameUrl) {
        WebViewFragment fragment;
        // Any type other than RES_PAYOUTS is treated as frequency.
        if (ResType.RES_PAYOUTS == which) {
            fragment =
                    (PayoutsFragment) contentAdapter.getRegisteredFragment(ResType.RES_PAYOUTS.ordinal());
        } else {
            fragment =
                    (FrequencyFragment)
                            contentAdapter.getRegisteredFragment(ResType.RES_FREQUENCY.ordinal());
        }

        // Prepare to load a new URL into an awaiting WebView
        fragment.loadUrl(gameUrl);

        // Display WebView
        return () -> showPage(which);
    }

    /**
     * Prepares the quick pick page.
     *
     * @return Callback that switches to the quick pick page
     */
    protected AdClosedCallback callbackQp() {
        QpFragment fragment =
                (QpFragment) contentAdapter.getRegisteredFragment(ResType.RES_QP.ordinal());

        // Reset the fragment and pass the number of games to generate
        fragment.clearGames();
        fragBundle.clear();
        // The quick pick page is told to generate 25 games.
        fragBundle.putInt("maxGames", 25);
        fragment.setArguments(new Bundle(fragBundle));

        return () -> showQpPage();
    }

    /**
     * Executes the specified callback after closing the sidebar if specified, showing an
     * interstitial ad first on every third call.
     *
     * @param callback Code to execute after closing the ad
     * @param isMenu Whether the request came from the sidebar as opposed to popup
     */
    public void doMenuAction(AdClosedCallback callback, boolean isMenu) {
        // Close the drawer layout if initiated from a menu action
        if (isMenu) drawerLayout.closeDrawers();

        // Stored even when null. The ad listener runs whatever callback is current when the event
        // fires.
        pendingCallback = callback;
        if (callback != null) {
            // Show an interstitial ad if one is loaded and the activity is in the foreground
            if (isResumed && interstitialAd != null && (adCounter % 3) == 0) {
                // Run the callback on each ad event
                interstitialAd.setFullScreenContentCallback(
                        new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                                // The callback runs on click, impression, show, dismissal and
                                // failure. It can therefore run several times for one ad and must
                                // tolerate repeats; a page switch to the same page does.
                                pendingCallback.callback();
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Set the ad reference to null so you don't show the ad a second
                                // time.
                                interstitialAd = null;

                                pendingCallback.callback();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                // Set the ad reference to null so don't try to show the ad again.
                                interstitialAd = null;

                                pendingCallback.callback();
                            }

                            @Override
                            public void onAdImpression() {
                                pendingCallback.callback();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                pendingCallback.callback();
                            }
                        });
                // Navigation happens through the listener above, not after this call.
                interstitialAd.show(this);
            } else
                callback.callback();

            // Display ads once every three menu taps
            ++adCounter;
        }
    }

    /**
     * Creates a request for both ad modes.
     *
     * @return Ad request for banner and interstitial ads
     */
    protected AdRequest getAdRequest() {
        // Initialize ad request used for interstitial and banner ads
        return new AdRequest.Builder().build();
    }

    protected void loadAd() {
        AdRequest adRequest = getAdRequest();

        // The banner is created and loaded once per activity. The interstitial below is requested
        // on every call, including each onResume.
        if (adView == null) {
            // Instantiate a banner ad
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.BannerID));

            // Associate with view in XML layout
            adContainer.addView(adView);

            // Size properly for the current device screen
            adView.setAdSize(getAdSize());

            // Start loading the ad in the background.
            adView.loadAd(adRequest);
        }

        // A loaded ad replaces the previous reference.
        InterstitialAd.load(this,
                getString(R.string.InterstitalID), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        super.onAdLoaded(ad);

                        // The interstitialAd reference will be null until an ad is loaded.
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // On failure, interstitialAd keeps its previous value, possibly null.
                        super.onAdFailedToLoad(adError);
                    }
                });
    }

    /**
     * Ensure banner is freed from memory.
     */
    @Override
    protected void onDestroy() {
        if (adView != null) adView.destroy();

        super.onDestroy();
    }

    /**
     * Disables interstitial advertising.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // No interstitial may be shown while the activity is paused.
        isResumed = false;
    }

    /**
     * Load banner and interstitial ads.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadAd();
        // Set after loading is requested. onStart has already allowed interstitials before this.
        isResumed = true;
    }

    /**
     * Enables interstitial advertising.
     */
    @Override
    protected void onStart() {
        super.onStart();
        isResumed = true;
    }

    /**
     * Disables interstitial advertising.
     */
    @Override
    protected void onStop() {
        super.onStop();
        isResumed = false;
    }

    /**
     * Sets the ad-supported layout, initializes the ad container and mobile ads, and then shows
     * the content.
     */
    @Override
    protected void showContent() {
        // Replaces the whole layout on each call, so super.showContent looks up every view again.
        setContentView(R.layout.main_ads);

        // Obtain reference to view in main layout
        adContainer = findViewById(R.id.adContainerView);
        // A banner made for an earlier layout moves to the new container.
        if (adView != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
            adContainer.addView(adView);
        }

        // Initialization is asynchronous; loadAd runs when it completes, in addition to the
        // onResume call.
        MobileAds.initialize(this, this::onAdsInitialized);

        super.showContent();
    }

    /**
     * Implements a callback issued after an ad is dismissed.
     */
    public interface AdClosedCallback {
        /**
         * Invoked once an ad event occurs, or directly when no ad is shown.
         */
        void callback();
    }
}
