/*
 * Exposes Parse analytics to Lua as plugin.parse.Analytics with track and trackAppOpened. Each
 * starts a background Parse call and, when it finishes, hands any ParseException to a
 * CallbackTable, which routes it to the Lua success or error field through the shared
 * TaskDispatcher.
 */
package plugin.parse;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.parse.ParseAnalytics;
import com.parse.ParseException;
import com.parse.SaveCallback;

import java.util.Map;

public class AnalyticsClass implements PluginClass {
	private TaskDispatcher taskDispatcher;

	public AnalyticsClass(TaskDispatcher taskDispatcher) {
		this.taskDispatcher = taskDispatcher;
	}

	@Override
	public void PushClass(LuaState L) {
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
			new TrackFunction(),
			new TrackAppOpenedFunction(),
		};

		L.register("plugin.parse.Analytics", luaFunctions);
	}

	@Override
	public String getName() {
		return "Analytics";
	}

	private class TrackAppOpenedFunction implements NamedJavaFunction {
		@Override
		public int invoke(LuaState L) {
			// Only nil or no value is accepted in the first slot, because null is what gets passed
			// to Parse there; the callbacks table comes from the second argument.
			if (!L.isNoneOrNil(1))
				throw new IllegalArgumentException("first argument must be nil");

			final CallbackTable callbacks = CallbackTable.createFromStack(L, 2);
			ParseAnalytics.trackAppOpenedInBackground(null, new SaveCallback() {
				@Override
				public void done(ParseException error) {
					callbacks.callCallback(taskDispatcher, error);
				}
			});

			return 0;
		}

		@Override
		public String getName() {
			return "trackAppOpened";
		}
	}

	private class TrackFunction implements NamedJavaFunction {
		@Override
		public int invoke(LuaState L) {
			String eventName = L.checkString(1);
			Map<String, String> meta = getDimensions(L, 2);
			// Checked before the callbacks are taken from the stack, so a missing dimensions table
			// leaves no registry reference behind.
			if (meta == null)
				throw new IllegalArgumentException("dimensions argument must not be nil");
			// A non-table third argument gives an empty CallbackTable, so no Lua callback runs.
			final CallbackTable callbacks = CallbackTable.createFromStack(L, 3);

			ParseAnalytics.trackEventInBackground(eventName, meta, new SaveCallback() {
					@Override
					public void done(ParseException error) {
						callbacks.callCallback(taskDispatcher, error);
					}
				});

			return 0;
		}

		@SuppressWarnings("unchecked")
		private Map<String, String> getDimensions(LuaState L, int index) {
			// Whatever JNLua converts the argument into is cast to a string map; a nil argument
			// gives null, which the caller rejects.
			return (Map<String, String>) L.toJavaObject(index, java.lang.Object.class);
		}

		@Override
		public String getName() {
			return "track";
		}
	}
}
