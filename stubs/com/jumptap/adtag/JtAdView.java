/*
 * Stand-in for the Jumptap SDK's JtAdView: a solid-colour view showing "Jumptap". Building one
 * from settings without a publisher or application id throws JtException. refreshAd answers the
 * listener on the main looper with the settings' ids at that time: an error when the spot id is
 * missing, otherwise a new ad.
 */
package com.jumptap.adtag;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.jumptap.adtag.utils.JtException;

public class JtAdView extends TextView {
	private static final int ERROR_MISSING_SPOT_ID = 1;
	final Handler handler = new Handler(Looper.getMainLooper());
	private final JtAdWidgetSettings settings;
	JtAdViewListener listener;

	public JtAdView(Context context, JtAdWidgetSettings settings) throws JtException {
		super(context);
		if (settings == null || TextUtils.isEmpty(settings.publisherId) || TextUtils.isEmpty(settings.applicationId))
			throw new JtException("publisher and application ids are required");
		this.settings = settings;
		setText("Jumptap");
		setTextColor(Color.WHITE);
		setBackgroundColor(0xFF2E7D32);
		setGravity(Gravity.CENTER);
	}

	public void setAdViewListener(JtAdViewListener listener) {
		this.listener = listener;
	}

	public void refreshAd() {
		final boolean found = !TextUtils.isEmpty(settings.spotId);
		handler.post(() -> {
			if (listener == null) return;
			if (found) {
				listener.onNewAd(this, 0, null);
				newAd();
			} else {
				listener.onAdError(this, ERROR_MISSING_SPOT_ID, 0);
			}
		});
	}

	void newAd() {}
}
