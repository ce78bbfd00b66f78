/* Stand-in for the Mobclix SDK's Mobclix class: keeps the application id that ad views need to load. */
package com.mobclix.android.sdk;

import android.app.Activity;

public class Mobclix {
	private static String applicationId;

	public static void onCreateWithApplicationId(Activity activity, String id) {
		applicationId = id;
	}

	static String getApplicationId() {
		return applicationId;
	}
}
