/*
 * Publishes an empty Lua table for Parse users whose only content is the class name Parse uses for
 * users.
 */
package plugin.parse;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class UserClass implements PluginClass {
	public UserClass(TaskDispatcher taskDispatcher) { }

	@Override
	public void PushClass(LuaState L) {
		// The table only marks the class; QueryClass.new reads its _classname.
		L.register("plugin.parse.User", new NamedJavaFunction[] { });
		L.pushString(getParseClassName());
		// register left the table below the pushed string, so setField at -2 stores the string in
		// it and pops it.
		L.setField(-2, "_classname");
	}

	@Override
	public String getName() { return "User"; }

	public static String getParseClassName() { return "_User"; }
}
