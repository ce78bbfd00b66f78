/*
 * Tests the shared wrapper classes with no ad network behind them. Each wrapper is built with
 * null, bound into Lua under W (or N for TPNAdX), and notified from Java. Because several wrappers
 * share the name W, interstitial and more-games register functions are reached on the same table.
 * idle(0) runs before log is read.
 */
package br.com.draderex.tpnlibrary;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The wrapper and TPNAdNetwork rules the ad modules rest on. */
public class WrapperRulesTest extends LuaHarness {
	/** Lua prelude: rec(name) makes a callback that appends "name args...;" to the global log. */
	public static final String REC = """
			log = ""
			function rec(name)
				return function(...)
					local t = {name}
					for i = 1, select("#", ...) do t[#t + 1] = tostring((select(i, ...))) end
					log = log .. table.concat(t, " ") .. ";"
				end
			end
			""";

	@Test
	public void laterCallbackReplacesEarlierAndFailedLoadReportsNilScreen() {
		start(REC);
		InterstitialWrapper interstitial = new InterstitialWrapper(null);
		interstitial.registerModule("W", L);
		MoreGamesWrapper moreGames = new MoreGamesWrapper(null);
		moreGames.registerModule("W", L);
		TPNAdX network = new TPNAdX("N");
		network.registerModule("N", L);
		lua("""
				W.registerInterstitialLoadedCallback(rec("first"))
				W.registerInterstitialLoadedCallback(rec("loaded"))
				W.registerMoreGamesClosedCallback(rec("first"))
				W.registerMoreGamesClosedCallback(rec("moreGames"))
				N.registerBlockInterface(rec("first"))
				N.registerBlockInterface(rec("block"))
				badCallback = select(2, pcall(W.registerInterstitialClosedCallback, 1))
				badVideo = select(2, pcall(N.registerVideoCallbacks, rec("started")))
				""");
		// Loaded with false reports a nil screen even when "menu" is passed, and the one-argument
		// form also gives nil; only true keeps the screen.
		interstitial.notifyInterstitialLoaded(false, "menu");
		interstitial.notifyInterstitialLoaded(true, "menu");
		interstitial.notifyInterstitialLoaded(false);
		moreGames.notifyMoreGamesClosed();
		network.notifyBlockInterface();
		idle(0);
		// Each callback registered as 'first' was replaced by the second registration of the same
		// kind, so no 'first' entry appears.
		assertEquals("loaded false nil;loaded true menu;loaded false nil;moreGames;block;", global("log"));
		// A non-function callback is rejected with Lua's standard bad argument message.
		assertEquals("bad argument #1 to 'registerInterstitialClosedCallback' (function expected, got number)", global("badCallback"));
		// registerVideoCallbacks needs two functions, so passing one fails on argument #2 with
		// nil.
		assertEquals("bad argument #2 to 'registerVideoCallbacks' (function expected, got nil)", global("badVideo"));
	}

	@Test
	public void nothingIsCalledWithoutARegisteredCallback() {
		start(REC);
		BannerWrapper banner = new BannerWrapper(null);
		banner.registerModule("W", L);
		InterstitialWrapper interstitial = new InterstitialWrapper(null);
		interstitial.registerModule("W", L);
		IncentivizedInterstitialWrapper rewarded = new IncentivizedInterstitialWrapper(null);
		rewarded.registerModule("W", L);
		MoreGamesWrapper moreGames = new MoreGamesWrapper(null);
		moreGames.registerModule("W", L);
		TPNAdX network = new TPNAdX("N");
		network.registerModule("N", L);
		// With nothing registered, every notify must do nothing: no Lua error is recorded and log
		// stays empty.
		banner.notifyBannerLoaded(true);
		interstitial.notifyInterstitialLoaded(true, "menu");
		interstitial.notifyInterstitialClosed();
		interstitial.notifyInterstitialInvalidated("menu");
		rewarded.notifyLoaded(true);
		rewarded.notifyClosed(true);
		rewarded.notifyInvalidated();
		rewarded.notifyAvailabilityChanged(true);
		moreGames.notifyMoreGamesClosed();
		moreGames.notifyMoreGamesFailed();
		network.notifyBlockInterface();
		network.notifyVideoStarted();
		network.notifyVideoEnded();
		idle(0);
		assertEquals("[]", luaErrors().toString());
		assertEquals("", global("log"));
	}
}
