package com.valvalio.fllotto;

/**
 * Places Cash Pop's draws in their order of the day.
 */
class CashPopSort {
    private static final String[] DRAWS = {"Morning", "Matinee", "Afternoon", "Evening", "Late Night"};

    /**
     * The place of the first of draws that the game's name contains; draws.length for none.
     */
    static int ordinal(String game, String[] draws) {
        for (int i = 0; i < draws.length; i++) {
            if (game.contains(draws[i])) return i;
        }
        return draws.length;
    }

    static int getOrdinal(String game) {
        return ordinal(game, DRAWS);
    }
}
