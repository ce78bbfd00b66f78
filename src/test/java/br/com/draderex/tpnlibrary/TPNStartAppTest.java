/*
 * Runs TPNStartApp from Lua before init and then after two inits. Before a full init, the banner
 * reports false, a show only closes, a cache reports nothing and the overlay gets no child view.
 * After init('dev-id', 'app-id'), one interstitial is ready and showing it uses it up, so ready
 * turns false. An empty app id makes the next load report false.
 */
package br.com.draderex.tpnlibrary;

import static br.com.draderex.tpnlibrary.WrapperRulesTest.REC;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TPNStartAppTest extends LuaHarness {
	@Test
	public void interstitialLoadsAfterInitAndBannerReportsFalse() {
		start(REC + """
				S = TPNStartApp
				S.registerBannerLoadedCallback(rec("banner"))
				S.registerInterstitialLoadedCallback(rec("loaded"))
				S.registerInterstitialClosedCallback(rec("closed"))
				S.setAutorefresh(true)
				S.showBanner(0, 0)
				S.hideBanner()
				S.showInterstitial()
				S.cacheInterstitial()
				badInit = select(2, pcall(S.init, "dev-id"))
				readyBeforeInit = S.hasInterstitialReady()
				""");
		assertEquals("bad argument #2 to 'init' (string expected, got no value)", global("badInit"));
		assertEquals(false, global("readyBeforeInit"));
		assertEquals("banner false;closed;", global("log"));
		assertEquals(0, game.get().getOverlayView().getChildCount());

		lua("log = '' S.init('dev-id', 'app-id')");
		lua("ready = S.hasInterstitialReady() S.showInterstitial()");
		assertEquals(true, global("ready"));
		lua("ready = S.hasInterstitialReady()");
		assertEquals("loaded true nil;closed;", global("log"));
		assertEquals(false, global("ready"));
		lua("log = '' S.init('dev-id', '') S.cacheInterstitial()");
		assertEquals("loaded false nil;", global("log"));
	}
}
