/* Stand-in for JNLua on LuaJ: a JavaFunction with the name LuaState.register stores it under. */
package com.naef.jnlua;

public interface NamedJavaFunction extends JavaFunction {
	String getName();
}
