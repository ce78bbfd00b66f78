package br.com.draderex.tpnlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.naef.jnlua.LuaRuntimeException;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import org.junit.Test;

/** The host's rules that the modules and plug-ins rest on, through the game's Lua state. */
public class LuaHostTest extends LuaHarness {
	public static class Greeter {
		public String greet(String name) { return "hello " + name; }
		public String greet(double times) { return "hello x" + (int) times; }
		public String greet(String name, boolean loud) { return loud ? "HELLO " + name : greet(name); }
	}

	@Test
	public void referencesKeepValuesUntilFreedAndNilHasNone() {
		start("");
		L.pushNil();
		assertEquals(LuaState.LUA_REFNIL, L.ref(LuaState.REGISTRYINDEX));
		L.pushString("kept");
		int ref = L.ref(LuaState.REGISTRYINDEX);
		assertEquals(0, L.getTop());
		L.rawGet(LuaState.REGISTRYINDEX, ref);
		assertEquals("kept", L.toString(-1));
		L.unref(LuaState.REGISTRYINDEX, ref);
		L.rawGet(LuaState.REGISTRYINDEX, ref);
		assertTrue(L.isNil(-1));
		L.pop(2);
	}

	@Test
	public void registerReusesTheTableAtTheDottedName() {
		start("game = {settings = {volume = 3}}");
		L.register("game.settings", new NamedJavaFunction[] { new NamedJavaFunction() {
			public String getName() { return "double"; }
			public int invoke(LuaState L) { L.pushNumber(2 * L.checkNumber(1)); return 1; }
		} });
		L.pop(1);
		lua("assert(game.settings.volume == 3 and game.settings.double(21) == 42)");
		lua("assert(package.loaded['game.settings'] == game.settings)");
	}

	@Test
	public void errorsCrossBetweenJavaAndLua() {
		start("ok, message = pcall(TPNNativeInfo.hasAppInstalled)");
		assertEquals(false, global("ok"));
		assertTrue((String) global("message"), ((String) global("message")).contains("bad argument #1"));
		try {
			lua("error('game over')");
			fail();
		} catch (LuaRuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("game over"));
		}
	}

	@Test
	public void luaCallsTheOverloadThatFitsItsArguments() {
		start("");
		L.getGlobal("_G");
		L.pushJavaObject(new Greeter());
		L.setField(-2, "greeter");
		L.pop(1);
		lua("a, b, c = greeter:greet('ann'), greeter:greet(3), greeter:greet('bob', true)");
		assertEquals("hello ann", global("a"));
		assertEquals("hello x3", global("b"));
		assertEquals("HELLO bob", global("c"));
	}
}
