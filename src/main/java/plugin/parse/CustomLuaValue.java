package plugin.parse;

import com.naef.jnlua.LuaState;

/*
 * Implemented by values that push themselves onto the Lua stack
 */
public interface CustomLuaValue {
	/**
	 * Must leave exactly one value on top of the stack.
	 */
	void pushTo(LuaState L);
}
