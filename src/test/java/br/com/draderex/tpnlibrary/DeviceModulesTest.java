/*
 * Calls device-facing Lua modules under Robolectric and checks their answers against shadowed
 * Android state. The areas covered are cache clearing, root detection, device and advertising ids,
 * and the +1 button overlay. Each test first seeds the shadow (a cache file, an installed package,
 * a secure setting, shared preferences), then runs Lua and reads the resulting globals.
 */
package br.com.draderex.tpnlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.ViewGroup;

import com.google.android.gms.plus.PlusOneButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/** TPNFunctions, TPNRootCheck, TPNNativeInfo and TPNGooglePlus from Lua. */
public class DeviceModulesTest extends LuaHarness {
	@Test
	public void clearCachedDataEmptiesTheCache() throws Exception {
		// The file sits in a subdirectory, so the test checks that clearing reaches nested
		// contents and not just top-level files.
		File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "level1/data.bin");
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());
		start("cleared = TPNFunctions.clearCachedData()");
		assertEquals(true, global("cleared"));
		assertFalse(cached.exists());
	}

	@Test
	public void rootedOnceASuperuserPackageIsInstalled() {
		// The check runs once before the package is installed and once after, in the same runtime,
		// so the expected answers are false and then true.
		start("before = TPNRootCheck.isRooted()");
		PackageInfo su = new PackageInfo();
		su.packageName = "eu.chainfire.supersu";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(su);
		lua("after = TPNRootCheck.isRooted()");
		assertEquals(false, global("before"));
		assertEquals(true, global("after"));
	}

	@Test
	public void nativeInfoAnswersFromTheDevice() {
		Context app = RuntimeEnvironment.getApplication();
		// The ANDROID_ID is set before start so getDeviceId reads it. getUserAgent is compared
		// with the http.agent property, or the empty string when that property is unset.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		start("agent, device = TPNNativeInfo.getUserAgent(), TPNNativeInfo.getDeviceId()\n"
				+ "mine, other = TPNNativeInfo.hasAppInstalled('br.com.draderex.tpnlibrary'), TPNNativeInfo.hasAppInstalled('com.example.none')\n"
				+ "x, y = TPNNativeInfo.convertCoronaPointToNative(10, 20)\n"
				+ "id1, id2, limited = TPNNativeInfo.getAdvertisingId(), TPNNativeInfo.getAdvertisingId(), TPNNativeInfo.isLimitAdTrackingEnabled()");
		assertEquals(System.getProperty("http.agent", ""), global("agent"));
		assertEquals("a1b2c3", global("device"));
		assertEquals(true, global("mine"));
		assertEquals(false, global("other"));
		// Numbers come back from Lua as Double, and on this display the point (10, 20) converts to
		// (10, 20) unchanged.
		assertEquals(10.0, global("x"));
		assertEquals(20.0, global("y"));
		assertNotNull(global("id1"));
		// Two successive calls must return the same advertising id.
		assertEquals(global("id1"), global("id2"));
		assertEquals(false, global("limited"));
		// the user limits ad tracking: the function says so, and the id is withheld
		app.getSharedPreferences("gms_advertising_id", Context.MODE_PRIVATE).edit().putBoolean("limit_ad_tracking", true).commit();
		lua("limited, id3 = TPNNativeInfo.isLimitAdTrackingEnabled(), TPNNativeInfo.getAdvertisingId()");
		assertEquals(true, global("limited"));
		assertEquals(null, global("id3"));
	}

	@Test
	public void plusOneButtonIsPlacedReplacedAndRemoved() {
		ViewGroup overlay = start("TPNGooglePlus.init('com.example.game')\n"
				+ "TPNGooglePlus.createPlusOneButton(10, 20, 2, 1)\n"
				+ "TPNGooglePlus.createPlusOneButton(30, 40, 3, 0)").getOverlayView();
		// Two create calls leave a single child, so the second call replaces the first button's
		// layout and does not add another.
		assertEquals(1, overlay.getChildCount());
		ViewGroup layout = (ViewGroup) overlay.getChildAt(0);
		assertTrue(layout.getChildAt(0) instanceof PlusOneButton);
		// The margin of 30 is the x from the second call, which confirms the replacement holds the
		// new position.
		assertEquals(30, ((ViewGroup.MarginLayoutParams) layout.getChildAt(0).getLayoutParams()).leftMargin);
		// The second log entry under the PlusOneButton tag must carry a store URL built from the
		// package passed to init.
		assertTrue(ShadowLog.getLogsForTag("PlusOneButton").get(1).msg.contains("https://play.google.com/store/apps/details?id=com.example.game"));
		lua("TPNGooglePlus.removePlusOneButton()");
		assertEquals(0, overlay.getChildCount());
	}
}
