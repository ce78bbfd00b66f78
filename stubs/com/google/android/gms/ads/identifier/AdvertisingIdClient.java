/* Stand-in for Google Play services' AdvertisingIdClient: the advertising id is one UUID made on the
 * first request from the package name and that moment's time (no randomness), kept in the app's
 * SharedPreferences ("gms_advertising_id": "id"), so it stays the same for the install;
 * limit-ad-tracking is that file's "limit_ad_tracking" boolean, default false. */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
	public static final class Info {
		private final String id;
		private final boolean limitAdTracking;

		Info(String id, boolean limitAdTracking) {
			this.id = id;
			this.limitAdTracking = limitAdTracking;
		}

		public String getId() { return id; }

		public boolean isLimitAdTrackingEnabled() { return limitAdTracking; }
	}

	/**
	 * This stub reads SharedPreferences on any thread, unlike Google Play services, whose
	 * getAdvertisingIdInfo throws IllegalStateException when called on the main thread.
	 */
	public static synchronized Info getAdvertisingIdInfo(Context context) throws IOException, IllegalStateException,
			GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		SharedPreferences prefs = context.getSharedPreferences("gms_advertising_id", Context.MODE_PRIVATE);
		String id = prefs.getString("id", null);
		if (id == null) {
			id = UUID.nameUUIDFromBytes((context.getPackageName() + System.currentTimeMillis()).getBytes()).toString();
			prefs.edit().putString("id", id).commit();
		}
		return new Info(id, prefs.getBoolean("limit_ad_tracking", false));
	}
}
