package com.valvalio.fllotto;

/**
 * Places the draws of the games that draw at midday and in the evening in their order of the day.
 */
class MiddayEveningNightSort {
    private static final String[] DRAWS = {"Midday", "Evening", "Night"};

    static int getOrdinal(String game) {
        return CashPopSort.ordinal(game, DRAWS);
    }
}
