// Stand-in for the lottery results web site, which can't be reached here: a small HTTP server on
// this machine that computes the results, history, payout and frequency pages from a data file
// (stubs/host/draws.txt) on each request.
package com.valvalio.site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Lines of the data file, fields split by '|':
 * <pre>
 * yyyy-MM-dd|game|draw name (empty for a game's only draw)|numbers|bonus ball|multiplier
 * next|game|yyyy-MM-dd of the next draw|jackpot
 * code|payout and frequency code|game|draw name
 * payout|game|table title|match|prize
 * </pre>
 */
public class ResultsSite {
    /** Drawings on one history page. */
    public static final int PAGE_SIZE = 10;
    private static final DateTimeFormatter LONG = DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy", Locale.US);
    private static final DateTimeFormatter QUERY = DateTimeFormatter.ofPattern("MM-dd-yyyy", Locale.US);
    /** Class of the bonus ball's li, by game. */
    private static final Map<String, String> BONUS_CLASS = Map.of("Powerball", "red", "Mega Millions", "gold",
            "Cash4Life", "green");

    private static HttpServer server;
    /** The data file; read again on each request. */
    public static volatile Path data;

    record Draw(LocalDate date, String game, String name, String numbers, String bonus, String multiplier) {
        String series() {
            return name.isEmpty() ? game : game + " " + name;
        }
    }

    public static synchronized void start(Path dataFile, int port) throws IOException {
        data = dataFile;
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/results", e -> answer(e, results()));
        server.createContext("/history", e -> answer(e, history(e)));
        server.createContext("/apps/payout.php", e -> answer(e, payout(query(e).get("game"))));
        server.createContext("/apps/freq-chart.php", e -> answer(e, frequency(query(e))));
        server.start();
    }

    /** The game's history code: its name in lower case, spaces as dashes. */
    static String slug(String game) {
        return game.toLowerCase(Locale.US).replace(' ', '-');
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static List<String[]> lines(String kind) throws IOException {
        List<String[]> out = new ArrayList<>();
        for (String line : Files.readAllLines(data)) {
            String[] f = line.split("\\|", -1);
            if (!line.startsWith("#") && f.length > 1 && (kind == null ? f[0].matches("\\d{4}-\\d\\d-\\d\\d") : f[0].equals(kind))) {
                out.add(f);
            }
        }
        return out;
    }

    /** Every draw, newest first; a day's draws in the reverse of their file order. */
    static List<Draw> draws() throws IOException {
        List<Draw> draws = new ArrayList<>();
        for (String[] f : lines(null)) {
            draws.add(new Draw(LocalDate.parse(f[0]), f[1], f[2], f[3], f[4], f[5]));
        }
        List<Draw> newest = new ArrayList<>(draws);
        Collections.reverse(newest);
        newest.sort(Comparator.comparing(Draw::date).reversed());
        return newest;
    }

    private static String balls(Draw d) {
        StringBuilder sb = new StringBuilder("<ul class=\"resultsNums\">");
        for (String n : d.numbers().split(" ")) sb.append("<li>").append(n).append("</li>");
        if (!d.bonus().isEmpty()) {
            sb.append("<li class=\"").append(BONUS_CLASS.getOrDefault(d.game(), "orange")).append("\">")
                    .append(d.bonus()).append("</li>");
        }
        if (!d.multiplier().isEmpty()) sb.append("<li class=\"multiplier\">").append(d.multiplier()).append("</li>");
        return sb.append("</ul>").toString();
    }

    /** One resultsgame block a draw series, with its latest draw, in the order the series first appear. */
    static String results() throws IOException {
        Map<String, String[]> next = new HashMap<>();
        for (String[] f : lines("next")) next.put(f[1], f);
        List<Draw> all = draws();
        Collections.reverse(all);
        Map<String, Draw> latest = new LinkedHashMap<>();
        for (Draw d : all) latest.put(d.series(), d);
        StringBuilder sb = new StringBuilder("<h1>Latest results</h1>");
        for (Draw d : latest.values()) {
            sb.append("<div class=\"resultsgame\"><a title=\"").append(d.game()).append("\" href=\"/games/")
                    .append(slug(d.game())).append("\">").append(d.game()).append("</a>")
                    .append("<div class=\"resultsdrawing\"><h2>").append(d.series()).append("</h2><time>")
                    .append(LONG.format(d.date())).append("</time>").append(balls(d));
            String[] n = next.get(d.game());
            if (n != null) {
                sb.append("<div class=\"resultsnextdate\">").append(LONG.format(LocalDate.parse(n[2]))).append("</div>");
                if (!n[3].isEmpty()) {
                    sb.append("<div class=\"resultsJackpotAmount\">Next Jackpot: ").append(n[3]).append("</div>");
                }
            }
            sb.append("</div><div class=\"resultsbuttonrow\"><a href=\"/past-results/").append(slug(d.game()))
                    .append("\">Past Results</a></div></div>");
        }
        return sb.toString();
    }

    /** A game's draws from start to end (MM-dd-yyyy), newest first, PAGE_SIZE a page. */
    static String history(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        LocalDate start = LocalDate.parse(q.get("start"), QUERY);
        LocalDate end = LocalDate.parse(q.get("end"), QUERY);
        int page = Integer.parseInt(q.getOrDefault("page", "1"));
        List<Draw> found = new ArrayList<>();
        for (Draw d : draws()) {
            if (slug(d.game()).equals(q.get("game")) && !d.date().isBefore(start) && !d.date().isAfter(end)) {
                found.add(d);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Draw d : found.subList(Math.min(found.size(), (page - 1) * PAGE_SIZE), Math.min(found.size(), page * PAGE_SIZE))) {
            sb.append("<div class=\"resultsdrawing\">");
            if (!d.name().isEmpty()) sb.append("<span class=\"TOD\">").append(d.name()).append("</span>");
            sb.append("<time>").append(LONG.format(d.date())).append("</time>").append(balls(d)).append("</div>");
        }
        if (found.size() > page * PAGE_SIZE) {
            sb.append("<div class=\"iconlink\"><a href=\"http://").append(exchange.getRequestHeaders().getFirst("Host"))
                    .append("/history?game=").append(q.get("game")).append("&start=").append(q.get("start"))
                    .append("&end=").append(q.get("end")).append("&page=").append(page + 1).append("\">Next page</a></div>");
        }
        return sb.toString();
    }

    /** The game and draw name a payout or frequency code stands for. */
    private static String[] code(String code) throws IOException {
        for (String[] f : lines("code")) {
            if (f[1].equals(code)) return f;
        }
        return null;
    }

    /** The payout tables of the code's game: a datagrid table each, after an h3 of its title if it has one. */
    static String payout(String code) throws IOException {
        String[] c = code(code);
        Map<String, StringBuilder> tables = new LinkedHashMap<>();
        for (String[] f : lines("payout")) {
            if (c != null && f[1].equals(c[2])) {
                tables.computeIfAbsent(f[2], t -> new StringBuilder("<tr><th>Match</th><th>Prize</th></tr>"))
                        .append("<tr><td>").append(f[3]).append("</td><td>").append(f[4]).append("</td></tr>");
            }
        }
        StringBuilder sb = new StringBuilder();
        tables.forEach((title, rows) -> sb.append(title.isEmpty() ? "" : "<h3>" + title + "</h3>").append("<div class=\"datagrid\"><table>")
                .append(rows).append("</table></div>"));
        return sb.toString();
    }

    /** How often each number came up in the code's last 20, 50 or 100 draws (drawset 0, 1, 2). */
    static String frequency(Map<String, String> q) throws IOException {
        String[] c = code(q.get("game"));
        int last = new int[]{20, 50, 100}[Integer.parseInt(q.getOrDefault("drawset", "0"))];
        boolean bonus = "ALL_BON".equals(q.get("ball"));
        Map<Integer, Integer> counts = new TreeMap<>();
        int seen = 0;
        for (Draw d : draws()) {
            if (c == null || seen == last || !d.game().equals(c[2]) || !d.name().equals(c[3])) continue;
            seen++;
            String balls = bonus ? d.bonus() : d.numbers();
            if (balls.isEmpty()) continue;
            for (String n : balls.split(" ")) counts.merge(Integer.parseInt(n), 1, Integer::sum);
        }
        StringBuilder sb = new StringBuilder("<center><h2>Number frequency</h2></center><center>Last ")
                .append(seen).append(" draws</center><div class=\"roundbox\">Choose a game</div><center><table>");
        counts.forEach((n, count) -> sb.append("<tr><td>").append(n).append("</td><td><img src=\"/imgs/orange.png\" width=\"")
                .append(10 * count).append("\" height=\"10\"></td><td>").append(count).append("</td></tr>"));
        return sb.append("</table></center>").toString();
    }
}
