/*
 * Generates random quick-pick number sets on the device, with no download. When the list is empty
 * on resume, a number-picker dialog asks how many sets to make, up to maxGames. Its genGames
 * callback stores the count and calls refreshFeed, which clears the list, runs buildData and
 * pushes the results to the adapter. The list, the count and the limit are static, so they are
 * shared by all instances and survive view recreation.
 */
package com.valvalio.liblotto.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valvalio.liblotto.utils.GameData;
import com.valvalio.liblotto.utils.GameFullData;
import com.valvalio.liblotto.utils.GameInfo;
import com.valvalio.liblotto.utils.LottoFragment;
import com.valvalio.liblotto.utils.NumberPickerFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class QpFragment extends LottoFragment implements NumberPickerFragment.qpListener {
    /**
     * Raw-typed static list that holds the GameData items built by buildData.
     */
    private final static List quickPickGames = new ArrayList();
    private static int gameCount;
    private static int maxGames;

    /**
     * Both ends are inclusive: min 1 and max 49 give nextInt(49), which is 0..48, plus 1, which is
     * 1..49. Each call creates a new Random.
     */
    private int randomInRange(int min, int max) {
        return new Random().nextInt((max - min) + 1) + min;
    }

    private void showNumberPicker(boolean flag) {
        if (!flag) return;

        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // A picker found by its tag is left alone; a new one is created and shown only when none
        // exists.
        NumberPickerFragment picker = (NumberPickerFragment) fragmentManager.findFragmentByTag("numPicker");
        if (null == picker) {
            Bundle arg = new Bundle();
            // maxGames is read from this fragment's arguments in onResume and passed as the
            // picker's upper limit.
            arg.putInt(NumberPickerFragment.KEY_MAX, maxGames);
            picker = new NumberPickerFragment();
            picker.setArguments(arg);
            picker.show(fragmentManager.beginTransaction(), "numPicker");
        }
    }

    public void buildData() {
        String game = GameInfo.getCurrentGame();
        GameFullData data = GameInfo.getGames().get(game);
        GameFullData.QpInfo info = data.getQpInfo();

        for (int i = 0; i < gameCount; i++) {
            List<Integer> numbers = new ArrayList<>();
            StringBuilder text = new StringBuilder();

            // For games with unique numbers, a repeated draw decrements count so the same slot is
            // drawn again; the regular range must hold at least getCount values or the loop never
            // ends.
            for (int count = 0; count < info.getCount(); count++) {
                int nextInt = randomInRange(info.getRegLow(), info.getRegHi());
                // Ensure number is unique
                if (info.isUnique() && numbers.contains(nextInt)) {
                        count--;
                } else {
                    numbers.add(nextInt);
                }
            }
            // Numbers are sorted ascending and joined by single spaces; the n < count - 1 check
            // keeps a trailing space off the last number.
            Collections.sort(numbers);
            for (int n = 0; n < numbers.size(); n++) {
                text.append(Integer.toString(numbers.get(n)));
                if (n < (info.getCount() - 1)) {
                    text.append(" ");
                }
            }

            String bonus = null;
            // A bonus number is drawn only when getBonusHi is positive; otherwise it stays null.
            if (info.getBonusHi() > 0) {
                bonus = Integer.toString(randomInRange(info.getBonusLow(), info.getBonusHi()));
            }

            GameData dataQp = new GameData();
            dataQp.setGame(game);
            // Labels count from 1, so the first set is "Quick Pick #1".
            dataQp.getGameSets().add(new GameData.GameSet("Quick Pick #" +
                    Integer.toString(i+1), null, text.toString(), bonus, null, null, null));
            quickPickGames.add(dataQp);
        }
    }

    public void clearGames() {
        quickPickGames.clear();
        adapterClear();
    }

    @Override
    public void genGames(int num) {
        // The count is stored before the refresh because buildData reads it.
        gameCount = num;
        refreshFeed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (quickPickGames.size() > 0) {
            adapterUpdate(quickPickGames);
        }

        return view;
    }

    @Override
    public void onResume() {
        Bundle args = getArguments();
        if (null != args) {
            maxGames = args.getInt("maxGames");
        }

        // An empty list on resume opens the count picker.
        if (quickPickGames.isEmpty()) {
            showNumberPicker(true);
        }

        super.onResume();
    }

    @Override
    public void refreshFeed() {
        SwipeRefreshLayout swipeLayout = getSwipeRefreshLayout();

        if (swipeLayout != null) {
            swipeLayout.setRefreshing(true);
        }
        // Clearing before building makes every refresh replace the previous sets rather than
        // append to them.
        clearGames();
        buildData();
        adapterUpdate(quickPickGames);
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
        }
    }
}
