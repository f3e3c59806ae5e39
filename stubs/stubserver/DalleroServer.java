// Stand-in for the Dallero ad server's protocol (see AdServer): form POSTs (or GETs) to
// BASE/api/v2/<endpoint>, BASE being AdServer.url() + "dallero/". Apps are known by the tokens the
// caller registers with addApp; each answer is JSON computed from the request and this state, and
// every request is recorded so a run can read it back.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DalleroServer {
    private final AdServer server;
    private final Map<String, String> apps = new ConcurrentHashMap<>();
    private final Map<Integer, String> devices = new ConcurrentHashMap<>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());

    /** One request as received: its method, endpoint (e.g. "initialize") and decoded fields. */
    public static class Request {
        public final String method;
        public final String endpoint;
        public final Map<String, String> params;

        Request(String method, String endpoint, Map<String, String> params) {
            this.method = method;
            this.endpoint = endpoint;
            this.params = params;
        }
    }

    DalleroServer(AdServer server) {
        this.server = server;
    }

    /** The base URL to give ApiConfig.setBaseUrl. */
    public String baseUrl() {
        return server.url() + "dallero/";
    }

    /** Registers an app's token under its name. */
    public void addApp(String token, String name) {
        apps.put(token, name);
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The token's device ids issued by register. */
    public int devicesOf(String token) {
        int count = 0;
        for (String owner : devices.values()) if (owner.equals(token)) count++;
        return count;
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String prefix = "/dallero/api/v2/";
        Map<String, String> params = AdServer.params(exchange);
        String endpoint = path.startsWith(prefix) ? path.substring(prefix.length()) : "";
        requests.add(new Request(exchange.getRequestMethod(), endpoint, params));
        String token = params.get("token");
        String app = token == null ? null : apps.get(token);
        if (app == null) {
            AdServer.sendJson(exchange, 401, "{\"success\":false,\"error\":\"unknown token\"}");
            return;
        }
        switch (endpoint) {
            case "initialize":
                AdServer.sendJson(exchange, 200, "{\"success\":true,\"app\":" + quote(app) + "}");
                return;
            case "register": {
                int deviceId;
                synchronized (devices) {
                    deviceId = devices.size() + 1;
                    devices.put(deviceId, token);
                }
                AdServer.sendJson(exchange, 200, "{\"success\":true,\"device_id\":" + deviceId + "}");
                return;
            }
            default:
                AdServer.sendJson(exchange, 404, "{\"success\":false,\"error\":\"unknown endpoint\"}");
        }
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
