/*
 * Robolectric tests of the evtetia util helpers against the AdServer's evtetia side, whose URL
 * replaces util.BASE_URL before each test; ANDROID_ID is set to android-id. request posts a device
 * form and returns the ad JSON for a type and zone, and click opens the ad's link, follows its
 * tracking URL and posts the click. The view helpers post id, key and mute, checkTarget filters
 * ads by the installed packages, and URLDriller follows redirects up to its drill size. One test
 * makes request bind an identifier service Binder defined here.
 */
package com.evtetia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private AdServer server;
	
	@Before
	public void start() throws Exception {
		server = new AdServer();
		// util.BASE_URL is static, so each test points it at its own server.
		util.BASE_URL = server.evtetia.url();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id");
	}
	
	@After
	public void stop() {
		server.stop();
	}
	
	private static JSONObject ad(String id) throws Exception {
		return new JSONObject().put("id", id).put("key", "k" + id);
	}
	
	private List<Map<String, String>> recorded(String name, int count) throws Exception {
		List<Map<String, String>> list = server.evtetia.recorded(name);
		// Waits up to 500 times, 10 ms apart, because forms may arrive after the call returns,
		// then requires the exact count.
		for (int i = 0; i < 500 && list.size() < count; i++) Thread.sleep(10);
		assertEquals(count, list.size());
		return list;
	}
	
	@Test
	public void requestPostsTheDeviceFormAndReturnsTheAdsOfTypeAndZone() throws Exception {
		server.evtetia.addAd("video", "z1", ad("1"));
		server.evtetia.addAd("video", "", ad("2"));
		server.evtetia.addAd("popup", "z1", ad("3"));
		// Only the ad added for video and z1 comes back; the popup ad and the video ad with an
		// empty zone are left out.
		JSONArray ads = new JSONArray(util.request(app, "video", "z1"));
		assertEquals(1, ads.length());
		assertEquals("1", ads.getJSONObject(0).getString("id"));
		// An empty zone matches only the ad that was added with an empty zone.
		assertEquals("[{\"id\":\"2\",\"key\":\"k2\"}]", util.request(app, "video", ""));
		List<Map<String, String>> forms = recorded("req.php", 2);
		assertEquals("android-id", forms.get(0).get("gai"));
		assertEquals(app.getPackageName(), forms.get(0).get("package"));
		assertEquals("35", forms.get(0).get("av"));
		assertEquals("[1,320,470]", forms.get(0).get("wh"));
		assertEquals("z1", forms.get(0).get("zone"));
		// With an empty zone the form leaves the zone field out.
		assertFalse(forms.get(1).containsKey("zone"));
		server.stop();
		// Once the server is stopped, request returns an empty string.
		assertEquals("", util.request(app, "video", "z1"));
	}
	
	@Test
	public void clickOpensTheLinkFollowsTheTrackingAndPostsTheClick() throws Exception {
		String link = server.url() + "landing";
		JSONObject ad = ad("1").put("click", new JSONArray().put("com.target").put(link))
				.put("track", new JSONArray().put(server.evtetia.url() + "track/t?gai=#GAI#&hops=2"));
		server.evtetia.addAd("popup", "z1", ad);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		util.click(activity, ad, "popup", "z1");
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.target", opened.getPackage());
		assertEquals(link, opened.getDataString());
		// The tracking URL's #GAI# arrives replaced by the ANDROID_ID value.
		assertEquals("android-id", recorded("track", 1).get(0).get("gai"));
		Map<String, String> click = recorded("click.php", 1).get(0);
		assertEquals(Arrays.asList("1", "k1", "popup", "z1"),
				Arrays.asList(click.get("id"), click.get("key"), click.get("type"), click.get("zone")));
	}
	
	@Test
	public void viewsPostIdKeyAndMute() throws Exception {
		server.evtetia.addAd("video", "", ad("1"));
		// sendView takes the id and key directly, while sendVideoView takes them from the ad JSON;
		// its form carries the 1 passed here as mute.
		util.sendView(app, "video", "1", "k1", "");
		util.sendVideoView(app, "video", ad("1"), "1", "");
		assertEquals("k1", recorded("view.php", 1).get(0).get("key"));
		Map<String, String> view = recorded("video_view.php", 1).get(0);
		assertEquals(Arrays.asList("1", "k1", "1"), Arrays.asList(view.get("id"), view.get("key"), view.get("mute")));
	}
	
	// isConnected is left out: it pings google.com, and tests reach only 127.0.0.1.
	@Test
	@Config(qualifiers = "w360dp-h640dp-420dpi")
	public void helpersDoAsTheirCommentsSay() throws Exception {
		// At 420 dpi the density is 2.625, so 360 dp gives 945 pixels and 640 dp gives 1680
		// pixels.
		assertArrayEquals(new float[]{2, 945, 1680}, util.screenSize(app), 0);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		util.MuteAudio(activity);
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		util.UnMuteAudio(activity);
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		WebView webView = new WebView(activity);
		util.sendToJS("show(1)", webView);
		assertEquals("show(1)", shadowOf(webView).getLastEvaluatedJavascript());
	}
	
	@Test
	public void advertisingIdComesFromGooglesServiceElseAndroidId() throws Exception {
		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		// With the com.android.vending package installed, the form carries the service's id unless
		// the service reports the limited flag.
		shadowOf(app.getPackageManager()).installPackage(store);
		assertEquals("g-id", gaiSent(new IdService("g-id", false)));
		assertEquals("android-id", gaiSent(new IdService("g-id", true)));
	}
	
	private String gaiSent(Binder service) throws Exception {
		Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName("com.google.android.gms", "AdvertisingIdService"), service);
		// request runs on its own thread while this one idles the main looper, so the service
		// connection can be delivered while the request waits for it.
		Thread thread = new Thread(() -> util.request(app, "video", ""));
		thread.start();
		while (thread.isAlive()) {
			shadowOf(Looper.getMainLooper()).idle();
			thread.join(10);
		}
		List<Map<String, String>> forms = server.evtetia.recorded("req.php");
		// The last recorded form belongs to the request just made.
		return forms.get(forms.size() - 1).get("gai");
	}
	
	static class IdService extends Binder {
		final String id;
		final boolean limited;
		
		IdService(String id, boolean limited) {
			this.id = id;
			this.limited = limited;
		}
		
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
			// Rejects a call made with another interface token; code 1 answers with the id, and
			// any other code answers with the limited flag as 1 or 0.
			data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
			reply.writeNoException();
			if (code == 1) reply.writeString(id);
			else reply.writeInt(limited ? 1 : 0);
			return true;
		}
	}
	
	@Test
	public void checkTargetNeedsEveryIncludedAndNoExcludedPackage() throws Exception {
		for (String name : new String[]{"a", "b"}) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		// Packages a and b are installed, and each target holds a list whose packages must all be
		// installed, then a list none of which may be installed. Ad 0 passes, ad 1 fails on x, ad
		// 2 fails on b, ad 3 passes with a third list holding x and a, and ad 4 has no lists.
		String[] targets = {"[[\"a\",\"b\"],[\"x\"]]", "[[\"a\",\"x\"]]", "[[],[\"x\",\"b\"]]", "[[],[],[\"x\",\"a\"]]", "[]"};
		JSONArray ads = new JSONArray();
		for (int i = 0; i < targets.length; i++) ads.put(ad("" + i).put("target", new JSONArray(targets[i])));
		List<String> shown = new ArrayList<>();
		for (JSONObject ad : util.checkTarget(app, ads)) shown.add(ad.getString("id"));
		assertEquals(Arrays.asList("0", "3", "4"), shown);
	}
	
	@Test
	public void implodeSkipsBlankItemsButTheLast() {
		// Items are trimmed and blank ones skipped, except for the last: a blank last item still
		// adds a separator, as a- shows.
		assertEquals("a-b-c", util.implode("-", "", "a", "  ", "b", " c "));
		assertEquals("a-", util.implode("-", "a", " "));
	}
	
	@Test
	public void urlDrillerStopsAtItsDrillSizeAndReportsAFailure() throws Exception {
		final List<String> calls = new ArrayList<>();
		URLDriller driller = new URLDriller();
		// With a drill size of 2, the 5-hop URL stops after two redirects at hops=3 and reports
		// that URL as the finish.
		driller.setDrillSize(2);
		driller.setListener(new URLDriller.Listener() {
			public void onURLDrillerStart(String URL) { calls.add("start " + URL); }
			public void onURLDrillerFinish(String Location) { calls.add("finish " + Location); }
			public void onURLDrillerFail(String URL, Exception e) { calls.add("fail " + URL); }
			public void onURLDrillerRedirect(String redirectURL) { calls.add("redirect " + redirectURL); }
		});
		String hops = server.evtetia.url() + "track/d?hops=";
		driller.drill(hops + 5);
		// A 1-hop URL redirects once to hops=0 and finishes there, within the limit.
		driller.drill(hops + 1);
		assertTrue(server.evtetia.recorded("track").get(0).containsValue("track/d"));
		server.stop();
		// With the server stopped, the same URL reports start and then fail.
		driller.drill(hops + 1);
		assertEquals(Arrays.asList("start " + hops + 5, "redirect " + hops + 4, "redirect " + hops + 3, "finish " + hops + 3,
				"start " + hops + 1, "redirect " + hops + 0, "finish " + hops + 0,
				"start " + hops + 1, "fail " + hops + 1), calls);
	}
}
