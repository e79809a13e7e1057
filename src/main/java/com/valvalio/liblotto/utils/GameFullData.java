package com.valvalio.liblotto.utils;

/**
 * A game with its history code and its quick-pick rules.
 */
public class GameFullData extends GameData {
    private String historyUrl;
    private QpInfo qpInfo;

    public String getHistoryUrl() {
        return historyUrl;
    }

    public void setHistoryUrl(String historyUrl) {
        this.historyUrl = historyUrl;
    }

    public QpInfo getQpInfo() {
        return qpInfo;
    }

    public void setQpInfo(QpInfo qpInfo) {
        this.qpInfo = qpInfo;
    }

    /**
     * How many numbers a pick has, whether they are distinct, and the inclusive regular and bonus
     * ranges. A bonus high of zero or less means the game has no bonus ball.
     */
    public static class QpInfo {
        private final int count;
        private final boolean unique;
        private final int regHi;
        private final int regLow;
        private final int bonusHi;
        private final int bonusLow;

        public QpInfo(int count, boolean unique, int regHi, int regLow, int bonusHi, int bonusLow) {
            this.count = count;
            this.unique = unique;
            this.regHi = regHi;
            this.regLow = regLow;
            this.bonusHi = bonusHi;
            this.bonusLow = bonusLow;
        }

        public int getCount() {
            return count;
        }

        public boolean isUnique() {
            return unique;
        }

        public int getRegHi() {
            return regHi;
        }

        public int getRegLow() {
            return regLow;
        }

        public int getBonusHi() {
            return bonusHi;
        }

        public int getBonusLow() {
            return bonusLow;
        }
    }
}
