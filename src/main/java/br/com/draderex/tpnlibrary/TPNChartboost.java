/*
 * Exposes the Chartboost ad SDK to Lua as a Corona module with nine functions. Lua calls init once
 * with an app id and signature, which starts the SDK on the UI thread with a CustomDelegate; the
 * cache, show and more-games functions then drive the SDK. The delegate re-caches the last named
 * location after an ad closes and forwards events to Lua functions kept as registry references,
 * through CoronaRuntimeTasks. interstitialEnabled sets the flag the delegate answers display
 * queries with.
 */
package br.com.draderex.tpnlibrary;

import android.app.Activity;
import android.content.Context;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

public class TPNChartboost implements TPNLuaModule {
	private Activity activity;
	private Chartboost chartboost;
	private String lastLocation;
	/**
	 * Registry references to Lua functions stored by the register functions; 0 means none is
	 * registered, and each report method then skips the call.
	 */
	private int moreGamesClosedCallback = 0;
	private int didClickCallback = 0;
	private int didCloseCallback = 0;
	private int adsLoadedCallback = 0;
	
	/**
	 * What shouldDisplayInterstitial answers the SDK; stays false until Lua passes true to
	 * interstitialEnabled.
	 */
	private boolean canShowInterstitial = false;
	/**
	 * Set by the first init that reads both arguments; onStop and onDestroy do nothing until then.
	 */
	private boolean inited = false;
	
	public TPNChartboost(){
		this(CoronaEnvironment.getCoronaActivity());
	}
	
