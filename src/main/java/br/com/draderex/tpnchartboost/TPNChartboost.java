package br.com.draderex.tpnchartboost;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.chartboost.sdk.ChartBoost;
import com.chartboost.sdk.ChartBoostDelegate;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Bridges Chartboost interstitials to Lua. Each callback field holds a Lua registry reference, and
 * 0 means none is registered.
 */
public class TPNChartboost {
	
	
	
	private int shouldShowCallback = 0;
	private int didClickCallback = 0;
	private int didCloseCallback = 0;
	private int adsLoadedCallback = 0;
	private boolean caching = false;
	private ChartBoost chartboost = null;
	private Activity activity = null;
	private String lastLocation;
	
	public TPNChartboost(Activity c) {
        chartboost = ChartBoost.getSharedChartBoost(c);
        activity = c;
	}
	
	public void updateInstance(Context c) {
        chartboost = ChartBoost.getSharedChartBoost(c);
	}
	
	public class CustomDelegate extends ChartBoostDelegate {

		private LuaState state;
		// SDK callbacks come on the UI thread, so Lua callbacks that return nothing are run as
		// tasks on the Corona runtime thread through this dispatcher.
		private CoronaRuntimeTaskDispatcher dispatcher;
		
		public  CustomDelegate(LuaState state) {
			super();
			this.state = state;
			this.dispatcher = new CoronaRuntimeTaskDispatcher(state);
		}
		
		/**
		 * Queues the loaded ad's report to the ads-loaded callback on the runtime thread, then asks
		 * the should-show callback. With no should-show callback registered, the interstitial is
		 * never displayed.
		 */
		@Override
	    public boolean shouldDisplayInterstitial(View interstitialView) {
			boolean answer = false;
			// Skipped while no ads-loaded callback is registered (reference 0).
			dispatcher.send(new CoronaRuntimeTask() {
				@Override
				public void executeUsing(CoronaRuntime runtime) {
					if(adsLoadedCallback > 0) {
						LuaState L = runtime.getLuaState();
						L.rawGet(LuaState.REGISTRYINDEX, adsLoadedCallback);
						L.pushBoolean(true);
						L.call(1, 0);
					}
				}
			});
			System.out.println("You should at least ask first...");
			if(shouldShowCallback > 0)  {
				// The SDK needs the answer before this returns, so the should-show callback is
				// still called here and not through the dispatcher.
				state.rawGet(LuaState.REGISTRYINDEX, shouldShowCallback);
				// A non-boolean result leaves the answer false. The returned value is popped.
				state.call(0, 1);
				if(state.isBoolean(-1)) {
					answer = state.checkBoolean(-1);
					System.out.println("Show ? " + Boolean.toString(answer));
				}
				state.pop(1);
			}
			else {
				System.out.println("Get out!!!");
			}
	        return answer;
	      }
		
		@Override
	    public void didClickInterstitial(View interstitialView) {
			super.didClickInterstitial(interstitialView);
			// After a click or a close, the last named location is cached again so the next show
			// there can be served at once.
			if(lastLocation != null) chartboost.cacheInterstitial(lastLocation);
			if(didClickCallback > 0) {
				dispatcher.send(new CoronaRuntimeTask() {
					@Override
					public void executeUsing(CoronaRuntime runtime) {
						LuaState L = runtime.getLuaState();
						L.rawGet(LuaState.REGISTRYINDEX, didClickCallback);
						L.call(0,0);
					}
				});
			}
			else {
				System.out.println("Get out!!!");
			}
		}
		
		@Override
	    public void didCloseInterstitial(View interstitialView) {
	    	super.didCloseInterstitial(interstitialView);
	      	if(lastLocation != null) chartboost.cacheInterstitial(lastLocation);
	  		if(didCloseCallback > 0) {
				dispatcher.send(new CoronaRuntimeTask() {
					@Override
					public void executeUsing(CoronaRuntime runtime) {
						LuaState L = runtime.getLuaState();
						L.rawGet(LuaState.REGISTRYINDEX, didCloseCallback);
						L.call(0,0);
					}
				});
			}
			else {
				System.out.println("Get out!!!");
			}
	    }
	    
		@Override
	    public void didFailToLoadInterstitial() {
	    	super.didFailToLoadInterstitial();
	    	// Unlike the other callbacks, this path checks that the stored value is a function and
	    	// catches any error, so a failed load never throws back into the runtime.
	    	dispatcher.send(new CoronaRuntimeTask() {
	    		@Override
	    		public void executeUsing(CoronaRuntime runtime) {
			    	LuaState state = runtime.getLuaState();
			    	try {
			    	state.rawGet(LuaState.REGISTRYINDEX, adsLoadedCallback);
			    	if(state.isFunction(-1)) {
			    		System.out.println("Didnt receive ad");
			    		state.pushBoolean(false);
				    	state.call(1, 0);
			    	}
			    	else
			    	{
			    		System.out.println("Callback is not a function");
			    		state.pop(1);
			    	}
			    	}
			    	catch(Exception e) {
			    		System.out.println("Exception calling FailToLoad Callback");
			    		System.out.println(e.getMessage());
			    	}
	    		}
	    	});
	    }
	}
	
