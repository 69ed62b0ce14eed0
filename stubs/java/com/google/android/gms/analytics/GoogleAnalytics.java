// Stand-in for Google Play services analytics (not served anywhere): only the members the app calls.
// Nothing leaves the device: each hit is logged with its fields.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
	private static final GoogleAnalytics instance = new GoogleAnalytics();

	public static GoogleAnalytics getInstance(Context context) {
		return instance;
	}

	/**
	 * Ignored, unlike the library, which sets the dispatch interval.
	 */
	public void setLocalDispatchPeriod(int seconds) {
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
