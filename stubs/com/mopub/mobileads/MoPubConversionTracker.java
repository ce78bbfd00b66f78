/* Stand-in for the MoPub SDK's MoPubConversionTracker: records the app-open report in one Log line. */
package com.mopub.mobileads;

import android.content.Context;
import android.util.Log;

public class MoPubConversionTracker {
	public void reportAppOpen(Context context) {
		Log.i("MoPub", "reportAppOpen package=" + context.getPackageName());
	}
}
