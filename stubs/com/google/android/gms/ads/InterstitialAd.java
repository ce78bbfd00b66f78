/* Stand-in for Google Mobile Ads' InterstitialAd: loads fail without an ad unit id; a loaded ad opens, then closes. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
	private final Handler main = new Handler(Looper.getMainLooper());
	private String adUnitId;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Without an ad unit id, the SDK's loadAd throws IllegalStateException; here it reports a load
	 * failure.
	 */
	public void loadAd(AdRequest request) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (adUnitId == null || adUnitId.isEmpty()) {
					if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
				} else {
					loaded = true;
					if (listener != null) listener.onAdLoaded();
				}
			}
		});
	}

	/** Like the SDK, showing an ad that is not loaded only logs a warning. */
	public void show() {
		if (!loaded) {
			Log.w("Ads", "The interstitial has not loaded.");
			return;
		}
		loaded = false;
		main.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) return;
				listener.onAdOpened();
				listener.onAdClosed();
			}
		});
	}
}
