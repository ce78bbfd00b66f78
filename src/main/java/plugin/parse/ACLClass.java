/*
 * Registers a Lua module named plugin.parse.ACL with a single new function that builds a ParseACL,
 * empty when called without an argument, or owned by the given User otherwise.
 */
package plugin.parse;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.parse.ParseACL;

public class ACLClass implements PluginClass {
	public ACLClass(TaskDispatcher taskDispatcher) {
	}

	@Override
	public void PushClass(LuaState L) {
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
			new NewFunction(),
		};

		L.register("plugin.parse.ACL", luaFunctions);
	}

	@Override
	public String getName() {
		return "ACL";
	}

	private class NewFunction implements NamedJavaFunction {
		@Override
		public int invoke(LuaState L) {
			ParseACL result;
			if (L.isNoneOrNil(1)) {
				result = new ParseACL();
			} else {
				User owner = L.toJavaObject(1, User.class);
				result = new ParseACL(owner.parseUser);
			}
			// The raw ParseACL is pushed, not an ACL wrapper.
			L.pushJavaObject(result);
			return 1;
		}

		@Override
		public String getName() {
			return "new";
		}
	}
}
