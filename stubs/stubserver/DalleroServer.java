// Stand-in for the Dallero ad server's protocol (see AdServer); written with its part of the project.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public class DalleroServer {
    private final AdServer server;

    DalleroServer(AdServer server) {
        this.server = server;
    }

    void handle(HttpExchange exchange) throws IOException {
        AdServer.sendJson(exchange, 404, "{\"error\":\"not served yet\"}");
    }
}
