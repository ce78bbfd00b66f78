/*
 * Interstitial contract: cache, show and readiness check, each given the Lua state.
 */
package br.com.draderex.tpnlibrary;

import com.naef.jnlua.LuaState;

public interface TPNInterstitialNetwork {

    void cacheInterstitial(LuaState L);

    void showInterstitial(LuaState L);

    boolean hasInterstitialReady(LuaState L);
}
