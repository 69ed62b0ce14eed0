// Stand-in for the AirPush ad SDK (not served anywhere): only the members the app calls.
// It serves no ads: each request is logged and answered with the listener's noAdListener().
package com.xjcyuu.trzdcj227150;

import android.app.Activity;
import android.util.Log;

import com.xjcyuu.trzdcj227150.AdConfig.AdType;

public class Main {
	private static final String LOG_TAG = "AirPush";

	public Main(Activity activity) {
	}

	public void start360BannerAd(Activity activity) {
		noAd("start360BannerAd");
	}

	public void startInterstitialAd(AdType adType) {
		noAd("startInterstitialAd(" + adType + ")");
	}

	public void showCachedAd(AdType adType) {
		noAd("showCachedAd(" + adType + ")");
	}

	private void noAd(String request) {
		Log.i(LOG_TAG, request + ": no ad served");
		if (AdConfig.listener != null) {
			AdConfig.listener.noAdListener();
		}
	}
}
