package com.valvalio.fllotto;

/**
 * The latest results page, with the names of this state's games as they stand in R.array.games.
 */
public class ResultsFragment extends com.valvalio.liblotto.app.ResultsFragment {
    public static final String LOTTO = "Lotto";
    public static final String JACKPOT_TRIPLE_PLAY = "Jackpot Triple Play";
    public static final String CASH4LIFE = "Cash4Life";
    public static final String FANTASY5 = "Fantasy 5";
    public static final String PICK5 = "Pick 5";
    public static final String PICK4 = "Pick 4";
    public static final String PICK3 = "Pick 3";
    public static final String PICK2 = "Pick 2";
    public static final String CASH_POP = "Cash Pop";
}
