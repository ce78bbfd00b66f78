package plugin.parse;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class for creating new ParseObjects and doing
 * multiple object operations
 * 
 *
 */

public class ObjectClass implements PluginClass {

	/**
	 * Handed to every completion callback created by the nested functions.
	 */
	private TaskDispatcher taskDispatcher;
	
	public ObjectClass(TaskDispatcher taskDispatcher) {
		this.taskDispatcher = taskDispatcher;
	}

	/**
	 * Gets a new Parse.Object
	 * @param className the object's class name
	 * @return The created Parse Object
	 */

	private class NewFunction implements NamedJavaFunction {

		@Override
		public int invoke(LuaState L) {
			// The plugin's converter pushes the ParseObject as its Object wrapper. A non-string
			// argument 1 raises a Lua error.
			String className = L.checkString(1);
			L.pushJavaObject(new ParseObject(className));
			return 1;
		}

		@Override
		public String getName() {
			return "new";
		}

	}

	/**
	 * Creates a reference to a ParseObject with the specified id
	 * without downloading its data.
	 * @param className the class name
	 * @param objectId the object id
	 * @return parseObject the parse object
	 */

	private class CreateWithoutDataFunction implements NamedJavaFunction {

		@Override
		public int invoke(LuaState L) {
			String className = L.checkString(1);
			String objectId = L.checkString(2);

			// Only builds a reference from the class name and id; no data is downloaded here.
			L.pushJavaObject(ParseObject.createWithoutData(className, objectId));

			return 1;
		}

		@Override
		public String getName() {
			return "createWithoutData";
		}

	}

	/**
	 * Fetches all the objects in the list asynchronously
	 * and sets all the data for each object.
	 * This is handy after performing
	 * a query in order to fetch new data for all of the
	 * results at once.
	 * There is also a fetchAllIfNeeded
	 * variant that does not
	 * refresh values that are already available.
	 */

	private class FetchAllFunction extends ObjectAllFunctionsBase implements NamedJavaFunction {

		@Override
		public int invoke(LuaState L) {

			// Argument 1 must be a table of plugin Objects and argument 2 holds the options.
			List<ParseObject> parse_objects = getArgsFromStack(L, 1);

			final CallbackTable callbacks =
					CallbackTable.createFromStack(L, 2);
			
			ParseObject.fetchAllInBackground(parse_objects, new FindCallback<ParseObject>() {

				@Override
				public void done(List<ParseObject> objects, ParseException e) {
					callbacks.callCallback(taskDispatcher, e, objects);					
				}
			});

			// Returns no Lua values; results reach Lua only through the callback.
			return 0;
		}

		@Override
		public String getName() {
			return "fetchAll";
		}

	}
	
	/**
	 * Fetches all the objects in the list asynchronously
	 * and sets all the data for each object.
	 * Each object is only refreshed
	 * if it has not already been fetched.
	 * This is handy after performing
	 * a query in order to fetch new data for all of the
	 * results at once.
	 */
	
	private class FetchAllIfNeededFunction extends ObjectAllFunctionsBase implements NamedJavaFunction {

		@Override
		public int invoke(LuaState L) {

			List<ParseObject> parse_objects = getArgsFromStack(L, 1);

			final CallbackTable callbacks =
					CallbackTable.createFromStack(L, 2);
			
			ParseObject.fetchAllIfNeededInBackground(parse_objects, new FindCallback<ParseObject>() {

				@Override
				public void done(List<ParseObject> objects, ParseException e) {
					callbacks.callCallback(taskDispatcher, e, objects);
				}
				
			});

			return 0;
		}

		@Override
		public String getName() {
			return "fetchAllIfNeeded";
		}

	}

	/**
	 * Saves multiple Parse.Objects.
	 */
	private class SaveAllFunction extends ObjectAllFunctionsBase implements NamedJavaFunction {

		@Override
		public int invoke(LuaState L) {

			List<ParseObject> parse_objects = getArgsFromStack(L, 1);

			final CallbackTable callbacks =
					CallbackTable.createFromStack(L, 2);

			ParseObject.saveAllInBackground(parse_objects, new SaveCallback() {

				@Override
				public void done(ParseException e) {
					// saveAll reports true instead of the saved objects.
					callbacks.callCallback(taskDispatcher, e, true);	
				}
			});

			return 0;
		}

