/* Stand-in for JNLua on LuaJ: a Java handle on a Lua value (see DefaultConverter.Proxy). */
package com.naef.jnlua;

public interface LuaValueProxy {
	LuaState getLuaState();

	/** Pushes the proxied value onto the stack of the state. */
	void pushValue();
}