	public class initFunction implements NamedJavaFunction {
		private volatile boolean waiting = true;
		
		/**
		 * Gets the name of the Lua function as it would appear in the Lua script.
		 */
		@Override
		public String getName() {
				return "init";	
		}
		
		/**
		 * Runs the SDK setup on the UI thread. The invoking Lua thread polls the waiting flag
		 * every 100 ms until this finishes.
		 */
		private class initPoster implements Runnable {
			
			private String appId;
			private String appSig;
			private initPoster(String appId, String appSig) {
				this.appId = appId;
				this.appSig = appSig;
			}
			
			public void run() {
				chartboost.setAppId(appId);
				chartboost.setAppSignature(appSig);
				chartboost.install();
				waiting = false;
			}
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
				// Fetch the string parameters from Lua.
                                String appId, appSig;
				// Both the app id and the signature are required; checkString throws if either is
				// missing, and the exception is only printed.
				appId = L.checkString(1);
				appSig = L.checkString(2);
				//Create the delegated class Customdelegate and set its variables
				chartboost.setDelegate(new CustomDelegate(L));
				//Queue the initPoster and wait until it has run.
				waiting = true;
				activity.runOnUiThread(new initPoster(appId, appSig));
				while(waiting) Thread.sleep(100);	
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Return the number of return values to push on to the Lua stack.
			return 0;
		}
	}
	
	public class cacheInterstitialFunction implements NamedJavaFunction {
		
		/**
		 * Gets the name of the Lua function as it would appear in the Lua script.
		 */
		@Override
		public String getName() {
				return "cacheInterstitial";	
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
				// With no string argument, the SDK's default location is cached.
				String location = "";
				if(L.isString(1)) {		
					location = L.checkString(1);
					chartboost.cacheInterstitial(location);
				}
				else {
					chartboost.cacheInterstitial();
				}
				caching = true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Return the number of return values to push on to the Lua stack.
			return 0;
		}
	}
	
	public class showInterstitialFunction implements NamedJavaFunction {
		
		
		/**
		 * Gets the name of the Lua function as it would appear in the Lua script.
		 */
		@Override
		public String getName() {
				return "showInterstitial";	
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
				String location = "";
				if(L.isString(1)) {		
					location = L.checkString(1);
					chartboost.showInterstitial(location);
					// Only a named location is remembered for re-caching; a default show leaves
					// lastLocation as it was.
					lastLocation = location;
				}
				else {
					chartboost.showInterstitial();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Return the number of return values to push on to the Lua stack.
			return 0;
		}
	}
	
	public class registerShouldShowFunction implements NamedJavaFunction {
		
		
		/**
		 * Gets the name of the Lua function as it would appear in the Lua script.
		 */
		@Override
		public String getName() {
				return "registerShouldShowCallback";	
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
			L.pushValue(1);
			// Registering again releases the earlier reference first.
			if(shouldShowCallback > 0) L.unref(LuaState.REGISTRYINDEX, shouldShowCallback);
			shouldShowCallback= L.ref(LuaState.REGISTRYINDEX);
			return 0;
		}
	}
	
	public class registerDidCloseFunction implements NamedJavaFunction {
		
		
		/**
		 * Gets the name of the Lua function as it would appear in the Lua script.
		 */
		@Override
		public String getName() {
				return "registerDidCloseCallback";	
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
			L.pushValue(1);
			if(didCloseCallback > 0) L.unref(LuaState.REGISTRYINDEX, didCloseCallback);
			didCloseCallback = L.ref(LuaState.REGISTRYINDEX);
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
			L.pushValue(1);
			if(adsLoadedCallback > 0) L.unref(LuaState.REGISTRYINDEX, adsLoadedCallback);
			adsLoadedCallback = L.ref(LuaState.REGISTRYINDEX);
			return 0;
		}
	}
	
	public class registerDidClickFunction implements NamedJavaFunction {
		
		
		/**
		 * Gets the name of the Lua function as it would appear in the Lua script.
		 */
		@Override
		public String getName() {
				return "registerDidClickCallback";	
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
			L.pushValue(1);
			if(didClickCallback > 0) L.unref(LuaState.REGISTRYINDEX, didClickCallback);
			didClickCallback = L.ref(LuaState.REGISTRYINDEX);
			return 0;
		}
	}
	
	public class unregisterShouldShowFunction implements NamedJavaFunction {
		
		
		/**
		 * Gets the name of the Lua function as it would appear in the Lua script.
		 */
		@Override
		public String getName() {
				return "unregisterShouldShowCallback";	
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
			// The function passed as argument 1 is compared with the stored one. It is dropped
			// only if it is the same Lua value; otherwise the callback is kept.
			L.rawGet(LuaState.REGISTRYINDEX, shouldShowCallback);
			if(L.rawEqual(1,2)) {
				System.out.println("Unregisterd callback");
				L.unref(LuaState.REGISTRYINDEX, shouldShowCallback);
				shouldShowCallback = 0;
			}
			// Pops both the argument and the fetched registry value.
			L.pop(2);
			return 0;
		}
	}
}
