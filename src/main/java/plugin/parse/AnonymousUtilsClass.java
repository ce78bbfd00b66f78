/*
 * Provides plugin.parse.AnonymousUtils.isLinked to Lua, returning ParseAnonymousUtils.isLinked for
 * the given user as one boolean.
 */
package plugin.parse;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseUser;

public class AnonymousUtilsClass implements PluginClass {
	public AnonymousUtilsClass(TaskDispatcher taskDispatcher) {
	}

	@Override
	public void PushClass(LuaState L) {
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
			new IsLinkedFunction(),
		};

		L.register("plugin.parse.AnonymousUtils", luaFunctions);
	}

	@Override
	public String getName() {
		return "AnonymousUtils";
	}

	private class IsLinkedFunction implements NamedJavaFunction {
		@Override
		public int invoke(LuaState L) {
			// The argument must be a User wrapper or nil; nil leaves parse_user null and that null
			// is passed on, while any other Java type fails the cast.
			User user = (User) L.toJavaObject(1, java.lang.Object.class);
			ParseUser parse_user = null;
			if (user != null)
				parse_user = (ParseUser) user.unwrap();
			L.pushBoolean(ParseAnonymousUtils.isLinked(parse_user));
			return 1;
		}

		@Override
		public String getName() {
			return "isLinked";
		}
	}
}
