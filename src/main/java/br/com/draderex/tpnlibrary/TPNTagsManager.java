/*
 * Exposes Google Tag Manager to Lua as a module of six functions. The constructor gets the
 * TagManager and its data layer. `init` loads a container into the shared `holder` field. The
 * getters read that holder, and `pushValue` writes to the data layer. Until `init` has stored a
 * holder that has a container, the getters return nil, or false for `getBoolean`, so `init` must
 * come first for them to yield container values.
 */
package br.com.draderex.tpnlibrary;

import com.ansca.corona.CoronaEnvironment;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.naef.jnlua.LuaRuntimeException;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.concurrent.TimeUnit;

public class TPNTagsManager implements TPNLuaModule{
	private TagManager tagManager;
	/**
	 * Null until `init` runs. It is assigned even when loading fails, so the getters also check
	 * `getContainer()`.
	 */
	private ContainerHolder holder;
	private DataLayer dataLayer;

	private class initFunction implements NamedJavaFunction{

		@Override
		public String getName() {
			return "init";
		}

		@Override
		public int invoke(LuaState L) {
			if(L.isString(1)){
				String containerId = L.checkString(1);
				
				String packageName = CoronaEnvironment.getApplicationContext().getPackageName();
		        // Looks up the packaged raw resource named `default_container`. Android's
		        // `getIdentifier` returns 0 when no such resource exists.
		        int resourceId = CoronaEnvironment.getApplicationContext().getResources().getIdentifier("default_container", "raw", packageName);

				PendingResult<ContainerHolder> pending = tagManager.loadContainerPreferFresh(containerId, resourceId);
				
				// Blocks the calling Lua thread for at most two seconds while the container loads.
				holder = pending.await(2, TimeUnit.SECONDS);
				
				// Status code 0 means the container loaded successfully
				if(holder.getStatus().getStatusCode() == 0){
					L.pushBoolean(true);
				}else{
					L.pushBoolean(false);
				}
			}else{
				// A non-string argument returns false without attempting any load.
				L.pushBoolean(false);
			}
			// Every path pushes exactly one boolean.
			return 1;
		}
		
	}

	private class getTableFunction implements NamedJavaFunction{

		@Override
		public String getName() {
			return "getTable";
		}

		@Override
		public int invoke(LuaState L) {
			// `checkString` raises a Lua error when argument 1 is not a string, so nothing below
			// runs in that case.
			String key = L.checkString(1);
			
			// Before a successful `init`, or when the holder has no container, the Lua caller gets
			// nil.
			if(holder != null && holder.getContainer() != null){
				L.pushString(holder.getContainer().getString(key));
				return 1;
			}else{
				L.pushNil();
				return 1;
			}
		}
		
	}

	private class getStringFunction implements NamedJavaFunction{

		@Override
		public String getName() {
			return "getString";
		}

		@Override
		public int invoke(LuaState L) {
			String key = L.checkString(1);
			
			if(holder != null && holder.getContainer() != null){
				L.pushString(holder.getContainer().getString(key));
				return 1;
			}else{
				L.pushNil();
				return 1;
			}
		}
		
	}

	private class getNumberFunction implements NamedJavaFunction{

		@Override
		public String getName() {
			return "getNumber";
		}

		@Override
		public int invoke(LuaState L) {
			String key = L.checkString(1);
			
			if(holder != null && holder.getContainer() != null){
				L.pushNumber(holder.getContainer().getDouble(key));
			}else{
				L.pushNil();
			}
			return 1;
		}
		
	}

	private class getBooleanFunction implements NamedJavaFunction{

		@Override
		public String getName() {
			return "getBoolean";
		}

		@Override
		public int invoke(LuaState L) {
			String key = L.checkString(1);
			
			if(holder != null && holder.getContainer() != null){
				L.pushBoolean(holder.getContainer().getBoolean(key));
			}else{
				// Here the uninitialized case yields false, so from Lua it cannot be told apart
				// from a stored false.
				L.pushBoolean(false);
			}
			return 1;
		}
		
	}

	private class pushValueFunction implements NamedJavaFunction{

		@Override
		public String getName() {
			return "pushValue";
		}

		@Override
		public int invoke(LuaState L) {
			String key = L.checkString(1);
			
			try{
				// `checkNumber` throws `LuaRuntimeException` when argument 2 is not a number,
				// which sends control to the catch below.
				double value = L.checkNumber(2);
				int number = (int)value;
				// Whole numbers are pushed as Integer and others as Double: 3.0 casts to 3 and
				// compares equal, while 2.5 casts to 2 and does not. Values outside int range
				// saturate on the cast, fail the comparison, and stay doubles.
				if(number == value){
					dataLayer.push(key, number);
				}else{
					dataLayer.push(key, value);
				}
			}catch(LuaRuntimeException e){
				// For any non-number value, the Lua value is converted to a generic Java object
				// and pushed as is.
				dataLayer.push(key, L.toJavaObject(2, Object.class));
			}
			
			// Returns no values to Lua.
			return 0;
		}
		
	}

	public TPNTagsManager() {
		tagManager = TagManager.getInstance(CoronaEnvironment.getCoronaActivity());
		dataLayer = tagManager.getDataLayer();
	}

	@Override
	public void registerModule(String moduleName, LuaState L) {
		NamedJavaFunction[] functions = {
				new initFunction(),
				new getTableFunction(),
				new getStringFunction(),
				new getNumberFunction(),
				new getBooleanFunction(),
				new pushValueFunction()
		};
		
		L.register(moduleName, functions);
		// `register` leaves the module table on the stack, and this pop restores the stack.
		L.pop(1);
	}

	@Override
	public String getModuleName() {
		return "TPNTagsManager";
	}

}
