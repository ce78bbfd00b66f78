/*
 * Checks TPNPlayhaven from Lua in three stages. A load succeeds only after init gets both token
 * and secret. Showing reaches the close callback only once interstitialEnabled(true) has been
 * called. The nested RequestDelegate sends a ContentUnitTriggered dismissal to the click callback.
 */
package br.com.draderex.tpnlibrary;

import static br.com.draderex.tpnlibrary.WrapperRulesTest.REC;
import static org.junit.Assert.assertEquals;

import com.playhaven.src.common.PHConfig;
import com.playhaven.src.publishersdk.content.PHPublisherContentRequest;

import org.junit.Test;

import java.lang.reflect.Constructor;

public class TPNPlayhavenTest extends LuaHarness {
	@Test
	public void contentShownOnlyWhenEnabledAndDismissTypePicksCallback() throws Exception {
		// PHConfig.token is static, so it is cleared here to keep a value from an earlier test out
		// of the first one-argument init.
		PHConfig.token = null;
		start(REC + """
				P = TPNPlayhaven
				P.registerAdsLoadedCallback(rec("loaded"))
				P.registerDidClickCallback(rec("click"))
				P.registerDidCloseCallback(rec("close"))
				P.init("token")
				P.cacheInterstitial("level_end")
				""");
		assertEquals("loaded false;", global("log"));

		lua("log = '' P.init('token', 'secret') P.cacheInterstitial('level_end') P.showInterstitial('level_end')");
		assertEquals("loaded true;", global("log"));
		lua("log = '' P.interstitialEnabled(true) P.showInterstitial('level_end')");
		assertEquals("loaded true;close;", global("log"));

		// RequestDelegate is not accessible from here, so it is built by reflection around the
		// TPNPlayhaven instance that TPNChartboostTest.registered returns.
		Constructor<?> delegate = Class.forName(TPNPlayhaven.class.getName() + "$RequestDelegate").getDeclaredConstructor(TPNPlayhaven.class);
		delegate.setAccessible(true);
		((PHPublisherContentRequest.ContentDelegate) delegate.newInstance(TPNChartboostTest.registered(TPNPlayhaven.class)))
				.didDismissContent(null, PHPublisherContentRequest.PHDismissType.ContentUnitTriggered);
		// idle(0) gives the dismissal's pending work a chance to run before log is read.
		idle(0);
		assertEquals("loaded true;close;click;", global("log"));
	}
}
