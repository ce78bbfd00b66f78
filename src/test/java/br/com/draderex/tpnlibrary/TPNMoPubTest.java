/*
 * Tests TPNMoPub from Lua, covering the banner, the interstitial and the rewarded video. Each
 * callback is logged in the order the calls happen. Empty unit ids make every load fail, and
 * hideBanner removes the banner view.
 */
package br.com.draderex.tpnlibrary;

import static br.com.draderex.tpnlibrary.WrapperRulesTest.REC;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.junit.Test;

public class TPNMoPubTest extends LuaHarness {
	@Test
	public void bannerInterstitialAndRewardedVideoReportToLua() {
		FrameLayout overlay = start(REC + """
				M = TPNMoPub
				M.registerBlockInterface(rec("block"))
				M.registerVideoCallbacks(rec("started"), rec("ended"))
				M.registerBannerLoadedCallback(rec("banner"))
				M.registerInterstitialLoadedCallback(rec("loaded"))
				M.registerInterstitialClosedCallback(rec("closed"))
				M.registerIncentivizedInterstitialLoadedCallback(rec("rvLoaded"))
				M.registerIncentivizedInterstitialClosedCallback(rec("rvClosed"))
				M.showInterstitial()
				M.cacheInterstitial()
				M.init("interstitial-unit", nil, "rewarded-unit")
				M.setAutorefresh(true)
				M.showBanner(10, 20, "banner-unit", true)
				M.cacheInterstitial()
				M.cacheIncentivizedInterstitial()
				""").getOverlayView();
		// showInterstitial before init reports a close, and caching before init reports a failed
		// load. After init, the banner and both caches succeed.
		assertEquals("closed;loaded false nil;banner true;loaded true nil;rvLoaded true;", global("log"));
		lua("ready = tostring(M.hasInterstitialReady()) .. tostring(M.hasIncentivizedInterstitialReady())");
		// Both caches succeeded, so both ready checks read true.
		assertEquals("truetrue", global("ready"));

		ViewGroup layout = (ViewGroup) overlay.getChildAt(0);
		RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) layout.getChildAt(0).getLayoutParams();
		assertEquals("10,20", at.leftMargin + "," + at.topMargin);
		// The banner click produces block. The rewarded video then reports started, ended, and
		// finally a rewarded close of true.
		layout.getChildAt(0).performClick();
		lua("log = '' M.showInterstitial() M.showIncentivizedInterstitial() M.hideBanner()");
		assertEquals("block;closed;started;ended;rvClosed true;", global("log"));
		assertEquals(0, overlay.getChildCount());

		// Empty unit ids on re-init make the banner and both caches report false.
		lua("log = '' M.init('', nil, '') M.showBanner(0, 0, '', false) M.cacheInterstitial() M.cacheIncentivizedInterstitial()");
		assertEquals("banner false;loaded false nil;rvLoaded false;", global("log"));
		lua("M.showBanner(0, 0, 'banner-unit', true) M.hideBanner()");
		// The last show is undone by the following hide, so the overlay is empty.
		assertEquals(0, overlay.getChildCount());
	}
}
