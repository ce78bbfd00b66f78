/*
 * Loads plugin.supersonic through require and drives it like the other ad modules. A one-argument
 * init fails on the missing app key and logs nothing. After a full init, cacheInterstitial also
 * makes the rewarded video available. The interstitial show only closes, while the rewarded show
 * logs started and ended before the reward close. An empty app key makes the load fail and leaves
 * no rewarded video ready.
 */
package plugin.supersonic;

import static br.com.draderex.tpnlibrary.WrapperRulesTest.REC;
import static org.junit.Assert.assertEquals;

import br.com.draderex.tpnlibrary.LuaHarness;

import org.junit.Test;

public class TPNSupersonicTest extends LuaHarness {
	@Test
	public void requiredPluginShowsInterstitialAndRewardsOnce() {
		start(REC + """
				S = require "plugin.supersonic"
				S.registerVideoCallbacks(rec("started"), rec("ended"))
				S.registerInterstitialLoadedCallback(rec("loaded"))
				S.registerInterstitialClosedCallback(rec("closed"))
				S.registerIncentivizedInterstitialClosedCallback(rec("rvClosed"))
				S.registerIncentivizedInterstitialAvailabilityChangedCallback(rec("available"))
				badInit = select(2, pcall(S.init, "user-1"))
				""");
		assertEquals("bad argument #2 to 'init' (string expected, got no value)", global("badInit"));
		assertEquals("", global("log"));
		lua("S.init('user-1', 'app-key') S.cacheInterstitial()");
		lua("ready = S.hasInterstitialReady() and S.hasIncentivizedInterstitialReady()");
		assertEquals(true, global("ready"));
		lua("S.showInterstitial()");
		assertEquals("available true;loaded true nil;closed;", global("log"));
		lua("log = '' S.showIncentivizedInterstitial()");
		assertEquals("started;ended;rvClosed true;", global("log"));
		lua("log = '' S.init('user-1', '') S.cacheInterstitial() S.showInterstitial() ready = S.hasIncentivizedInterstitialReady()");
		assertEquals("loaded false nil;", global("log"));
		assertEquals(false, global("ready"));
	}
}
