/*
 * Stand-in for the app's own art server (not available here): a small HTTP server on this machine
 * (JDK com.sun.net.httpserver). POST /session creates an art session and answers its id as
 * {"data":{"sessionId":...}}. Tests and the README's start point ServiceApi's setting at it.
 */
package localserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ArtServer {

    private final HttpServer server;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();

    public ArtServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/session", exchange -> {
            int status = 405;
            byte[] body = new byte[0];
            if ("POST".equals(exchange.getRequestMethod())) {
                String id = UUID.randomUUID().toString();
                sessions.add(id);
                status = 200;
                body = ("{\"data\":{\"sessionId\":\"" + id + "\"}}").getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The base URL for ServiceApi's setting. */
    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public boolean hasSession(String id) {
        return sessions.contains(id);
    }

    public void stop() {
        server.stop(0);
    }
}
