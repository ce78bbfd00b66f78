/* Stand-in for the Mobclix SDK's MobclixAdViewListener: the events an ad view reports to the app. */
package com.mobclix.android.sdk;

public interface MobclixAdViewListener {
	String keywords();
	void onAdClick(MobclixAdView view);
	void onCustomAdTouchThrough(MobclixAdView view, String url);
	void onFailedLoad(MobclixAdView view, int errorCode);
	boolean onOpenAllocationLoad(MobclixAdView view, int openAllocationCode);
	void onSuccessfulLoad(MobclixAdView view);
	String query();
}
