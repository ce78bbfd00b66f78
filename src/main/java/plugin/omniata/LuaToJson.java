/*
 * Converts a Lua argument holding JSON text into a JSONObject, turning malformed JSON into a Lua
 * error; the optional form returns null when the argument is absent or nil.
 */
package plugin.omniata;

import com.naef.jnlua.LuaRuntimeException;
import com.naef.jnlua.LuaState;

import org.json.JSONException;
import org.json.JSONObject;

public class LuaToJson {
	public static JSONObject convertTableFromString(LuaState L, int index) {
		try {
			return new JSONObject(L.checkString(index));
		} catch (JSONException e) {
			throw new LuaRuntimeException("Unable to create JSONObject from string", e);
		}
	}
	
	public static JSONObject convertTableFromStringOptional(LuaState L, int index) {
		return L.isNoneOrNil(index)?null:convertTableFromString(L, index);
	}
}
