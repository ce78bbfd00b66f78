package plugin.parse;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.facebook.FacebookSdk;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.parse.Parse;
import com.parse.ParseFacebookUtils;

/**
 * Implements the Lua interface for the Parse plugin.
 */
public class LuaLoader implements JavaFunction, CoronaRuntimeListener, TaskDispatcher {
	/**
	 * Static, because the host sets it through initialize() before any loader instance exists.
	 */
	private static boolean pluginInitialized = false;

	/** Set to true after ParseFacebookUtils is initialized, or when Facebook support is disabled in init() */
	private boolean facebookInitialized = false;
	private boolean activityResultHandlerRegistered = false;

	private CoronaRuntimeTaskDispatcher taskDispatcher;
	private CustomConverter customConverter;

	private PluginClass[] classes;

	private Util util;

	/**
	 * Creates a new Lua interface to this plugin.
	 */
	public LuaLoader() {
		// Set up this plugin to listen for Corona runtime events to be received by methods
		// onLoaded(), onStarted(), onSuspended(), onResumed(), and onExiting().
		CoronaEnvironment.addRuntimeListener(this);

		// Order here is the order the class tables are built in invoke().
		classes = new PluginClass[] {
			new ACLClass(this),
			new AnalyticsClass(this),
			new CloudClass(this),
			new FileClass(this),
			new InstallationClass(this),
			new ObjectClass(this),
			new PushNotificationClass(this),
			new QueryClass(this),
			new RoleClass(this),
			new SessionClass(this),
			new UserClass(this),
			new AnonymousUtilsClass(this),
			new FacebookUtilsClass(this)
		};

        util = new Util();
	}

	static String getApplicationId(Context c) {
		Resources r = c.getResources();
		// Looks the resource up by name at runtime. A missing resource gives id 0, and getString
		// then throws.
		int id = r.getIdentifier("parse_appid", "string", c.getPackageName());
		return r.getString(id);
	} 

	static String getClientKey(Context c) {
		Resources r = c.getResources();
		int id = r.getIdentifier("parse_clientkey", "string", c.getPackageName());
		return r.getString(id);
	} 

	static String getServer(Context c) {
		Resources r = c.getResources();
		int id = r.getIdentifier("parse_server", "string", c.getPackageName());
		return r.getString(id);
	} 

	static boolean getEnableLocalDatastore(Context c) {
		Resources r = c.getResources();
		int id = r.getIdentifier("parse_enablelocaldatastore", "bool", c.getPackageName());
		return r.getBoolean(id);
	}

	/* Must be called by the host application at startup, before init() is used from Lua. */
	static public void initialize(Context c) {
		Parse.Configuration.Builder builder = new Parse.Configuration.Builder(c)
				.applicationId(getApplicationId(c)).clientKey(getClientKey(c)).server(getServer(c));

		/* Enable local datastore if asked (on the builder: initialize(Configuration) resets Parse.enableLocalDatastore) */
		if(getEnableLocalDatastore(c) == true)
			builder.enableLocalDataStore();

		Parse.initialize(builder.build());
		Parse.setLogLevel(Parse.LOG_LEVEL_DEBUG);
		pluginInitialized = true;
	}

	static public boolean isInitialized() { return pluginInitialized; }



	//--------------------------------------------------------
	// TaskDispatcher interface
	//--------------------------------------------------------

	/** Queues a task on the Corona runtime, if one is loaded */
	public void dispatchTask(CoronaRuntimeTask task) {
		// Tasks sent before onLoaded or after onExiting are silently dropped.
		if (taskDispatcher != null) { taskDispatcher.send(task); }
	}

	public Util getUtil() { return util; }


	//--------------------------------------------------------
	// JavaFunction interface
	//--------------------------------------------------------

	/**
	 * Invoked by Corona to open/initialize this plugin.
	 */
	public int invoke(LuaState L) {
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
			new InitFunction(),
			new EnableLocalDatastoreFunction()
		};

		String libName = L.toString(1);
		// Leaves the library table on top of the stack; each class table below is stored into it
		// as a field.
		L.register(libName, luaFunctions);

		for (PluginClass pc : classes) {
			pc.PushClass(L);
			L.setField(-2, pc.getName());
		}

		// Returns the library table left on the stack.
		return 1;
	}


	//--------------------------------------------------------
	// CoronaRuntimeListener interface
	//--------------------------------------------------------

	/**
	 * Called when the Corona runtime environment is loaded.
	 * Sets up the task dispatcher and installs the custom converter.
	 */
	@Override
	public void onLoaded(CoronaRuntime runtime) {
		taskDispatcher = new CoronaRuntimeTaskDispatcher(runtime);

		LuaState L = runtime.getLuaState();
		// Installs the converter once per Lua state and keeps the current one as its parent, so
		// nothing is wrapped twice.
		if(L.getConverter() != customConverter) {
			customConverter = new CustomConverter(this, L.getConverter());
			L.setConverter(customConverter);
		}
	}


	@Override
	public void onStarted(CoronaRuntime runtime) {
		// Not used.
	}

	@Override
	public void onSuspended(CoronaRuntime runtime) {
		// Not used.
	}

	@Override
	public void onResumed(CoronaRuntime runtime) {
		// Not used.
	}

	/**
	 * Called when the Corona runtime is about to exit.
	 */
	@Override
	public void onExiting(CoronaRuntime runtime) {
		taskDispatcher = null;
		customConverter = null;
	}

	//--------------------------------------------------------
	// Lua functions implemented by this plugin
	//--------------------------------------------------------

	/**
	 * Implements init() in Corona.
	 */
	private class InitFunction implements NamedJavaFunction {
		@Override
		public String getName() { return "init"; }

		@Override
		public int invoke(LuaState L) {
			if(pluginInitialized != true)
				throw new RuntimeException("Plugin not initialized.");

			Context c = CoronaEnvironment.getApplicationContext();
			// The values from Lua must equal the string resources. Parse itself was already set up
			// with those in initialize().
			if(L.checkString(1).equals(getApplicationId(c)) == false)
				throw new RuntimeException("Received appId does not match R.string.parse_appid.");
			if(L.checkString(2).equals(getClientKey(c)) == false)
				throw new RuntimeException("Received appId does not match R.string.parse_clientkey.");

			/* Skip Facebook support if explicitly disabled */
			if(L.isNone(3) == false && L.toBoolean(3) == false)
				facebookInitialized = true;

			/* Initialize Facebook support once */
			if(facebookInitialized == false) {
				// Runs only once per loader, so repeated init() calls do not set up Facebook
				// again.
				ParseFacebookUtils.initialize(c, FacebookSdk.getCallbackRequestCodeOffset());
				facebookInitialized = true;
			}

			/* Forward activity results to ParseFacebookUtils */
			CoronaActivity a = CoronaEnvironment.getCoronaActivity();
			// The handler is registered by the first init() call only, even when Facebook is
			// disabled.
			if(activityResultHandlerRegistered == false) {
				a.registerActivityResultHandler(new CoronaActivity.OnActivityResultHandler() {
					@Override
					public void onHandleActivityResult(CoronaActivity activity, int requestCode, int resultCode, Intent data) {
						ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
					}
				});
				activityResultHandlerRegistered = true;
			}

			return 0;
		}
	}

	/**
	 * Implements enableLocalDatastore() in Corona.
	 */
	private class EnableLocalDatastoreFunction implements NamedJavaFunction {
		@Override
		public String getName() { return "enableLocalDatastore"; }

		@Override
		public int invoke(LuaState L) {
			// Does nothing and returns no values. Local datastore is decided by the resource read
			// in initialize().
			return 0;
		}
	}
}
