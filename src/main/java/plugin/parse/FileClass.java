/*
 * Registers a plugin.parse.File library whose new(name, bytes) builds a ParseFile and pushes it,
 * and CustomConverter wraps it as a File for Lua.
 */
package plugin.parse;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.parse.ParseFile;

public class FileClass implements PluginClass {
	public FileClass(TaskDispatcher taskDispatcher) { }

	@Override
	public void PushClass(LuaState L) {
		/* "library" of file-related functions */
		L.register("plugin.parse.File", new NamedJavaFunction[] {
				new NewFunction(),
				});
	}

	@Override
	public String getName() { return "File"; }

	private class NewFunction implements NamedJavaFunction {
		@Override
		public int invoke(LuaState L) {
			// checkString and checkByteArray raise a Lua error if argument 1 is not a name or
			// argument 2 is not bytes. The file is only created here and is not saved.
			L.pushJavaObject(new ParseFile(L.checkString(1), L.checkByteArray(2)));
			return 1;
		}

		@Override
		public String getName() {return "new";}
	}
}
