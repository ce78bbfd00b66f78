/*
 * Pushes held bytes to Lua as a string, since Lua strings hold arbitrary bytes.
 */
package plugin.parse;

import com.naef.jnlua.LuaState;

public class ByteArray implements CustomLuaValue {
	private byte[] array;

	public ByteArray(byte[] array) {
		this.array = array;
	}

	@Override
	public void pushTo(LuaState L) {
		L.pushString(array);
	}
}
