/*
 * Registers the Lua table plugin.parse.Role, whose new function builds a ParseRole from a name and
 * ACL wrapper, and tags that table with the class name that query creation compares against to
 * recognise roles.
 */
package plugin.parse;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.parse.ParseRole;

public class RoleClass implements PluginClass {
	public RoleClass(TaskDispatcher taskDispatcher) {
		
	}
	
	private class NewFunction implements NamedJavaFunction {

		@Override
		public int invoke(LuaState L) {
			
			String name = L.checkString(1);
			ACL acl = L.toJavaObject(2, ACL.class);
			ParseRole parseRole = new ParseRole(name, acl.parseACL);
			L.pushJavaObject(parseRole);
			return 1;
		}

		@Override
		public String getName() {
			return "new";
		}

	}
	
	@Override
	public void PushClass(LuaState L) {
		
		L.register(
				"plugin.parse.Role",
				new NamedJavaFunction[] {
						new NewFunction()
				});
		
		// The table registered above stays on the stack, so -2 addresses it beneath this string.
		L.pushString(getParseClassName());
		L.setField(-2, "_classname"); 
		
	}

	@Override
	public String getName() {
		return "Role";
	}
	
	public static String getParseClassName() {
		return "_Role";
	}

}
