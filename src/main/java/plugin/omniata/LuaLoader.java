package plugin.omniata;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaRuntimeException;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;
import com.omniata.android.sdk.Omniata;
import com.omniata.android.sdk.OmniataChannelResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Lua interface for the Corona Omniata Plugin.
 */
public class LuaLoader implements JavaFunction
{
	/**
	 * Set on require() and again on each onLoaded(); callbacks from the analytics SDK are posted
	 * through it so Lua runs on the runtime thread.
	 */
	private CoronaRuntimeTaskDispatcher taskDispatcher;
	
	/**
	 * Registry reference to the Lua channel callback; -1 means none. channel() refuses to run
	 * while it is -1, and response tasks skip the call unless it is 0 or more.
	 */
	private int channel_callback = -1;
	
	/**
	 * Constructs this object and registers a listener for Corona runtime events.
	 */
	public LuaLoader()
	{
		// Set up this plugin to listen for Corona runtime events to be received by methods
		// onLoaded(), onStarted(), onSuspended(), onResumed(), and onExiting().
		CoronaEnvironment.addRuntimeListener(new CoronaRuntimeEventHandler());
	}
	
	/**
	 * Parses a URL-encoded referrer query string into a JSON object of key-value pairs.
	 */
	private JSONObject buildAttributionFromReferrer(String referrer) throws JSONException, ArrayIndexOutOfBoundsException {
		// Splits "a=1&b=2" into {"a":"1","b":"2"}. A pair without "=" makes tuple[1] throw
		// ArrayIndexOutOfBoundsException, which the caller treats as "not key-value". A later
		// duplicate key overwrites an earlier one.
		JSONObject result = new JSONObject();
		String[] pairs = referrer.split("&");
		for (String pair : pairs) {
			String[] tuple = pair.split("=");
			try {
				String key = URLDecoder.decode(tuple[0], "UTF-8");
				String value = URLDecoder.decode(tuple[1], "UTF-8");
				result.put(key, value);
			} catch (UnsupportedEncodingException e) {}
		}
		return result;
	}
	
	/**
	 * Sends the referrer stored under "referrer" in the "OmniataReferrer" preferences at most
	 * once. It must run after Omniata.initialize, which is why init calls it last.
	 */
	private void sendPendingAttributionEvent(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("OmniataReferrer", Context.MODE_PRIVATE);
		String referrer = prefs.getString("referrer", null);
		// The stored value is removed before tracking, so a failed send is not retried on the next
		// init.
		if (referrer != null) {
			//remove stored event
			prefs.edit().remove("referrer").commit();
			//send event
			try {
				//send the referrer as key-value pairs if it can be parsed that way
				try {
					// A referrer that has "=" in every pair goes out as key-value pairs; otherwise
					// the raw string goes out under "url" with a separate event name.
					Omniata.track("referral_attribution", buildAttributionFromReferrer(referrer));
				} catch (ArrayIndexOutOfBoundsException | IllegalArgumentException e) {
					//the referrer is not a key-value string (or has a malformed escape), send it as url parameter
					JSONObject json = new JSONObject();
					json.put("url", referrer);
					Omniata.track("referral_attribution_failure", json);
				}
			} catch (JSONException e) {
				Log.d("Omniata", "Error trying to send referral attribution event: "+e);
			}
		}
	}

	/**
	 * Called when this plugin is being loaded via the Lua require() function.
	 * @param L Reference to the Lua state that the require() function was called from.
	 * @return Returns the number of values that the require() function will return.
	 *         <p>
	 *         Expected to return 1, the library that the require() function is loading.
	 */
	@Override
	public int invoke( LuaState L )
	{
		// Register this plugin into Lua with the following functions.
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
			new initFunction(),
			new trackFunction(),
			new trackLoadFunction(),
			new trackRevenueFunction(),
			new channelFunction(),
			new setChannelCallbackFunction(),
			new enablePushNotificationsFunction()
		};
		
