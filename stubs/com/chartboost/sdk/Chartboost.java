/*
 * Stand-in for the Chartboost SDK's Chartboost class: one shared instance. onCreate keeps the
 * delegate and whether both app id and signature were given. Caching a location fails without
 * them (or with an empty location), otherwise the location holds a ready ad. Showing a ready ad
 * asks shouldDisplayInterstitial, then reports shown and, in a later message, closed; showing
 * none reports a load failure. More Apps shows then closes once set up. Events reach the delegate
 * on the main looper.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
	private static final String DEFAULT_LOCATION = "Default";
	private static Chartboost shared;
	private final Set<String> cached = new HashSet<>();
	private ChartboostDelegate delegate;
	private boolean ready;

	public static synchronized Chartboost sharedChartboost() {
		if (shared == null) shared = new Chartboost();
		return shared;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
		this.delegate = delegate;
		ready = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appSignature);
		cached.clear();
	}

	public void onStart(Activity activity) {}

	public void startSession() {}

	public void onStop(Activity activity) {}

	public void onDestroy(Activity activity) {
		delegate = null;
		ready = false;
		cached.clear();
	}

	public void cacheInterstitial() {
		cacheInterstitial(DEFAULT_LOCATION);
	}

	public void cacheInterstitial(final String location) {
		post(() -> {
			if (delegate == null) return;
			if (!ready || TextUtils.isEmpty(location)) {
				delegate.didFailToLoadInterstitial(location);
				return;
			}
			cached.add(location);
			delegate.didCacheInterstitial(location);
		});
	}

	public void showInterstitial() {
		showInterstitial(DEFAULT_LOCATION);
	}

	public void showInterstitial(final String location) {
		post(() -> {
			final ChartboostDelegate d = delegate;
			if (d == null) return;
			if (!cached.contains(location)) {
				d.didFailToLoadInterstitial(location);
				return;
			}
			if (!d.shouldDisplayInterstitial(location)) return;
			cached.remove(location);
			d.didShowInterstitial(location);
			// Closed follows at once here, where the SDK waits for the user to close the ad, and
			// didDismissInterstitial, which the SDK also reports on close, is never called.
			post(() -> d.didCloseInterstitial(location));
		});
	}

	public void showMoreApps() {
		post(() -> {
			final ChartboostDelegate d = delegate;
			if (d == null) return;
			if (!ready) {
				d.didFailToLoadMoreApps();
				return;
			}
			d.didShowMoreApps();
			post(d::didCloseMoreApps);
		});
	}
}
