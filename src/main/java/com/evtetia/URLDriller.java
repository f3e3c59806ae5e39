package com.evtetia;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Follows a URL's HTTP redirects by hand, at most drillSize hops, and tells the listener each
 * Location it reaches. Blocks on the network, so it must not run on the main thread.
 */
class URLDriller {
	
	interface Listener {
		void onURLDrillerStart(String URL);
		
		void onURLDrillerFinish(String Location);
		
		void onURLDrillerFail(String URL, Exception e);
		
		void onURLDrillerRedirect(String redirectURL);
	}
	
	private int drillSize;
	private Listener listener;
	
	void setDrillSize(int drillSize) {
		this.drillSize = drillSize;
	}
	
	void setListener(Listener listener) {
		this.listener = listener;
	}
	
	void drill(String url) {
		listener.onURLDrillerStart(url);
		try {
			String location = url;
			for (int hops = 0; ; hops++) {
				HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
				connection.setInstanceFollowRedirects(false);
				int code = connection.getResponseCode();
				String next = connection.getHeaderField("Location");
				connection.disconnect();
				
				if (code < 300 || code >= 400 || next == null || hops >= drillSize) {
					break;
				}
				// A Location may be relative to the URL that sent it.
				location = new URL(new URL(location), next).toString();
				listener.onURLDrillerRedirect(location);
			}
			listener.onURLDrillerFinish(location);
		} catch (Exception e) {
			listener.onURLDrillerFail(url, e);
		}
	}
}
