/*
 * Drives TPNJumpTap from Lua. init needs at least two strings. Loads report false until spot ids
 * are given. Each load callback carries the ad type. With interstitials enabled, showing one fires
 * the fake suspend before the close.
 */
package br.com.draderex.tpnlibrary;

import static br.com.draderex.tpnlibrary.WrapperRulesTest.REC;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.junit.Test;

public class TPNJumpTapTest extends LuaHarness {
	@Test
	public void bannerAndInterstitialReportTheirTypeAndShownInterstitialFakesSuspend() {
		FrameLayout overlay = start(REC + """
				J = TPNJumpTap
				J.registerAdsLoadedCallback(rec("loaded"))
				J.registerDidCloseCallback(rec("close"))
				J.registerFakeSuspend(rec("suspend"))
				badInit = select(2, pcall(J.init, "pub"))
				J.init("pub", "app")
				J.showBanner(0, 0, true, "banner")
				""").getOverlayView();
		// pcall catches the argument error raised because the second init argument is missing;
		// select(2, ...) keeps only the message.
		assertEquals("bad argument #2 to 'init' (string expected, got no value)", global("badInit"));
		assertEquals("loaded false banner;", global("log"));
		lua("log = '' J.showInterstitial()");
		assertEquals("loaded false interstitial;", global("log"));

		lua("log = '' J.hideBanner() J.init('pub', 'app', 'spot', 'inter') J.showBanner(10, 20, false, 'largeBanner')");
		// Passing the spot and interstitial ids to init makes the next load report true.
		assertEquals("loaded true banner;", global("log"));
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((ViewGroup) overlay.getChildAt(0)).getChildAt(0).getLayoutParams();
		assertEquals(10, params.leftMargin);
		assertEquals(20, params.topMargin);
		// The 'largeBanner' size is laid out 728 wide.
		assertEquals(728, params.width);
		lua("J.hideBanner()");
		assertEquals(0, overlay.getChildCount());
		// Hiding when nothing is shown raises no error, and a double show still leaves only one
		// banner for a single hide to remove.
		lua("J.hideBanner() J.showBanner(0, 0, true, 'banner') J.showBanner(0, 0, true, 'banner') J.hideBanner()");
		assertEquals(0, overlay.getChildCount());

		lua("log = '' J.showInterstitial()");
		assertEquals("loaded true interstitial;", global("log"));
		lua("log = '' J.interstitialEnabled(true) J.showInterstitial()");
		// With interstitials enabled, showing fires the fake suspend and then the close, in that
		// order.
		assertEquals("loaded true interstitial;suspend;close;", global("log"));
	}
}
