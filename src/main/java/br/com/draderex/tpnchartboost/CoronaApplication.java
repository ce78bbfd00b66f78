package br.com.draderex.tpnchartboost;

import android.app.Application;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Binds three ad bridges into Lua once the Corona runtime loads. Each bridge keeps the activity it
 * was built with.
 */
public class CoronaApplication extends Application {
	private TPNChartboost tpcc;
	private TPNPlayhaven tpph;
	private TPNMobclix tpmc;
	
    public void onCreate() {
        // Register a handler to handle Corona runtime events.
        // This will enable events to be received by the "onLoaded()" method below.
        CoronaEnvironment.addRuntimeListener(new CoronaRuntimeEventHandler());
    }
    
	/**
	 * Handle runtime events.
	 * This handler will be called once immediately upon registering
	 * and will also be called on all subsequent runtime events.
	 */
	private class CoronaRuntimeEventHandler implements CoronaRuntimeListener {
		/**
		 * Corona runtime has been created and the loading process has started.
		 * This method will fire only once in the life of the application.
		 */
		public void onLoaded(CoronaRuntime runtime) {
					LuaState L = runtime.getLuaState();
					tpcc = new TPNChartboost(CoronaEnvironment.getCoronaActivity());
					NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
							tpcc.new initFunction(),
							tpcc.new showInterstitialFunction(),
							tpcc.new registerFunction(),
							tpcc.new unregisterFunction(),
							tpcc.new registerDidClickFunction(),
							tpcc.new registerDidCloseFunction(),
							tpcc.new registerAdsLoadedFunction(),
							tpcc.new cacheInterstitialFunction()
	              };			
					
					// register() publishes the functions as a global Lua table named TPNChartboost
					// and leaves that table on the stack, so the pop that follows keeps the stack
					// balanced.
					L.register("TPNChartboost", luaFunctions);
					L.pop(1);
					
					// The Playhaven bridge is built and registered the same way, under its own
					// table name, so the Lua side sees separate init and callback functions per
					// network.
					tpph = new TPNPlayhaven(CoronaEnvironment.getCoronaActivity());
					NamedJavaFunction[] luaFunctions2 = new NamedJavaFunction[] {
							tpph.new initFunction(),
							tpph.new showInterstitialFunction(),
							tpph.new registerShouldShowFunction(),
							tpph.new registerDidClickFunction(),
							tpph.new registerDidCloseFunction(),
							tpph.new registerAdsLoadedFunction(),
							tpph.new cacheInterstitialFunction()
	              };			
					
					L.register("TPNPlayhaven", luaFunctions2);
					L.pop(1);
					//Mobclix
					tpmc = new TPNMobclix(CoronaEnvironment.getCoronaActivity());
					NamedJavaFunction[] luaFunctions3 = new NamedJavaFunction[] {
							tpmc.new initFunction(),
							tpmc.new registerAdsLoadedFunction(),
							tpmc.new showBannerFunction(),
							tpmc.new hideBannerFunction()
	              };			
					
					// The Mobclix table has no cache or should-show calls; only banner and
					// load-result functions are exposed.
					L.register("TPNMobclix", luaFunctions3);
					L.pop(1);
		}
		
		/** Called when the Corona runtime execution has started/resumed. */
		public void onStarted(CoronaRuntime runtime) {
			// This sample does not respond to this event, but you can.
		}
		
		/** Called when the Corona runtime execution has been suspended. */
		public void onSuspended(CoronaRuntime runtime) {
			// This sample does not respond to this event, but you can.
		}
		
		/** Called when the Corona runtime execution has been resumed. */
		public void onResumed(CoronaRuntime runtime) {
			// The shared Chartboost instance is fetched again from the current activity on resume.
			// The Playhaven and Mobclix bridges keep the activity they were given at load time.
			tpcc.updateInstance(CoronaEnvironment.getCoronaActivity());
		}

		/**
		 * Called just before the Corona runtime terminates.
		 */
		public void onExiting(CoronaRuntime runtime) {
			// This sample does not respond to this event, but you can.
		}
	}
}
