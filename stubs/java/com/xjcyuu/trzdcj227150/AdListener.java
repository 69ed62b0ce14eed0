// Stand-in for the AirPush ad SDK (not served anywhere): the listener the app implements.
package com.xjcyuu.trzdcj227150;

import com.xjcyuu.trzdcj227150.AdConfig.AdType;

public interface AdListener {
	void noAdListener();

	void onAdCached(AdType adType);

	void onAdClosed();

	void onAdExpandedListner();

	void onIntegrationError(String message);

	void onAdError(String message);

	void onAdShowing();

	void onAdLoadedListener();

	void onAdLoadingListener();

	void onAdClickedListener();

	void onCloseListener();
}
