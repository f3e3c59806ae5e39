package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dallero.sdk.adview.ADView;
import com.dallero.sdk.adview.Dallero;
import com.dallero.sdk.adview.adutils.AdLoadListener;
import com.dallero.sdk.adview.adutils.VerifyTokenListener;
import com.dallero.sdk.core.AdProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import stubserver.AdServer;

/**
 * An app using the Dallero library: it sets its token, loads an image ad, shows it, closes it and
 * verifies the result token with the stand-in server, printing what the listeners hear.
 */
@RunWith(RobolectricTestRunner.class)
public class DalleroExample {

    @Test
    public void run() throws Exception {
        AdServer server = new AdServer();
        server.dallero.addApp("app-token", "Example game");
        server.dallero.addUnit("main-unit", "{\"name\":\"Main\",\"close_enable\":true}",
                "{\"ad_id\":7,\"ad_type\":2,\"end_web\":\"http://127.0.0.1/page\",\"action_type\":1,\"action\":\"http://127.0.0.1/shop\"}");

        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        Dallero dallero = Dallero.newInstance(app);
        AdProcessor.getInstance(app).getConfig().setBaseUrl(server.dallero.baseUrl());
        System.out.println("Dallero version " + dallero.getDalleroVersion());

        dallero.setToken("app-token", false);
        waitUntil(dallero::isInitializeDone);
        System.out.println("initialized: " + dallero.isInitializeDone());

        String[] resultToken = new String[1];
        dallero.loadAd("main-unit", new AdLoadListener() {
            public void onAdReady(String token) {
                resultToken[0] = token;
                System.out.println("loadAd: ready, result token " + token);
            }

            public void onError(String error) {
                System.out.println("loadAd: error " + error);
            }
        });
        waitUntil(() -> resultToken[0] != null);

        boolean[] closed = new boolean[1];
        dallero.showAd("main-unit", (result, token) -> {
            closed[0] = true;
            System.out.println("showAd: " + result + " " + token);
        });
        Intent shown = shadowOf(app).getNextStartedActivity();
        ADView adView = Robolectric.buildActivity(ADView.class, shown).setup().get();
        System.out.println("ADView opened for " + shown.getComponent().getShortClassName());
        adView.onBackPressed();
        waitUntil(() -> closed[0]);

        boolean[] verified = new boolean[1];
        dallero.verifyToken(resultToken[0], new VerifyTokenListener() {
            public void onVerified(boolean valid) {
                verified[0] = true;
                System.out.println("verifyToken: " + valid);
            }

            public void onError(String error) {
                verified[0] = true;
                System.out.println("verifyToken: error " + error);
            }
        });
        waitUntil(() -> verified[0]);
        server.stop();
    }

    /** Runs the main looper until the condition holds (answers arrive from worker threads; at most 10 s). */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
