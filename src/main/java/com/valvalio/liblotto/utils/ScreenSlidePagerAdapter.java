/*
 * Supplies the results pager's pages, one for each ResultsActivity.ResType before RES_MAX, with
 * the position equal to the ordinal. Four types get fixed fragment classes, and the others are
 * built by the factory, which is also the FragmentActivity that owns the pager.
 * getRegisteredFragment finds an existing page through the fragment manager by the tag "f" plus
 * position.
 */
package com.valvalio.liblotto.utils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.valvalio.liblotto.app.FrequencyFragment;
import com.valvalio.liblotto.app.PayoutsFragment;
import com.valvalio.liblotto.app.QpFragment;
import com.valvalio.liblotto.app.ResultsActivity;
import com.valvalio.liblotto.app.WebViewFragment;

public class ScreenSlidePagerAdapter extends FragmentStateAdapter {
    /**
     * Pages are ordinals 0 up to RES_MAX minus one; RES_MAX has ordinal 6, so there are pages 0 to
     * 5.
     */
    private static final int pageCount = ResultsActivity.ResType.RES_MAX.ordinal();
    private final FragmentManager fragmentManager;
    private final ScreenSlidePagerAdapter.GetLottoFragment lottoFragmentFactory;

    public ScreenSlidePagerAdapter(
            FragmentManager fragmentManager, ScreenSlidePagerAdapter.GetLottoFragment lottoFragmentFactory) {
        // The factory must be a FragmentActivity; otherwise the cast throws.
        super(((FragmentActivity) lottoFragmentFactory));
        this.fragmentManager = fragmentManager;
        this.lottoFragmentFactory = lottoFragmentFactory;
    }

    @Override
    @NonNull
    public Fragment createFragment(int position) {
        // position must be below pageCount, which getItemCount keeps for calls made by the pager.
        ResultsActivity.ResType rt = ResultsActivity.ResType.values()[position];
        switch (rt) {
            case RES_QP:
                return new QpFragment();
            case RES_ODDS:
                return new WebViewFragment();
            case RES_PAYOUTS:
                return new PayoutsFragment();
            case RES_FREQUENCY:
                return new FrequencyFragment();
            default: // remaining pages are created by the hosting activity
                return lottoFragmentFactory.newInstance(position);
        }
    }

    public Fragment getRegisteredFragment(int position) {
        // NumberPickerFragment finds the quick-pick page by this same tag scheme.
        Fragment f = fragmentManager.findFragmentByTag("f" + position);
        // create a new fragment when none is registered under this tag
        return f == null ? createFragment(position) : f;
    }

    @Override
    public int getItemCount() {
        return pageCount;
    }

    public interface GetLottoFragment {
        Fragment newInstance(int position);
    }
}
