/* Stand-in for the Corona runtime's CoronaRuntimeTaskDispatcher: runs tasks on the main looper, where Lua runs. */
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

import com.naef.jnlua.LuaState;

public class CoronaRuntimeTaskDispatcher {
	private final CoronaRuntime runtime;

	public CoronaRuntimeTaskDispatcher(CoronaRuntime runtime) {
		this.runtime = runtime;
	}

	public CoronaRuntimeTaskDispatcher(LuaState luaState) {
		this(CoronaEnvironment.getRuntime(luaState));
	}

	/** A task sent after its runtime exited is dropped. */
	public void send(final CoronaRuntimeTask task) {
		// Tasks run on the main looper here, unlike the Corona runtime, which queues them for the
		// thread its Lua runs on.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (runtime != null && CoronaEnvironment.getRuntime(runtime.getLuaState()) == runtime) {
					runtime.execute(task);
				}
			}
		});
	}
}
