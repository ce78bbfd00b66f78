/*
 * Tests TPNMobclix. After an init without an app id, showBanner reports a failed load. After
 * init('mobclix-app'), the banner loads, sits at the given margins and is removed by hideBanner.
 */
package br.com.draderex.tpnlibrary;

import static br.com.draderex.tpnlibrary.WrapperRulesTest.REC;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.mobclix.android.sdk.MobclixAdView;

import org.junit.Test;

public class TPNMobclixTest extends LuaHarness {
	@Test
	public void bannerLoadsAfterInitAtItsMarginsAndHides() {
		FrameLayout overlay = start(REC + """
				M = TPNMobclix
				M.registerAdsLoadedCallback(rec("loaded"))
				M.init()
				M.showBanner(0, 0)
				""").getOverlayView();
		assertEquals("loaded false;", global("log"));

		// hideBanner runs first to clear the earlier banner, so the overlay holds only the new
		// one.
		lua("log = '' M.hideBanner() M.init('mobclix-app') M.setAutorefresh(true) M.showBanner(10, 20)");
		assertEquals("loaded true;", global("log"));
		assertEquals(1, overlay.getChildCount());
		MobclixAdView banner = (MobclixAdView) ((ViewGroup) overlay.getChildAt(0)).getChildAt(0);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
		assertEquals(10, params.leftMargin);
		assertEquals(20, params.topMargin);

		lua("M.hideBanner()");
		assertEquals(0, overlay.getChildCount());
	}
}
