/*
 * Stand-in for the Supersonic mediation SDK's SupersonicFactory: one agent. Init fails without an
 * app key or user id; interstitials load only after a successful init; rewarded videos become
 * available when their init succeeds. A shown interstitial opens, then closes; a shown rewarded
 * video opens, plays, rewards, then closes.
 */
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;

public class SupersonicFactory {
	private static final Agent agent = new Agent();

	public static Supersonic getInstance() {
		return agent;
	}

	private static class Agent implements Supersonic {
		private static final SupersonicError MISSING_KEY = new SupersonicError(501, "missing app key or user id");
		private static final SupersonicError NOT_INITIALIZED = new SupersonicError(502, "init has not succeeded");
		private static final SupersonicError NO_AD = new SupersonicError(509, "no ad to show");

		private final Handler main = new Handler(Looper.getMainLooper());
		private InterstitialListener interstitialListener;
		private RewardedVideoListener rewardedVideoListener;
		private boolean interstitialInitialized, interstitialReady, videoAvailable;

		private static boolean missing(String appKey, String userId) {
			return appKey == null || appKey.isEmpty() || userId == null || userId.isEmpty();
		}

		@Override
		public void setInterstitialListener(InterstitialListener listener) {
			interstitialListener = listener;
		}

		@Override
		public void initInterstitial(Activity activity, final String appKey, final String userId) {
			interstitialInitialized = interstitialReady = false;
			main.post(new Runnable() {
				@Override
				public void run() {
					if (missing(appKey, userId)) {
						interstitialListener.onInterstitialInitFailed(MISSING_KEY);
					} else {
						interstitialInitialized = true;
						interstitialListener.onInterstitialInitSuccess();
					}
				}
			});
		}

		@Override
		public void loadInterstitial() {
			main.post(new Runnable() {
				@Override
				public void run() {
					if (!interstitialInitialized) {
						interstitialListener.onInterstitialLoadFailed(NOT_INITIALIZED);
					} else {
						interstitialReady = true;
						interstitialListener.onInterstitialReady();
					}
				}
			});
		}

		@Override
		public boolean isInterstitialReady() {
			return interstitialReady;
		}

		@Override
		public void showInterstitial() {
			// Nothing is displayed here: open, show success and close all fire in one main-thread
			// pass, whereas the real SDK shows an ad and reports close when the user dismisses it.
			final boolean ready = interstitialReady;
			interstitialReady = false;
			main.post(new Runnable() {
				@Override
				public void run() {
					if (!ready) {
						interstitialListener.onInterstitialShowFailed(NO_AD);
						return;
					}
					interstitialListener.onInterstitialOpen();
					interstitialListener.onInterstitialShowSuccess();
					interstitialListener.onInterstitialClose();
				}
			});
		}

		@Override
		public void setRewardedVideoListener(RewardedVideoListener listener) {
			rewardedVideoListener = listener;
		}

		@Override
		public void initRewardedVideo(Activity activity, final String appKey, final String userId) {
			videoAvailable = false;
			main.post(new Runnable() {
				@Override
				public void run() {
					if (missing(appKey, userId)) {
						rewardedVideoListener.onRewardedVideoInitFail(MISSING_KEY);
						return;
					}
					rewardedVideoListener.onRewardedVideoInitSuccess();
					videoAvailable = true;
					rewardedVideoListener.onVideoAvailabilityChanged(true);
				}
			});
		}

		@Override
		public boolean isRewardedVideoAvailable() {
			return videoAvailable;
		}

		@Override
		public void showRewardedVideo() {
			// Nothing plays in this stub; every callback through close fires at once, with a fixed
			// placement named Reward worth 1, rather than as a real video runs.
			main.post(new Runnable() {
				@Override
				public void run() {
					if (!videoAvailable) {
						rewardedVideoListener.onRewardedVideoShowFail(NO_AD);
						return;
					}
					rewardedVideoListener.onRewardedVideoAdOpened();
					rewardedVideoListener.onVideoStart();
					rewardedVideoListener.onVideoEnd();
					rewardedVideoListener.onRewardedVideoAdRewarded(new Placement("Reward", 1));
					rewardedVideoListener.onRewardedVideoAdClosed();
				}
			});
		}

		/**
		 * Empty in this stub, so the activity lifecycle has no effect on ads here.
		 */
		@Override
		public void onResume(Activity activity) {
		}

		@Override
		public void onPause(Activity activity) {
		}
	}
}
