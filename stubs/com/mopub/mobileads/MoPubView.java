/* Stand-in for the MoPub SDK's MoPubView banner: once loaded, a solid-colour view labelled "MoPub"; loads fail without an ad unit id; a tap reports it clicked, then expanded. */
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class MoPubView extends TextView {
	public interface BannerAdListener {
		void onBannerLoaded(MoPubView banner);

		void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

		void onBannerClicked(MoPubView banner);

		void onBannerExpanded(MoPubView banner);

		void onBannerCollapsed(MoPubView banner);
	}

	private BannerAdListener listener;
	private String adUnitId;

	public MoPubView(Context context) {
		super(context);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
	}

	public void setBannerAdListener(BannerAdListener listener) {
		this.listener = listener;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/** Each loadAd loads once; there is no refresh timer. */
	public void setAutorefreshEnabled(boolean autorefresh) {
	}

	/**
	 * Nothing is requested over the network here, unlike the MoPub SDK, so once an ad unit id is
	 * set every load succeeds.
	 */
	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) return;
				if (adUnitId == null || adUnitId.isEmpty()) {
					listener.onBannerFailed(MoPubView.this, MoPubErrorCode.MISSING_AD_UNIT_ID);
				} else {
					setText("MoPub");
					setBackgroundColor(0xFF1565C0);
					setOnClickListener(v -> {
						listener.onBannerClicked(MoPubView.this);
						listener.onBannerExpanded(MoPubView.this);
					});
					listener.onBannerLoaded(MoPubView.this);
				}
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}
