/*
 * Exposes one Lua function, isRooted, which returns true when any of three listed
 * superuser-manager packages is installed. registerModule registers it under the given name and
 * pops the module table that register leaves on the stack.
 */
package br.com.draderex.tpnlibrary;

import android.content.pm.PackageManager;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class TPNRootCheck implements TPNLuaModule {
	@Override
	public void registerModule(String moduleName, LuaState L) {
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
				new isRootedFunction()
		};
		L.register(moduleName, luaFunctions);
		L.pop(1);
	}

	@Override
	public String getModuleName() {
		return "TPNRootCheck";
	}

	public class isRootedFunction implements NamedJavaFunction {

		private String[] superuserList = new String[] {
				"com.noshufou.android.su",
				"eu.chainfire.supersu",
				"com.koushikdutta.superuser"
		};

		@Override
		public int invoke(LuaState L) {
			boolean isRooted = false;
			PackageManager pm = CoronaEnvironment.getApplicationContext().getPackageManager();
			// Stops at the first package found. Any exception from getPackageInfo, including the
			// not-found case, counts as not installed, and the loop moves on.
			for(int i=0; i<superuserList.length; i++) {
				try {
					pm.getPackageInfo(superuserList[i], 0);
					isRooted = true;
					break;
				} catch (Exception e) {
					// Package not installed, try the next one
				}
			}
			L.pushBoolean(isRooted);
			return 1;
		}

		@Override
		public String getName() {
			return "isRooted";
		}
	}
}
