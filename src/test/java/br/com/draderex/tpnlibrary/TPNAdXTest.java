/*
 * Tests TPNAdXFactory from Lua: each new() call creates a numbered global module, and the two
 * instances keep their own callbacks, banners and interstitials. rec from REC appends each
 * callback's name and arguments to the global log string.
 */
package br.com.draderex.tpnlibrary;

import static br.com.draderex.tpnlibrary.WrapperRulesTest.REC;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.junit.Test;

public class TPNAdXTest extends LuaHarness {
	@Test
	public void factoryModulesShowBannersAndInterstitials() {
		FrameLayout overlay = start(REC + """
				names = TPNAdXFactory.new() .. " " .. TPNAdXFactory.new()
				A, B = _G["TPNAdX-0"], _G["TPNAdX-1"]
				A.registerBlockInterface(rec("block"))
				A.registerBannerLoadedCallback(rec("banner"))
				A.registerInterstitialLoadedCallback(rec("loaded"))
				A.registerInterstitialClosedCallback(rec("closed"))
				B.registerBannerLoadedCallback(rec("bBanner"))
				B.registerInterstitialLoadedCallback(rec("bLoaded"))
				B.registerInterstitialClosedCallback(rec("bClosed"))
				A.cacheInterstitial()
				A.init("banner-unit", "interstitial-unit")
				A.showBanner(5, 300, "smallBanner")
				B.init(nil, "")
				B.showBanner()
				B.cacheInterstitial()
				B.showInterstitial()
				""").getOverlayView();
		assertEquals("TPNAdX-0 TPNAdX-1", global("names"));
		// A's banner and interstitial both load. B, given nil and an empty unit, reports both as
		// failed, and its interstitial close fires.
		assertEquals("bClosed;loaded true nil;banner true;bBanner false;bLoaded false nil;", global("log"));

		ViewGroup layout = (ViewGroup) overlay.getChildAt(0);
		RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) layout.getChildAt(0).getLayoutParams();
		// The x and y passed to showBanner become the banner's left and top margins.
		assertEquals("5,300", at.leftMargin + "," + at.topMargin);
		// Clicking the banner produces the block entry in the next log.
		layout.getChildAt(0).performClick();
		lua("log = '' A.showInterstitial() A.hideBanner() B.hideBanner()");
		assertEquals("block;closed;", global("log"));
		assertEquals(0, overlay.getChildCount());
		// Two shows followed by one hide leave no view, so a second show does not stack another
		// banner.
		lua("A.showBanner() A.showBanner() A.hideBanner()");
		assertEquals(0, overlay.getChildCount());
	}
}
