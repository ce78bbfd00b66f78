package br.com.draderex.tpnchartboost;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ansca.corona.CoronaEnvironment;
import com.mobclix.android.sdk.Mobclix;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Shows one Mobclix banner on Corona's overlay view. It reports load results to Lua through the
 * state saved by init.
 */
public class TPNMobclix {
	private RelativeLayout banner_layout;
	private MobclixMMABannerXLAdView banner_view;
	private int adsLoadedCallback = 0;
	private Activity ac;
	private LuaState state;
	
	public TPNMobclix(Activity ac) {
		this.ac = ac;
	}

	/**
	 * Skipped when no callback is registered or the reference is 0, so load events before
	 * registration are lost.
	 */
	private void reportAdLoaded(boolean result) {
		if(adsLoadedCallback > 0) {
			state.rawGet(LuaState.REGISTRYINDEX, adsLoadedCallback);
			state.pushBoolean(result);
			state.call(1, 0);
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
		 * The layout fills the overlay, and the banner is offset inside it by the x and y margins
		 * in pixels. For example, showBanner(0, 50) places the banner 50 px down from the top-left
		 * corner.
		 */
		public void run() {
			FrameLayout parent = CoronaEnvironment.getCoronaActivity().getOverlayView();
			
			banner_view = new MobclixMMABannerXLAdView(parent.getContext());
			banner_layout = new RelativeLayout(parent.getContext());
			
			RelativeLayout.LayoutParams params =new RelativeLayout.LayoutParams(
	    		       ViewGroup.LayoutParams.MATCH_PARENT,
	    		       ViewGroup.LayoutParams.MATCH_PARENT);
				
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
					Mobclix.onCreateWithApplicationId(ac,app);
				}
				// The state is saved even when no app id string is given, so callbacks still work
				// after init(nil).
				state = L; //save the state so we can use it in the callbacks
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
			// whether a banner is shown, and it is reset to null after removal.
			if(banner_layout != null) {
				ac.runOnUiThread(new Runnable() {
					public void run() {
							FrameLayout parent = CoronaEnvironment.getCoronaActivity().getOverlayView();
							banner_view.cancelAd();
							parent.removeView(banner_layout);
							banner_layout = null;
						}
					});
			}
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
				// Calling showBanner twice adds a second layout. The fields then track only the
				// newest banner, so hideBanner removes only that one.
				ac.runOnUiThread(new ShowBannerPoster(x,y));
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
			}
			// This runs even if the type check failed, and an earlier reference is replaced
			// without unref.
			L.pushValue(1);
			adsLoadedCallback = L.ref(LuaState.REGISTRYINDEX);
			return 0;
		}
	}
}
