/* Stand-in for the Corona runtime's CoronaEnvironment: the application, the current activity and runtime, and the runtime listeners. */
package com.ansca.corona;

import android.content.Context;

import com.naef.jnlua.LuaState;

import java.util.ArrayList;
import java.util.List;

public final class CoronaEnvironment {
	private static final List<CoronaRuntimeListener> listeners = new ArrayList<CoronaRuntimeListener>();
	private static Context applicationContext;
	private static CoronaActivity activity;
	private static CoronaRuntime runtime;

	private CoronaEnvironment() {
	}

	public static Context getApplicationContext() {
		return applicationContext;
	}

	public static CoronaActivity getCoronaActivity() {
		return activity;
	}

	/** A listener added while a runtime is loaded gets onLoaded at once, and onStarted if it has started. */
	public static void addRuntimeListener(CoronaRuntimeListener listener) {
		listeners.add(listener);
		if (runtime != null) {
			listener.onLoaded(runtime);
			if (runtime.started) {
				listener.onStarted(runtime);
			}
		}
	}

	public static void removeRuntimeListener(CoronaRuntimeListener listener) {
		listeners.remove(listener);
	}

	static CoronaRuntime getRuntime(LuaState luaState) {
		return runtime != null && runtime.getLuaState() == luaState ? runtime : null;
	}

	static void setActivity(CoronaActivity coronaActivity) {
		activity = coronaActivity;
		if (coronaActivity != null) {
			applicationContext = coronaActivity.getApplicationContext();
		}
	}

	static void setRuntime(CoronaRuntime coronaRuntime) {
		runtime = coronaRuntime;
	}

	/** Tells each listener, in the order added, of a runtime event (0 loaded, 1 started, 2 suspended, 3 resumed, 4 exiting). */
	static void fire(CoronaRuntime coronaRuntime, int event) {
		for (CoronaRuntimeListener listener : new ArrayList<CoronaRuntimeListener>(listeners)) {
			switch (event) {
				case 0: listener.onLoaded(coronaRuntime); break;
				case 1: listener.onStarted(coronaRuntime); break;
				case 2: listener.onSuspended(coronaRuntime); break;
				case 3: listener.onResumed(coronaRuntime); break;
				default: listener.onExiting(coronaRuntime); break;
			}
		}
	}
}
