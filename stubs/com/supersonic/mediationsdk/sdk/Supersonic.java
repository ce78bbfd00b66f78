/* Stand-in for the Supersonic mediation SDK's Supersonic agent interface. */
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;

public interface Supersonic {
	void setInterstitialListener(InterstitialListener listener);

	void initInterstitial(Activity activity, String appKey, String userId);

	void loadInterstitial();

	boolean isInterstitialReady();

	void showInterstitial();

	void setRewardedVideoListener(RewardedVideoListener listener);

	void initRewardedVideo(Activity activity, String appKey, String userId);

	boolean isRewardedVideoAvailable();

	void showRewardedVideo();

	void onResume(Activity activity);

	void onPause(Activity activity);
}
