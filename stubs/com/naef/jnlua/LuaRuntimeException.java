/* Stand-in for JNLua on LuaJ: a Lua error seen from Java; thrown out of a JavaFunction it becomes a Lua error. */
package com.naef.jnlua;

public class LuaRuntimeException extends RuntimeException {
	public LuaRuntimeException(String message) {
		super(message);
	}

	public LuaRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

	public LuaRuntimeException(Throwable cause) {
		super(cause);
	}
}
