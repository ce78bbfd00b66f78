/*
 * Wraps an error raised in Lua as a Throwable so it can be reported like a Java exception. The
 * constructor parses a JSON array of call frames into Java stack trace elements. The getters then
 * return the stored message and frames in place of the Throwable's own.
 */
package plugin.crashlytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LuaError extends Throwable {
	private String message;
	private StackTraceElement[] stackTrace;

	public LuaError(String message, String luaCallStackJSONString) {
		this.message = message;
		this.stackTrace = generateStackTrace(safeToJSONArray(luaCallStackJSONString));
	}

	/**
	 * Malformed JSON yields an empty array, so the error is still built, just with an empty stack
	 * trace.
	 */
	private static JSONArray safeToJSONArray(String luaCallStackJSONString) {
		JSONArray luaCallStack;
		try {
			luaCallStack = new JSONArray(luaCallStackJSONString);
		} catch (JSONException e) {
			e.printStackTrace();
			luaCallStack = new JSONArray();
		}
		return luaCallStack;
	}

	private StackTraceElement[] generateStackTrace(JSONArray luaCallStack) {
		int luaCallStackLength = luaCallStack.length();
		StackTraceElement[] stackTrace = new StackTraceElement[luaCallStackLength];
		for(int i = 0; i < luaCallStackLength; i++) {
			try {
				JSONObject luaCallStackFrame = luaCallStack.getJSONObject(i);
				String methodName = luaCallStackFrame.getString("location");
				String fileName = luaCallStackFrame.getString("file");
				int line = luaCallStackFrame.getInt("line");
				stackTrace[i] = new StackTraceElement("Lua", methodName, fileName, line);
			} catch (JSONException e) {
				e.printStackTrace();
				// A frame missing location, file or line keeps its slot as a placeholder, so the
				// trace length always matches the input array.
				stackTrace[i] = new StackTraceElement("Unknown", "", "", 0);
			}
		}
		return stackTrace;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public String getLocalizedMessage() {
		return message;
	}

	@Override
	public StackTraceElement[] getStackTrace() {
		return stackTrace;
	}
}
