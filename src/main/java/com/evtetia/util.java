/*
 * Gathers device details and posts them as form fields to the ad server, and holds helpers the ad
 * display code uses. fillParams builds the shared parameter list (identifier, package, SDK level,
 * brand, carrier, screen size, type, optional zone) that request, sendView, sendVideoView and
 * sendClick each post. The last three run on a new thread and drop any error. click opens an ad's
 * link, then fires its tracking URLs and the click report, while checkTarget filters ads by which
 * packages are installed. The other helpers mute or unmute music audio, pass script to a WebView,
 * join strings and test connectivity.
 */
package com.evtetia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
class util {
	
	// The ad server's address; a run may point it elsewhere.
	static String BASE_URL = "https://sdk.adservice.example/v1/";
	
	/**
	 * Returns the advertising id when the Play Store is installed, the identifier service binds
	 * and limit-ad-tracking is off. Otherwise it returns ANDROID_ID, or "" if that is null, so the
	 * result is never null.
	 */
	static String google_ad_id(final Context context) {
		String ad_id = "";
		try {
			// Throws when the Play Store package is absent, which skips straight to the ANDROID_ID
			// fallback below.
			context.getPackageManager().getPackageInfo("com.android.vending",0);
			
			Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
			intent.setPackage("com.google.android.gms");
			
			AdvertisingIdClient.AdvertisingConnection connection = new AdvertisingIdClient.AdvertisingConnection();
			try {
				
				if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
					AdvertisingIdClient.AdvertisingInterface advertisingInterface =
							new AdvertisingIdClient.AdvertisingInterface(connection.getBinder());
					String id = advertisingInterface.getId();
					if (!TextUtils.isEmpty(id)) {
						AdvertisingIdClient.AdInfo adInfo =
								new AdvertisingIdClient.AdInfo(id, advertisingInterface.isLimitAdTrackingEnabled(true));
						// When limit-ad-tracking is reported, ad_id stays empty and the fallback
						// below takes over.
						if (!adInfo.isLimitAdTrackingEnabled()) {
							ad_id = adInfo.getId();
						}
					}
				}
			} catch (Exception e) {
				ad_id = "";
			} finally {
				// This runs even when bindService returned false. If it throws, the outer catch
				// absorbs it and ad_id keeps any value already set.
				context.unbindService(connection);
			}
			
		} catch (Exception e) {
			// No Google advertising id available
		}
		
		if (ad_id == null || ad_id.isEmpty()) {
			ad_id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		
		if (ad_id == null) {
			ad_id = "";
		}
		
		return ad_id;
	}
	
	static float[] screenSize(final Context context) {
		// The cast truncates density, so 2.625 becomes 2 and 0.75 becomes 0.
		int scale = (int) context.getResources().getDisplayMetrics().density;
		int width = context.getResources().getDisplayMetrics().widthPixels;
		int height = context.getResources().getDisplayMetrics().heightPixels;
		
		return new float[]{scale, width, height};
	}
	
	private static List<NameValuePair> fillParams(Context context, String key, String zone) {
		List<NameValuePair> params = new ArrayList<>();
		
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		params.add(new BasicNameValuePair("gai", google_ad_id(context)));
		params.add(new BasicNameValuePair("package", context.getPackageName()));
		params.add(new BasicNameValuePair("av", "" + Build.VERSION.SDK_INT));
		params.add(new BasicNameValuePair("brand", Build.BRAND));
		// The carrier is empty when no telephony service exists.
		String carrier = tm != null?tm.getNetworkOperatorName():"";
		params.add(new BasicNameValuePair("car", carrier));
		params.add(new BasicNameValuePair("type", key));
		
		JSONArray jsonArray = new JSONArray();
		
		// Each float is cast back to int, so "wh" looks like [2,1080,1920].
		for (float i : screenSize(context)) {
			jsonArray.put((int) i);
		}
		
		params.add(new BasicNameValuePair("wh", jsonArray.toString()));
		
		// The zone field is left out entirely when zone is null or empty.
		if (zone != null && !zone.isEmpty()) {
			params.add(new BasicNameValuePair("zone", zone));
		}
		
		return params;
	}
	
