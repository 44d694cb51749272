/*
 * Stand-in for the game's online server (scores and awards of a profile, Platform's server calls), which can't be
 * had here. A small HTTP server on this machine keeps the scores and award flags it is sent and answers them back:
 * GET|POST /score?board=&name=&score= keeps the best score of the name on the board and the request body as the
 * name's award flags; GET /top?board=&count= gives the best scores, one "place TAB name TAB score" line each;
 * GET /awards?name= gives the name's award flags. Platform finds it through the system property "server.url".
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GameServer {

    private final HttpServer server;
    private final Map<String, Map<String, Integer>> scores = new HashMap<String, Map<String, Integer>>();
    private final Map<String, byte[]> awards = new HashMap<String, byte[]>();

    /** Listens on a free loopback port. */
    public GameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/score", this::score);
        server.createContext("/top", this::top);
        server.createContext("/awards", this::awards);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void score(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        Map<String, Integer> board = scores.computeIfAbsent(q.get("board"), k -> new HashMap<String, Integer>());
        board.merge(q.get("name"), Integer.valueOf(q.get("score")), Math::max);
        byte[] body = ex.getRequestBody().readAllBytes();
        if (body.length > 0) {
            awards.put(q.get("name"), body);
        }
        answer(ex, "OK".getBytes("UTF-8"));
    }

    private synchronized void top(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        List<Map.Entry<String, Integer>> rows = new ArrayList<Map.Entry<String, Integer>>(
                scores.getOrDefault(q.get("board"), new HashMap<String, Integer>()).entrySet());
        rows.sort((a, b) -> b.getValue() - a.getValue());
        StringBuilder text = new StringBuilder();
        int count = q.containsKey("count") ? Integer.parseInt(q.get("count")) : rows.size();
        for (int i = 0; i < rows.size() && i < count; i++) {
            text.append(i + 1).append('\t').append(rows.get(i).getKey()).append('\t').append(rows.get(i).getValue()).append('\n');
        }
        answer(ex, text.toString().getBytes("UTF-8"));
    }

    private synchronized void awards(HttpExchange ex) throws IOException {
        answer(ex, awards.getOrDefault(query(ex).get("name"), new byte[0]));
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static void answer(HttpExchange ex, byte[] body) throws IOException {
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
