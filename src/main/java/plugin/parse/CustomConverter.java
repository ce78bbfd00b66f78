/*
 * Converts values between Lua and Java in both directions, sitting in front of the previously
 * installed converter and passing it anything not handled here. Going to Lua, Parse SDK objects
 * are wrapped in plugin types and converted again, while exceptions, maps, collections and dates
 * become tables or numbers. Coming from Lua, tables become an ArrayList or HashMap when the target
 * type allows it, and CallbackTable parameters are built from the stack. getTypeDistance backs
 * this up by scoring tables as matches for those same target types.
 */
package plugin.parse;

import com.naef.jnlua.Converter;
import com.naef.jnlua.LuaState;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;
import com.parse.ParseRole;
import com.parse.ParseSession;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*
 * CustomConverter class
 * Converts Java and Lua values to each other when Lua is calling to Java,
 * Java is calling to Lua, and when Java is returning values to Lua.
 *
 * Parse objects are wrapped before being pushed to Lua, and callbacks are
 * read into a CallbackTable.
 *
 * Tables fall back to "toMap/toArray" when the target type has no
 * well-defined interface.  Types implementing the CustomLuaValue interface
 * push themselves to Lua using the pushTo() method.
 */
public class CustomConverter implements Converter {
	/**
	 * Handed to every wrapper created here, so their asynchronous callbacks can be dispatched back
	 * to the Lua runtime.
	 */
	private TaskDispatcher taskDispatcher;
	/**
	 * Receives every value or type this converter does not handle itself.
	 */
	private Converter parent_converter;

	public CustomConverter(TaskDispatcher taskDispatcher, Converter parent_converter) {
		this.taskDispatcher = taskDispatcher;
		this.parent_converter = parent_converter;
	}

	/**
	 * Turns a negative, top-relative index into an absolute one, so it stays valid after values
	 * are pushed: with top 5, -1 becomes 5.
	 */
	static public int normalizeIndex(LuaState L, int index) {
		if(index < 0)
			return L.getTop() + index + 1;
		return index;
	}

	/**
	 * Reads slots 1 to length into a list, converting each through the state's converter, so
	 * nested tables are converted recursively.
	 */
	static public ArrayList<java.lang.Object> toArray(LuaState L, int index) {
		index = normalizeIndex(L, index);
		int length = L.length(index);
		ArrayList<java.lang.Object> array = new ArrayList<java.lang.Object>(length);
		for(int i = 0; i < length; i++) {
			L.rawGet(index, i + 1);
			array.add(L.toJavaObject(-1, java.lang.Object.class));
			L.pop(1);
		}
		return array;
	}

	/**
	 * Walks every pair with next(). Each key is read with checkString, and popping only the value
	 * leaves the key in place for the next call.
	 */
	static public HashMap<String, java.lang.Object> toMap(LuaState L, int index) {
		index = normalizeIndex(L, index);
		HashMap<String, java.lang.Object> hash = new HashMap<String, java.lang.Object>();
		L.pushNil();
		while(L.next(index)) {
			String key = L.checkString(-2);
			java.lang.Object value = L.toJavaObject(-1, java.lang.Object.class);
			hash.put(key, value);
			L.pop(1);
		}

		return hash;
	}

	/**
	 * The raw ParseRelation cannot be checked against its type argument at runtime, so the cast is
	 * unchecked.
	 */
	@SuppressWarnings("unchecked")
	private ParseRelation<ParseObject> convertToRelation(java.lang.Object obj) {
		return (ParseRelation<ParseObject>)obj;
	}

