/*
 * Exposes Google Analytics to Lua: registerModule publishes fourteen functions in a table under
 * the given name, and each inner class turns Lua arguments into calls on the shared analytics
 * instance or tracker. newTracker must run first to create the tracker that the screen,
 * sample-rate and hit functions use; before that, those calls do nothing beyond checking their
 * arguments. Dispatch, dry-run, opt-out and dispatch-period calls act on the analytics instance
 * and need no tracker. newTracker also installs a crash reporter as the process-wide default
 * uncaught exception handler.
 */
package br.com.draderex.tpnlibrary;

import com.ansca.corona.CoronaEnvironment;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class TPNGoogleAnalytics implements TPNLuaModule {

	private GoogleAnalytics ga;
	/**
	 * Null until newTracker runs; each later newTracker call replaces it for all the functions.
	 */
	private Tracker tracker;
	/** The exception reporter newTracker last set, and the default handler it wraps. */
	private static Thread.UncaughtExceptionHandler reporter, defaultHandler;
	
	/**
	 * Needs the Corona activity to exist already, since the analytics singleton is bound to it.
	 */
	public TPNGoogleAnalytics() {
		ga = GoogleAnalytics.getInstance(CoronaEnvironment.getCoronaActivity());
	}

	@Override
	public void registerModule(String name, LuaState lua) {
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
				new newTrackerFunction(),
				new setScreenNameFunction(),
				new sendViewHitFunction(),
				new dispatchLocalHitsFunction(),
				new isDryRunEnabledFunction(),
				new setDryRunFunction(),
				new setLocalDispatchPeriodFunction(),
				new setAppOptOutFunction(),
				new setSampleRateFunction(),
				new sendSocialHitFunction(),
				new sendTimingHitFunction(),
				new sendEventHitFunction(),
				new sendPurchaseHitFunction(),
				new sendErrorHitFunction(),
		};
		lua.register(name, luaFunctions);
		// Pops the module table that register leaves on the stack.
		lua.pop(1);
	}
	
	private class newTrackerFunction implements NamedJavaFunction {

		@Override
		public int invoke(LuaState lua) {
			// Each call makes a new tracker; its reporter replaces the one set by an earlier call
			// and wraps the handler that one wrapped.
			String propertyId = lua.checkString(1);

			// Runs on every newTracker call, so any period set earlier with setLocalDispatchPeriod
			// is reset to 10.
			ga.setLocalDispatchPeriod(10);
			tracker = ga.newTracker(propertyId);
			tracker.enableAdvertisingIdCollection(true);
			
			// This keeps reporters from chaining. On the first call, reporter is null, so the
			// system handler H is saved and R1 wraps H. On the second call, the default is R1,
			// which equals reporter, so R2 still wraps H rather than R1, and a crash is reported
			// once. If other code installs X between calls, X is saved instead.
			if (Thread.getDefaultUncaughtExceptionHandler() != reporter)
				defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(
		            tracker,                                  // Currently used Tracker.
		            defaultHandler,                           // Default uncaught exception handler before this module's.
		            CoronaEnvironment.getCoronaActivity());                      // Context of the application.

			// Make myHandler the new default uncaught exception handler.
			Thread.setDefaultUncaughtExceptionHandler(myHandler);
			// Remembered so the next call can tell its own reporter apart from a handler set
			// elsewhere.
			reporter = myHandler;
			return 0;
		}

		@Override
		public String getName() {
			return "newTracker";
		}
		
	}
	
	private class setScreenNameFunction implements NamedJavaFunction {

		@Override
		public int invoke(LuaState lua) {
			// checkString raises a Lua argument error on a bad value even when no tracker exists
			// yet.
			String screenName = lua.checkString(1);

			if (tracker != null)
				tracker.setScreenName(screenName);
			
			return 0;
		}

		@Override
		public String getName() {
			return "setScreenName";
		}
		
	}
	
	private class sendViewHitFunction implements NamedJavaFunction {

		@Override
		public int invoke(LuaState lua) {
			if (tracker != null)
				tracker.send(new HitBuilders.AppViewBuilder().build());
			return 0;
		}

		@Override
		public String getName() {
			return "sendViewHit";
		}
		
	}
	
	private class dispatchLocalHitsFunction implements NamedJavaFunction {

		@Override
		public int invoke(LuaState lua) {
			ga.dispatchLocalHits();
			return 0;
		}

		@Override
		public String getName() {
			return "dispatchLocalHits";
		}
		
	}
	
	private class isDryRunEnabledFunction implements NamedJavaFunction {

		@Override
		public int invoke(LuaState lua) {
			// One boolean is pushed, so one result is returned to Lua.
			lua.pushBoolean(ga.isDryRunEnabled());
			return 1;
		}

		@Override
		public String getName() {
			return "isDryRunEnabled";
		}
		
	}
	
	private class setDryRunFunction implements NamedJavaFunction {

		@Override
		public int invoke(LuaState lua) {
			boolean enabled = lua.checkBoolean(1);
			ga.setDryRun(enabled);
			
			return 0;
		}

		@Override
		public String getName() {
			return "setDryRun";
		}
		
	}
	
	private class setLocalDispatchPeriodFunction implements NamedJavaFunction {

		@Override
		public int invoke(LuaState lua) {
			// checkInteger rejects a missing or non-numeric argument with a Lua error before the
			// setting changes.
			int period = lua.checkInteger(1);
			ga.setLocalDispatchPeriod(period);
			return 0;
		}

		@Override
		public String getName() {
			return "setLocalDispatchPeriod";
		}
		
	}
	
	private class setAppOptOutFunction implements NamedJavaFunction {

		@Override
		public int invoke(LuaState lua) {
			boolean optOut = lua.checkBoolean(1);
			ga.setAppOptOut(optOut);
			return 0;
		}

		@Override
		public String getName() {
			return "setAppOptOut";
		}
		
	}
	
	private class setSampleRateFunction implements NamedJavaFunction {

		@Override
		public int invoke(LuaState lua) {
			double rate = lua.checkNumber(1);
			if (tracker != null){
				tracker.setSampleRate(rate);
			}
			return 0;
		}

		@Override
		public String getName() {
			return "setSampleRate";
		}
		
	}
	
	private class sendSocialHitFunction implements NamedJavaFunction {

		@Override
		public int invoke(LuaState lua) {
			HitBuilders.SocialBuilder socialHitBuilder = new HitBuilders.SocialBuilder();
			
			// Each argument is optional: nil or another non-string leaves that field unset.
			// isString also accepts numbers, which checkString then returns as strings.
			if (lua.isString(1)){
				String network = lua.checkString(1);
				socialHitBuilder.setNetwork(network);
			}
			if (lua.isString(2)){
				String action = lua.checkString(2);
				socialHitBuilder.setAction(action);
			}
			if (lua.isString(3)){
				String target = lua.checkString(3);
				socialHitBuilder.setTarget(target);
			}
			
			if (tracker != null)
				tracker.send(socialHitBuilder.build());
			
			return 0;
		}

		@Override
		public String getName() {
			return "sendSocialHit";
		}
		
	}
	
	private class sendTimingHitFunction implements NamedJavaFunction {

		@Override
		public int invoke(LuaState lua) {
			HitBuilders.TimingBuilder timingHitBuilder = new HitBuilders.TimingBuilder();
			
			if (lua.isString(1)){
				String category = lua.checkString(1);
				timingHitBuilder.setCategory(category);
			}
			if (lua.isNumber(2)){
				// The cast truncates toward zero: a value of 12.9 is sent as 12. The timing value
				// is the second argument here, while events take theirs fourth.
				long value = (long)lua.checkNumber(2);
				timingHitBuilder.setValue(value);
			}
			if (lua.isString(3)){
				String name = lua.checkString(3);
				timingHitBuilder.setVariable(name);
			}
			if (lua.isString(4)){
				String label = lua.checkString(4);
				timingHitBuilder.setLabel(label);
			}
			
			if (tracker != null)
				tracker.send(timingHitBuilder.build());
			
			return 0;
		}

		@Override
		public String getName() {
			return "sendTimingHit";
		}
		
	}
	
	private class sendEventHitFunction implements NamedJavaFunction {

		@Override
		public int invoke(LuaState lua) {
			HitBuilders.EventBuilder eventHitBuilder = new HitBuilders.EventBuilder();
			
			if (lua.isString(1)){
				String category = lua.checkString(1);
				eventHitBuilder.setCategory(category);
			}
			if (lua.isString(2)){
				String action = lua.checkString(2);
				eventHitBuilder.setAction(action);
			}
			if (lua.isString(3)){
				String label = lua.checkString(3);
				eventHitBuilder.setLabel(label);
			}
			// Fractional values are truncated, the same as the timing value.
			if (lua.isNumber(4)){
				long value = (long)lua.checkNumber(4);
				eventHitBuilder.setValue(value);
			}
			
			if (tracker != null)
				tracker.send(eventHitBuilder.build());
			
			return 0;
		}

		@Override
		public String getName() {
			return "sendEventHit";
		}
		
	}
	
	private class sendPurchaseHitFunction implements NamedJavaFunction {

		@Override
		public int invoke(LuaState lua) {
			String prodId = null;
			String currencyCode = null;
			double price = 0;
			
			if (lua.isString(1)){
				prodId = lua.checkString(1);
			}
			if (lua.isNumber(2)){
				price = lua.checkNumber(2);
			}
			if (lua.isString(3)){
				currencyCode = lua.checkString(3);
			}
			
			// The product id and currency are required; a missing price stays 0. With ("coins",
			// 0.99, "USD"), a transaction with id "coins" and revenue 0.99 is sent, then an item
			// with SKU "coins", price 0.99 and quantity 1.
			if (prodId != null && currencyCode != null && tracker != null){
				tracker.send(new HitBuilders.TransactionBuilder()
			    .setAffiliation("Google IAP")
			    .setTransactionId(prodId)
			    .setRevenue(price)
			    .setCurrencyCode(currencyCode)
			    .build());
				
				// The product id also serves as the transaction id, which is how this item hit is
				// tied to the transaction sent just before.
				tracker.send(new HitBuilders.ItemBuilder()
			    .setTransactionId(prodId)
			    .setCurrencyCode(currencyCode)
			    .setSku(prodId)
			    .setPrice(price)
			    .setQuantity(1)
			    .build());
			}
		
			
			return 0;
		}

		@Override
		public String getName() {
			return "sendPurchaseHit";
		}
		
	}
	
	private class sendErrorHitFunction implements NamedJavaFunction {

		@Override
		public int invoke(LuaState lua) {
			HitBuilders.ExceptionBuilder errorHitBuilder = new HitBuilders.ExceptionBuilder();
			
			if (lua.isString(1)){
				String description = lua.checkString(1);
				errorHitBuilder.setDescription(description);
			}
			// Every error sent through this function is marked fatal, whatever the Lua caller
			// passes.
			errorHitBuilder.setFatal(true);
			
			if (tracker != null)
				tracker.send(errorHitBuilder.build());
			
			return 0;
		}

		@Override
		public String getName() {
			return "sendErrorHit";
		}
		
	}

	@Override
	public String getModuleName() {
		return "TPNGoogleAnalytics";
	}

}
