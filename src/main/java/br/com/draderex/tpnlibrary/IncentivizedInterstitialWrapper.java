/*
 * Connects an incentivized interstitial network to Lua. registerModule puts three commands (cache,
 * show and a readiness query) into one module table together with four callback functions for
 * loaded, closed, invalidated and availability-changed events. The notify methods work in the
 * other direction: each queues a task through TPNTaskDispatcher that, once the runtime executes
 * it, calls the matching callback with a single boolean.
 */
package br.com.draderex.tpnlibrary;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public final class IncentivizedInterstitialWrapper extends WrapperBase {

    private CallbackFunction loadedCallback = new CallbackFunction("registerIncentivizedInterstitialLoadedCallback");
    private CallbackFunction closedCallback = new CallbackFunction("registerIncentivizedInterstitialClosedCallback");
    private CallbackFunction invalidatedCallback = new CallbackFunction("registerIncentivizedInterstitialInvalidatedCallback");
    private CallbackFunction availabilityChangedCallback = new CallbackFunction("registerIncentivizedInterstitialAvailabilityChangedCallback");

    private TPNIncentivizedInterstitialNetwork network;

    public IncentivizedInterstitialWrapper(TPNIncentivizedInterstitialNetwork network) {
        this.network = network;
    }

    public void notifyLoaded(final boolean success) {
        TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                // Each callback reference is read only when its task runs, so Lua may register or
                // replace a callback after a notify call and before the runtime executes the task.
                callFunction(runtime, loadedCallback.getReference(), success);
            }
        });
    }

    public void notifyClosed(final boolean complete) {
        TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                callFunction(runtime, closedCallback.getReference(), complete);
            }
        });
    }

    public void notifyInvalidated() {
        TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                // This callback always receives true; the value carries nothing from the network.
                callFunction(runtime, invalidatedCallback.getReference(), true);
            }
        });
    }

    public void notifyAvailabilityChanged(final boolean new_availability) {
        TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                callFunction(runtime, availabilityChangedCallback.getReference(), new_availability);
            }
        });
    }

    @Override
    public void registerModule(String moduleName, LuaState L) {
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
            new cacheIncentivizedInterstitialFunction(),
            new showIncentivizedInterstitialFunction(),
            new hasIncentivizedInterstitialReadyFunction(),
            loadedCallback,
            closedCallback,
            invalidatedCallback,
            availabilityChangedCallback
        };

        L.register(moduleName, luaFunctions);
        // Removes the module table that register leaves on the stack.
        L.pop(1);
    }

    private class hasIncentivizedInterstitialReadyFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "hasIncentivizedInterstitialReady";
        }

        @Override
        public int invoke(final LuaState L) {
            // The network receives the LuaState and may read call arguments from it; its answer is
            // pushed as the single value returned to Lua.
            boolean ready = network.hasIncentivizedInterstitialReady(L);
            L.pushBoolean(ready);
            // 1 tells Lua that one result was pushed; the other commands push nothing and return
            // 0.
            return 1;
        }
    }

    private class showIncentivizedInterstitialFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "showIncentivizedInterstitial";
        }

        @Override
        public int invoke(final LuaState L) {
            // Arguments, if any, are not checked here; the network reads them straight from L.
            network.showIncentivizedInterstitial(L);
            return 0;
        }
    }

    private class cacheIncentivizedInterstitialFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "cacheIncentivizedInterstitial";
        }

        @Override
        public int invoke(final LuaState L) {
            network.cacheIncentivizedInterstitial(L);
            return 0;
        }
    }

}
