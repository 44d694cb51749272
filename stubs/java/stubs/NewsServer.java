/*
 * Stand-in for the publisher's news server (wap.publisher.example) that the SDK's news window (GameThread ->
 * NewsFetcher -> NewsFeed) asks for the latest news, and for the vendor host (vendor.example) GameThread pings
 * at start. The real hosts can't be had here; this small HTTP server on this machine answers the same calls:
 * GET /external/api/news/latest/?...&last_id=<n> gives the news XML (<newsList><item type="news_new_game_1">,
 * the tags WindowInfo reads) holding the items newer than last_id, GET /img/<n>.png gives a small PNG (the
 * items' pictures), GET /game/<n> (the items' links) and GET / (the vendor ping) answer 200.
 * The SDK finds it through the system properties "news.url" and "vendor.url".
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class NewsServer {

    /** The items served: guid, title. */
    private static final String[][] ITEMS = { { "1", "New game: Scrubs 2" }, { "2", "Scrubs update" } };

    private final HttpServer server;
    private int newsRequests = 0;
    private String lastIdAsked = null;

    /** Serves the news on a free loopback port. */
    public NewsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/external/api/news/latest/", this::news);
        server.createContext("/img/", ex -> answer(ex, 200, png(32, 32)));
        server.createContext("/", ex -> answer(ex, 200, new byte[0]));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The link of an item (its "more" action). */
    public String link(String guid) {
        return url() + "/game/" + guid;
    }

    public void stop() {
        server.stop(0);
    }

    /** How many times the news were asked for. */
    public synchronized int newsRequests() {
        return newsRequests;
    }

    /** The last_id of the last news request. */
    public synchronized String lastIdAsked() {
        return lastIdAsked;
    }

    private void news(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getQuery();
        String last = query == null ? "" : query.replaceAll(".*(?:^|&)last_id=([^&]*).*", "$1");
        long lastId = last.matches("\\d+") ? Long.parseLong(last) : 0;
        synchronized (this) {
            newsRequests++;
            lastIdAsked = last;
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<newsList>\n");
        for (String[] item : ITEMS) {
            if (Long.parseLong(item[0]) <= lastId) {
                continue;
            }
            xml.append("<item type=\"news_new_game_1\">")
                .append("<guid>").append(item[0]).append("</guid>")
                .append("<title>").append(item[1]).append("</title>")
                .append("<pubDate>2026-12-01</pubDate>")
                .append("<gameName>Scrubs</gameName>")
                .append("<description>").append(item[1]).append(": news text of item ").append(item[0])
                .append(".</description>")
                .append("<image url=\"").append(url()).append("/img/").append(item[0])
                .append(".png\" cache=\"img").append(item[0]).append("\"/>")
                .append("<more text=\"More\" action=\"").append(link(item[0])).append("\"/>")
                .append("</item>\n");
        }
        xml.append("</newsList>\n");
        answer(ex, 200, xml.toString().getBytes("UTF-8"));
    }

    private static void answer(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A plain grey RGB PNG. */
    private static byte[] png(int w, int h) throws IOException {
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(rows)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w * 3; x++) {
                    z.write(0x99);
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(ihdr);
        hd.writeInt(w);
        hd.writeInt(h);
        hd.write(new byte[] { 8, 2, 0, 0, 0 });
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", rows.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        out.writeInt(data.length);
        out.write(type.getBytes("US-ASCII"));
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
