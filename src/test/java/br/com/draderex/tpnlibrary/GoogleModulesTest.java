/*
 * Tests the analytics and tag manager modules from Lua. Analytics hits are read back from log
 * lines under the GoogleAnalytics tag. Tag manager values are read through the Lua getters, and
 * pushed values are checked in the TagManager data layer.
 */
package br.com.draderex.tpnlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** TPNGoogleAnalytics and TPNTagsManager from Lua, over the Google stand-ins. */
public class GoogleModulesTest extends LuaHarness {
	@Test
	public void analyticsSendsHitsOnlyThroughATracker() {
		// Five send calls are made but three hits are expected. The calls before newTracker and
		// the purchase without a currency leave no log line. The purchase with USD produces a
		// transaction hit and an item hit.
		start("local GA = TPNGoogleAnalytics\n"
				+ "GA.setDryRun(false); GA.setAppOptOut(false)\n"
				+ "GA.sendViewHit(); GA.sendEventHit('early', 'hit')\n"
				+ "GA.newTracker('UA-1')\n"
				+ "GA.setScreenName('Menu')\n"
				+ "GA.sendEventHit('ui', 'tap', 'play', 3.7)\n"
				+ "GA.sendPurchaseHit('coins', 0.99)\n"
				+ "GA.sendPurchaseHit('coins', 0.99, 'USD')\n"
				+ "GA.setDryRun(true); dry = GA.isDryRunEnabled(); GA.setDryRun(false)");
		List<String> hits = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
			hits.add(item.msg);
		}
		assertEquals(hits.toString(), 3, hits.size());
		assertTrue(hits.get(0), hits.get(0).contains("category=ui") && hits.get(0).contains("screenName=Menu")
				&& hits.get(0).contains("trackingId=UA-1") && hits.get(0).matches(".*value=3[,}].*"));
		assertTrue(hits.get(1), hits.get(1).contains("type=transaction") && hits.get(1).contains("currencyCode=USD") && hits.get(1).contains("revenue=0.99"));
		assertTrue(hits.get(2), hits.get(2).contains("type=item") && hits.get(2).contains("sku=coins"));
		// isDryRunEnabled is read between the two setDryRun calls, so it reports true.
		assertEquals(true, global("dry"));
	}

	@Test
	public void tagsManagerReadsTheDefaultContainerAfterInit() {
		start("local TM = TPNTagsManager\n"
				+ "s0, n0, b0 = TM.getString('welcome_message'), TM.getNumber('coins_per_level'), TM.getBoolean('bonus_enabled')\n"
				+ "bad = TM.init(42 == 42)\n"
				+ "ok = TM.init('GTM-TEST')\n"
				+ "s, n, b = TM.getString('welcome_message'), TM.getNumber('coins_per_level'), TM.getBoolean('bonus_enabled')\n"
				+ "TM.pushValue('level', 3); TM.pushValue('ratio', 0.5); TM.pushValue('name', 'bob')");
		assertEquals(null, global("s0"));
		assertEquals(null, global("n0"));
		assertEquals(false, global("b0"));
		assertEquals(false, global("bad"));
		assertEquals(true, global("ok"));
		assertEquals("Welcome to the game", global("s"));
		// Lua numbers come back to Java as Double, hence 25.0.
		assertEquals(25.0, global("n"));
		assertEquals(true, global("b"));
		DataLayer data = TagManager.getInstance(RuntimeEnvironment.getApplication()).getDataLayer();
		// The whole number 3 reaches the data layer as an Integer, while 0.5 stays a Double.
		assertEquals(3, data.get("level"));
		assertEquals(0.5, data.get("ratio"));
		assertEquals("bob", data.get("name"));
	}
}
