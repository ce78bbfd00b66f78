/*
 * Publishes an empty Lua table for Parse sessions whose only content is the class name Parse uses
 * for them.
 */
package plugin.parse;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class SessionClass implements PluginClass {
	public SessionClass(TaskDispatcher taskDispatcher) { }

	@Override
	public void PushClass(LuaState L) {
		// The table only marks the class; QueryClass.new reads its _classname.
		L.register("plugin.parse.Session", new NamedJavaFunction[] { });
		L.pushString(getParseClassName());
		// The string is pushed just above the table that register left, so setField at -2 stores
		// it in that table and pops it.
		L.setField(-2, "_classname");
	}

	@Override
	public String getName() { return "Session"; }

	public static String getParseClassName() { return "_Session"; }
}
