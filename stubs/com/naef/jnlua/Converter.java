/* Stand-in for JNLua on LuaJ: converts between Lua stack values and Java objects. */
package com.naef.jnlua;

public interface Converter {
	/** How well the value at index fits formalType: 0 exact, larger is worse, Integer.MAX_VALUE not at all. */
	int getTypeDistance(LuaState L, int index, Class<?> formalType);

	<T> T convertLuaValue(LuaState L, int index, Class<T> formalType);

	/** Pushes exactly one value for obj. */
	void convertJavaObject(LuaState L, Object obj);
}
