/*
 * When Lua requires the module, it registers setAllowedTypes as the only function under the
 * requested name and returns that table.
 */
package plugin.pasteboard;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class LuaLoader implements JavaFunction {
	public int invoke(LuaState L) {
		L.register(L.toString(1), new NamedJavaFunction[]{new setAllowedTypes()});
		return 1;
	}
}
