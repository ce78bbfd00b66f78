/*
 * Exposes a Mobclix banner ad to Lua as a module table with five functions: init, setAutorefresh,
 * showBanner, hideBanner and registerAdsLoadedCallback. Lua calls either record settings or post
 * Runnables to the activity's UI thread, where the banner view is built inside a RelativeLayout on
 * the Corona overlay or torn down again. The fields banner, bannerAv and autorefresh are shared
 * between those calls and the UI-thread work. Load results come back through BannerListener and
 * reach the registered Lua callback as a boolean.
 */
package br.com.draderex.tpnlibrary;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.mobclix.android.sdk.Mobclix;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

public class TPNMobclix implements TPNLuaModule {
	/**
	 * Wrapper added to the overlay; null means no banner is shown, and this is the field
	 * hideBanner and ShowBannerPoster test before tearing a banner down.
	 */
	private RelativeLayout banner;
	private MobclixMMABannerXLAdView bannerAv;
	/**
	 * Off by default and read once per banner in ShowBannerPoster, so changing it does not affect
	 * a banner already shown.
	 */
	private boolean autorefresh = false;
	/**
	 * Lua registry reference of the load callback; 0 means none registered, which reportAdLoaded
	 * checks with > 0 since references from ref are positive.
	 */
	private int adsLoadedCallback = 0;
	private Activity activity;
	
	public TPNMobclix(){
		// The no-argument form binds to the current Corona activity.
		this(CoronaEnvironment.getCoronaActivity());
	}
	
	public TPNMobclix(Activity activity){
		this.activity = activity;
	}
	
	@Override
	public void registerModule(String name, LuaState L) {
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
				new initFunction(),
				new setAutorefreshFunction(),
				new showBannerFunction(),
				new hideBannerFunction(),
				new registerAdsLoadedFunction()
		};
		L.register(name, luaFunctions);
		// register leaves the module table on the Lua stack, so it is popped to restore the stack.
		L.pop(1);
	}
	
	@Override
	public String getModuleName() {
		return "TPNMobclix";
	}
	
	private void reportAdLoaded(final boolean success) {
		// The ad SDK calls in from its own side, so the Lua call is queued as a CoronaRuntimeTask
		// instead of touching the Lua state here; the callback reference is read when the task
		// runs, so a later registration wins.
		CoronaApplication.dispatchTask(new CoronaRuntimeTask() {
			@Override
			public void executeUsing(CoronaRuntime runtime) {
				if (adsLoadedCallback > 0) {
					LuaState L = runtime.getLuaState();
					// Pushes the function stored under the reference, then calls it with one
					// boolean argument and no results.
					L.rawGet(LuaState.REGISTRYINDEX, adsLoadedCallback);
					
					L.pushBoolean(success);
					L.call(1, 0);
				}
			}
		});
	}
	
	/**
	 * Only load outcomes are acted on: success and failure each forward to reportAdLoaded, and the
	 * other callbacks do nothing or return null or false.
	 */
	private class BannerListener implements MobclixAdViewListener{

		@Override
		public String keywords() {
			return null;
		}

		@Override
		public void onAdClick(MobclixAdView view) {
			
		}

		@Override
		public void onCustomAdTouchThrough(MobclixAdView view, String url) {
			
		}

		@Override
		public void onFailedLoad(MobclixAdView view, int errorCode) {
			reportAdLoaded(false);
			
		}

		@Override
		public boolean onOpenAllocationLoad(MobclixAdView view, int openAllocationCode) {
			return false;
		}

		@Override
		public void onSuccessfulLoad(MobclixAdView view) {
			reportAdLoaded(true);
			
		}

		@Override
		public String query() {
			return null;
		}
		
	}
	
	private class ShowBannerPoster implements Runnable {
		private int x;
		private int y;
		private ShowBannerPoster(int x, int y) {
			this.x = x;
			this.y = y;
		}

		@Override
		public void run() {
			FrameLayout overlay = CoronaEnvironment.getCoronaActivity().getOverlayView();
			// Each run replaces banner and bannerAv, after removing an earlier banner as
			// hideBanner does.
			if(banner!=null){
				bannerAv.cancelAd();
				overlay.removeView(banner);
				bannerAv.destroy();
			}
			bannerAv = new MobclixMMABannerXLAdView(overlay.getContext());
			banner = new RelativeLayout(overlay.getContext());
			// Example: showBanner(10, 50) gives a left margin of 10 and a top margin of 50, so the
			// ad sits at that offset inside the wrapper.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = x;
			params.topMargin = y;
			banner.addView(bannerAv, params);
			overlay.addView(banner);
			// The listener is attached before getAd so the result of this first load can reach it.
			bannerAv.addMobclixAdViewListener(new BannerListener());
			// a negative refresh time turns automatic refreshing off
			if(!autorefresh)
				bannerAv.setRefreshTime(-1);
			bannerAv.getAd();

		}
		
	}
	
	public class initFunction implements NamedJavaFunction {

		@Override
		public int invoke(LuaState L) {
			try{
				// A missing or non-string key skips initialization without any message.
				if(L.isString(1)) {
					String key = L.checkString(1);
					Mobclix.onCreateWithApplicationId(activity, key);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			return 0;
		}

		@Override
		public String getName() {
			return "init";
		}
		
	}
	
	public class showBannerFunction implements NamedJavaFunction {

		@Override
		public int invoke(LuaState L) {
			try{
				// checkInteger throws for a non-numeric argument; the catch below prints it and no
				// banner is posted.
				int x = L.checkInteger(1);
				int y = L.checkInteger(2);
				
				System.out.println("X: "+x+" Y:"+y);
				
				// View changes have to happen on the UI thread, so the work is posted there.
				activity.runOnUiThread(new ShowBannerPoster(x,y));
			}catch(Exception e){
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		public String getName() {
			return "showBanner";
		}
		
	}
	
	public class hideBannerFunction implements NamedJavaFunction {

		@Override
		public int invoke(LuaState L) {
			// The null test runs on the Lua thread and the teardown later on the UI thread;
			// bannerAv keeps pointing at the destroyed view until the next showBanner replaces it.
			if(banner!=null){
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run(){
						FrameLayout overlay = CoronaEnvironment.getCoronaActivity().getOverlayView();
						bannerAv.cancelAd();
						overlay.removeView(banner);
						bannerAv.destroy();
						banner = null;
					}
				});
			}
			return 0;
		}

		@Override
		public String getName() {
			return "hideBanner";
		}
		
	}
	
	public class setAutorefreshFunction implements NamedJavaFunction {

		@Override
		public int invoke(LuaState L) {
			try{
				// A missing or non-boolean argument makes checkBoolean throw, which falls back to
				// false.
				autorefresh = L.checkBoolean(1);
			}catch(Exception e){
				autorefresh = false;
			}
			return 0;
		}

		@Override
		public String getName() {
			return "setAutorefresh";
		}
		
	}
	
	public class registerAdsLoadedFunction implements NamedJavaFunction {
		@Override
		public int invoke(LuaState L) {
			try{
				// A non-function argument returns early and leaves any earlier callback in place.
				L.checkType(1, LuaType.FUNCTION);
			}catch(Exception e){
				e.printStackTrace();
				return 0;
			}
			L.pushValue(1);
			// ref pops the copy pushed above and returns its registry key; each registration
			// replaces the stored key.
			adsLoadedCallback = L.ref(LuaState.REGISTRYINDEX);
			return 0;
		}
	
		@Override
		public String getName() {
			return "registerAdsLoadedCallback";
		}
	}

	
}
