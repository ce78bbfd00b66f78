/*
 * Registers a plugin.parse.Installation library with getCurrentInstallation and tags it with the
 * Parse class name _Installation.
 */
package plugin.parse;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.parse.ParseInstallation;

public class InstallationClass implements PluginClass {
	private TaskDispatcher taskDispatcher;
	public InstallationClass(TaskDispatcher taskDispatcher) { this.taskDispatcher = taskDispatcher; }

	@Override
	public void PushClass(LuaState L) {
		/* "library" of installation-related functions */
		L.register("plugin.parse.Installation", new NamedJavaFunction[] {
				new GetCurrentInstallationFunction()
				});
		// register leaves the library table on top, so after the string is pushed the table sits
		// at -2 and receives the _classname field.
		L.pushString(getParseClassName());
		L.setField(-2, "_classname");
	}

	@Override
	public String getName() { return "Installation"; }

	public static String getParseClassName() { return "_Installation"; }

	private class GetCurrentInstallationFunction implements NamedJavaFunction {
		@Override
		public int invoke(LuaState L) {
			// Wraps the current installation itself before pushing it, instead of leaving the
			// wrapping to CustomConverter.
			L.pushJavaObject(new Installation(taskDispatcher, ParseInstallation.getCurrentInstallation()));
			return 1;
		}

		@Override
		public String getName() {return "getCurrentInstallation";}
	}
}
