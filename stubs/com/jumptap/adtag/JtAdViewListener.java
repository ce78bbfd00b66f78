/* Stand-in for the Jumptap SDK's JtAdViewListener: the events an ad view reports to the app. */
package com.jumptap.adtag;

public interface JtAdViewListener {
	void onAdError(JtAdView view, int error, int errorDetail);
	void onBannerClicked(JtAdView view, int key);
	void onBeginAdInteraction(JtAdView view, int key);
	void onContract(JtAdView view, int key);
	void onEndAdInteraction(JtAdView view, int key);
	void onExpand(JtAdView view, int key);
	void onFocusChange(JtAdView view, int key, boolean hasFocus);
	void onHide(JtAdView view, int key);
	void onInterstitialDismissed(JtAdView view, int key);
	void onLaunchActivity(JtAdView view, int key);
	void onNewAd(JtAdView view, int key, String walkPathName);
	void onNoAdFound(JtAdView view, int key);
	void onReturnFromActivity(JtAdView view, int key);
}
