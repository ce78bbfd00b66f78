/* Stand-in for the Facebook SDK's FacebookSdk: sdkInitialize keeps the app id from the app's manifest
 * meta-data "com.facebook.sdk.ApplicationId" and the request code offset, and signs in the device's
 * Facebook user (see AccessToken). */
package com.facebook;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public final class FacebookSdk {
	private static boolean initialized;
	private static String applicationId;
	private static int callbackRequestCodeOffset = 0xface;

	public static synchronized void sdkInitialize(Context context, int callbackRequestCodeOffset) {
		// Any offset is taken here, unlike the SDK, which throws a FacebookException for a
		// negative offset or for a changed offset after initializing.
		FacebookSdk.callbackRequestCodeOffset = callbackRequestCodeOffset;
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			applicationId = meta != null ? meta.getString("com.facebook.sdk.ApplicationId") : null;
		} catch (PackageManager.NameNotFoundException e) {
			applicationId = null;
		}
		if (!initialized) AccessToken.setCurrentAccessToken(AccessToken.deviceUser());
		initialized = true;
		Log.i("FacebookSdk", "sdkInitialize appId=" + applicationId + " user=" + AccessToken.getCurrentAccessToken());
	}

	public static boolean isInitialized() { return initialized; }

	public static String getApplicationId() { return applicationId; }

	public static int getCallbackRequestCodeOffset() { return callbackRequestCodeOffset; }
}
