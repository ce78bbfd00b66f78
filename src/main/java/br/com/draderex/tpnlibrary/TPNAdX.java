/*
 * Drives Google Mobile Ads banners and interstitials for Lua. `init` records the banner unit id;
 * if an interstitial id is given, it builds the `InterstitialAd` on the UI thread and then runs
 * any work queued by `runAfterInit`. `showBanner` posts `ShowBannerPoster`, which replaces any
 * existing banner with a new `AdView` inside a `RelativeLayout` on the Corona overlay view. The
 * SDK listeners report loads, failures, closes and banner opens back through the wrappers and
 * `notifyBlockInterface`. Ad and view objects are created and used inside runnables on the UI
 * thread.
 */
package br.com.draderex.tpnlibrary;

import android.content.Context;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ansca.corona.CoronaEnvironment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.naef.jnlua.LuaState;

import java.util.ArrayList;

public class TPNAdX extends TPNAdNetwork implements TPNBannerNetwork,
		TPNInterstitialNetwork {
	private AdView bannerView;
	private InterstitialAd interstitialAd;

	/**
	 * Null whenever no banner is attached; `HideBannerPoster` resets it, and the banner load
	 * listener checks it before relayout.
	 */
	private RelativeLayout bannerLayout;

	private BannerWrapper bannerWrapper;
	private InterstitialWrapper interstitialWrapper;

	private String interstitialId;
	private String bannerId;
	private String moduleName;
	
	/**
	 * Work waiting for the interstitial; Lua queues into it and the UI thread drains it, both while
	 * holding its lock.
	 */
	private ArrayList<Runnable> queuedRunnables;
	
	/**
	 * While true, `hideBanner` does nothing.
	 */
	private boolean delayHideBanner = false;

	public TPNAdX(String moduleName) {
		this.moduleName = moduleName;
		// The queue is created here so `runAfterInit` can accept work before `init` is ever
		// called.
		queuedRunnables = new ArrayList<Runnable>();
	}

	@Override
	protected void init(LuaState state) {
		// Both arguments are optional. Without a string in argument 2 no interstitial is created,
		// and work queued by `cacheInterstitial` never runs.
		if(state.isString(1)) {
			bannerId = state.checkString(1);
		}
		if(state.isString(2)) {
			interstitialId = state.checkString(2);
			TPNTaskDispatcher.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					interstitialAd = new InterstitialAd(
							CoronaEnvironment.getCoronaActivity());
					interstitialAd.setAdListener(new InterstitialListener());
					interstitialAd.setAdUnitId(interstitialId);
					
					// This already runs on the UI thread, so queued runnables execute directly, in
					// queue order. Holding the lock stops `runAfterInit` from adding to the list
					// while it drains.
					synchronized (queuedRunnables) {
						for (Runnable r : queuedRunnables) {
							r.run();
						}
						
						queuedRunnables.clear();
					}
				}
			});
		}
	}
	
	// Runs on the UI thread once the interstitial exists, otherwise queues until init creates it
	private void runAfterInit(Runnable r) {
		synchronized (queuedRunnables) {
			if(interstitialAd != null) 
				TPNTaskDispatcher.runOnUiThread(r);
			else
				queuedRunnables.add(r);
		}
	}

	/**
	 * Every banner and interstitial request is tagged for child-directed treatment.
	 */
	private AdRequest createAdRequest() {
		return new AdRequest.Builder()
				.tagForChildDirectedTreatment(true)
				.build();
	}

	/*
	 * TPNInterstitialNetwork
	 */
	@Override
	public void showInterstitial(LuaState state) {


		TPNTaskDispatcher.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (interstitialAd != null && interstitialAd.isLoaded()) {
					interstitialAd.show();
				} else {
					// With no loaded ad, a close is reported at once, so Lua receives the close
					// event whether or not an ad appeared.
					interstitialWrapper.notifyInterstitialClosed();
				}

			}

		});

	}

	@Override
	public void cacheInterstitial(LuaState state) {

		runAfterInit(new Runnable() {

			@Override
			public void run() {
				// An ad that is already loaded is reported as loaded without issuing a new
				// request.
				if (interstitialAd.isLoaded()) {
					interstitialWrapper.notifyInterstitialLoaded(true);
				} else {
					interstitialAd.loadAd(createAdRequest());
				}

			}

		});
	}

	@Override
	public boolean hasInterstitialReady(LuaState state) {
		// Always false, whatever the interstitial's actual state.
		return false;
	}

	/*
	 * TPNBannerNetwork
	 */
	@Override
	public void showBanner(LuaState state) {

		int x = 0;
		int y = 0;
		String size = "phone";

		// Missing arguments default to x=0, y=0 and "phone"; any size string other than the two
		// tablet names gives the 320x50 banner.
		if (state.isNumber(1))
			x = state.checkInteger(1);
		if (state.isNumber(2))
			y = state.checkInteger(2);
		if (state.isString(3))
			size = state.checkString(3);

		TPNTaskDispatcher.runOnUiThread(new ShowBannerPoster(x, y, size));

	}

	@Override
	public void hideBanner() {
		if (!delayHideBanner) {
			TPNTaskDispatcher.runOnUiThread(new HideBannerPoster());
		}
	}

	/*
	 * Default settings
	 */
	@Override
	public void setAutorefresh(boolean isEnabled) {
	}

	@Override
	protected void addWrappers() {
		// The fields are kept so the listeners notify the same wrapper objects that registered
		// with Lua.
		wrappers.add(bannerWrapper = new BannerWrapper(this));
		wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
	}
	
	@Override
	public String getModuleName() {
		return moduleName;
	}

	/**
	 * A load failure is reported as `false` and the error code is not passed on.
	 */
	private class InterstitialListener extends AdListener {
		public void onAdClosed() {
			super.onAdClosed();
			interstitialWrapper.notifyInterstitialClosed();
		};

		public void onAdLoaded() {
			super.onAdLoaded();
			interstitialWrapper.notifyInterstitialLoaded(true, null);
		};

		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
			interstitialWrapper.notifyInterstitialLoaded(false, null);
		};
	}
	
	private class BannerListener extends AdListener {
		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			bannerWrapper.notifyBannerLoaded(true);
			
			// Relayout is posted to the UI thread and skipped if the banner was hidden in the
			// meantime.
			TPNTaskDispatcher.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(bannerLayout != null) {
						bannerLayout.requestLayout();
					}
					
				}
			});
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
			bannerWrapper.notifyBannerLoaded(false);
		}
		
		@Override
		public void onAdOpened() {
			super.onAdOpened();
			// Opening the banner fires the Lua function set by `registerBlockInterface`.
			notifyBlockInterface();
		}
	};
	
	private class HideBannerPoster implements Runnable {
		@Override
		public void run() {
			if (bannerLayout != null) {

				FrameLayout coronaView = CoronaEnvironment.getCoronaActivity()
						.getOverlayView();
				// The layout is removed from the overlay before the `AdView` is detached from it,
				// and then the reference is cleared so a second hide does nothing.
				coronaView.removeView(bannerLayout);
				bannerLayout.removeView(bannerView);

				bannerLayout = null;
			}

		}

	}
	
	private class ShowBannerPoster implements Runnable {

		private int x, y;
		private String size;
		public ShowBannerPoster(int x, int y, String size) {
			this.x = x;
			this.y = y;
			this.size = size;
		}

		@Override
		public void run() {
			Context context = CoronaEnvironment.getApplicationContext();
			// A new AdView is made on every show; an earlier banner is removed first, as hideBanner
			// does.
			new HideBannerPoster().run();
			bannerView = new AdView(context);

			bannerView.setAdUnitId(bannerId);

			bannerView.setAdListener(new BannerListener());

			int height = BANNER_AD_HEIGHT;
			int width = BANNER_AD_WIDTH;
			if (size.equals(LARGE_TABLET_BANNER)) {
				height = LARGE_TABLET_BANNER_HEIGHT;
				width = LARGE_TABLET_BANNER_WIDTH;
				bannerView.setAdSize(AdSize.LEADERBOARD);
			} else if (size.equals(SMALL_TABLET_BANNER)) {
				height = SMALL_TABLET_BANNER_HEIGHT;
				width = SMALL_TABLET_BANNER_WIDTH;
				bannerView.setAdSize(AdSize.FULL_BANNER);
			} else {
				bannerView.setAdSize(AdSize.BANNER);
			}

			// Convert the banner size from dp to pixels
			width = (int) TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width,
							context.getResources().getDisplayMetrics());
			height = (int) TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height,
							context.getResources().getDisplayMetrics());

			bannerLayout = new RelativeLayout(context);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
			// The margins take x and y from Lua without dp conversion.
			params.leftMargin = x;
			params.topMargin = y;

			bannerLayout.addView(bannerView, params);

			FrameLayout coronaView = CoronaEnvironment.getCoronaActivity()
					.getOverlayView();
			coronaView.addView(bannerLayout);

			// The ad is requested only after the view is attached; `onAdLoaded` then triggers a
			// relayout.
			bannerView.loadAd(createAdRequest());

		}

	}

}
