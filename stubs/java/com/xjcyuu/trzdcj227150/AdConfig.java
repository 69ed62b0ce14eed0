// Stand-in for the AirPush ad SDK (not served anywhere): only the members the app calls. It serves no ads.
package com.xjcyuu.trzdcj227150;

public class AdConfig {

	public enum AdType {
		smartwall
	}

	static AdListener listener;

	public static void setAppId(int appId) {
	}

	public static void setApiKey(String apiKey) {
	}

	public static void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	public static void setCachingEnabled(boolean enabled) {
	}

	public static void setPlacementId(int placementId) {
	}
}
