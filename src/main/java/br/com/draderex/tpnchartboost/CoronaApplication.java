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
	private TPNChartboost chartboost;
	private TPNPlayhaven playhaven;
	private TPNMobclix mobclix;
	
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
					chartboost = new TPNChartboost(CoronaEnvironment.getCoronaActivity());
					NamedJavaFunction[] chartboostFunctions = new NamedJavaFunction[] {
							chartboost.new initFunction(),
							chartboost.new showInterstitialFunction(),
							chartboost.new registerShouldShowFunction(),
							chartboost.new unregisterShouldShowFunction(),
							chartboost.new registerDidClickFunction(),
							chartboost.new registerDidCloseFunction(),
							chartboost.new registerAdsLoadedFunction(),
							chartboost.new cacheInterstitialFunction()
	              };			
					
					// register() publishes the functions as a global Lua table named TPNChartboost
					// and leaves that table on the stack, so the pop that follows keeps the stack
					// balanced.
					L.register("TPNChartboost", chartboostFunctions);
					L.pop(1);
					
					// The Playhaven bridge is built and registered the same way, under its own
					// table name, so the Lua side sees separate init and callback functions per
					// network.
					playhaven = new TPNPlayhaven(CoronaEnvironment.getCoronaActivity());
					NamedJavaFunction[] playhavenFunctions = new NamedJavaFunction[] {
							playhaven.new initFunction(),
							playhaven.new showInterstitialFunction(),
							playhaven.new registerShouldShowFunction(),
							playhaven.new registerDidClickFunction(),
							playhaven.new registerDidCloseFunction(),
							playhaven.new registerAdsLoadedFunction(),
							playhaven.new cacheInterstitialFunction()
	              };			
					
					L.register("TPNPlayhaven", playhavenFunctions);
					L.pop(1);
					//Mobclix
					mobclix = new TPNMobclix(CoronaEnvironment.getCoronaActivity());
					NamedJavaFunction[] mobclixFunctions = new NamedJavaFunction[] {
							mobclix.new initFunction(),
							mobclix.new registerAdsLoadedFunction(),
							mobclix.new showBannerFunction(),
							mobclix.new hideBannerFunction()
	              };			
					
					// The Mobclix table has no cache or should-show calls; only banner and
					// load-result functions are exposed.
					L.register("TPNMobclix", mobclixFunctions);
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
			chartboost.updateInstance(CoronaEnvironment.getCoronaActivity());
		}

		/**
		 * Called just before the Corona runtime terminates.
		 */
		public void onExiting(CoronaRuntime runtime) {
			// This sample does not respond to this event, but you can.
		}
	}
}
