/*
 * Registers a new TPNSupersonic module under "plugin.supersonic", then returns that global's value
 * to Lua as the single result.
 */
package plugin.supersonic;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

public class LuaLoader implements JavaFunction {

	@Override
	public int invoke(LuaState L) {
		new TPNSupersonic().registerModule("plugin.supersonic", L);
		L.getGlobal("plugin.supersonic");
		// One return value: the global pushed by getGlobal just above.
		return 1;
	}

}
