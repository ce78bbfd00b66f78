/*
 * Stand-in for the Corona runtime's CoronaRuntime: one Lua state, whose "require" also finds Java
 * plug-ins (a class NAME.LuaLoader, created and invoked with the module name as argument 1).
 */
package com.ansca.corona;

import android.util.Log;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

public class CoronaRuntime {
	private final LuaState luaState = new LuaState();
	boolean started;

	CoronaRuntime() {
		luaState.getGlobal("package");
		luaState.getField(-1, "searchers");
		luaState.pushJavaObject(new JavaFunction() {
			@Override
			public int invoke(LuaState L) {
				String name = L.checkString(1);
				try {
					L.pushJavaObject((JavaFunction) Class.forName(name + ".LuaLoader").newInstance());
				} catch (ClassNotFoundException e) {
					L.pushString("\n\tno Java class '" + name + ".LuaLoader'");
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
				return 1;
			}
		});
		luaState.rawSet(-2, luaState.length(-2) + 1);
		luaState.pop(2);
	}

	public LuaState getLuaState() {
		return luaState;
	}

	/** Runs a chunk of Lua; a Lua error is logged as the Corona runtime reports it, not thrown. */
	void run(String source, String chunkName) {
		try {
			luaState.load(source, chunkName);
			luaState.call(0, 0);
		} catch (RuntimeException e) {
			Log.e("Corona", "Runtime error: " + e.getMessage());
		}
	}

	void execute(CoronaRuntimeTask task) {
		try {
			task.executeUsing(this);
		} catch (RuntimeException e) {
			Log.e("Corona", "Runtime error: " + e.getMessage());
		}
	}
}
