/*
 * Contract for classes that register Lua functions and report a name.
 */
package plugin.parse;

import com.naef.jnlua.LuaState;

public interface PluginClass
{
	public void PushClass(LuaState L);
	public String getName();
}