	public TPNChartboost(Activity c){
		activity = c;
		// chartboost is assigned later on the UI thread, so it stays null until that runnable has run.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				chartboost = Chartboost.sharedChartboost(); 
			}
		});
	}
	
	/**
	 * Queues a task that calls the ads-loaded function with one boolean when the Corona runtime
	 * runs it, not inside this method; the other report methods work the same way with no
	 * arguments.
	 */
	private void reportAdsLoaded(final boolean successToStack){
		CoronaApplication.dispatchTask(
				new CoronaRuntimeTask(){
					@Override
					public void executeUsing(CoronaRuntime runtime) {
						if (adsLoadedCallback > 0){
							LuaState l = runtime.getLuaState();
							l.rawGet(LuaState.REGISTRYINDEX, adsLoadedCallback);
							l.pushBoolean(successToStack);
							l.call(1,0);
						}
					}
				}
		);
	}
	
	private void reportDidClickEvent(){
		CoronaApplication.dispatchTask(
				new CoronaRuntimeTask(){
					@Override
					public void executeUsing(CoronaRuntime runtime) {
						if (didClickCallback > 0){
							LuaState l = runtime.getLuaState();
							l.rawGet(LuaState.REGISTRYINDEX, didClickCallback);
							l.call(0,0);
						}
					}
				}
				);
	}
	
	private void reportDidCloseEvent(){
		CoronaApplication.dispatchTask(
				new CoronaRuntimeTask(){
					@Override
					public void executeUsing(CoronaRuntime runtime) {
						if (didCloseCallback > 0){
							LuaState l = runtime.getLuaState();
							l.rawGet(LuaState.REGISTRYINDEX, didCloseCallback);
							l.call(0,0);
						}
					}
				}
				);
	}
	
	private void reportMoreGamesCloseEvent(){
		CoronaApplication.dispatchTask(
				new CoronaRuntimeTask(){
					@Override
					public void executeUsing(CoronaRuntime runtime) {
						if (moreGamesClosedCallback > 0){
							LuaState l = runtime.getLuaState();
							l.rawGet(LuaState.REGISTRYINDEX, moreGamesClosedCallback);
							l.call(0,0);
						}
					}
				}
				);
	}
	
	@Override
	public void registerModule(String name, LuaState L) {
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
				new initFunction(),
				new registerAdsLoadedFunction(),
				new registerDidClickFunction(),
				new registerDidCloseFunction(),
				new registerMoreGamesClosedFunction(),
				new cacheInterstitialFunction(),
				new showInterstitialFunction(),
				new interstitialEnabledFunction(),
				new showMoreGamesFunction()
		};
		// register fills a table under name and leaves it on the stack; popping it keeps the Lua
		// stack balanced.
		L.register(name, luaFunctions);
		L.pop(1);
	}
	
	@Override
	public String getModuleName() {
		return "TPNChartboost";
	}
	
	/**
	 * Re-reads the shared SDK instance on the calling thread; the Context argument is not used.
	 */
	public void updateInstance(Context c){
		chartboost = Chartboost.sharedChartboost();
	}
	
	/**
	 * Receives SDK events once initPoster passes it to onCreate. Click, close and dismiss re-cache
	 * the last named location so another ad can be loaded for it, then notify Lua.
	 */
	public class CustomDelegate implements ChartboostDelegate{
		@Override
		public void didCacheInterstitial(String location) {}

		@Override
		public void didClickInterstitial(String location) {
			// lastLocation stays null until showInterstitial gets a name; an unnamed show leaves
			// the previous name in place.
			if (lastLocation != null){
				chartboost.cacheInterstitial(lastLocation);
			}
			reportDidClickEvent();
		}

		@Override
		public void didCloseInterstitial(String location) {
			if (lastLocation != null){
				chartboost.cacheInterstitial(lastLocation);
			}
			reportDidCloseEvent();
		}

		/**
		 * Reports the same event as didCloseInterstitial, so if the SDK sends both for one ad the
		 * Lua close function runs twice.
		 */
		@Override
		public void didDismissInterstitial(String location) {
			if (lastLocation != null){
				chartboost.cacheInterstitial(lastLocation);
			}
			reportDidCloseEvent();
		}

		@Override
		public void didFailToLoadInterstitial(String location) {
			reportAdsLoaded(false);
		}

		@Override
		public void didShowInterstitial(String location) {}

		@Override
		public boolean shouldDisplayInterstitial(String location) {
			// Lua hears a loaded ad each time the SDK asks, even when the flag below then stops it
			// from being displayed.
			reportAdsLoaded(true);
			return canShowInterstitial;
		}

		public boolean shouldDisplayMoreApps() {
			return true;
		}

		public boolean shouldDisplayLoadingViewForMoreApps() {
			return true;
		}

		public boolean shouldRequestInterstitialsInFirstSession() {
			return true;
		}

		public boolean shouldRequestInterstitial(String location) {
			return true;
		}

		public boolean shouldRequestMoreApps() {
			return true;
		}

		public void didCacheMoreApps() {}

		@Override
		public void didClickMoreApps() {}

		@Override
		public void didCloseMoreApps() {
			reportMoreGamesCloseEvent();
		}

		@Override
		public void didDismissMoreApps() {
			reportMoreGamesCloseEvent();
		}

		/**
		 * A failed load is reported to Lua as a close, so the more-games listener cannot tell the
		 * two apart.
		 */
		@Override
		public void didFailToLoadMoreApps() {
			reportMoreGamesCloseEvent();
		}

		@Override
		public void didShowMoreApps() {}
	}
	
	public void onStop() {
		if (inited) chartboost.onStop(activity);
	}
	
	public void onDestroy(){
		if (inited) chartboost.onDestroy(activity);
	}
	
	public class registerAdsLoadedFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "registerAdsLoadedCallback";
		}

		@Override
		public int invoke(LuaState l) {
			// checkType throws when argument 1 is not a function; the error is printed and any
			// earlier callback is kept.
			try{
				l.checkType(1, LuaType.FUNCTION);
			}catch(Exception e){
				e.printStackTrace();
				return 0;
			}
			
			// ref pops the copied function from the top of the stack and returns a positive key,
			// which replaces any earlier key.
			l.pushValue(1);
			adsLoadedCallback = l.ref(LuaState.REGISTRYINDEX);
			return 0;
		}
	}
	
	public class registerMoreGamesClosedFunction implements NamedJavaFunction{

		@Override
		public String getName() {
			return "registerMoreGamesClosedListener";
		}

		@Override
		public int invoke(LuaState l) {
			try{
				l.checkType(1, LuaType.FUNCTION);
			}catch(Exception e){
				e.printStackTrace();
				return 0;
			}
			
			l.pushValue(1);
			moreGamesClosedCallback = l.ref(LuaState.REGISTRYINDEX);
			return 0;
		}
	}
	
	public class registerDidCloseFunction implements NamedJavaFunction{

		@Override
		public String getName() {
			return "registerDidCloseCallback";
		}

		@Override
		public int invoke(LuaState l) {
			try{
				l.checkType(1, LuaType.FUNCTION);
			}catch(Exception e){
				e.printStackTrace();
				return 0;
			}
			
			l.pushValue(1);
			didCloseCallback = l.ref(LuaState.REGISTRYINDEX);
			return 0;
		}
	}
	
	public class registerDidClickFunction implements NamedJavaFunction{

		@Override
		public String getName() {
			return "registerDidClickCallback";
		}

		@Override
		public int invoke(LuaState l) {
			try{
				l.checkType(1, LuaType.FUNCTION);
			}catch(Exception e){
				e.printStackTrace();
				return 0;
			}
			
			l.pushValue(1);
			didClickCallback = l.ref(LuaState.REGISTRYINDEX);
			return 0;
		}
	}
	
	public class cacheInterstitialFunction implements NamedJavaFunction{

		@Override
		public String getName() {
			return "cacheInterstitial";
		}

		@Override
		public int invoke(LuaState l) {
			// A string argument names the location to cache; any other argument, or none, caches
			// the default. This runs on the calling thread, unlike the show functions.
			try{
				if (l.isString(1)){
					chartboost.cacheInterstitial(l.checkString(1));
				}else{
					chartboost.cacheInterstitial();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return 0;
		}
	}
	
	public class showInterstitialFunction implements NamedJavaFunction{

		@Override
		public String getName() {
			return "showInterstitial";
		}

		@Override
		public int invoke(LuaState l) {
			try{
				if (l.isString(1)){
					final String screen = l.checkString(1);
					activity.runOnUiThread( new Runnable() {
						@Override
						public void run() {
							chartboost.showInterstitial(screen);
						}
					});
					// Set at once, before the posted show runs, so the delegate can re-cache this
					// location after the ad closes.
					lastLocation = screen;
				}else{
					activity.runOnUiThread( new Runnable() {
						@Override
						public void run() {
							chartboost.showInterstitial();
						}
					});
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return 0;
		}
	}
	
	public class showMoreGamesFunction implements NamedJavaFunction{

		@Override
		public String getName() {
			return "showMoreGames";
		}

		@Override
		public int invoke(LuaState l) {
			activity.runOnUiThread( new Runnable() {
				@Override
				public void run() {
					chartboost.showMoreApps();
				}
			});
			return 0;
		}
	}
	
	public class interstitialEnabledFunction implements NamedJavaFunction{

		@Override
		public String getName() {
			return "interstitialEnabled";
		}

		@Override
		public int invoke(LuaState l) {
			// checkBoolean raises a Lua error for a non-boolean argument; it is not caught here,
			// unlike in the other functions.
			canShowInterstitial = l.checkBoolean(1);
			return 0;
		}
	}
	
	public class initFunction implements NamedJavaFunction {
		/**
		 * Carries the ids to the UI thread, where the SDK is created with a new delegate, started
		 * for the activity and then given a session, in that order.
		 */
		private class initPoster implements Runnable {
			private String appId, appSig;
			private initPoster(String id, String sig){
				appId = id;
				appSig = sig;
			}
			@Override
			public void run() {
				chartboost.onCreate(activity, appId,appSig , new CustomDelegate());
				chartboost.onStart(activity);
				chartboost.startSession();
			}
		}

		@Override
		public String getName() {
			return "init";
		}

		@Override
		public int invoke(LuaState l) {
			// Only the first call with both arguments does anything. Later calls return without
			// reading their arguments.
			if (!inited){
				try{
					String appId = l.checkString(1);
					String appSig = l.checkString(2);
					// Set before the posted task runs, so a second init in between is ignored; if
					// either checkString throws, the flag stays false and init can be called
					// again.
					inited = true;
					activity.runOnUiThread(new initPoster(appId, appSig));
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			return 0;
		}
	}
}
