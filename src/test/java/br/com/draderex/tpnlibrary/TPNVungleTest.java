/*
 * Exercises TPNVungle's interstitial and rewarded paths from Lua, with every callback recorded in
 * log. An init with no argument must fail and log nothing. After init, both kinds cache and report
 * ready. The expected strings fix the order: started and ended wrap the close, then both kinds are
 * invalidated and rewarded availability drops to false and comes back to true.
 */
package br.com.draderex.tpnlibrary;

import static br.com.draderex.tpnlibrary.WrapperRulesTest.REC;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TPNVungleTest extends LuaHarness {
	@Test
	public void interstitialAndRewardedPlayThenInvalidate() {
		start(REC + """
				V = TPNVungle
				V.registerVideoCallbacks(rec("started"), rec("ended"))
				V.registerInterstitialLoadedCallback(rec("loaded"))
				V.registerInterstitialClosedCallback(rec("closed"))
				V.registerInterstitialInvalidatedCallback(rec("invalidated"))
				V.registerIncentivizedInterstitialLoadedCallback(rec("rvLoaded"))
				V.registerIncentivizedInterstitialClosedCallback(rec("rvClosed"))
				V.registerIncentivizedInterstitialInvalidatedCallback(rec("rvInvalidated"))
				V.registerIncentivizedInterstitialAvailabilityChangedCallback(rec("available"))
				badInit = select(2, pcall(V.init))
				""");
		assertEquals("bad argument #1 to 'init' (string expected, got no value)", global("badInit"));
		assertEquals("", global("log"));
		lua("V.init('vungle-app')");
		lua("V.cacheInterstitial() V.cacheIncentivizedInterstitial() ready = V.hasInterstitialReady() and V.hasIncentivizedInterstitialReady()");
		assertEquals(true, global("ready"));
		lua("V.showInterstitial()");
		// log was not reset before this show, so its first entries come from the two cache calls
		// made earlier.
		assertEquals("available true;loaded true nil;rvLoaded true;started;closed;ended;"
				+ "available false;invalidated nil;rvInvalidated true;available true;", global("log"));
		lua("log = '' V.showIncentivizedInterstitial()");
		assertEquals("started;rvClosed true;ended;available false;invalidated nil;rvInvalidated true;available true;", global("log"));
	}
}
