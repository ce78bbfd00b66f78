/*
 * Connects a more-games network to Lua. registerModule puts showMoreGames and
 * enableMoreGamesCache, which pass the LuaState to the network and return nothing to Lua, into one
 * module table with closed and failure callback functions. notifyMoreGamesClosed and
 * notifyMoreGamesFailed queue tasks through TPNTaskDispatcher that call those callbacks with no
 * values.
 */
package br.com.draderex.tpnlibrary;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public final class MoreGamesWrapper extends WrapperBase {

    private CallbackFunction closedCallback = new CallbackFunction("registerMoreGamesClosedCallback");
    private CallbackFunction failCallback = new CallbackFunction("registerMoreGamesFailCallback");

    private TPNMoreGamesNetwork network;

    public MoreGamesWrapper(TPNMoreGamesNetwork network) {
        this.network = network;
    }
    
    public void notifyMoreGamesClosed() {
        TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                // The callback reference is looked up when the runtime runs the task, so the
                // callback registered at that moment is the one called.
                callFunction(runtime, closedCallback.getReference());
            }
        });
    }

    public void notifyMoreGamesFailed() {
        TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                callFunction(runtime, failCallback.getReference());
            }
        });
    }

    @Override
    public void registerModule(String moduleName, LuaState L) {
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
                new showMoreGamesFunction(),
                new enableMoreGamesCacheFunction(),
                closedCallback,
                failCallback
        };

        L.register(moduleName, luaFunctions);
        // Drops the module table that register leaves on top of the stack.
        L.pop(1);
    }

    private class enableMoreGamesCacheFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "enableMoreGamesCache";
        }

        @Override
        public int invoke(final LuaState L) {
            // The network reads any arguments from L itself; this function passes nothing else.
            network.enableMoreGamesCache(L);
            return 0;
        }
    }

    private class showMoreGamesFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "showMoreGames";
        }

        @Override
        public int invoke(final LuaState L) {
            network.showMoreGames(L);
            return 0;
        }
    }

}
