/*
 * Holds the list of games as static state. initGames builds one GameFullData per name from three
 * arrays with matching indexes, keyed by name in insertion order, with a parallel list of names
 * for lookups by index. trim drops games without game sets from both collections. The current
 * game, base URL, URL and update flag are plain static values set and read through the accessors.
 * Although initGames and trim are instance methods reached through getInstance, all the state they
 * touch is static.
 */
package com.valvalio.liblotto.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameInfo {
    /**
     * Maps name to GameFullData in insertion order; names holds the same keys in the same order,
     * so an index from names picks a map entry.
     */
    private static final Map games = new LinkedHashMap<>();
    private static final List names = new ArrayList<>();
    private static GameInfo instance = new GameInfo();
    private static String currentGame;
    private static String historyBaseUrl;
    private static String url;
    private static boolean updateChecked;

    private GameInfo() {
    }

    public static GameFullData getGame(int index) {
        // trim removes a game from both games and names, so indexes follow the remaining games.
        return (GameFullData) games.get(names.get(index));
    }

    public static int getIndexOfGame(String gameStr) {
        // Returns -1 when the name is not known.
        return names.indexOf(gameStr);
    }

    public void initGames(
            final String[] gamesArr, final String[] historyArr, final String[] qpArr) {
        for (int i = 0; i < gamesArr.length; i++) {
            String gameStr = gamesArr[i];
            // Each qpArr entry needs at least six comma-separated fields. Fields one and three to
            // six must parse as integers, and field two is true only when it is "1". For example,
            // "5,1,69,1,26,2" gives QpInfo(5, true, 69, 1, 26, 2).
            String[] fields = qpArr[i].split(",");
            names.add(gameStr);
            GameFullData data = new GameFullData();
            data.setGame(gameStr);
            data.setHistoryUrl(historyArr[i]);
            data.setQpInfo(
                    new GameFullData.QpInfo(
                            Integer.parseInt(fields[0]),
                            fields[1].equals("1"),
                            Integer.parseInt(fields[2]),
                            Integer.parseInt(fields[3]),
                            Integer.parseInt(fields[4]),
                            Integer.parseInt(fields[5])));
            // A repeated name replaces the map value but adds a second entry to names.
            games.put(gameStr, data);
        }
        Iterator<String> it = games.keySet().iterator();
        // The first game in insertion order becomes current. An empty gamesArr makes next() throw
        // NoSuchElementException.
        currentGame = it.next();
    }

    public void trim() {
        // Keys are collected first and removed afterwards, because removing from the map while
        // iterating its entry set would throw ConcurrentModificationException.
        List<String> list = new ArrayList<>();
        for (Object o : games.entrySet()) {
            Map.Entry<String,GameFullData> game = (Map.Entry<String,GameFullData>) o;
            if (game.getValue().getGameSets().isEmpty()) list.add(game.getKey());
        }
        for (String k : list) {
            games.remove(k);
            // List.remove(Object) drops only the first matching name.
            names.remove(k);
        }
    }

    public static String getCurrentGame() {
        return GameInfo.currentGame;
    }

    /**
     * Returns the live map, so a caller's changes are seen everywhere.
     */
    public static Map<String, GameFullData> getGames() {
        return GameInfo.games;
    }

    public static String getHistoryBaseUrl() {
        return historyBaseUrl;
    }

    public static GameInfo getInstance() {
        return GameInfo.instance;
    }

    public static List<String> getNames() {
        return GameInfo.names;
    }

    public static String getUrl() {
        return url;
    }

    public static boolean isUpdateChecked() {
        return GameInfo.updateChecked;
    }

    public static void setCurrentGame(String currentGame) {
        GameInfo.currentGame = currentGame;
    }

    public static void setHistoryBaseUrl(String historyBaseUrl) {
        GameInfo.historyBaseUrl = historyBaseUrl;
    }

    public static void setIsUpdateChecked(boolean updateChecked) {
        GameInfo.updateChecked = updateChecked;
    }

    public static void setUrl(String url) {
        GameInfo.url = url;
    }
}
