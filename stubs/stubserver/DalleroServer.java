// Stand-in for the Dallero ad server's protocol (see AdServer): form POSTs (or GETs) to
// BASE/api/v2/<endpoint>, BASE being AdServer.url() + "dallero/". Apps are known by the tokens the
// caller registers with addApp, and ad units with their ads with addUnit; each answer is JSON computed from the request and this state, and
// every request is recorded so a run can read it back.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class DalleroServer {
    private final AdServer server;
    private final Map<String, String> apps = new ConcurrentHashMap<>();
    private final Map<Integer, String> devices = new ConcurrentHashMap<>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Unit> units = new ConcurrentHashMap<>();
    // result token -> the app token it was issued to
    private final Map<String, String> issued = new ConcurrentHashMap<>();
    private final Map<String, Boolean> shown = new ConcurrentHashMap<>();
    private final AtomicInteger lastResult = new AtomicInteger();

    /** An ad unit: its JSON object and the ads (JSON objects) that load hands out in turn. */
    private static class Unit {
        final String json;
        final String[] ads;
        int next;

        Unit(String json, String[] ads) {
            this.json = json;
            this.ads = ads;
        }
    }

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

    /**
     * Adds an ad unit of any app: unitJson like {"name":"Main","close_enable":true}, each ad a
     * JSON object with its "ad_id", "ad_type" (1 video), "link", "end_web", "action_type",
     * "action" and the fields its action needs.
     */
    public void addUnit(String unitId, String unitJson, String... adJsons) {
        units.put(unitId, new Unit(unitJson, adJsons));
    }

    /** The fields of the requests recorded for one endpoint, e.g. "statistics", in order. */
    public List<Map<String, String>> recorded(String endpoint) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Request request : requests()) if (request.endpoint.equals(endpoint)) found.add(request.params);
        return found;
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
            case "load": {
                Unit unit = units.get(String.valueOf(params.get("ad_unit_id")));
                if (unit == null || unit.ads.length == 0) {
                    AdServer.sendJson(exchange, 404, "{\"success\":false,\"error\":\"unknown ad unit\"}");
                    return;
                }
                String ad;
                synchronized (unit) {
                    ad = unit.ads[unit.next++ % unit.ads.length];
                }
                String resultToken = "rt-" + lastResult.incrementAndGet();
                issued.put(resultToken, token);
                AdServer.sendJson(exchange, 200, "{\"success\":true,\"unit\":" + unit.json + ",\"ad\":" + ad
                        + ",\"result_token\":" + quote(resultToken) + "}");
                return;
            }
            case "show": {
                String resultToken = String.valueOf(params.get("result_token"));
                if (!token.equals(issued.get(resultToken))) {
                    AdServer.sendJson(exchange, 404, "{\"success\":false,\"error\":\"unknown result token\"}");
                    return;
                }
                shown.put(resultToken, true);
                AdServer.sendJson(exchange, 200, "{\"success\":true}");
                return;
            }
            case "statistics":
            case "install":
            case "uninstall":
                AdServer.sendJson(exchange, 200, "{\"success\":true}");
                return;
            case "token-valid": {
                // Valid only for a result token issued to this app whose show was reported.
                String resultToken = String.valueOf(params.get("result_token"));
                boolean valid = token.equals(issued.get(resultToken)) && shown.containsKey(resultToken);
                AdServer.sendJson(exchange, 200, "{\"success\":true,\"valid\":" + valid + "}");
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
