/*
 * Robolectric tests of RequestSender, RequestConfig and NetworkUtils against the AdServer. A send
 * builds its URL from the endpoint id and the ApiConfig base URL and checks the connection through
 * the ConnectivityManager. It then delivers either onResponse on the main looper or
 * onNoConnection. A stopped server or an endpoint without a URL reaches onResponse with a null
 * response, and getNetworkType maps the active network to a number that the last test pins down.
 */
package com.dallero.sdk.ha.network;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.dallero.sdk.Ha.ErrorReporter;
import com.dallero.sdk.prefs.ApiConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.AdServer;
import stubserver.DalleroServer;

@RunWith(RobolectricTestRunner.class)
public class RequestSenderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    private final ApiConfig config = new ApiConfig(app);
    private final List<Object> heard = new ArrayList<>();
    private AdServer server;

    @Before
    public void start() throws Exception {
        server = new AdServer();
        server.dallero.addApp("app-1", "null-null");
        config.setBaseUrl(server.dallero.baseUrl());
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The response heard on the main thread, or "none" for onNoConnection. */
    private Object send(int endpointId, RequestMethod method, JSONObject postData) throws Exception {
        // Each send gets a new sender with the shared config, so a base URL changed mid-test
        // applies to the next send.
        RequestSender sender = new RequestSender(new RequestConfig(endpointId, method, config), ErrorReporter.getInstance(app), cm);
        sender.setPostData(postData);
        sender.send(new ResponseListener() {
            public void onResponse(HttpResponse response) {
                // Responses must come back on the main looper, not on the worker thread.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                heard.add(response);
            }

            public void onNoConnection() {
                heard.add("none");
            }
        });
        // Polls up to 1000 times, 10 ms apart, while idling the main looper; remove(0) throws if
        // nothing was heard.
        for (int i = 0; i < 1000 && heard.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return heard.remove(0);
    }

    @Test
    public void postsFormAndGetsToTheServer() throws Exception {
        // The value holds a space, an ampersand, an equals sign and an accented letter, to check
        // that form encoding survives the round trip.
        HttpResponse response = (HttpResponse) send(1, RequestMethod.POST, new JSONObject().put("token", "app-1").put("t", "a b&c=é"));
        assertEquals(200, response.getCode());
        // the body is kept whole; every line ends with \n
        assertEquals("{\"success\":true,\"app\":\"null-null\"}\n", response.getBody());
        DalleroServer.Request request = server.dallero.requests().get(0);
        assertEquals("POST initialize a b&c=é", request.method + " " + request.endpoint + " " + request.params.get("t"));

        // Endpoint 2 is register; sent as a GET without parameters, it gets 401.
        response = (HttpResponse) send(2, RequestMethod.GET, null);
        assertEquals(401, response.getCode());
        assertEquals("GET register", server.dallero.requests().get(1).method + " " + server.dallero.requests().get(1).endpoint);
        // A base URL that already holds the initialize path and the token still yields the
        // initialize answer.
        config.setBaseUrl(server.dallero.baseUrl() + "api/v2/initialize?token=app-1&");
        assertEquals("{\"success\":true,\"app\":\"null-null\"}\n", ((HttpResponse) send(1, RequestMethod.GET, null)).getBody());
    }

    @Test
    public void noNetworkAndFailuresDeliverNoResponse() throws Exception {
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network the listener hears onNoConnection.
        assertEquals("none", send(1, RequestMethod.POST, new JSONObject().put("token", "app-1")));
        // a first send without a listener hears nothing
        new RequestSender(new RequestConfig(1, RequestMethod.POST, config), ErrorReporter.getInstance(app), cm).send(null);
        // Neither the no-network send nor the send without a listener made a request.
        assertTrue(server.dallero.requests().isEmpty());
        // a network still connecting counts as one
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        server.stop();
        // With the server stopped, POST and GET both reach onResponse with null.
        assertNull(send(1, RequestMethod.POST, new JSONObject().put("token", "app-1")));
        assertNull(send(1, RequestMethod.GET, null));
        // endpoint ids without a URL give ""
        assertEquals("", new RequestConfig(0, RequestMethod.GET, config).getUrl());
        // Endpoint 10 also hears a null response.
        assertNull(send(10, RequestMethod.GET, null));
    }

    private int typeOf(int type, int subtype) {
        // Sets a connected active network of the given type and subtype, then reads the number
        // that getNetworkType returns for it.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
        return NetworkUtils.getNetworkType(app);
    }

    @Test
    public void networkTypeIsTheGeneration() {
        // Wi-Fi gives 4, EDGE gives 2, NR gives 0 and no active network gives 10.
        assertEquals(4, typeOf(ConnectivityManager.TYPE_WIFI, 0));
        assertEquals(2, typeOf(0, TelephonyManager.NETWORK_TYPE_EDGE));
        assertEquals(0, typeOf(0, TelephonyManager.NETWORK_TYPE_NR));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(10, NetworkUtils.getNetworkType(app));
        // A null context reports no network.
        assertFalse(NetworkUtils.hasNetwork(null, ErrorReporter.getInstance(app)));
    }
}
