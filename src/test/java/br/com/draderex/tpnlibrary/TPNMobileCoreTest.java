/*
 * Drives the TPNMobileCore Lua module through LuaHarness, where every registered callback is a rec
 * recorder. Each batch of calls resets log to '' first, so each assertion sees only that batch's
 * callbacks.
 */
package br.com.draderex.tpnlibrary;

import static br.com.draderex.tpnlibrary.WrapperRulesTest.REC;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TPNMobileCoreTest extends LuaHarness {
	@Test
	public void interstitialShowsAndConfirmationRemovesBackKeyListener() {
		start(REC + """
				C = TPNMobileCore
				C.registerRemoveBackKeyListener(rec("removeBackKey"))
				C.registerInterstitialLoadedCallback(rec("loaded"))
				C.registerInterstitialClosedCallback(rec("closed"))
				badInit = select(2, pcall(C.init))
				C.showInterstitial()
				""");
		assertEquals("bad argument #1 to 'init' (string expected, got no value)", global("badInit"));
		// Showing before a successful init is expected to fire only the closed callback, without
		// the back-key removal that a show after a real init produces.
		assertEquals("closed;", global("log"));
		lua("log = '' C.init('dev-hash') C.cacheInterstitial()");
		assertEquals("loaded true nil;", global("log"));
		lua("log = '' C.showInterstitial()");
		assertEquals("removeBackKey;closed;", global("log"));
		lua("log = '' C.init('') C.cacheInterstitial()");
		// An empty hash is still a string, so init accepts it, but the next load then reports
		// false.
		assertEquals("loaded false nil;", global("log"));
	}
}