	/**
	 * Posts synchronously to req.php on the calling thread and returns the response body, or "" on
	 * any failure.
	 */
	static String request(final Context context, String key, String zone) {
		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(BASE_URL + "req.php");
			
			post.setEntity(new UrlEncodedFormEntity(fillParams(context, key, zone)));
			HttpResponse response = client.execute(post);
			
			String res = EntityUtils.toString(response.getEntity());
			
			Log(res);
			
			return res;
			
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * Starts one thread per tracking URL. Inside that thread, #GAI# is replaced with a freshly
	 * fetched identifier. The listener callbacks are empty, so outcomes are ignored.
	 */
	private static void sendTrackClick(final Context context, final JSONArray jsonArray) throws JSONException {
		for (int i = 0; i < jsonArray.length(); i++) {
			final String click = jsonArray.getString(i);
			
			new Thread(new Runnable() {
				public void run() {
					try {
						URLDriller urlDriller = new URLDriller();
						urlDriller.setDrillSize(20);
						urlDriller.setListener(new URLDriller.Listener() {
							public void onURLDrillerStart(String URL) {
							}
							
							public void onURLDrillerFinish(String Location) {
							}
							
							public void onURLDrillerFail(String URL, Exception e) {
							}
							
							public void onURLDrillerRedirect(String redirectURL) {
							}
						});
						urlDriller.drill(click.replace("#GAI#", google_ad_id(context)));
					} catch (Exception ignored) {
					
					}
				}
			}).start();
			
		}
	}
	
	/**
	 * Adds the ad's id and key to the shared fields and posts them to click.php. The body is
	 * consumed before the connection manager shuts down.
	 */
	private static void sendClick(final Context context, final String key, final String id, final String _key, final String zone) {
		new Thread(new Runnable() {
			public void run() {
				try {
					Log("SEND Click");
					List<NameValuePair> params = fillParams(context, key, zone);
					params.add(new BasicNameValuePair("id", id));
					params.add(new BasicNameValuePair("key", _key));
					
					HttpClient client = new DefaultHttpClient();
					HttpPost post = new HttpPost(BASE_URL + "click.php");
					
					post.setEntity(new UrlEncodedFormEntity(params));
					EntityUtils.consume(client.execute(post).getEntity());
					client.getConnectionManager().shutdown();
				} catch (Exception ignored) {
				
				}
			}
		}).start();
		
	}
	
	/**
	 * Works like sendClick but posts to view.php.
	 */
	static void sendView(final Context context, final String key, final String id, final String _key, final String zone) {
		new Thread(new Runnable() {
			public void run() {
				try {
					List<NameValuePair> params = fillParams(context, key, zone);
					params.add(new BasicNameValuePair("id", id));
					params.add(new BasicNameValuePair("key", _key));
					
					HttpClient client = new DefaultHttpClient();
					HttpPost post = new HttpPost(BASE_URL + "view.php");
					
					post.setEntity(new UrlEncodedFormEntity(params));
					EntityUtils.consume(client.execute(post).getEntity());
					client.getConnectionManager().shutdown();
				} catch (Exception ignored) {
				
				}
			}
		}).start();
		
	}
	
	/**
	 * Reads id and key from the ad inside the thread, so a missing field throws there and the
	 * report is silently dropped.
	 */
	static void sendVideoView(final Context context, final String key, final JSONObject ad, final String Mute, final String zone) {
		new Thread(new Runnable() {
			public void run() {
				try {
					Log("SEND Video View");
					
					List<NameValuePair> params = fillParams(context, key, zone);
					params.add(new BasicNameValuePair("id", ad.getString("id")));
					params.add(new BasicNameValuePair("key", ad.getString("key")));
					params.add(new BasicNameValuePair("mute", Mute));
					HttpClient client = new DefaultHttpClient();
					HttpPost post = new HttpPost(BASE_URL + "video_view.php");
					
					post.setEntity(new UrlEncodedFormEntity(params));
					EntityUtils.consume(client.execute(post).getEntity());
					client.getConnectionManager().shutdown();
				} catch (Exception ignored) {
				
				}
			}
		}).start();
	}
	
	/**
	 * The body is empty, so every Log call does nothing.
	 */
	static void Log(String log) {
	}
	
	/**
	 * The ad's "click" array holds a package at index 0 (empty means any app) and a URL at index
	 * 1. If no "click" array exists, a JSONException reaches the caller.
	 */
	static void click(Context context, JSONObject ad, String key, String zone) throws JSONException {
		JSONArray track = new JSONArray();
		
		String target = ad.getJSONArray("click").getString(0);
		String click = ad.getJSONArray("click").getString(1);
		if (ad.has("track"))
			track = ad.getJSONArray("track");
		
		
		Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(click));
		if (!target.isEmpty()) {
			intent.setPackage(target);
		}
		try {
			context.startActivity(intent);
		} catch (Exception ex) {
			// The retry drops the package restriction. If this second start also throws, the
			// exception propagates, and the tracking and click report below are skipped.
			intent.setPackage(null);
			context.startActivity(intent);
		}
		
		if (track.length() > 0) {
			sendTrackClick(context, track);
		}
		
		// The click report is always sent, whether or not tracking URLs were fired.
		sendClick(context, key, ad.getString("id"), ad.getString("key"), zone);
	}
	
