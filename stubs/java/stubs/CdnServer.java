/*
 * Stand-in for the publisher's CDN that the game's first-run download (ResourceDownloader) asks for its
 * resource packs. The real host can't be had here; this small HTTP server on this machine answers the same
 * two steps: GET /external/api/cdn/?...&set=<set> gives the URL of the pack, GET /dat/<set>.zip gives the pack
 * (a zip) read from a folder. The game finds it through the system property "cdn.url".
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class CdnServer {

    private final HttpServer server;
    private final File packs;

    /** Serves the packs <set>.zip of the folder on a free loopback port. */
    public CdnServer(File packs) throws IOException {
        this.packs = packs;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/external/api/cdn/", this::packUrl);
        server.createContext("/dat/", this::pack);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void packUrl(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getQuery();
        String set = query == null ? "" : query.replaceAll(".*(?:^|&)set=([^&]*).*", "$1");
        answer(ex, 200, (url() + "/dat/" + set + ".zip").getBytes("UTF-8"));
    }

    private void pack(HttpExchange ex) throws IOException {
        File f = new File(packs, new File(ex.getRequestURI().getPath()).getName());
        if (f.isFile()) {
            answer(ex, 200, Files.readAllBytes(f.toPath()));
        } else {
            answer(ex, 404, new byte[0]);
        }
    }

    private static void answer(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
