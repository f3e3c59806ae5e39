// Stand-in for the Evtetia ad server's protocol (see AdServer); written with its part of the project.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public class EvtetiaServer {
    private final AdServer server;

    EvtetiaServer(AdServer server) {
        this.server = server;
    }

    void handle(HttpExchange exchange) throws IOException {
        AdServer.sendJson(exchange, 404, "{\"error\":\"not served yet\"}");
    }
}
