/* Stand-in for the Chartboost SDK's ChartboostDelegate: the interstitial and More Apps events the SDK reports to the app. */
package com.chartboost.sdk;

public interface ChartboostDelegate {
	void didCacheInterstitial(String location);
	void didClickInterstitial(String location);
	void didCloseInterstitial(String location);
	void didDismissInterstitial(String location);
	void didFailToLoadInterstitial(String location);
	void didShowInterstitial(String location);
	boolean shouldDisplayInterstitial(String location);
	void didClickMoreApps();
	void didCloseMoreApps();
	void didDismissMoreApps();
	void didFailToLoadMoreApps();
	void didShowMoreApps();
}
