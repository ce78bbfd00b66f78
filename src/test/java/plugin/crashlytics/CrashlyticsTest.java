/*
 * Calls each plugin.crashlytics Lua function once and compares the lines under the Crashlytics log
 * tag, in order. logLuaException turns its JSON frame list into a LuaError stack. A frame with
 * location, file and line becomes Lua.onTap(main.lua:12), and one without location and line
 * becomes Unknown.(:0). Unparseable JSON gives an empty stack instead of an error. setInt rejects
 * a string value with Lua's bad argument message.
 */
package plugin.crashlytics;

import static org.junit.Assert.assertEquals;

import br.com.draderex.tpnlibrary.LuaHarness;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

public class CrashlyticsTest extends LuaHarness {
	@Test
	public void jobsReachCrashlytics() {
		start("local lib = require 'plugin.crashlytics'\n"
				+ "lib.init() lib.log('hello')\n"
				+ "lib.setString('k', 'v') lib.setBool('b', true) lib.setFloat('f', 1.5) lib.setInt('i', 7)\n"
				+ "bad = select(2, pcall(lib.setInt, 'i', 'x'))\n"
				+ "lib.setUserIdentifier('id1') lib.setUserName('name1') lib.setUserEmail('a@b.c')\n"
				+ "lib.logLuaException('boom', '[{\"location\":\"onTap\",\"file\":\"main.lua\",\"line\":12},{\"file\":\"x.lua\"}]')\n"
				+ "lib.logLuaException('bad json', 'not json')");
		assertEquals("bad argument #2 to 'setInt' (number expected, got string)", global("bad"));
		assertEquals(List.of("log 3 Corona: hello", "setString k=v", "setBool b=true", "setFloat f=1.5", "setInt i=7", "setUserIdentifier id1",
				"setUserName name1", "setUserEmail a@b.c", "logException plugin.crashlytics.LuaError: boom [Lua.onTap(main.lua:12), Unknown.(:0)]",
				"logException plugin.crashlytics.LuaError: bad json []"),
				ShadowLog.getLogsForTag("Crashlytics").stream().map(i -> i.msg).collect(Collectors.toList()));
	}
}
