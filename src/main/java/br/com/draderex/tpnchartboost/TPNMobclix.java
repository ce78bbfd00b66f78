package br.com.draderex.tpnchartboost;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.mobclix.android.sdk.Mobclix;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Shows one Mobclix banner on Corona's overlay view. It reports load results to Lua through the
 * runtime task dispatcher made by init.
 */
public class TPNMobclix {
	private RelativeLayout banner_layout;
	private MobclixMMABannerXLAdView banner_view;
	private int adsLoadedCallback = 0;
	private Activity activity;
	private CoronaRuntimeTaskDispatcher dispatcher;
	
	public TPNMobclix(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Skipped when no callback is registered or the reference is 0, so load events before
	 * registration are lost. The listener runs on the UI thread, so the callback is run as a task
	 * on the Corona runtime thread.
	 */
	private void reportAdLoaded(final boolean result) {
		if(adsLoadedCallback > 0) {
			dispatcher.send(new CoronaRuntimeTask() {
				@Override
				public void executeUsing(CoronaRuntime runtime) {
					LuaState state = runtime.getLuaState();
					state.rawGet(LuaState.REGISTRYINDEX, adsLoadedCallback);
					state.pushBoolean(result);
					state.call(1, 0);
				}
			});
		}
	}
	
	private class BannerListener implements MobclixAdViewListener  {
		  public void onAdClick(MobclixAdView adView)
		  { // This method is called when you have received an ad 
			  //and the user clicks on it. 
		  }
		  public void onCustomAdTouchThrough(MobclixAdView adView, String string)
		  { // This method gets called when a non-hosted "Custom URL" ad is 
			  //clicked or when a hosted ad has been created with 
			  //a Touch Through option enabled.
		  }
		  public void onFailedLoad(MobclixAdView adView, int errorId){
			  reportAdLoaded(false);
		  }
		  public boolean onOpenAllocationLoad(MobclixAdView adView, 
				  int openAllocationCode){
			  // This method is called when Mobclix has an open allocation.
			  return false;	  
		  }
		  public void onSuccessfulLoad(MobclixAdView adView){
			  reportAdLoaded(true);
		  }
		  public String keywords() {
			  return null;
		  }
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

		/**
		 * The layout fills the overlay, and the banner, at its own size, is offset inside it by
		 * the x and y margins in pixels. For example, showBanner(0, 50) places the banner 50 px
		 * down from the top-left corner. A banner shown before is removed first.
		 */
		public void run() {
			FrameLayout parent = CoronaEnvironment.getCoronaActivity().getOverlayView();
			if(banner_layout != null) {
				banner_view.cancelAd();
				parent.removeView(banner_layout);
			}
			
			banner_view = new MobclixMMABannerXLAdView(parent.getContext());
			banner_layout = new RelativeLayout(parent.getContext());
			
			RelativeLayout.LayoutParams params =new RelativeLayout.LayoutParams(
	    		       ViewGroup.LayoutParams.WRAP_CONTENT,
	    		       ViewGroup.LayoutParams.WRAP_CONTENT);
				
			params.leftMargin = x;
			params.topMargin = y;
			banner_layout.addView(banner_view, params);
			
			parent.addView(banner_layout);
			
			// The listener is attached just before getAd so the first load result is reported.
			banner_view.addMobclixAdViewListener(new BannerListener());
			banner_view.getAd();
		}
	}
	
	public class initFunction implements NamedJavaFunction {
		
		
		/**
		 * Gets the name of the Lua function as it would appear in the Lua script.
		 */
		@Override
		public String getName() {
				return "init";	
		}
		
		/**
		 * This method is called when the Lua function is called.
		 * 
		 * Warning! This method is not called on the main UI thread.
		 * @param L Reference to the Lua state.
                 *          Needed to retrieve the Lua function's parameters and to return values back to Lua.
		 * @return Returns the number of values to be returned by the Lua function.
		 */
		@Override
		public int invoke(LuaState L) {
			try {
				String app;
				if(L.isString(1)) {
					app = L.checkString(1);
					Mobclix.onCreateWithApplicationId(activity,app);
				}
				// The dispatcher is made even when no app id string is given, so callbacks still work
				// after init(nil).
				dispatcher = new CoronaRuntimeTaskDispatcher(L); //so the callbacks can reach the Lua state
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Return the number of return values to push on to the Lua stack.
			return 0;
		}
	}
	
	public class hideBannerFunction implements NamedJavaFunction {
		/**
		 * Gets the name of the Lua function as it would appear in the Lua script.
		 */
		@Override
		public String getName() {
				return "hideBanner";	
		}
		@Override
		public int invoke(LuaState L) {
			// banner_view is used on the UI thread but never cleared. Only banner_layout marks
			// whether a banner is shown, and it is reset to null after removal. It is checked on
			// the UI thread, after any show posted before this hide has run.
			activity.runOnUiThread(new Runnable() {
				public void run() {
						if(banner_layout == null) return;
						FrameLayout parent = CoronaEnvironment.getCoronaActivity().getOverlayView();
						banner_view.cancelAd();
						parent.removeView(banner_layout);
						banner_layout = null;
					}
				});
			// Return the number of return values to push on to the Lua stack.
			return 0;
		}
		
		

	}
	
	public class showBannerFunction implements NamedJavaFunction {
		
		
		/**
		 * Gets the name of the Lua function as it would appear in the Lua script.
		 */
		@Override
		public String getName() {
				return "showBanner";	
		}
		
		/**
		 * This method is called when the Lua function is called.
		 * 
		 * Warning! This method is not called on the main UI thread.
		 * @param L Reference to the Lua state.
                 *          Needed to retrieve the Lua function's parameters and to return values back to Lua.
		 * @return Returns the number of values to be returned by the Lua function.
		 */
		@Override
		public int invoke(LuaState L) {
			int x,y;
			try {
				x = L.checkInteger(1);
				y = L.checkInteger(2);
				System.out.println("X: " + x + " Y:" + y);
				// Calling showBanner again replaces the banner shown before.
				activity.runOnUiThread(new ShowBannerPoster(x,y));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Return the number of return values to push on to the Lua stack.
			return 0;
		}
	}
	
	public class registerAdsLoadedFunction implements NamedJavaFunction {
		
		
		/**
		 * Gets the name of the Lua function as it would appear in the Lua script.
		 */
		@Override
		public String getName() {
				return "registerAdsLoadedCallback";	
		}
		
		/**
		 * This method is called when the Lua function is called.
		 * 
		 * Warning! This method is not called on the main UI thread.
		 * @param L Reference to the Lua state.
                 *          Needed to retrieve the Lua function's parameters and to return values back to Lua.
		 * @return Returns the number of values to be returned by the Lua function.
		 */
		@Override
		public int invoke(LuaState L) {
			try {
				L.checkType(1, LuaType.FUNCTION);
			} catch (Exception ex) {
				ex.printStackTrace();
				return 0;
			}
			// An earlier reference is released first.
			L.pushValue(1);
			if(adsLoadedCallback > 0) L.unref(LuaState.REGISTRYINDEX, adsLoadedCallback);
			adsLoadedCallback = L.ref(LuaState.REGISTRYINDEX);
			return 0;
		}
	}
}
