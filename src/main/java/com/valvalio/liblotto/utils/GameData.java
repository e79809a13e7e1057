package com.valvalio.liblotto.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A game's name and its draws, in the order they were added.
 */
public class GameData {
    private String game;
    private final List<GameSet> gameSets = new ArrayList<>();

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public List<GameSet> getGameSets() {
        return gameSets;
    }

    /**
     * One draw: its date, multiplier, space-separated results, bonus ball, next draw, prize and
     * past-results link. Any field but the results may be null.
     */
    public static class GameSet {
        private final String date;
        private final String multiplier;
        private final String results;
        private final String bonus;
        private final String next;
        private final String prize;
        private final String pastResults;

        public GameSet(String date, String multiplier, String results, String bonus, String next,
                       String prize, String pastResults) {
            this.date = date;
            this.multiplier = multiplier;
            this.results = results;
            this.bonus = bonus;
            this.next = next;
            this.prize = prize;
            this.pastResults = pastResults;
        }

        public String getDate() {
            return date;
        }

        public String getMultiplier() {
            return multiplier;
        }

        public String getResults() {
            return results;
        }

        public String getBonus() {
            return bonus;
        }

        public String getNext() {
            return next;
        }

        public String getPrize() {
            return prize;
        }
    }
}
