/*
 * Lua module contract: register functions under a name, and report that name.
 */
package br.com.draderex.tpnlibrary;

import com.naef.jnlua.LuaState;

public interface TPNLuaModule {

    void registerModule(String name, LuaState L);

    String getModuleName();
}
