/* Stand-in for the Crashlytics kit: every call is recorded by one Log line with what it was given
 * (keys, user data, log messages, non-fatal exceptions with their stack); before Fabric.with the
 * line says the call was dropped. */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import java.util.Arrays;

public class Crashlytics extends Kit {
	private static final String TAG = "Crashlytics";

	public static void logException(Throwable throwable) {
		record("logException " + throwable + " " + Arrays.toString(throwable.getStackTrace()));
	}

	public static void log(int priority, String tag, String msg) { record("log " + priority + " " + tag + ": " + msg); }

	public static void setString(String key, String value) { record("setString " + key + "=" + value); }

	public static void setBool(String key, boolean value) { record("setBool " + key + "=" + value); }

	public static void setFloat(String key, float value) { record("setFloat " + key + "=" + value); }

	public static void setInt(String key, int value) { record("setInt " + key + "=" + value); }

	public static void setUserIdentifier(String id) { record("setUserIdentifier " + id); }

	public static void setUserName(String name) { record("setUserName " + name); }

	public static void setUserEmail(String email) { record("setUserEmail " + email); }

	@Override
	public String toString() { return "Crashlytics"; }

	private static void record(String call) {
		Log.i(TAG, (Fabric.isInitialized() ? "" : "(Fabric not initialized, dropped) ") + call);
	}
}
