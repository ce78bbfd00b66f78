/* Stand-in for the MoPub SDK's MoPubInterstitial: loads fail without an ad unit id; a loaded ad shows, then is dismissed. */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MoPubInterstitial {
	public interface InterstitialAdListener {
		void onInterstitialLoaded(MoPubInterstitial interstitial);

		void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

		void onInterstitialShown(MoPubInterstitial interstitial);

		void onInterstitialClicked(MoPubInterstitial interstitial);

		void onInterstitialDismissed(MoPubInterstitial interstitial);
	}

	private final Handler main = new Handler(Looper.getMainLooper());
	private final String adUnitId;
	private InterstitialAdListener listener;
	private boolean ready;

	public MoPubInterstitial(Activity activity, String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void load() {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) return;
				if (adUnitId == null || adUnitId.isEmpty()) {
					listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.MISSING_AD_UNIT_ID);
				} else {
					ready = true;
					listener.onInterstitialLoaded(MoPubInterstitial.this);
				}
			}
		});
	}

	public boolean isReady() {
		return ready;
	}

	public void show() {
		final boolean wasReady = ready;
		ready = false;
		main.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) return;
				if (!wasReady) {
					listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.AD_NOT_READY);
					return;
				}
				// Shown and dismissed arrive together in one message here, while MoPub reports
				// dismissal only when the user closes the ad.
				listener.onInterstitialShown(MoPubInterstitial.this);
				listener.onInterstitialDismissed(MoPubInterstitial.this);
			}
		});
	}

	public void destroy() {
		listener = null;
		ready = false;
	}
}
