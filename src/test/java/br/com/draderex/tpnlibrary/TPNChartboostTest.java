/*
 * Drives TPNChartboost from Lua. Interstitials must show, and report a close, only after
 * interstitialEnabled(true), with or without a location name. A click on the registered delegate
 * must reach the Lua click callback.
 */
package br.com.draderex.tpnlibrary;

import static br.com.draderex.tpnlibrary.WrapperRulesTest.REC;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

public class TPNChartboostTest extends LuaHarness {
	/** The instance of the given module that CoronaApplication registered. */
	static <T> T registered(Class<T> type) throws ReflectiveOperationException {
		Field modules = CoronaApplication.class.getDeclaredField("luaModules");
		modules.setAccessible(true);
		for (Object module : (List<?>) modules.get(RuntimeEnvironment.getApplication()))
			if (type.isInstance(module)) return type.cast(module);
		return null;
	}

	@Test
	public void interstitialShownOnlyWhenEnabledAndMoreGamesCloses() throws Exception {
		start(REC + """
				C = TPNChartboost
				C.registerAdsLoadedCallback(rec("loaded"))
				C.registerDidClickCallback(rec("click"))
				C.registerDidCloseCallback(rec("close"))
				C.registerMoreGamesClosedListener(rec("moreGames"))
				C.init("app")
				C.init("app", "sig")
				C.showInterstitial("none")
				C.cacheInterstitial("menu")
				C.showMoreGames()
				""");
		assertEquals("loaded false;moreGames;", global("log"));
		lua("log = '' C.showInterstitial('menu')");
		// Before interstitialEnabled(true), showing only reports the load and never the close.
		assertEquals("loaded true;", global("log"));
		lua("log = '' C.interstitialEnabled(true) C.showInterstitial('menu')");
		assertEquals("loaded true;close;", global("log"));
		lua("log = '' C.cacheInterstitial() C.showInterstitial()");
		// With no location name, the cache-then-show path reports the same load and close.
		assertEquals("loaded true;close;", global("log"));

		// Calls the registered module's delegate directly; idle(0) then runs the Lua callback the
		// click queued.
		registered(TPNChartboost.class).new CustomDelegate().didClickInterstitial("menu");
		idle(0);
		assertEquals("loaded true;close;click;", global("log"));
	}
}
