/*
 * Converts values between Lua and Parse. It strips plugin wrappers from single values and from
 * nested lists and maps, reads a Lua table into an unwrapped map, and builds Parse get callbacks
 * that report through a CallbackTable. unWrapObject and unwrapCollection call each other, so
 * nesting of any depth is handled. toMap is the only instance method; it takes the raw table from
 * CustomConverter and then unwraps it.
 */
package plugin.parse;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Util {
	/**
	 * Gives the Parse value behind a plugin wrapper; lists and maps are unwrapped element by
	 * element, anything else is returned as is.
	 */
	public static java.lang.Object unWrapObject(java.lang.Object value) {
		// Wrapped is tested first, so a wrapper that is also a Collection or Map is unwrapped as a
		// whole and not walked.
		if (value instanceof Wrapped)
			return ((Wrapped) value).unwrap();
		if (value instanceof Collection)
			return unwrapCollection((Collection<?>) value);
		if (value instanceof Map) {
			// Builds a new HashMap, so the caller's map is not changed. Keys are copied as they
			// are and only values are unwrapped.
			HashMap<java.lang.Object, java.lang.Object> map = new HashMap<java.lang.Object, java.lang.Object>();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
				map.put(entry.getKey(), unWrapObject(entry.getValue()));
			return map;
		}
		return value;
	}

	public static List<java.lang.Object> unwrapCollection(Collection<?> values) {
		// The list is sized to the input and follows its iteration order; for example, [wrapper,
		// 5] becomes [wrapper's value, 5].
		List<java.lang.Object> list = new ArrayList<java.lang.Object>(values.size());
		for (java.lang.Object value : values)
			list.add(unWrapObject(value));
		return list;
	}

	/**
	 * The found object (wrapped later by the converter) goes to success, the error to error.
	 */
	public static <T extends ParseObject> GetCallback<T> createGetCallback(final TaskDispatcher taskDispatcher, final CallbackTable callbacks) {
		return new GetCallback<T>() {
			@Override
			public void done(T object, ParseException e) {
				// The error and the object are passed through unchanged, together with the
				// dispatcher, and CallbackTable decides which Lua callback runs.
				callbacks.callCallback(taskDispatcher, e, object);
			}
		};
	}

	/**
	 * Reads a table of string keys into a map with its values unwrapped; nil or absent gives an
	 * empty map.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, java.lang.Object> toMap(LuaState L, int index) {
		if (L.isNoneOrNil(index))
			return new HashMap<String, java.lang.Object>();
		// A missing or nil index was already handled above, so any other non-table value, such as
		// a number, raises a Lua argument error here.
		L.checkType(index, LuaType.TABLE);
		// The cast holds because unWrapObject always builds a new HashMap when it is given a Map.
		return (Map<String, java.lang.Object>) unWrapObject(CustomConverter.toMap(L, index));
	}
}
