/* Stand-in for Google Analytics' GoogleAnalytics: one instance per app holding the settings the code
 * sets (dry run, app opt-out, dispatch period) and making Trackers. Hits are logged when sent, so
 * dispatchLocalHits has nothing queued and only logs the call. */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
	static final String TAG = "GoogleAnalytics";
	private static GoogleAnalytics instance;
	boolean dryRun;
	boolean appOptOut;
	private int localDispatchPeriod = 1800;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) instance = new GoogleAnalytics();
		return instance;
	}

	public Tracker newTracker(String trackingId) { return new Tracker(this, trackingId); }

	public void setLocalDispatchPeriod(int seconds) { localDispatchPeriod = seconds; }

	public void dispatchLocalHits() { Log.i(TAG, "dispatchLocalHits (period " + localDispatchPeriod + "s): no hits queued"); }

	public boolean isDryRunEnabled() { return dryRun; }

	public void setDryRun(boolean dryRun) { this.dryRun = dryRun; }

	public void setAppOptOut(boolean optOut) { appOptOut = optOut; }
}
