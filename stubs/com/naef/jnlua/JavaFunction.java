/* Stand-in for JNLua on LuaJ: a Java function callable from Lua. Its arguments are at stack indices 1..n;
 * it returns how many values on top of the stack are its results. */
package com.naef.jnlua;

public interface JavaFunction {
	int invoke(LuaState L);
}
