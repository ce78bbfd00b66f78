/*
 * Drives plugin.facebook.appevents from Lua, then checks both the values handed back to Lua and
 * the lines sent to the AppEventsLogger tag. The deferred app link is read from a system property.
 * The first fetch gets it split into scheme, host, port, path, query and fragment, plus the full
 * string. The second fetch runs after the property is cleared and gets nil.
 */
package plugin.facebook.appevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.draderex.tpnlibrary.LuaHarness;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

public class AppEventsTest extends LuaHarness {
	@Test
	public void jobsReachLuaAndTheLogger() {
		System.setProperty("facebook.deferred.applink", "myapp://promo.example:8080/offer/1?x=1&y=2#top");
		try {
			start("lib = require 'plugin.facebook.appevents'\n"
					+ "lib.init()\n"
					+ "lib.track('lvl', '{\"level\":\"5\",\"score\":12,\"nested\":{\"a\":\"b\"},\"tags\":[\"x\",\"y\"]}')\n"
					+ "bad = select(2, pcall(lib.track, 'x', '{'))\n"
					+ "lib.logPurchase(nil, 4.99, 'USD')\n"
					+ "links = {}\n"
					+ "function got(t) links[#links + 1] = t and table.concat({t.scheme, t.host, t.port, t.path, t.query, t.fragment, t.original}, ' ') or 'nil' end\n"
					+ "lib.fetchDeferredAppLink(got)");
		} finally {
			System.clearProperty("facebook.deferred.applink");
		}
		lua("lib.fetchDeferredAppLink(got)");
		lua("all = table.concat(links, ';')");
		assertEquals("myapp promo.example 8080 /offer/1 x=1&y=2 top myapp://promo.example:8080/offer/1?x=1&y=2#top;nil", global("all"));
		assertEquals("Unable to create JSONObject from string", global("bad"));
		List<String> sent = ShadowLog.getLogsForTag("AppEventsLogger").stream().map(i -> i.msg).collect(Collectors.toList());
		assertEquals(2, sent.size());
		// The first line is checked part by part so the test does not depend on the key order
		// inside the Bundle; a nested object becomes a nested Bundle and an array becomes a list.
		for (String part : new String[] {"event lvl Bundle[{", "level=5", "score=12", "nested=Bundle[{a=b}]", "tags=[x, y]"}) {
			assertTrue(sent.get(0), sent.get(0).contains(part));
		}
		assertEquals("purchase 4.99 USD", sent.get(1));
	}
}