		@Override
		public String getName() {
			return "saveAll";
		}

	}

	/**
	 * Like {@link Object#pin(String)}, but pin multiple objects.
	 */
	
	private class PinAllFunction extends ObjectAllFunctionsBase implements NamedJavaFunction {

		@Override
		public int invoke(LuaState L) {

			// Argument order is name (optional, at 1), then the list (at 2), then the options (at
			// 3). A nil name pins without a label.
			String name = getNameFromStack(L, 1);

			List<ParseObject> parse_objects = getArgsFromStack(L, 2);

			SaveCallback saveCallback = createSaveCallback(
					CallbackTable.createFromStack(L, 3));

			if (name != null) {
				ParseObject.pinAllInBackground(name, parse_objects, saveCallback);
			} else {
				ParseObject.pinAllInBackground(parse_objects, saveCallback);
			}

			return 0;
		}

		@Override
		public String getName() {
			return "pinAll";
		}
	}
	
	private class UnpinAllFunction extends ObjectAllFunctionsBase implements NamedJavaFunction {

		@Override
		public int invoke(LuaState L) {

			String name = getNameFromStack(L, 1);

			// A nil or absent list unpins everything under the name. The name itself may be null
			// here and is passed through as is.
			List<ParseObject> parse_objects = null;
			if (!L.isNoneOrNil(2)) { 
				parse_objects = getArgsFromStack(L, 2);
			}

			DeleteCallback deleteCallback = createDeleteCallback(
					CallbackTable.createFromStack(L, 3));

			if (parse_objects != null) {
				ParseObject.unpinAllInBackground(name, parse_objects, deleteCallback);
			} else {
				ParseObject.unpinAllInBackground(name, deleteCallback);
			}

			return 0;
		}

		@Override
		public String getName() {
			return "unpinAll";
		}
	}

	private class DestroyAllFunction extends ObjectAllFunctionsBase implements NamedJavaFunction {

		@Override
		public int invoke(LuaState L) {
			List<ParseObject> parse_objects = getArgsFromStack(L, 1);

			final CallbackTable callbacks =
					CallbackTable.createFromStack(L, 2);

			ParseObject.deleteAllInBackground(parse_objects, createDeleteCallback(callbacks));

			return 0;
		}

		@Override
		public String getName() {
			return "destroyAll";
		}
	}
	
	/**
	 * Shared helpers for the batch functions. As an inner class it reaches the outer
	 * taskDispatcher.
	 */
	private class ObjectAllFunctionsBase {

		protected List<ParseObject> getArgsFromStack(LuaState L, int pos) { 
			// Raises a Lua error unless the argument is a table. Each element must be a plugin
			// Object, or the cast below throws ClassCastException.
			L.checkType(pos, LuaType.TABLE);
			List<java.lang.Object> java_objects =
					CustomConverter.toArray(L, pos);
			List<ParseObject> parse_objects =
					new ArrayList<ParseObject>();

			for (java.lang.Object java_object : java_objects) {
				Object plugin_object = (Object) java_object;
				parse_objects.add(plugin_object.parseObject);
			}

			return parse_objects;
		}

		protected String getNameFromStack(LuaState L, int idx) {
			// nil or absent gives null; any other non-string value raises a Lua error.
			return !L.isNoneOrNil(idx) ? L.checkString(idx) : null;
		}

		protected SaveCallback createSaveCallback(final CallbackTable callbacks) {
			return new SaveCallback() {

				@Override
				public void done(ParseException e) {
					callbacks.callCallback(taskDispatcher, e, true);
				}
			};
		}

		protected DeleteCallback createDeleteCallback(final CallbackTable callbacks) {
			return new DeleteCallback() {

				@Override
				public void done(ParseException e) {
					callbacks.callCallback(taskDispatcher, e, true);		
				}
			};
		}

	}

	@Override
	public void PushClass(LuaState L) {
		// Every function above is exposed under this one module name.
		L.register(
				"plugin.parse.Object",
				new NamedJavaFunction[] {
						new NewFunction(),
						new CreateWithoutDataFunction(),
						new FetchAllFunction(),	
						new FetchAllIfNeededFunction(),
						new SaveAllFunction(),
						new PinAllFunction(),
						new UnpinAllFunction(),
						new DestroyAllFunction()
				});
	}

	@Override
	public String getName() {
		return "Object";
	}

}
