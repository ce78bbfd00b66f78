/*
 * Connects a banner network to Lua. registerModule puts setAutorefresh, showBanner and hideBanner,
 * which forward to the network, into one module table along with a loaded callback.
 * notifyBannerLoaded queues a task through TPNTaskDispatcher that calls that callback.
 */
package br.com.draderex.tpnlibrary;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public final class BannerWrapper extends WrapperBase {

    private CallbackFunction loadedCallback = new CallbackFunction("registerBannerLoadedCallback");

    private TPNBannerNetwork network;

    BannerWrapper(TPNBannerNetwork network) {
        this.network = network;
    }

    public void notifyBannerLoaded(final boolean success) {
        TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                // The reference is read when the task runs, not when notify is called, so a
                // callback set in between is the one used.
                callFunction(runtime, loadedCallback.getReference(), success);
            }
        });
    }

    @Override
    public void registerModule(String moduleName, LuaState L) {
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
                new setAutorefreshFunction(),
                new showBannerFunction(),
                new hideBannerFunction(),
                loadedCallback
        };

        L.register(moduleName, luaFunctions);
        // register leaves the module table on the stack; popping it keeps the stack balanced for
        // the caller.
        L.pop(1);
    }

    private class setAutorefreshFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "setAutorefresh";
        }

        @Override
        public int invoke(final LuaState L) {
            // checkBoolean raises a Lua error if argument 1 is not a boolean, so the network is
            // never called with a bad value.
            boolean autorefresh = L.checkBoolean(1);
            network.setAutorefresh(autorefresh);
            return 0;
        }
    }

    private class showBannerFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "showBanner";
        }

        @Override
        public int invoke(final LuaState L) {
            network.showBanner(L);
            return 0;
        }
    }

    private class hideBannerFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "hideBanner";
        }

        @Override
        public int invoke(final LuaState L) {
            network.hideBanner();
            return 0;
        }
    }

}
