package com.sysatix.sidebarlauncher.ads.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the maker's ad server (the ad config at /textbanner and the creative images), which
 * is not served here. Listens on 127.0.0.1 and answers GET /name with the file "name" under the
 * folder it is given (404 when there is none), read at each request. Point the program at it with
 * the system property sidebarlauncher.adserver=http://127.0.0.1:PORT/textbanner?package=com.sysatix.sidebarlauncher.
 */
public class AdServerStandIn implements HttpHandler {

    private final File folder;

    private HttpServer server;

    /** The paths asked for, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<String>();

    public AdServerStandIn(File folder) {
        this.folder = folder;
    }

    /** Starts listening on port (0: a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        requests.add(path);
        final File file = new File(folder, path.substring(1));
        if (file.isFile()) {
            final byte[] body = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, body.length);
            final OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }
}