		// Argument 1 of require() is the module name, used as the library table name.
		String libName = L.toString( 1 );
		// Referencing a nil yields -1, so channel() refuses to run until
		// setChannelCallback is called.
		L.pushNil();
		channel_callback = L.ref(LuaState.REGISTRYINDEX);
		taskDispatcher = new CoronaRuntimeTaskDispatcher(L);
		// register leaves the library table on the stack, which is the single value returned.
		L.register(libName, luaFunctions);
		return 1;
	}
	
	private class enablePushNotificationsFunction implements NamedJavaFunction {
		/**
		 * Gets the name of the Lua function as it would appear in the Lua script.
		 * @return Returns the name of the custom Lua function.
		 */
		@Override
		public String getName() {
			return "enablePushNotifications";
		}
		
		/**
		 * This method executes when the Lua function is called.
		 * @param L Reference to the Lua state.
		 * Needed to retrieve the Lua function's parameters and to return values back to Lua.
		 * @return Returns the number of values to be returned by the Lua function.
		 */
		@Override
		public int invoke(LuaState L) {
			String registrationId = L.checkString(1);
			com.omniata.android.sdk.Omniata.enablePushNotifications(registrationId);
			return 0;
		}
	}
	
	private class setChannelCallbackFunction implements NamedJavaFunction {
		/**
		 * Gets the name of the Lua function as it would appear in the Lua script.
		 * @return Returns the name of the custom Lua function.
		 */
		@Override
		public String getName() {
			return "setChannelCallback";
		}
		
		/**
		 * This method executes when the Lua function is called.
		 * @param L Reference to the Lua state.
		 * Needed to retrieve the Lua function's parameters and to return values back to Lua.
		 * @return Returns the number of values to be returned by the Lua function.
		 */
		@Override
		public int invoke(LuaState L) {
			// Trims the stack to the first argument so ref() pops exactly the function checked
			// below.
			L.setTop(1);
			L.checkType(1, LuaType.FUNCTION);
			// A previous callback reference is overwritten without being released.
			channel_callback = L.ref(LuaState.REGISTRYINDEX);
			return 0;
		}
	}
	
	private class channelFunction implements NamedJavaFunction {
		/**
		 * Gets the name of the Lua function as it would appear in the Lua script.
		 * @return Returns the name of the custom Lua function.
		 */
		@Override
		public String getName() {
			return "channel";
		}
		
		/**
		 * This method executes when the Lua function is called.
		 * @param L Reference to the Lua state.
		 * Needed to retrieve the Lua function's parameters and to return values back to Lua.
		 * @return Returns the number of values to be returned by the Lua function.
		 */
		@Override
		public int invoke(LuaState L) {
			int version = L.checkInteger(1);
			// Throws into Lua at call time rather than letting a response arrive with nowhere to
			// go.
			if (channel_callback == -1)
				throw new LuaRuntimeException("No channel callback defined.");
			Omniata.channel(version, new OmniataChannelResponseHandler() {
				@Override
				public void onSuccess(int version, JSONArray channel_definitions) {
					// The SDK handler may run on another thread, so the Lua call is queued onto
					// the runtime thread.
					taskDispatcher.send(new ChannelCallbackResponseTask(channel_definitions.toString()));
				}

				@Override
				public void onError(int version, Exception e) {
					// On error the callback gets nil instead of the JSON string; the exception is
					// dropped.
					taskDispatcher.send(new ChannelCallbackResponseTask(null));
				}
			});
			return 0;
		}
	}
	
	/**
	 * Runs on the runtime thread and calls the channel callback with one argument: the channel
	 * definitions as a JSON string, or nil on error.
	 */
	private final class ChannelCallbackResponseTask implements CoronaRuntimeTask {

		private final String response;

		ChannelCallbackResponseTask(String response) {
			this.response = response;
		}

		@Override
		public void executeUsing(CoronaRuntime coronaRuntime) {

			// Checks again at run time, since onLoaded() may have reset the reference to -1 since
			// the request was sent.
			if (channel_callback >= 0) {
				LuaState L = coronaRuntime.getLuaState();
				L.rawGet(LuaState.REGISTRYINDEX, channel_callback);

				if (response != null) {
					L.pushString(response);
				} else {
					L.pushNil();
				}

				// An error raised by the callback propagates out of this task.
				L.call(1, 0); // One argument, no return values
			}
		}
	}
	
	
	private class trackRevenueFunction implements NamedJavaFunction {
		/**
		 * Gets the name of the Lua function as it would appear in the Lua script.
		 * @return Returns the name of the custom Lua function.
		 */
		@Override
		public String getName() {
			return "trackRevenue";
		}
		
		/**
		 * This method executes when the Lua function is called.
		 * @param L Reference to the Lua state.
		 * Needed to retrieve the Lua function's parameters and to return values back to Lua.
		 * @return Returns the number of values to be returned by the Lua function.
		 */
		@Override
		public int invoke(LuaState L) {
			double amount = L.checkNumber(1);
			String currency = L.checkString(2);
			// Argument 3 is optional; nil or absent sends no parameters.
			JSONObject params = LuaToJson.convertTableFromStringOptional(L, 3);
			Omniata.trackRevenue(amount, currency, params);
			return 0;
		}
	}
	
	private class trackLoadFunction implements NamedJavaFunction {
		/**
		 * Gets the name of the Lua function as it would appear in the Lua script.
		 * @return Returns the name of the custom Lua function.
		 */
		@Override
		public String getName() {
			return "trackLoad";
		}
		
		/**
		 * This method executes when the Lua function is called.
		 * @param L Reference to the Lua state.
		 * Needed to retrieve the Lua function's parameters and to return values back to Lua.
		 * @return Returns the number of values to be returned by the Lua function.
		 */
		@Override
		public int invoke(LuaState L) {
			JSONObject params = LuaToJson.convertTableFromStringOptional(L, 1);
			Omniata.trackLoad(params);
			return 0;
		}
	}
	
	private class trackFunction implements NamedJavaFunction {
		/**
		 * Gets the name of the Lua function as it would appear in the Lua script.
		 * @return Returns the name of the custom Lua function.
		 */
		@Override
		public String getName() {
			return "track";
		}
		
		/**
		 * This method executes when the Lua function is called.
		 * @param L Reference to the Lua state.
		 * Needed to retrieve the Lua function's parameters and to return values back to Lua.
		 * @return Returns the number of values to be returned by the Lua function.
		 */
		@Override
		public int invoke(LuaState L) {
			String eventName = L.checkString(1);
			// Argument 2 must be a JSON object string, not a Lua table; a malformed string raises
			// a Lua error.
			JSONObject params = LuaToJson.convertTableFromString(L, 2);
			Omniata.track(eventName, params);
			return 0;
		}
	}
	
	private class initFunction implements NamedJavaFunction {
		/**
		 * Gets the name of the Lua function as it would appear in the Lua script.
		 * @return Returns the name of the custom Lua function.
		 */
		@Override
		public String getName() {
			return "init";
		}
		
		/**
		 * This method executes when the Lua function is called.
		 * @param L Reference to the Lua state.
		 * Needed to retrieve the Lua function's parameters and to return values back to Lua.
		 * @return Returns the number of values to be returned by the Lua function.
		 */
		@Override
		public int invoke(LuaState L) {
			Context context = CoronaEnvironment.getCoronaActivity();
			String apiKey = L.checkString(1);
			String appId = L.checkString(2);
			String userId = L.checkString(3);
			// Uses the current Corona activity as the Android context; the three key arguments are
			// required strings.
			Omniata.initialize(context, apiKey, appId, userId);
			sendPendingAttributionEvent(context);
			return 0;
		}
	}
	
	/**
	 * Simple class for listening to Corona runtime events.
	 */
	private class CoronaRuntimeEventHandler implements CoronaRuntimeListener
	{
		/**
		 * Called after the Corona runtime has been created and just before executing the "main.lua" file.
		 * @param runtime Reference to the CoronaRuntime object that has just been loaded/initialized.
		 *                Provides a LuaState object that allows the application to extend the Lua API.
		 */
		@Override
		public void onLoaded( CoronaRuntime runtime )
		{
			// Note that this method will not be called the first time a Corona activity has been launched.
			// This is because this listener cannot be added to the CoronaEnvironment until after
			// this plugin has been required-in by Lua, which occurs after the onLoaded() event.
			taskDispatcher = new CoronaRuntimeTaskDispatcher(runtime);
			// A new runtime has a new registry, so the old callback reference is meaningless and
			// is cleared.
			channel_callback = -1;
		}
		
		/**
		 * Called just after the Corona runtime has executed the "main.lua" file.
		 * @param runtime Reference to the CoronaRuntime object that has just been started.
		 */
		@Override
		public void onStarted( CoronaRuntime runtime )
		{
		}
		
		/**
		 * Called just after the Corona runtime has been suspended.
		 * @param runtime Reference to the CoronaRuntime object that has just been suspended.
		 */
		@Override
		public void onSuspended( CoronaRuntime runtime )
		{
		}
		
		/**
		 * Called just after the Corona runtime has been resumed after a suspend.
		 * @param runtime Reference to the CoronaRuntime object that has just been resumed.
		 */
		@Override
		public void onResumed( CoronaRuntime runtime )
		{
		}
		
		/**
		 * Called just before the Corona runtime terminates.
		 * @param runtime Reference to the CoronaRuntime object that is being terminated.
		 */
		@Override
		public void onExiting( CoronaRuntime runtime )
		{
		}
	}
}
