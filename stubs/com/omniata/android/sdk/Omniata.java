/* Stand-in for the Omniata SDK's Omniata class: events, loads and revenue are recorded by one Log
 * line each (after initialize, which also logs its keys).
 * Channel content is the run's input: the system property omniata.channel.<channelId> (e.g.
 * -Domniata.channel.3='[{"message":"hi"}]') holds the channel's JSON array, answered through
 * onSuccess; with no such property, before initialize, or when it is not a JSON array, the handler
 * gets onError. Answers are posted to the main looper. */
package com.omniata.android.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class Omniata {
	private static final String TAG = "Omniata";
	private static boolean initialized;

	public static void initialize(Context context, String apiKey, String appId, String userId) {
		initialized = true;
		Log.i(TAG, "initialize apiKey=" + apiKey + " appId=" + appId + " userId=" + userId);
	}

	/**
	 * Events are only logged, and nothing is queued or sent to a server as the Omniata SDK does.
	 */
	public static void track(String eventType, JSONObject parameters) { log("track " + eventType + " " + parameters); }

	public static void trackLoad(JSONObject parameters) { log("trackLoad " + parameters); }

	public static void trackRevenue(double total, String currencyCode, JSONObject parameters) {
		log("trackRevenue " + total + " " + currencyCode + " " + parameters);
	}

	public static void enablePushNotifications(String registrationId) { log("enablePushNotifications " + registrationId); }

	public static void channel(final int channelId, final OmniataChannelResponseHandler handler) {
		final String content = System.getProperty("omniata.channel." + channelId);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				JSONArray array;
				try {
					if (!initialized) throw new IllegalStateException("Omniata not initialized");
					if (content == null) throw new IllegalStateException("no content for channel " + channelId);
					array = new JSONArray(content);
				} catch (Exception e) {
					handler.onError(channelId, e);
					return;
				}
				handler.onSuccess(channelId, array);
			}
		});
	}

	private static void log(String call) {
		Log.i(TAG, (!initialized ? "(not initialized) " : "") + call);
	}
}
