/*
 * Adapts the Jumptap ad SDK to TPBannerInterstitialAdNetwork, the shared banner and interstitial
 * base. init fills one settings object and creates one listener; showBanner and showInterstitial
 * set showingBanner and post Runnables to the UI thread that build a new view from those settings.
 * The listener reads showingBanner to report each SDK event as a banner or an interstitial event,
 * so events belong to whichever kind was requested last. registerModule adds registerFakeSuspend,
 * which stores a Lua function called when the user begins interacting with an ad.
 */
package br.com.draderex.tpnlibrary;

import android.app.Activity;
import android.util.Log;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.jumptap.adtag.JtAdInterstitial;
import com.jumptap.adtag.JtAdView;
import com.jumptap.adtag.JtAdViewListener;
import com.jumptap.adtag.JtAdWidgetSettings;
import com.jumptap.adtag.JtAdWidgetSettingsFactory;
import com.jumptap.adtag.utils.JtException;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class TPNJumpTap extends TPBannerInterstitialAdNetwork {
	/**
	 * Banner sizes in density-independent pixels; ShowBannerPoster converts them to screen pixels.
	 */
	private static final int BANNER_AD_WIDTH = 320;
	private static final int BANNER_AD_HEIGHT = 50;
	private static final int MED_TABLET_BANNER_WIDTH = 480;
	private static final int MED_TABLET_BANNER_HEIGHT = 60;
	private static final int LARGE_TABLET_BANNER_WIDTH = 728;
	private static final int LARGE_TABLET_BANNER_HEIGHT = 90;
	private JtAdWidgetSettings jtsettings;
	private String publisherId, appId, bannerId, interstitialId;
	/**
	 * Set by the last show call; a banner event arriving after an interstitial request is reported
	 * as an interstitial event.
	 */
	private boolean showingBanner = false;
	private RelativeLayout bannerLayout;
	private JtAdView bannerView;
	private JtAdInterstitial jtInterstitial;
	private AdListener jtListener; 
	/**
	 * Registry reference from registerFakeSuspend; 0 means none, and the report skips the call.
	 */
	private int interactionStartedCallback;
	
	@Override
	protected void init(LuaState L){
		// Arguments 1 and 2 are required strings; 3 and 4 are read only when they are strings,
		// otherwise bannerId and interstitialId keep their earlier value, null on the first call.
		publisherId = L.checkString(1);
		appId = L.checkString(2);
		if (L.isString(3))bannerId = L.checkString(3);
		if (L.isString(4))interstitialId = L.checkString(4);
		jtsettings = JtAdWidgetSettingsFactory.createWidgetSettings();
		jtsettings.setPublisherId(publisherId);
		jtsettings.setApplicationId(appId);
		jtListener = new AdListener();
	}
	
	/**
	 * Nothing is loaded ahead; InterstitialPoster loads a new ad on each show.
	 */
	@Override
	protected void cacheInterstitial(LuaState L) {
	}
	
	@Override
	protected void showInterstitial(LuaState L){
		showingBanner = false;
		jtsettings.setSpotId(interstitialId);
		CoronaEnvironment.getCoronaActivity().runOnUiThread(new InterstitialPoster());
	}
	
	@Override
	protected void showBanner(LuaState L){
		// Arguments are x, y, a phone flag and a size name. Phones always get 320 by 50; on
		// tablets a name equal to LARGE_TABLET_BANNER, ignoring case, gets 728 by 90 and any other
		// name 480 by 60.
		final int x = L.checkInteger(1);
		final int y = L.checkInteger(2);
		final boolean onPhone = L.checkBoolean(3);
		final String bannerSize = L.checkString(4);
		showingBanner = true;
		// Set before posting, so the view built on the UI thread reads this refresh period from
		// the shared settings.
		if (isAutorefreshEnabled()) jtsettings.setRefreshPeriod(30);
		else jtsettings.setRefreshPeriod(0);
		Activity appActivity = CoronaEnvironment.getCoronaActivity();
		if (onPhone){
			appActivity.runOnUiThread(new ShowBannerPoster(x,y, BANNER_AD_WIDTH, BANNER_AD_HEIGHT));
		}else{
			if (bannerSize.equalsIgnoreCase(LARGE_TABLET_BANNER)){
				appActivity.runOnUiThread(new ShowBannerPoster(x,y, LARGE_TABLET_BANNER_WIDTH, LARGE_TABLET_BANNER_HEIGHT));
			}else{
				appActivity.runOnUiThread(new ShowBannerPoster(x,y, MED_TABLET_BANNER_WIDTH, MED_TABLET_BANNER_HEIGHT));
			}
		}
	}
	
	@Override
	protected void hideBanner(){
		CoronaEnvironment.getCoronaActivity().runOnUiThread(new HideBannerPoster());
	}
	
	@Override 
	public void registerModule(String libName, LuaState L){
		// The base functions are registered first; register then adds registerFakeSuspend to the
		// same named table, and the pop drops that table from the stack.
		super.registerModule(libName, L);
		NamedJavaFunction [] functions =
			{new registerFakeSuspendFunction()};
		L.register(libName, functions);
		L.pop(1);
	}
	
	@Override
	public String getModuleName() {
		return "TPNJumpTap";
	}
	
	/**
	 * Logs, then queues a task that calls the registered fake-suspend function with no arguments
	 * when the Corona runtime runs it.
	 */
	private void reportAdInteractionBegan(){
		Log.i("TPNJumpTap","Began playing with ads !!!!");
		CoronaApplication.dispatchTask(new CoronaRuntimeTask(){
			@Override
			public void executeUsing(CoronaRuntime runtime) {
				if (interactionStartedCallback > 0) {
					LuaState l = runtime.getLuaState();
					l.rawGet(LuaState.REGISTRYINDEX, interactionStartedCallback);
					l.call(0, 0);
				}
			}			
		});
	}
	
	/**
	 * Does nothing when no banner is shown. The fields are cleared so the next show builds new
	 * views.
	 */
	private class HideBannerPoster implements Runnable{
		@Override
		public void run() {
			if (bannerLayout == null) return;
			bannerLayout.removeView(bannerView);
			CoronaActivity appActivity = CoronaEnvironment.getCoronaActivity();
			FrameLayout coronaView = appActivity.getOverlayView();
			coronaView.removeView(bannerLayout);
			bannerView = null;
			bannerLayout = null;
		}
	}
	
	private class ShowBannerPoster implements Runnable{
		private int x,y,width, height;
		public ShowBannerPoster(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}
		
		@Override
		public void run() {
			CoronaActivity appActivity = CoronaEnvironment.getCoronaActivity();
			// An earlier banner is removed first, as hideBanner does.
			new HideBannerPoster().run();
			jtsettings.setSpotId(bannerId);
			try {
				bannerView = new JtAdView(appActivity, jtsettings);
				// Converts dp to pixels and truncates; at density 2.0 a 320 dp width becomes 640
				// pixels. The x and y margins are not converted.
				int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.width, appActivity.getResources().getDisplayMetrics());
				int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.height, appActivity.getResources().getDisplayMetrics());
				bannerLayout = new RelativeLayout(appActivity);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w,h);
				params.leftMargin = this.x;
				params.topMargin = this.y;
				bannerLayout.addView(bannerView,params);
				bannerView.setAdViewListener(jtListener);
				FrameLayout coronaView = appActivity.getOverlayView();
				coronaView.addView(bannerLayout);
				// The request starts only after the view is in the overlay with the listener set.
				// A JtException from building or refreshing reports a failed banner.
				bannerView.refreshAd();
			} catch (JtException e) {
				reportAdsLoaded(false, TYPE_BANNER);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Errors and empty results report failure for the current kind; clicks and dismissals reach
	 * Lua only for interstitials; onBeginAdInteraction reports interaction start for both kinds.
	 */
	private class AdListener implements JtAdViewListener{
		@Override
		public void onAdError(JtAdView jtAdView, int jtBannerError, int jtBannerErrorDetail) {
			if (showingBanner) reportAdsLoaded(false, TYPE_BANNER);
			else reportAdsLoaded(false, TYPE_INTERSTITIAL);
		}
		@Override
		public void onBannerClicked(JtAdView jtAdView, int jtKey) {
			if (!showingBanner) reportDidClickEvent();
		}
		@Override
		public void onBeginAdInteraction(JtAdView jtAdView, int jtKey) {
			reportAdInteractionBegan();
		}
		@Override
		public void onContract(JtAdView jtAdView, int jtKey) {
		}
		@Override
		public void onEndAdInteraction(JtAdView jtAdView, int jtKey) {
		}
		@Override
		public void onExpand(JtAdView jtAdView, int jtKey) {
		}
		@Override
		public void onFocusChange(JtAdView jtAdView, int jtKey, boolean hasFocus) {
		}
		@Override
		public void onHide(JtAdView jtAdView, int jtKey) {
		}
		@Override
		public void onInterstitialDismissed(JtAdView jtAdView, int jtKey) {
			if (!showingBanner) reportDidCloseEvent();
		}
		@Override
		public void onLaunchActivity(JtAdView jtAdView, int jtKey) {
		}
		@Override
		public void onNewAd(JtAdView jtAdView, int jtKey, String walkPathName) {
			// A loaded interstitial is added to the overlay on the UI thread when
			// shouldDisplayInterstitial allows it, and dismissed otherwise; jtInterstitial is the
			// one InterstitialPoster built last.
			if (showingBanner) reportAdsLoaded(true, TYPE_BANNER);
			else {
				reportAdsLoaded(true, TYPE_INTERSTITIAL);
				if (!shouldDisplayInterstitial()) jtInterstitial.dismiss();//dismiss ad
				else CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable(){
					@Override
					public void run() {
						CoronaEnvironment.getCoronaActivity().getOverlayView().addView(jtInterstitial);
					} 
				});
			}
		}
		@Override
		public void onNoAdFound(JtAdView jtAdView, int jtKey) {
			if (showingBanner) reportAdsLoaded(false, TYPE_BANNER);
			else  reportAdsLoaded(false, TYPE_INTERSTITIAL);
		}
		@Override
		public void onReturnFromActivity(JtAdView jtAdView, int jtKey) {
		}
	}
	
	private class InterstitialPoster implements Runnable{
		@Override
		public void run() {
			try{
				// A new interstitial is built on each show. It shares the listener with the
				// banner, and the spot id is set here because a banner task may have changed it.
				jtsettings.setSpotId(interstitialId);
				jtInterstitial = new JtAdInterstitial(CoronaEnvironment.getCoronaActivity(), jtsettings);
				jtInterstitial.setAdViewListener(jtListener);
				jtInterstitial.refreshAd();				
			}catch(JtException e){
				reportAdsLoaded(false, TYPE_INTERSTITIAL);
				e.printStackTrace();
			}
		}
	}
	
	private class registerFakeSuspendFunction implements NamedJavaFunction{

		@Override
		public String getName() {
			return "registerFakeSuspend";
		}

		@Override
		public int invoke(LuaState l) {
			// Non-function arguments are ignored silently, keeping any earlier callback.
			if (l.isFunction(1)){
				// ref takes the value on top of the stack, so the function is pushed there first.
				l.pushValue(1);
				interactionStartedCallback = l.ref(LuaState.REGISTRYINDEX);
			}
			return 0;
		}
		
	}
}
