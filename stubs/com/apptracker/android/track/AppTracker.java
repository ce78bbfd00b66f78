/* Stand-in for the Leadbolt AppTracker SDK's AppTracker: a module load needs a started session (a
 * non-empty app id) and a non-empty location, else it fails through onModuleFailed; otherwise
 * loadModule shows the module (onModuleLoaded, then onModuleClosed) and loadModuleToCache reports
 * onModuleCached. Listener calls are posted to the main looper. Session calls, events and
 * transactions write one Log line each. */
package com.apptracker.android.track;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.apptracker.android.listener.AppModuleListener;

public class AppTracker {
	private static final String TAG = "AppTracker";
	private static String session;
	private static AppModuleListener listener;

	public static void startSession(Context context, String appId) {
		session = appId == null || appId.isEmpty() ? null : appId;
		Log.i(TAG, "startSession " + appId + (session == null ? " (no app id, not started)" : ""));
	}

	public static void setModuleListener(AppModuleListener moduleListener) { listener = moduleListener; }

	public static void closeSession(Context context, boolean closeAds) {
		Log.i(TAG, "closeSession " + session + " closeAds=" + closeAds);
		session = null;
	}

	public static void pause(Context context) { Log.i(TAG, "pause " + session); }

	public static void resume(Context context) { Log.i(TAG, "resume " + session); }

	public static void destroyModule() { Log.i(TAG, "destroyModule"); }

	public static void loadModule(Context context, final String location) {
		if (!canLoad(location)) return;
		post(new Runnable() { public void run() { if (listener != null) listener.onModuleLoaded(location); } });
		// The module closes right after it loads here, unlike the SDK, where onModuleClosed comes
		// only when the user closes the shown ad.
		post(new Runnable() { public void run() { if (listener != null) listener.onModuleClosed(location); } });
	}

	public static void loadModuleToCache(Context context, final String location) {
		if (canLoad(location)) post(new Runnable() { public void run() { if (listener != null) listener.onModuleCached(location); } });
	}

	public static void event(Context context, String name, float value, String ref) {
		Log.i(TAG, "event name=" + name + " value=" + value + " ref=" + ref);
	}

	public static void transaction(Context context, String name, float value, String currencyCode, String ref) {
		Log.i(TAG, "transaction name=" + name + " value=" + value + " currency=" + currencyCode + " ref=" + ref);
	}

	private static boolean canLoad(final String location) {
		final String failure = session == null ? "no session started" : location == null || location.isEmpty() ? "no location" : null;
		if (failure != null) post(new Runnable() { public void run() { if (listener != null) listener.onModuleFailed(location, failure, false); } });
		return failure == null;
	}

	private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
