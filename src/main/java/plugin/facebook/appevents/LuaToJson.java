/*
 * Parses a Lua string argument as a JSON object and turns parse failures into Lua runtime errors;
 * the optional variant returns null when the argument is absent or nil.
 */
package plugin.facebook.appevents;

import com.naef.jnlua.LuaRuntimeException;
import com.naef.jnlua.LuaState;

import org.json.JSONException;
import org.json.JSONObject;

public class LuaToJson {
	public static JSONObject convertTableFromString(LuaState L, int idx) {
		try {
			return new JSONObject(L.checkString(idx));
		}
		catch (JSONException e) {
			throw new LuaRuntimeException("Unable to create JSONObject from string", e);
		}
	}

	public static JSONObject convertTableFromStringOptional(LuaState L, int idx) {
		return L.isNoneOrNil(idx)?null:convertTableFromString(L,idx);
	}
}
