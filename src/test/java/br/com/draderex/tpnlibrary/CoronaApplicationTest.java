/*
 * Tests start-up end to end. main.lua must run without Lua errors, every module listed in the
 * native_modules raw resource must be registered, and plugin.supersonic must load through require.
 * Each module must appear as a global table holding at least one function. A task given to
 * TPNTaskDispatcher must reach Lua only after the main looper is idled.
 */
package br.com.draderex.tpnlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Scanner;

public class CoronaApplicationTest extends LuaHarness {
	@Test
	public void startRegistersEveryListedModuleRunsMainAndRequiresPlugins() throws Exception {
		start("""
				function countFunctions(name)
					local n = 0
					for _, v in pairs(_G[name]) do if type(v) == "function" then n = n + 1 end end
					return n
				end
				supersonic = require "plugin.supersonic"
				function onTask(value) received = value end
				""");
		// Lua errors are collected from error entries logged under the Corona tag, so an empty
		// list means main.lua loaded cleanly.
		assertEquals("[]", luaErrors().toString());

		CoronaApplication app = (CoronaApplication) RuntimeEnvironment.getApplication();
		// The \\A delimiter makes the Scanner read the whole raw resource as one string, and the
		// JSON array's length gives the number of modules listed.
		int listed = new JSONArray(new Scanner(app.getResources().openRawResource(
				app.getResources().getIdentifier("native_modules", "raw", app.getPackageName()))).useDelimiter("\\A").next()).length();
		assertEquals(listed, app.createLuaModulesList().size());
		for (TPNLuaModule module : app.createLuaModulesList()) {
			lua("functions = countFunctions('" + module.getModuleName() + "')");
			assertTrue(module.getModuleName(), (Double) global("functions") > 0);
		}
		lua("assert(type(supersonic) == 'table' and type(supersonic.init) == 'function')");

		TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask() {
			@Override
			public void executeUsing(CoronaRuntime runtime) {
				LuaState L = runtime.getLuaState();
				L.getGlobal("onTask");
				L.pushString("from Java");
				L.call(1, 0);
			}
		});
		// The task is queued and not run inline, so received stays nil until idle(0) runs the
		// looper.
		assertNull(global("received"));
		idle(0);
		assertEquals("from Java", global("received"));
	}
}