	/**
	 * Group 0 lists packages that must all be installed, and group 1 lists packages none of which
	 * may be installed. Later groups never cause rejection. For example, [["a"],["b"]] passes only
	 * when a is installed and b is not.
	 */
	private static boolean isPackageTarget(final Context context, final JSONArray target) throws JSONException {
		for (int i = 0; i < target.length(); i++) {
			JSONArray jsonArray = target.getJSONArray(i);
			for (int j = 0; j < jsonArray.length(); j++) {
				PackageManager pm = context.getPackageManager();
				try {
					pm.getPackageInfo(jsonArray.getString(j), PackageManager.GET_META_DATA);
					
					if (i == 1) {
						return false;
					}
				} catch (Exception e) {
					
					if (i == 0) {
						return false;
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Keeps ads with no "target" plus those that pass isPackageTarget, in their original order, in
	 * a new list.
	 */
	@SuppressWarnings("Convert2Diamond")
	static ArrayList<JSONObject> checkTarget(final Context context, final JSONArray ads) throws JSONException {
		
		final ArrayList<JSONObject> _ads = new ArrayList<JSONObject>();
		
		for (int i = 0; i < ads.length(); i++) {
			if (!ads.getJSONObject(i).has("target") || isPackageTarget(context, ads.getJSONObject(i).getJSONArray("target"))) {
				_ads.add(ads.getJSONObject(i));
			}
		}
		
		return _ads;
	}
	
	/**
	 * Returns the index of the first ad whose id equals the given id, or -1. An ad without an id
	 * before the match throws JSONException.
	 */
	static int findById(ArrayList<JSONObject> ads, String id) throws JSONException {
		for (int i = 0; i < ads.size(); i++) {
			if (ads.get(i).getString("id").equals(id)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Joins the elements with str, skipping any element except the last that is empty or only
	 * spaces. The last element is always appended, trimmed. For example, implode(",", "a", " ", "b
	 * ") gives "a,b". The array needs at least one element.
	 */
	static String implode(String str, String... array) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length - 1; i++) {
			
			if (array[i].matches(" *")) {
				continue;
			}
			
			sb.append(array[i]);
			sb.append(str);
		}
		sb.append((array[array.length - 1]).trim());
		return sb.toString();
	}
	
	static void MuteAudio(Activity activity) {
		AudioManager amanager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// API 23 and above use ADJUST_MUTE. Older versions fall back to setStreamMute. Flags of 0
		// show no volume UI.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			amanager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE,
					0);
		else
			amanager.setStreamMute(AudioManager.STREAM_MUSIC, true);
	}
	
	static void UnMuteAudio(Activity activity) {
		AudioManager amanager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			amanager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE,
					0);
		else
			amanager.setStreamMute(AudioManager.STREAM_MUSIC, false);
	}
	
	/**
	 * KitKat and later evaluate the script with no result callback. Older versions load it as a
	 * javascript: URL. Any exception is swallowed.
	 */
	static void sendToJS(final String msg, final WebView webView) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				webView.evaluateJavascript(msg, null);
			} else {
				webView.loadUrl("javascript:" + msg);
			}
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Blocks until one ping exits. It returns true only on exit status 0, and any exception yields
	 * false.
	 */
	public static boolean isConnected() {
		boolean isConnected = false;
		
		try {
			Process p1 = Runtime.getRuntime().exec("ping -c 1 google.com");
			int returnVal = p1.waitFor();
			isConnected = (returnVal == 0);
		} catch (Exception e) {
		}
		
		return isConnected;
	}
}
