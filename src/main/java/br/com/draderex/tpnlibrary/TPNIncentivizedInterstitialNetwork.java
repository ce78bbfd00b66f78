/*
 * Rewarded-interstitial contract: cache, show and readiness check, each given the Lua state.
 */
package br.com.draderex.tpnlibrary;

import com.naef.jnlua.LuaState;

public interface TPNIncentivizedInterstitialNetwork {

    void cacheIncentivizedInterstitial(LuaState L);

    void showIncentivizedInterstitial(LuaState L);

    boolean hasIncentivizedInterstitialReady(LuaState L);
}
