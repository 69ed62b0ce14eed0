// Stand-in for Google Play services analytics (not served anywhere): only the members the app calls.
// A sent hit is logged with its fields and the tracker's; nothing leaves the device.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
	private final Map<String, String> fields = new HashMap<String, String>();

	Tracker(String trackingId) {
		fields.put("tid", trackingId);
	}

	public void setAppName(String name) {
		fields.put("an", name);
	}

	public void setAppVersion(String version) {
		fields.put("av", version);
	}

	public void setScreenName(String screenName) {
		fields.put("cd", screenName);
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
	}

	/**
	 * Ignored: the library sends a screen hit per started activity.
	 */
	public void enableAutoActivityTracking(boolean enabled) {
	}

	public void send(Map<String, String> hit) {
		Map<String, String> sent = new HashMap<String, String>(fields);
		sent.putAll(hit);
		Log.i("GAv4", "Hit sent: " + sent);
	}
}
