/* Stand-in for Google Analytics' Tracker: send writes one Log line per hit with the hit's parameters
 * plus the tracker's own (tracking id, screen name, sample rate, advertising-id collection); hits
 * during app opt-out are dropped, and dry-run hits are marked as such. */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
	private final GoogleAnalytics analytics;
	private final Map<String, String> params = new TreeMap<String, String>();

	Tracker(GoogleAnalytics analytics, String trackingId) {
		this.analytics = analytics;
		params.put("trackingId", trackingId);
	}

	public void enableAdvertisingIdCollection(boolean enabled) { params.put("adIdCollection", String.valueOf(enabled)); }

	public void setScreenName(String screenName) { params.put("screenName", screenName); }

	public void setSampleRate(double rate) { params.put("sampleRate", String.valueOf(rate)); }

	public void send(Map<String, String> hit) {
		Map<String, String> all = new TreeMap<String, String>(params);
		all.putAll(hit);
		if (analytics.appOptOut) Log.i(GoogleAnalytics.TAG, "hit dropped (app opt-out): " + all);
		else Log.i(GoogleAnalytics.TAG, (analytics.dryRun ? "hit (dry run): " : "hit: ") + all);
	}
}
