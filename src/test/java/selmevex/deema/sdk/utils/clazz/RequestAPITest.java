/*
 * Tests RequestAPI's three request types against a local AdServer. Each request gets a fresh
 * Answer listener, which keeps the first callback, and the test waits on it through
 * StandIn.waitFor. The tests check the fields parsed from each response type, that the server's
 * error text is passed on, that device values with URL-special characters arrive unchanged, and
 * that HttpTools.getHttpConnection yields a readable body.
 */
package selmevex.deema.sdk.utils.clazz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import selmevex.deema.sdk.StandIn;
import selmevex.deema.sdk.utils.listeners.onRequestBanner;
import selmevex.deema.sdk.utils.listeners.onRequestNative;
import selmevex.deema.sdk.utils.listeners.onRequestVideo;
import selmevex.deema.sdk.vast.model.SuccessBannerResponse;
import selmevex.deema.sdk.vast.model.SuccessNativeResponse;
import selmevex.deema.sdk.vast.model.SuccessVideoResponse;
import stubserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class RequestAPITest {
    private AdServer server;
    private Activity activity;

    /** Takes whichever callback comes first: the parsed response or "error: " and its text. */
    private static class Answer implements onRequestBanner, onRequestVideo, onRequestNative {
        /**
         * compareAndSet from null keeps only the first callback, so a later success or error
         * cannot overwrite the answer a test reads.
         */
        final AtomicReference<Object> value = new AtomicReference<>();

        public void onSuccess(SuccessBannerResponse response) { value.compareAndSet(null, response); }
        public void onSuccess(SuccessVideoResponse response) { value.compareAndSet(null, response); }
        public void onSuccess(SuccessNativeResponse response) { value.compareAndSet(null, response); }
        /**
         * Errors are stored as strings prefixed error: so a test can tell them apart from response
         * objects with one equality check.
         */
        public void onError(String error) { value.compareAndSet(null, "error: " + error); }

        Object get() {
            // Spins the main looper until a callback has stored something, failing after 20 s.
            StandIn.waitFor(() -> value.get() != null);
            return value.get();
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        StandIn.stop(server);
    }

    private Answer request(String placementId, String type) {
        Answer answer = new Answer();
        // The activity is passed as both constructor arguments; the type letter picks the call: b
        // for banner, v for video, anything else for native.
        RequestAPI api = new RequestAPI(activity, activity, placementId, type);
        if (type.equals("b")) api.getResponseBanner(answer);
        else if (type.equals("v")) api.getResponseVideo(answer);
        else api.getResponseNative(answer);
        return answer;
    }

    @Test
    public void parsesEachTypeAndPassesTheErrorFieldOn() throws Exception {
        server.deema.addBanner(11, "<b>ad</b>", 300, 250, "deal-11", 1.25);
        server.deema.addVideo(12, new byte[]{1}, "video/mp4", 640, 360, "https://shop.example/", true, 3, "deal-12", 2.5);
        // Placement 13 does not allow skipping, so getSkip is checked for false as well as true.
        server.deema.addVideo(13, new byte[]{1}, "video/mp4", 640, 360, "https://shop.example/", false, 0, "deal-13", 2.5);
        server.deema.addNative(14, "Title", "Text", null, 0, 0, "https://shop.example/", 0.75);

        SuccessBannerResponse banner = (SuccessBannerResponse) request("11", "b").get();
        assertEquals(11, banner.getPlacementId());
        assertEquals("<b>ad</b>", banner.getAdm());
        assertEquals(300, banner.getWidth());
        assertEquals(250, banner.getHeight());
        assertEquals("deal-11", banner.getDeal());
        assertEquals(1.25, banner.getPricing_cpm(), 0);

        SuccessVideoResponse video = (SuccessVideoResponse) request("12", "v").get();
        assertEquals(12, video.getPlacementId());
        assertTrue(video.getAdm().contains("<MediaFile delivery=\"progressive\" type=\"video/mp4\""));
        assertEquals("deal-12", video.getDeal());
        assertEquals(2.5, video.getPricing_cpm(), 0);
        assertTrue(video.getSkip());
        assertEquals(3, video.getSkipmin());
        assertEquals(false, ((SuccessVideoResponse) request("13", "v").get()).getSkip());

        SuccessNativeResponse ad = (SuccessNativeResponse) request("14", "n").get();
        assertEquals(14, ad.getPlacementId());
        // The native adm stays JSON text; its first asset's title text must be the registered
        // title.
        assertEquals("Title", new JSONObject(ad.getAdm()).getJSONArray("assets")
                .getJSONObject(0).getJSONObject("title").getString("text"));
        assertEquals(0.75, ad.getPricing_cpm(), 0);

        // Asking for a type the placement lacks, or for a placement with no ad, must give the
        // server's error text through onError.
        assertEquals("error: no ad of type v for placement 11", request("11", "v").get());
        assertEquals("error: no ad of type n for placement 15", request("15", "n").get());
    }

    @Test
    public void valuesWithSpacesAmpersandsHashesAndPlusSignsReachTheServerWhole() {
        // Model and carrier contain a space, plus, hash and ampersand. Unencoded, an ampersand
        // would split a parameter, a plus would decode as a space and a hash would cut the query
        // short, so matching decoded values show that each was encoded.
        ShadowBuild.setModel("Galaxy S21+ #2");
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("AT&T");
        // No ad is registered for 17; only the request's parameters matter here, and the error
        // answer just ends the wait.
        request("17", "b").get();
        Map<String, String> sent = server.deema.requests().get(0);
        assertEquals("Galaxy S21+ #2 AT&T 17", sent.get("model") + " " + sent.get("carrier") + " " + sent.get("placementId"));
    }

    @Test
    public void getHttpConnectionReturnsABodyThatCanBeRead() throws Exception {
        server.deema.addNative(16, "T", "D", new byte[]{1, 2, 3}, 1, 1, null, 0);
        // The image endpoint for placement 16 serves the bytes given to addNative, and the
        // returned stream must read them in full.
        assertArrayEquals(new byte[]{1, 2, 3}, HttpTools.getHttpConnection(server.url() + "deema/image/16").readAllBytes());
    }
}
