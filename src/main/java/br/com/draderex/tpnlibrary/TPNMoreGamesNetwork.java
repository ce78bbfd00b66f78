/*
 * Declares the two Lua-driven calls a more-games network must provide: caching and showing.
 */
package br.com.draderex.tpnlibrary;

import com.naef.jnlua.LuaState;

public interface TPNMoreGamesNetwork {
	void enableMoreGamesCache(LuaState L);
	void showMoreGames(LuaState L);
}
