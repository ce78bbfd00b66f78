/* Stand-in for the MoPub SDK's MoPub class: activity lifecycle hooks and the static rewarded-video API keyed by ad unit id. */
package com.mopub.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPub {
	private static final Handler main = new Handler(Looper.getMainLooper());
	private static final Set<String> ready = new HashSet<String>();
	private static boolean initialized;
	private static MoPubRewardedVideoListener listener;

	public static void initializeRewardedVideo(Activity activity) {
		initialized = true;
	}

	public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
		listener = rewardedVideoListener;
	}

	public static void loadRewardedVideo(final String adUnitId) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) return;
				if (!initialized) {
					listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NOT_INITIALIZED);
				} else if (adUnitId == null || adUnitId.isEmpty()) {
					listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.MISSING_AD_UNIT_ID);
				} else {
					ready.add(adUnitId);
					listener.onRewardedVideoLoadSuccess(adUnitId);
				}
			}
		});
	}

	public static boolean hasRewardedVideo(String adUnitId) {
		return ready.contains(adUnitId);
	}

	public static void showRewardedVideo(final String adUnitId) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) return;
				if (!ready.remove(adUnitId)) {
					listener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.AD_NOT_READY);
					return;
				}
				// All three callbacks arrive in one message with a successful reward; in MoPub
				// they follow actual playback, and completion waits for the video to finish.
				listener.onRewardedVideoStarted(adUnitId);
				listener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward(true));
				listener.onRewardedVideoClosed(adUnitId);
			}
		});
	}

	public static void onCreate(Activity activity) {
	}

	public static void onStart(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	/** Drops the loaded videos and the listener with the activity. */
	public static void onDestroy(Activity activity) {
		ready.clear();
		listener = null;
		initialized = false;
	}
}
