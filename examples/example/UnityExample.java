package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;
import android.widget.VideoView;

import com.aldalin.plugin.MainActivity;
import com.android.vending.billing.StoreBillingStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.List;
import java.util.function.BooleanSupplier;

import selmevex.deema.sdk.Ads;
import selmevex.deema.sdk.BannerPosition;
import selmevex.deema.sdk.utils.clazz.RequestAPI;
import selmevex.deema.sdk.vast.activity.DeemaActivity;
import stubserver.AdServer;

/**
 * Does Unity's part, and no more: creates the game's activity under Robolectric, calls a few of
 * its public methods as the game's C# code would, shows Deema ads from the stand-in server, and
 * prints every UnitySendMessage that comes back (with the plugin's own log lines under the same tag).
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    private static final String STORE = "com.farsitel.bazaar";
    private static final String BILLING = "ir.cafebazaar.pardakht.InAppBillingService.BIND";
    private int printed;

    @Test
    public void run() throws Exception {
        AdServer server = new AdServer();
        server.routeOtherHostsHere();
        RequestAPI.BASE_URL = server.url() + "deema/";
        server.deema.addBanner(1, "<b>Banner from the stand-in server</b>", 320, 50, "deal-1", 1.5);
        server.deema.addVideo(2, "video bytes".getBytes(StandardCharsets.UTF_8), "video/mp4", 640, 360,
                "https://shop.example/", true, 5, "deal-2", 2.0);
        server.deema.addNative(3, "Native title", "Native text", new byte[]{1, 2, 3}, 120, 80,
                "https://shop.example/", 0.5);

        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("onCreate stored system_lang = " + MainActivity.getKeyValue("system_lang"));

        // The store app, as the host finds it: its billing service knows two products, none owned.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        StoreBillingStandIn store = new StoreBillingStandIn(game.getApplicationContext(), keys.getPrivate());
        store.addItem("inapp", "coins100");
        store.addItem("inapp", "coins500");
        shadowOf(game.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BILLING).setPackage(STORE), new ComponentName(STORE, STORE + ".BillingService"), store);
        game.InitIAP(Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP), BILLING, STORE,
                game.getPackageName(), "coins100,coins500,gems");
        waitFor("onMarketItemsRefreshFinished");

        game.showToast("Hello from Unity", Toast.LENGTH_SHORT);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        game.isAppAvailable("GameManager", "org.telegram.messenger");
        printUnityMessages();

        Ads ads = new Ads(game);
        ads.createBanner().setActivity(game).setPlacementId("1").setBannerPosition(BannerPosition.TOP).build().show();
        waitUntil(() -> findView(game.findViewById(android.R.id.content), WebView.class) != null);
        System.out.println("banner WebView shows: " + shadowOf(findView(game.findViewById(android.R.id.content),
                WebView.class)).getLastLoadData().data.replaceAll("\\s+", " "));
        ads.createBanner().setActivity(game).setPlacementId("99").build().show();
        waitFor("OnErrorBanner");

        ads.createVideo().setActivity(game).setPlacementId("98").build().show();
        waitFor("OnError");
        ads.createVideo().setActivity(game).setPlacementId("2").build().show();
        waitFor("OnVideoReady");
        Intent started = shadowOf(game).getNextStartedActivity();
        DeemaActivity player = Robolectric.buildActivity(DeemaActivity.class, started).setup().get();
        VideoView view = findView(player.findViewById(android.R.id.content), VideoView.class);
        shadowOf(view).getOnPreparedListener().onPrepared(null);
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        waitFor("OnCompleteVideo");

        ads.createNative().setActivity(game).setPlacementId("3").build().getObject(null);
        waitFor("OnNative");
        server.stop();
    }

    private static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = findView(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Runs the main looper and prints Unity's messages until one to method arrives. */
    private void waitFor(String method) throws InterruptedException {
        StringBuilder seen = new StringBuilder();
        waitUntil(() -> seen.append(printUnityMessages()).indexOf("." + method + "(") >= 0);
    }

    /** Runs the main looper until the condition holds (at most 20 s). */
    private void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        printUnityMessages();
    }

    private String printUnityMessages() {
        StringBuilder news = new StringBuilder();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        for (; printed < logs.size(); printed++) {
            String line = "[Unity] " + logs.get(printed).msg;
            System.out.println(line);
            news.append(line).append('\n');
        }
        return news.toString();
    }
}
