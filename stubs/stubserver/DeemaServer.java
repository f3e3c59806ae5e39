// Stand-in for the Deema ad server's protocol (see AdServer): GET /deema/?c=b|v|n&placementId=...
// answers the ad of that type that the caller's inventory holds for the placement, in the JSON that
// selmevex.deema.sdk's RequestAPI parses, else {"error": ...}. It also serves the video and image
// files its answers name and records the impressions and clicks their tracking URLs report.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeemaServer {
    private final AdServer server;
    private final Map<Integer, Ad> inventory = new ConcurrentHashMap<>();
    private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Integer> events = new ConcurrentHashMap<>();

    /** One placement's ad; fields a type does not use stay unset. */
    private static class Ad {
        String type, html, deal, mediaType, clickThrough, title, description, link;
        byte[] file;
        int width, height, skipmin;
        boolean skip;
        double cpm;
    }

    DeemaServer(AdServer server) {
        this.server = server;
    }

    public void addBanner(int placementId, String html, int width, int height, String deal, double cpm) {
        Ad ad = ad("b", width, height, deal, cpm);
        ad.html = html;
        inventory.put(placementId, ad);
    }

    /** A video ad whose VAST names one media file of that type and size; skipmin counts only with skip. */
    public void addVideo(int placementId, byte[] media, String mediaType, int width, int height,
                         String clickThrough, boolean skip, int skipmin, String deal, double cpm) {
        Ad ad = ad("v", width, height, deal, cpm);
        ad.file = media;
        ad.mediaType = mediaType;
        ad.clickThrough = clickThrough;
        ad.skip = skip;
        ad.skipmin = skipmin;
        inventory.put(placementId, ad);
    }

    /** A native ad; without image it has two assets, without link its answer has no "link". */
    public void addNative(int placementId, String title, String description, byte[] image, int width, int height,
                          String link, double cpm) {
        Ad ad = ad("n", width, height, null, cpm);
        ad.title = title;
        ad.description = description;
        ad.file = image;
        ad.link = link;
        inventory.put(placementId, ad);
    }

    private static Ad ad(String type, int width, int height, String deal, double cpm) {
        Ad ad = new Ad();
        ad.type = type;
        ad.width = width;
        ad.height = height;
        ad.deal = deal;
        ad.cpm = cpm;
        return ad;
    }

    /** The query fields of every ad request so far. */
    public List<Map<String, String>> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public int impressions(int placementId) {
        return events.getOrDefault("imp/" + placementId, 0);
    }

    public int clicks(int placementId) {
        return events.getOrDefault("click/" + placementId, 0);
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/deema/".length());
        try {
            if (path.isEmpty()) {
                answerAd(exchange);
                return;
            }
            String[] parts = path.split("/");
            Ad ad = parts.length == 2 ? inventory.get(Integer.parseInt(parts[1])) : null;
            if (ad != null && (parts[0].equals("imp") || parts[0].equals("click"))) {
                events.merge(path, 1, Integer::sum);
                AdServer.send(exchange, 200, "text/plain", new byte[0]);
            } else if (ad != null && ad.file != null && (parts[0].equals("media") || parts[0].equals("image"))) {
                AdServer.send(exchange, 200, ad.mediaType != null ? ad.mediaType : "image/png", ad.file);
            } else {
                AdServer.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (NumberFormatException | JSONException e) {
            AdServer.sendJson(exchange, 400, "{\"error\":\"bad request\"}");
        }
    }

    private void answerAd(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> params = AdServer.params(exchange);
        requests.add(params);
        String type = params.get("c");
        String placement = params.get("placementId");
        Ad ad = null;
        try {
            ad = inventory.get(Integer.parseInt(placement));
        } catch (NumberFormatException ignored) {
        }
        if (ad == null || !ad.type.equals(type)) {
            AdServer.sendJson(exchange, 200, new JSONObject()
                    .put("error", "no ad of type " + type + " for placement " + placement).toString());
            return;
        }
        String base = server.url() + "deema/";
        JSONObject answer = new JSONObject().put("placementId", Integer.parseInt(placement)).put("pricing-cpm", ad.cpm);
        if (type.equals("b")) {
            answer.put("adm", ad.html).put("width", ad.width).put("height", ad.height).put("deal", ad.deal);
        } else if (type.equals("v")) {
            answer.put("adm", vast(ad, placement, base)).put("deal", ad.deal)
                    .put("skip", ad.skip ? 1 : 0);
            if (ad.skip) answer.put("skipmin", ad.skipmin);
        } else {
            answer.put("adm", nativeAd(ad, placement, base).toString());
        }
        AdServer.sendJson(exchange, 200, answer.toString());
    }

    private static String vast(Ad ad, String placement, String base) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<VAST version=\"3.0\"><Ad id=\"" + placement + "\"><InLine>"
                + "<AdSystem>Deema</AdSystem><AdTitle>placement " + placement + "</AdTitle>"
                + "<Impression><![CDATA[" + base + "imp/" + placement + "]]></Impression>"
                + "<Creatives><Creative><Linear><Duration>00:00:15</Duration>"
                + "<VideoClicks><ClickThrough><![CDATA[" + ad.clickThrough + "]]></ClickThrough>"
                + "<ClickTracking><![CDATA[" + base + "click/" + placement + "]]></ClickTracking></VideoClicks>"
                + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"" + ad.mediaType + "\" width=\"" + ad.width
                + "\" height=\"" + ad.height + "\"><![CDATA[" + base + "media/" + placement + "]]></MediaFile>"
                + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    private static JSONObject nativeAd(Ad ad, String placement, String base) throws JSONException {
        JSONArray assets = new JSONArray()
                .put(new JSONObject().put("id", 1).put("title", new JSONObject().put("text", ad.title)))
                .put(new JSONObject().put("id", 2).put("data", new JSONObject().put("value", ad.description)));
        if (ad.file != null) {
            assets.put(new JSONObject().put("id", 3).put("img", new JSONObject()
                    .put("url", base + "image/" + placement).put("w", ad.width).put("h", ad.height)));
        }
        JSONObject adm = new JSONObject().put("ver", "1.2")
                .put("imptrackers", new JSONArray().put(base + "imp/" + placement))
                .put("jstracker", "<script src=\"" + base + "imp/" + placement + "?js=1\"></script>")
                .put("assets", assets);
        if (ad.link != null) {
            adm.put("link", new JSONObject().put("url", ad.link)
                    .put("clicktrackers", new JSONArray().put(base + "click/" + placement)));
        }
        return adm;
    }
}