	@Override
	public void convertJavaObject(LuaState L, java.lang.Object obj) {
		// JSON null from Parse data maps to Lua nil.
		if(JSONObject.NULL.equals(obj) == true) {
			L.pushNil();
		}
		else if(obj instanceof CustomLuaValue) {
			CustomLuaValue value = (CustomLuaValue)obj;
			value.pushTo(L);
		}
		else if(obj instanceof ParseUser) {
			convertJavaObject(L, new User(taskDispatcher, (ParseUser)obj));
		}
		else if(obj instanceof ParseRole) {
			convertJavaObject(L, new Role(taskDispatcher, (ParseRole)obj));
		}
		else if(obj instanceof ParseSession) {
			convertJavaObject(L, new Session(taskDispatcher, (ParseSession)obj));
		}
		else if(obj instanceof ParseInstallation) {
			convertJavaObject(L, new Installation(taskDispatcher, (ParseInstallation)obj));
		}
		else if(obj instanceof ParseObject) {
			convertJavaObject(L, new Object(taskDispatcher, (ParseObject)obj));
		}
		else if(obj instanceof ParseACL) {
			convertJavaObject(L, new ACL(taskDispatcher, (ParseACL)obj));
		}
		else if(obj instanceof ParseFile) {
			convertJavaObject(L, new File(taskDispatcher, (ParseFile)obj));
		}
		else if(obj instanceof ParseQuery) {
			// Queries are refused outright rather than handed to the parent converter.
			throw new IllegalStateException("ParseQuery should not be sent to Lua");
		}
		else if(obj instanceof ParseRelation) {
			convertJavaObject(L, new Relation<ParseObject>(taskDispatcher, convertToRelation(obj)));
		}
		else if(obj instanceof ParseException) {
			ParseException ex = (ParseException)obj;
			// Exceptions become a table with numeric code and string message fields.
			L.newTable(0, 2);
			L.pushInteger(ex.getCode());
			L.setField(-2, "code");
			L.pushString(ex.getMessage());
			L.setField(-2, "message");
		}
		else if(obj instanceof Map) {
			Map<?,?> map = (Map<?,?>)obj;
			L.newTable();
			for(Map.Entry<?, ?> entry : map.entrySet()) {
				// Keys and values go through pushJavaObject, so nested maps, lists and Parse
				// objects convert recursively.
				L.pushJavaObject(entry.getKey());
				L.pushJavaObject(entry.getValue());
				L.setTable(-3);
			}
		}
		else if(obj instanceof Collection) {
			Collection<?> collection = (Collection<?>)obj;
			L.newTable(collection.size(), 0);
			// Lua arrays are 1-based, so the first element lands at index 1.
			int collection_index = 1;
			for(java.lang.Object entry : collection) {
				L.pushJavaObject(entry);
				L.rawSet(-2, collection_index);
				collection_index++;
			}
		}
		else if(obj instanceof Date) {
			Date date = (Date)obj;
			// Milliseconds become fractional seconds: 1500 ms becomes 1.5.
			L.pushNumber(date.getTime() / 1000.0);
		}
		else {
			parent_converter.convertJavaObject(L, obj);
		}
	}

	@Override
	public <T> T convertLuaValue(LuaState L, int index, Class<T> formal_type) {
		// Checked before the table test, so CallbackTable.createFromStack sees every value passed
		// for such a parameter, table or not.
		if(formal_type == CallbackTable.class) {
			return (T)CallbackTable.createFromStack(L, index);
		}
		else if(L.isTable(index) == true) {
			// The target must accept an ArrayList: List or Collection qualify, but LinkedList does
			// not and falls through to the parent.
			if(Collection.class.isAssignableFrom(formal_type) && formal_type.isAssignableFrom(ArrayList.class))
				return (T)toArray(L, index);
			else if(Map.class.isAssignableFrom(formal_type) && formal_type.isAssignableFrom(HashMap.class))
				return (T)toMap(L, index);
			else if(formal_type == java.lang.Object.class) {
				/* special case -- if there's 1 or more elements in the
				 * array part, make into an array.  otherwise, default
				 * to a map */
				if(L.length(index) > 0)
					return (T)toArray(L, index);
				// {1, 2, x = 3} has length 2, so it becomes the list [1, 2] and x is dropped. A
				// table with an empty array part becomes a map.
				return (T)toMap(L, index);
			}
		}

		// Non-tables, and tables whose target type has no match above, are left to the parent
		// converter.
		return parent_converter.convertLuaValue(L, index, formal_type);
	}

	@Override
	public int getTypeDistance(LuaState L, int index, Class<?> formal_type) {
		// Gives tables a distance of 1 for these target types and Integer.MAX_VALUE for any other
		// Lua value, so a non-table does not match such a parameter.
		if(formal_type == CallbackTable.class ||
				Collection.class.isAssignableFrom(formal_type) == true || 
				Map.class.isAssignableFrom(formal_type) == true) {
			if(L.isTable(index) == true)
				return 1;
			return Integer.MAX_VALUE;
		}

		return parent_converter.getTypeDistance(L, index, formal_type);
	}
}
