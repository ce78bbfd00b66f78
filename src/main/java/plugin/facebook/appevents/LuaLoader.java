/*
 * Exposes Facebook app event logging to Lua. invoke registers init, logPurchase, track and
 * fetchDeferredAppLink. init creates the AppEventsLogger stored in the shared logger field, which
 * logPurchase and track then use, so init has to run before either. fetchDeferredAppLink keeps the
 * Lua callback in the registry and asks the Facebook SDK for deferred link data. It later calls
 * the callback through a dispatched Corona runtime task, with a table describing the target URI or
 * nil.
 */
package plugin.facebook.appevents;

import android.net.Uri;
import android.os.Bundle;

import br.com.draderex.tpnlibrary.TPNTaskDispatcher;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.internal.BundleJSONConverter;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.math.BigDecimal;
import java.util.Currency;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Lua interface for the Facebook App Events plugin.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class LuaLoader implements JavaFunction {
	public int invoke(LuaState L) {
		String libName = L.toString( 1 );
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]{
				new initFunction(),
				new logPurchaseFunction(),
				new fetchDeferredAppLinkFunction(),
				new trackFunction()
		};

		L.register(libName, luaFunctions);
		return 1;
	}

	// Leaves a new table on the stack top; each setField(-2, ...) stores the just-pushed value
	// into the table below it. port is set only when the URI has one, since getPort returns -1
	// otherwise.
	private static void pushUriToState(LuaState L, Uri uri) {
		L.newTable();

		L.pushString(uri.getScheme());
		L.setField(-2, "scheme");

		L.pushJavaObject(uri.getHost());
		L.setField(-2, "host");

		int port = uri.getPort();
		if (port!=-1) {
			L.pushInteger(port);
			L.setField(-2, "port");
		}

		L.pushJavaObject(uri.getPath());
		L.setField(-2, "path");


		L.pushJavaObject(uri.getQuery());
		L.setField(-2, "query");

		L.pushJavaObject(uri.getFragment());
		L.setField(-2, "fragment");

		L.pushJavaObject(uri.toString());
		L.setField(-2, "original");

	}

	AppEventsLogger logger;

	private class initFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "init";
		}

		@Override
		public int invoke(LuaState L) {
			logger = AppEventsLogger.newLogger(CoronaEnvironment.getCoronaActivity());
			return 0;
		}
	}

	private class logPurchaseFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "logPurchase";
		}

		@Override
		public int invoke(LuaState L) {
			// Reads the amount from argument 2 and an ISO 4217 currency code from argument 3;
			// Currency.getInstance throws for an unknown code.
			double value = L.checkNumber(2);
			String currencyCode = L.checkString(3);
			logger.logPurchase(BigDecimal.valueOf(value), Currency.getInstance(currencyCode));
			return 0;
		}
	}

	private class trackFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "track";
		}

		@Override
		public int invoke(LuaState L) {
			String eventName = L.checkString(1);
			// Argument 2 is a JSON string; if the Bundle conversion fails, the event is logged
			// with an empty Bundle.
			JSONObject params = LuaToJson.convertTableFromString(L, 2);
			Bundle bundleParams = new Bundle();
			try {
				bundleParams = new BundleJSONConverter().convertToBundle(params);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			logger.logEvent(eventName, bundleParams);

			return 0;
		}
	}

	private class fetchDeferredAppLinkFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "fetchDeferredAppLink";
		}

		@Override
		public int invoke(final LuaState L) {
			// Trims the stack to the single callback argument so that ref pops exactly that
			// function into the registry.
			L.setTop(1);

			L.checkType(1, LuaType.FUNCTION);

			final int callback = L.ref(LuaState.REGISTRYINDEX);

			AppLinkData.fetchDeferredAppLinkData(CoronaEnvironment.getApplicationContext(), new AppLinkData.CompletionHandler() {
				@Override
				public void onDeferredAppLinkDataFetched(final AppLinkData appLinkData) {
					TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask(){
						@Override
						public void executeUsing(CoronaRuntime coronaRuntime) {
							LuaState L = coronaRuntime.getLuaState();

							L.rawGet(LuaState.REGISTRYINDEX, callback);
							// The reference is released right after the function is fetched, so
							// the callback runs once and its registry entry does not persist.
							L.unref(LuaState.REGISTRYINDEX, callback);

							if(appLinkData != null)
							{
								pushUriToState(L, appLinkData.getTargetUri());
							} else {
								L.pushNil();
							}

							L.call(1, 0);
						}
					});
				}
			});
			return 0;
		}
	}
}
