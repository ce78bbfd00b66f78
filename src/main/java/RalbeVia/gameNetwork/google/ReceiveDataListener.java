/*
 * Turns a received-data callback into a Lua "receiveData" event for the listener reference held by
 * the base class. onDataReceived wraps the work in a task sent through the stored dispatcher. The
 * task builds the event with data.filePath on the runtime's LuaState, calls the listener with no
 * results expected and then frees the reference.
 */
package RalbeVia.gameNetwork.google;

import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.LuaState;

public class ReceiveDataListener extends Listener {
    public ReceiveDataListener(CoronaRuntimeTaskDispatcher dispatcher, int listener) {
        super(dispatcher, listener);
    }

    public void onDataReceived(final int statusCode, final String filePath) {
        // A negative reference means no Lua listener was given, so nothing is queued.
        if( fListener >= 0 ) {
            CoronaRuntimeTask task = new CoronaRuntimeTask() {
                @Override
                public void executeUsing(CoronaRuntime runtime) {
                    LuaState L = runtime.getLuaState();

                    CoronaLua.newEvent(L, "receiveData");

                    L.pushString("receiveData");
                    L.setField(-2, "type");

                    // Nested table that becomes event.data; the first setField stores filePath in
                    // it and the second pops it into the event, leaving only the event on top for
                    // dispatch.
                    L.newTable(1, 0);
                    L.pushString(filePath);
                    L.setField(-2, "filePath");
                    L.setField(-2, "data");

                    try {
                        CoronaLua.dispatchEvent(L, fListener, 0);
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                    finally {
                        // The listener reference is released after one dispatch, even one that
                        // threw, so this object must not fire a second event.
                        CoronaLua.deleteRef( L, fListener );
                    }
                }
            };

            fDispatcher.send(task);
        }
    }

}
