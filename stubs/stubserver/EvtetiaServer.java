// Stand-in for the evtetia SDK's ad server ("https://sdk.adservice.example/v1/" in com.evtetia.util),
// served under /evtetia/ (see AdServer). req.php answers the ads of the caller's inventory for the
// form's type and zone; click.php, view.php and video_view.php record a known ad's id, key (and mute);
// track/NAME?hops=N redirects N times before it records the landing, for tracking links that hop.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EvtetiaServer {
    private final AdServer server;
    private final List<Object[]> inventory = new CopyOnWriteArrayList<>();
    private final Map<String, List<Map<String, String>>> records = new ConcurrentHashMap<>();

    EvtetiaServer(AdServer server) {
        this.server = server;
    }

    /** The base URL for com.evtetia.util. */
    public String url() {
        return server.url() + "evtetia/";
    }

    /** Serves ad to requests of this type and zone ("" for requests without a zone). */
    public void addAd(String type, String zone, JSONObject ad) {
        inventory.add(new Object[]{type, zone, ad});
    }

    /** The forms received by "req.php", "click.php", "view.php", "video_view.php", and the "track" landings. */
    public List<Map<String, String>> recorded(String name) {
        return records.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>());
    }

    void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/evtetia/".length());
        Map<String, String> params = AdServer.params(exchange);
        if (name.startsWith("track/")) {
            int hops = Integer.parseInt(params.getOrDefault("hops", "0"));
            if (hops > 0) {
                params.put("hops", "" + (hops - 1));
                StringBuilder query = new StringBuilder();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
                }
                AdServer.redirect(exchange, "/evtetia/" + name + query);
                return;
            }
            params.put("path", name);
            recorded("track").add(params);
            AdServer.sendJson(exchange, 200, "{}");
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod()) || params.get("type") == null
                || params.get("package") == null || params.get("gai") == null) {
            AdServer.sendJson(exchange, 400, "{\"error\":\"not a device form\"}");
            return;
        }
        String zone = params.getOrDefault("zone", "");
        JSONArray ads = new JSONArray();
        boolean known = false;
        for (Object[] item : inventory) {
            JSONObject ad = (JSONObject) item[2];
            if (item[0].equals(params.get("type")) && item[1].equals(zone)) ads.put(ad);
            known |= ad.optString("id").equals(params.get("id")) && ad.optString("key").equals(params.get("key"));
        }
        switch (name) {
            case "req.php":
                recorded(name).add(params);
                AdServer.sendJson(exchange, 200, ads.toString());
                return;
            case "click.php":
            case "view.php":
            case "video_view.php":
                if (!known) {
                    AdServer.sendJson(exchange, 404, "{\"error\":\"unknown ad\"}");
                    return;
                }
                recorded(name).add(params);
                AdServer.sendJson(exchange, 200, "{\"status\":\"ok\"}");
                return;
            default:
                AdServer.sendJson(exchange, 404, "{\"error\":\"unknown call\"}");
        }
    }
}
