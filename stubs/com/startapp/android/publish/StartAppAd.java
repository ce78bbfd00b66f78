/* Stand-in for the StartApp SDK's StartAppAd interstitial: loads fail before init or without an app id; a ready ad is displayed, then hidden. */
package com.startapp.android.publish;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class StartAppAd implements Ad {
	private final Handler main = new Handler(Looper.getMainLooper());
	private AdState state = AdState.UN_INITIALIZED;

	public StartAppAd(Context context) {
	}

	@Override
	public AdState getState() {
		return state;
	}

	public void loadAd(final AdEventListener listener) {
		state = AdState.PROCESSING;
		main.post(new Runnable() {
			@Override
			public void run() {
				if (StartAppSDK.appId == null || StartAppSDK.appId.isEmpty()) {
					state = AdState.UN_INITIALIZED;
					listener.onFailedToReceiveAd(StartAppAd.this);
				} else {
					state = AdState.READY;
					listener.onReceiveAd(StartAppAd.this);
				}
			}
		});
	}

	public void showAd(final AdDisplayListener listener) {
		final boolean ready = state == AdState.READY;
		if (ready) state = AdState.UN_INITIALIZED;
		main.post(new Runnable() {
			@Override
			public void run() {
				if (!ready) {
					listener.adNotDisplayed(StartAppAd.this);
					return;
				}
				// Nothing appears on screen, unlike the StartApp SDK, which keeps the interstitial
				// shown until the user closes it.
				listener.adDisplayed(StartAppAd.this);
				listener.adHidden(StartAppAd.this);
			}
		});
	}
}
