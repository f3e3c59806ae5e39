/*
 * Robolectric tests of the Dallero entry points against the harness server. They cover setToken
 * initialization and device registration, the order in which argument checks fail, loadAd storing
 * the ad and its unit in the database, and verifyToken accepting a result token only after its ad
 * was shown.
 */
package com.dallero.sdk.adview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dallero.sdk.adview.adutils.AdLoadListener;
import com.dallero.sdk.adview.adutils.VerifyTokenListener;
import com.dallero.sdk.data.model.AdObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DalleroTest extends DalleroHarness {

    @Test
    public void setTokenInitializesAndRegistersOnce() throws Exception {
        // Nothing has been sent yet, so the flag starts false.
        assertFalse(dallero.isInitializeDone());
        dallero.setToken("app-1", true);
        await(dallero::isInitializeDone);
        assertEquals("app-1", processor.getConfig().getToken());
        assertTrue(processor.getConfig().isTestMode());
        // The register call gives the device id 1, which later initialize requests carry.
        assertEquals(1, processor.getConfig().getDeviceId());
        assertEquals("1", server.dallero.recorded("initialize").get(0).get("test"));
        // Known device: initialize again without registering; an unknown token is refused.
        dallero.setToken("other-app", false);
        // Waiting for the flag to fall back to false means the second initialize answer has been
        // handled.
        await(() -> !dallero.isInitializeDone());
        assertEquals(2, server.dallero.recorded("initialize").size());
        assertEquals(1, server.dallero.recorded("register").size());
        assertEquals("1", server.dallero.recorded("initialize").get(1).get("device_id"));
    }

    @Test
    public void inputsAreCheckedInOrder() {
        assertEquals("activity must not null", assertThrows(IllegalArgumentException.class, () -> Dallero.newInstance(null)).getMessage());
        // An empty token is refused before any request is made.
        assertThrows(IllegalArgumentException.class, () -> dallero.setToken("", false));
        AdLoadListener listener = new AdLoadListener() {
            public void onAdReady(String resultToken) { }
            public void onError(String error) { }
        };
        // A blank unit is reported before a missing listener, which is reported before the token.
        assertEquals("adUnitId must not null.", assertThrows(IllegalArgumentException.class, () -> dallero.loadAd(" ", null)).getMessage());
        assertTrue(assertThrows(IllegalArgumentException.class, () -> dallero.showAd("image", null)).getMessage().startsWith("Listener"));
        // With valid arguments, a load before setToken fails on the missing token.
        assertTrue(assertThrows(IllegalArgumentException.class, () -> dallero.loadAd("image", listener)).getMessage().startsWith("token not set"));
        assertTrue(assertThrows(IllegalArgumentException.class, () -> dallero.verifyToken("", null)).getMessage().startsWith("wrong token"));
        // Every check throws before anything is sent to the server.
        assertEquals(0, server.dallero.requests().size());
    }

    @Test
    public void loadAdStoresUnitAndAdOrReportsError() throws Exception {
        initialize();
        String token = load("image");
        // The token is passed as the message so that a failure shows the error string load
        // returned.
        assertTrue(token, token.startsWith("rt-"));
        AdObject ad = processor.getDatabase().getAdvertisementsTable().findByAdUnitId("image");
        assertEquals(11, ad.getAdId());
        assertEquals(token, ad.getResultToken());
        // The unit name comes from the unit JSON the harness registered for image.
        assertEquals("Main", processor.getAdUnit().getName());
        assertTrue(processor.getDatabase().getAdUnitItemsTable().findAdUnit("image").isCloseEnable());
        // The server answers an unknown unit with an error, which load returns with the error:
        // prefix.
        assertEquals("error: unknown ad unit", load("nowhere"));
    }

    @Test
    public void verifyTokenAcceptsOnlyShownResultTokens() throws Exception {
        initialize();
        String token = load("image");
        // Loading alone does not make the token valid.
        assertEquals("false", verify(token));
        show("image");
        // The show report must reach the server before the token verifies.
        await(() -> server.dallero.recorded("show").size() == 1);
        assertEquals("true", verify(token));
        // A token the server never issued is rejected.
        assertEquals("false", verify("rt-99"));
    }

    private String verify(String token) throws InterruptedException {
        final List<String> answer = new ArrayList<>();
        dallero.verifyToken(token, new VerifyTokenListener() {
            // The listener stores true, false or the error text, so a single string tells the
            // outcomes apart.
            public void onVerified(boolean isValid) { answer.add(String.valueOf(isValid)); }
            public void onError(String error) { answer.add(error); }
        });
        await(() -> !answer.isEmpty());
        return answer.get(0);
    }
}
