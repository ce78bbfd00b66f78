/*
 * Contract for a banner ad network: turn autorefresh on or off, show a banner using arguments from
 * Lua, and hide it.
 */
package br.com.draderex.tpnlibrary;

import com.naef.jnlua.LuaState;

/**
 * Banner ads; showBanner takes its arguments from the Lua stack.
 */
public interface TPNBannerNetwork {

    void setAutorefresh(boolean autorefresh);

    void showBanner(LuaState L);

    void hideBanner();
}
