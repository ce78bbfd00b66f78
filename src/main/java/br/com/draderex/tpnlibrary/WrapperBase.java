/*
 * Base for the Lua-facing wrappers. `CallbackFunction` is a Lua-callable setter that stores the
 * function passed to it in the Lua registry, replacing any earlier one. `callFunction` later
 * fetches a stored function by its registry reference and calls it with Java objects as arguments.
 */
package br.com.draderex.tpnlibrary;

import com.ansca.corona.CoronaRuntime;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

public abstract class WrapperBase {

	abstract void registerModule(String moduleName, LuaState L);
	
	protected class CallbackFunction implements NamedJavaFunction{
		private String name;
		private int reference;

		public CallbackFunction(String name){
			this.name = name;
			// -1 means no callback is stored, and `callFunction` treats any negative reference as
			// nothing to call.
			reference = -1;
		}
		
		@Override
		public int invoke(LuaState L) {
			// Dropping extra arguments leaves the function on top, so `ref` below pops exactly it.
			L.setTop(1);
			L.checkType(1, LuaType.FUNCTION);
			if (reference >= 0){
				// Releases the previous registry entry so that replacing a callback does not leak
				// it.
				L.unref(LuaState.REGISTRYINDEX, reference);
			}
			reference = L.ref(LuaState.REGISTRYINDEX); 
			return 0;
		}

		@Override
		public String getName() {
			return name;
		}
		
		public int getReference(){
			return reference;
		}
		
	}

	protected void callFunction(CoronaRuntime runtime, int function, Object...args){
		if(function >= 0){
			LuaState L = runtime.getLuaState();
			
			//Get listener from the registry
			L.rawGet(LuaState.REGISTRYINDEX, function);

			//Add arguments
			for(int i = 0; i < args.length; i++){
				// Each argument is pushed as a Java object, whatever its type.
				L.pushJavaObject(args[i]);
			}

			//Call the listener
			L.call(args.length, 0);
		}
	}
	
}
