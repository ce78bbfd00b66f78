/*
 * Exposes plugin.parse.Cloud.run to Lua, which calls a named Parse cloud function in the
 * background with parameters converted from a Lua table. The result goes to the callbacks table's
 * success field, or the ParseException to its error field, on the Corona runtime thread via the
 * dispatcher.
 */
package plugin.parse;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.Map;

public class CloudClass implements PluginClass {
	private TaskDispatcher taskDispatcher;

	public CloudClass(TaskDispatcher taskDispatcher) {
		this.taskDispatcher = taskDispatcher;
	}

	@Override
	public void PushClass(LuaState L) {
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
			new RunFunction(),
		};

		L.register("plugin.parse.Cloud", luaFunctions);
	}

	@Override
	public String getName() {
		return "Cloud";
	}

	private class RunFunction implements NamedJavaFunction {
		@Override
		public int invoke(LuaState L) {
			String name = L.checkString(1);
			// The second argument is converted by the dispatcher's helper; the third, if it is a
			// table, supplies the callbacks.
			Map<String, java.lang.Object> parameters = taskDispatcher.getUtil().toMap(L, 2);
			final CallbackTable callbacks = CallbackTable.createFromStack(L, 3);

			ParseCloud.callFunctionInBackground(name, parameters, new FunctionCallback<java.lang.Object>() {
				@Override
				public void done(java.lang.Object object, ParseException error) {
					if (error == null)
						callbacks.callSuccessCallback(taskDispatcher, object);
					else
						callbacks.callErrorCallback(taskDispatcher, error);
				}
			});

			return 0;
		}

		@Override
		public String getName() {
			return "run";
		}
	}
}
