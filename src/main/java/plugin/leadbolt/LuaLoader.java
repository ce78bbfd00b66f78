/*
 * Runs when Lua requires the module. It registers the plugin's nine functions in a table named by
 * the first argument.
 */
package plugin.leadbolt;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class LuaLoader implements JavaFunction {
	public int invoke(LuaState L) {
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]{new init(), new startSession(), new trackEvent(),
				new loadModule(), new loadModuleToCache(), new pauseSession(), new resumeSession(), new closeSession(),
				new destroyModule()};
		// L.register leaves the module table on the stack, so returning 1 gives that table back to
		// require.
		L.register(L.toString(1), luaFunctions);
		return 1;
	}
}
