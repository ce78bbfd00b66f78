/*
 * Runs plugin.omniata from Lua and checks the Omniata tag, ignoring initialize lines. At init, the
 * stored install referrer is URL-decoded into a referral_attribution event, so 'a%20b' becomes 'a
 * b'. A referrer that is not key=value pairs gives referral_attribution_failure instead. Channel
 * content comes from a system property: channel 3 returns its JSON, channel 4 gives nil, and
 * calling channel before a callback is set raises an error.
 */
package plugin.omniata;

import static org.junit.Assert.assertEquals;

import br.com.draderex.tpnlibrary.LuaHarness;

import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

public class OmniataTest extends LuaHarness {
	@Test
	public void jobsReachLuaAndOmniata() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("OmniataReferrer", 0);
		prefs.edit().putString("referrer", "utm_source=ads&utm_term=a%20b").commit();
		System.setProperty("omniata.channel.3", "[{\"message\":\"hi\"}]");
		try {
			start("lib = require 'plugin.omniata'\n"
					+ "early = select(2, pcall(lib.channel, 3))\n"
					+ "lib.init('KEY', 'APP', 'USER')\n"
					+ "lib.track('level_up', '{\"level\":2}')\n"
					+ "bad = select(2, pcall(lib.track, 'x', 'not json'))\n"
					+ "lib.trackLoad() lib.trackRevenue(2, 'USD', '{\"sku\":\"gem\"}')\n"
					+ "lib.enablePushNotifications('REG')\n"
					+ "lib.setChannelCallback(function(c) got = got .. tostring(c) .. ';' end) got = ''\n"
					+ "lib.channel(3) lib.channel(4)");
		} finally {
			System.clearProperty("omniata.channel.3");
		}
		prefs.edit().putString("referrer", "notkv").commit();
		// Two more inits with the bad referrer yield a single failure event, so a repeat init adds
		// no second referral entry.
		lua("lib.init('KEY', 'APP', 'USER') lib.init('KEY', 'APP', 'USER')");
		assertEquals("No channel callback defined.", global("early"));
		assertEquals("Unable to create JSONObject from string", global("bad"));
		assertEquals("[{\"message\":\"hi\"}];nil;", global("got"));
		List<String> sent = ShadowLog.getLogsForTag("Omniata").stream().map(i -> i.msg).collect(Collectors.toList());
		sent.removeIf(line -> line.startsWith("initialize"));
		assertEquals(List.of("track referral_attribution {\"utm_source\":\"ads\",\"utm_term\":\"a b\"}", "track level_up {\"level\":2}",
				"trackLoad null", "trackRevenue 2.0 USD {\"sku\":\"gem\"}", "enablePushNotifications REG",
				"track referral_attribution_failure {\"url\":\"notkv\"}"), sent);
	}
}
