/*
 * Connects an interstitial network to Lua. registerModule places show, cache and a readiness
 * query, all passing the LuaState on to the network, in one module table with loaded, closed and
 * invalidated callback functions. Each notify method queues a task through TPNTaskDispatcher that
 * calls the matching callback once the runtime runs it. The overloads without a screen pass null
 * for it.
 */
package br.com.draderex.tpnlibrary;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public final class InterstitialWrapper extends WrapperBase {

    private CallbackFunction loadedCallback = new CallbackFunction("registerInterstitialLoadedCallback");
    private CallbackFunction closedCallback = new CallbackFunction("registerInterstitialClosedCallback");
    private CallbackFunction invalidatedCallback = new CallbackFunction("registerInterstitialInvalidatedCallback");

    private TPNInterstitialNetwork network;

    public InterstitialWrapper(TPNInterstitialNetwork network) {
        this.network = network;
    }

    public void notifyInterstitialLoaded(final boolean success, final String screen) {
        TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {

                // The screen is only reported for a successful load:
                // notifyInterstitialLoaded(false, "menu") calls the callback with false and null,
                // while (true, "menu") passes true and "menu".
                String screenOrNull = screen;
                if (!success) {
                    screenOrNull = null;
                }

                callFunction(runtime, loadedCallback.getReference(), success, screenOrNull);
            }
        });
    }

    public void notifyInterstitialLoaded(boolean success) {
        notifyInterstitialLoaded(success, null);
    }

    public void notifyInterstitialClosed() {
        TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                // Unlike the other callbacks, this one receives no values.
                callFunction(runtime, closedCallback.getReference());
            }
        });
    }

    public void notifyInterstitialInvalidated(final String screen) {
        TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                // Unlike a load, the screen is forwarded as given, including the null from the
                // no-argument overload.
                callFunction(runtime, invalidatedCallback.getReference(), screen);
            }
        });
    }

    public void notifyInterstitialInvalidated() {
        notifyInterstitialInvalidated(null);
    }

    @Override
    public void registerModule(String moduleName, LuaState L) {
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
            new showInterstitialFunction(),
            new cacheInterstitialFunction(),
            new hasInterstitialReadyFunction(),
            loadedCallback,
            closedCallback,
            invalidatedCallback
        };

        L.register(moduleName, luaFunctions);
        // register leaves the module table on the stack; this pop restores the stack height.
        L.pop(1);
    }

    private class hasInterstitialReadyFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "hasInterstitialReady";
        }

        @Override
        public int invoke(final LuaState L) {
            // The network answers from the LuaState it is given, and that answer becomes the one
            // boolean returned to Lua.
            boolean ready = network.hasInterstitialReady(L);
            L.pushBoolean(ready);
            return 1;
        }
    }

    private class cacheInterstitialFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "cacheInterstitial";
        }

        @Override
        public int invoke(final LuaState L) {
            network.cacheInterstitial(L);
            return 0;
        }
    }

    private class showInterstitialFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "showInterstitial";
        }

        @Override
        public int invoke(final LuaState L) {
            network.showInterstitial(L);
            return 0;
        }
    }

}
