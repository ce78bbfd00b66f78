/* Stand-in for Google Mobile Ads' AdView banner: once loaded, a solid-colour view labelled "AdX"; loads fail without an ad unit id; a tap opens the ad. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	private String adUnitId;
	private AdListener listener;
	private AdSize adSize;

	public AdView(Context context) {
		super(context);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	/**
	 * No ad size is needed here, unlike the SDK, whose loadAd throws IllegalStateException while
	 * ad size or ad unit id is unset.
	 */
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) return;
				if (adUnitId == null || adUnitId.isEmpty()) {
					listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
				} else {
					setText("AdX");
					setBackgroundColor(0xFF2E7D32);
					setOnClickListener(v -> listener.onAdOpened());
					listener.onAdLoaded();
				}
			}
		});
	}
}
