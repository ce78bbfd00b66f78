/* Stand-in for the StartApp SDK's StartAppSDK: keeps the app id given at init, which ads need to load. */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {
	static String appId;

	public static void init(Context context, String devId, String appId, boolean returnAds) {
		StartAppSDK.appId = appId;
	}
}
