/*
 * Drives MainActivity's in-app billing against a billing service that the test registers as the
 * store app's, and checks what ends up in PlayerPrefs, in the Unity log and in the store's list of
 * owned purchases. Each test first stocks the store, and sometimes buys there directly, then calls
 * InitIAP and waits for its logged last line. The store signs purchase data with the private key
 * made in setUp, so passing that pair's public key makes signatures verify and passing any other
 * key makes them fail. The unity and prefs helpers are shared with MainActivityTest.
 */
package com.aldalin.plugin;

import static com.aldalin.plugin.MainActivityTest.prefs;
import static com.aldalin.plugin.MainActivityTest.unity;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.StoreBillingStandIn;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;

@RunWith(RobolectricTestRunner.class)
public class MainActivityBillingTest {
    static final String BIND = "ir.cafebazaar.pardakht.InAppBillingService.BIND";
    static final String STORE = "com.farsitel.bazaar";
    MainActivity a;
    String pkg;
    KeyPair keys;
    StoreBillingStandIn store;

    static KeyPair rsa() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        return g.generateKeyPair();
    }

    static String base64(KeyPair k) {
        return Base64.encodeToString(k.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    @Before
    public void setUp() throws Exception {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        pkg = a.getPackageName();
        keys = rsa();
        // The store keeps the private half, so the purchases it returns are signed with it; the
        // tests pass base64(keys), the public half, to InitIAP.
        store = new StoreBillingStandIn(a.getApplicationContext(), keys.getPrivate());
        // the store app's billing service, as the host finds it for this intent and package
        shadowOf(a.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BIND).setPackage(STORE), new ComponentName(STORE, STORE + ".BillingService"), store);
    }

    /** Unity's InitIAP; waits (bounded) for the connection's three steps to log lastLine. */
    void initIap(String key, String lastLine) throws InterruptedException {
        // The SKU list is "a,b,x"; a store that only knows a and b makes the refresh report [a,
        // b], as the first test asserts, so an unknown SKU is dropped.
        a.InitIAP(key, BIND, STORE, pkg, "a,b,x");
        // Runs the bind and the connection callbacks queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // Polls at most 100 times at 50 ms, so about 5 seconds, for steps that may still finish
        // after the looper is idle.
        for (int i = 0; i < 100 && unity(lastLine).isEmpty(); i++) Thread.sleep(50);
        // Exactly one line, so a connection that ran twice would also fail here.
        assertEquals(1, unity(lastLine).size());
    }

    /** A purchase this test makes on the store's own screen; gives the screen's answer. */
    Intent buy(String type, String sku, String payload) throws Exception {
        store.addItem(type, sku);
        // The PendingIntent under BUY_INTENT wraps the intent that the store's screen is started
        // with; its saved intent is handed to store.buy, which gives that screen's result.
        PendingIntent screen = store.getBuyIntent(3, pkg, sku, type, payload).getParcelable("BUY_INTENT");
        return store.buy(shadowOf(screen).getSavedIntent());
    }

    static String token(Intent answer) throws Exception {
        // The token is read from the signed purchase JSON, so the expected pref value can be built
        // as payload, a semicolon, then the token.
        return new JSONObject(answer.getStringExtra("INAPP_PURCHASE_DATA")).getString("purchaseToken");
    }

    List<String> owned(String type) throws Exception {
        // A null continuation token asks for the first page of purchases of that type.
        return store.getPurchases(3, pkg, type, null).getStringArrayList("INAPP_PURCHASE_DATA_LIST");
    }

    @Test
    public void initIapRefreshesItemsConsumesOwnedItemAndStoresSubscription() throws Exception {
        // b is only offered, never bought, so it shows in the refresh but not in any purchase
        // result.
        store.addItem("inapp", "b");
        Intent coin = buy("inapp", "a", "p1");
        Intent vip = buy("subs", "vip", "p2");
        initIap(base64(keys), "onSubsUpdateFinished");
        assertEquals(Arrays.asList("IAP Manager.onMarketItemsRefreshFinished([a, b])"), unity("onMarketItems"));
        assertEquals(1, unity("onBuyMarketItemFinished").size());
        assertEquals("p1;" + token(coin), prefs(a).getString("iap_item", null));
        assertEquals("p2;" + token(vip), prefs(a).getString("subs_item", null));
        // An empty list means InitIAP consumed the inapp purchase made before it ran, while the
        // subscription is only stored.
        assertTrue(owned("inapp").isEmpty());
    }

    /** The store screen that MainActivity's buy intent opened (checks its request code); buys there. */
    Intent screenAnswer(int requestCode) throws Exception {
        IntentSenderRequest request = shadowOf(a).getLastIntentSenderRequest();
        // 100 is the request code expected for inapp purchases and 200 for subscriptions.
        assertEquals(requestCode, request.requestCode);
        // Sending the request starts the store screen, which getNextStartedActivity then returns.
        request.send();
        return store.buy(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void purchaseFlowsStartBuyIntentAndHandleTheAnswer() throws Exception {
        store.addItem("inapp", "a");
        store.addItem("subs", "vip");
        initIap(base64(keys), "No Subscription Founded");
        a.launchPurchaseFlow("x", "p0");
        a.launchSubsFlow("x", "p0");
        // x is not stocked in the store, so neither flow starts a request.
        assertNull(shadowOf(a).getLastIntentSenderRequest());
        a.launchPurchaseFlow("a", "p1");
        Intent coin = screenAnswer(100);
        a.launchSubsFlow("vip", "p2");
        Intent vip = screenAnswer(200);
        a.onActivityResult(100, Activity.RESULT_OK, coin);
        a.onActivityResult(200, Activity.RESULT_OK, vip);
        assertEquals("p1;" + token(coin), prefs(a).getString("iap_item", null));
        assertEquals("p2;" + token(vip), prefs(a).getString("subs_item", null));
        assertTrue(owned("inapp").isEmpty());
    }

    @Test
    public void purchaseSignedWithAnotherKeyIsNeitherConsumedNorStored() throws Exception {
        buy("inapp", "a", "p1");
        // A freshly generated key does not match the store's signing key, so verification fails.
        initIap(base64(rsa()), "No Subscription Founded");
        assertEquals(1, unity("sign failed").size());
        assertFalse(prefs(a).contains("iap_item"));
        // A purchase that failed verification stays owned by the store.
        assertEquals(1, owned("inapp").size());
    }

    @Test
    public void payloadAndTokenAreStoredOnlyAfterConsumeCodeZero() throws Exception {
        initIap(base64(keys), "No Subscription Founded");
        Intent coin = buy("inapp", "a", "p1");
        a.onActivityResult(100, Activity.RESULT_OK, coin);
        prefs(a).edit().remove("iap_item").commit();
        // the same answer again: the store no longer owns that token
        a.onActivityResult(100, Activity.RESULT_OK, coin);
        assertEquals(1, unity("Consume Finished: Code 8").size());
        assertFalse(prefs(a).contains("iap_item"));
        // Still one, from the first result only, so a failed consume reports no finished purchase.
        assertEquals(1, unity("onBuyMarketItemFinished").size());
    }

    @Test
    public void lapsedSubscriptionIsCleared() throws Exception {
        // The store owns no subscription, so InitIAP removes this stored one.
        prefs(a).edit().putString("subs_item", "p2;old").commit();
        initIap(base64(keys), "No Subscription Founded");
        assertFalse(prefs(a).contains("subs_item"));
    }
}
