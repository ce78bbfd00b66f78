/*
 * Stand-in for the Jumptap SDK's JtAdInterstitial: a full-screen JtAdView. When the app has put
 * a new ad on screen by the time its new-ad event has been handled, the user's interaction with it
 * begins (shown) and the ad is dismissed in the next message (removed, then reported dismissed).
 * dismiss removes it without a report.
 */
package com.jumptap.adtag;

import android.content.Context;
import android.view.ViewGroup;

import com.jumptap.adtag.utils.JtException;

public class JtAdInterstitial extends JtAdView {
	public JtAdInterstitial(Context context, JtAdWidgetSettings settings) throws JtException {
		super(context, settings);
	}

	@Override
	void newAd() {
		if (getParent() == null) return;
		if (listener != null) listener.onBeginAdInteraction(this, 0);
		handler.post(() -> {
			if (getParent() == null) return;
			((ViewGroup) getParent()).removeView(this);
			if (listener != null) listener.onInterstitialDismissed(this, 0);
		});
	}

	public void dismiss() {
		if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
	}
}
