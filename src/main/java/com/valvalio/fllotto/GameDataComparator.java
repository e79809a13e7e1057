/*
 * Orders GameData entries by the date of their first game set, parsed as MM/dd/yyyy. Entries with
 * the same date are then ordered by draw time for Cash Pop, Fantasy 5 and the Pick games, or with
 * Double Play first for Powerball and Lotto. The raw compare casts both arguments and delegates to
 * compareGameSets.
 */
package com.valvalio.fllotto;

import com.valvalio.liblotto.utils.GameData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

class GameDataComparator implements Comparator {
    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

    public int compareGameSets(GameData gd1, GameData gd2) {
        try {
            Date gs1Date = sdf.parse(gd1.getGameSets().get(0).getDate());
            Date gs2Date = sdf.parse(gd2.getGameSets().get(0).getDate());
            int result = gs1Date.compareTo(gs2Date);
            String gameName = gd1.getGame();

            // On a tie, the game family is taken from gd1's name alone, and each family has its
            // own ordinal table for breaking the tie.
            if (result == 0) {
                if (gameName.contains(ResultsFragment.CASH_POP)) {
                    result = CashPopSort.getOrdinal(gd1.getGame());
                    result -= CashPopSort.getOrdinal(gd2.getGame());
                } else if (gameName.contains(ResultsFragment.FANTASY5) ||
                        gameName.contains(ResultsFragment.PICK5) ||
                        gameName.contains(ResultsFragment.PICK4) ||
                        gameName.contains(ResultsFragment.PICK3) ||
                        gameName.contains(ResultsFragment.PICK2)) {
                    result = MiddayEveningNightSort.getOrdinal(gd1.getGame());
                    result -= MiddayEveningNightSort.getOrdinal(gd2.getGame());
                } else if (gameName.contains(ResultsFragment.PB) || gameName.contains(ResultsFragment.LOTTO)) {
                    // If both names contain Double Play, or neither does, the result stays 0.
                    if (gd1.getGame().contains("Double Play") && !gd2.getGame().contains("Double Play")) {
                        result = -1;
                    } else if (!gd1.getGame().contains("Double Play") && gd2.getGame().contains("Double Play")) {
                        result = 1;
                    }
                }
            }
            return result;
        } catch (ParseException pe) {
            // A date that doesn't parse in this pattern stops the sort with an unchecked
            // exception.
            throw new RuntimeException(pe);
        }
    }

    @Override
    public int compare(Object gd1, Object gd2) {
        return compareGameSets((GameData) gd1, (GameData) gd2);
    }
}
