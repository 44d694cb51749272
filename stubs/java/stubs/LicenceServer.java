/*
 * Stand-in for the publisher's HTTP licence server that LicenseChecker asks in its "server" mode, which can't be
 * had here. A small HTTP server on this machine that refuses every licence request (HTTP 403) and counts them.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

public final class LicenceServer {

    private final HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();

    /** Listens on a free loopback port. */
    public LicenceServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::refuse);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/licence";
    }

    /** The number of licence requests it has refused. */
    public int requests() {
        return requests.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void refuse(HttpExchange ex) throws IOException {
        ex.getRequestBody().readAllBytes();
        requests.incrementAndGet();
        ex.sendResponseHeaders(403, -1);
        ex.close();
    }
}
