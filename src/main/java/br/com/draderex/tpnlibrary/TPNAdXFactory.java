/*
 * Gives Lua a factory whose `new()` creates a `TPNAdX`, registers it as a fresh module named
 * "TPNAdX-0", "TPNAdX-1", and so on, and returns that module name to Lua.
 */
package br.com.draderex.tpnlibrary;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class TPNAdXFactory implements TPNLuaModule {
	
	private int currentId;
	private final String prefix = "TPNAdX-";
	
	public TPNAdXFactory() {
		currentId = 0;
	}
	
	@Override
	public String getModuleName() {
		return "TPNAdXFactory";
	}

	@Override
	public void registerModule(String moduleName, LuaState luaState) {
		NamedJavaFunction [] luaFunctions = new NamedJavaFunction[] {
					new newFunction()
		};
		
		luaState.register(moduleName, luaFunctions);
		luaState.pop(1);
	}
	
	private class newFunction implements NamedJavaFunction
	{
		@Override
		public String getName() {
			return "new";
		}

		@Override
		public int invoke(LuaState luaState) {
			
			// `currentId` only grows, so each call on this factory yields a distinct name,
			// starting at "TPNAdX-0".
			String moduleName = prefix+currentId;
			currentId++;
			
			TPNAdX adX = new TPNAdX(moduleName);
			adX.registerModule(moduleName, luaState);
			
			luaState.pushString(moduleName);
			
			return 1;
		}
		
	}

}
