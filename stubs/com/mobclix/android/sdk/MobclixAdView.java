/*
 * Stand-in for the Mobclix SDK's MobclixAdView: a solid-colour view showing "Mobclix". getAd
 * answers its listeners on the main looper: a failed load without an application id from
 * Mobclix.onCreateWithApplicationId, otherwise a successful one. cancelAd drops a pending answer;
 * after destroy nothing more is reported. No reloads are scheduled, whatever the refresh time.
 */
package com.mobclix.android.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MobclixAdView extends TextView {
	private static final int ERROR_NO_APPLICATION_ID = -1;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<MobclixAdViewListener> listeners = new ArrayList<>();
	private boolean destroyed;

	public MobclixAdView(Context context) {
		super(context);
		setText("Mobclix");
		setTextColor(Color.WHITE);
		setBackgroundColor(0xFF1565C0);
		setGravity(Gravity.CENTER);
	}

	public void addMobclixAdViewListener(MobclixAdViewListener listener) {
		listeners.add(listener);
	}

	public void setRefreshTime(long refreshTime) {}

	public void getAd() {
		if (destroyed) return;
		handler.post(() -> {
			boolean loaded = !TextUtils.isEmpty(Mobclix.getApplicationId());
			for (MobclixAdViewListener l : new ArrayList<>(listeners)) {
				if (loaded) l.onSuccessfulLoad(this);
				else l.onFailedLoad(this, ERROR_NO_APPLICATION_ID);
			}
		});
	}

	public void cancelAd() {
		handler.removeCallbacksAndMessages(null);
	}

	public void destroy() {
		cancelAd();
		destroyed = true;
		listeners.clear();
	}
}
