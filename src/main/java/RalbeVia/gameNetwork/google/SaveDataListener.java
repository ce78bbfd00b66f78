/*
 * Reports a data save to Lua as a "saveData" event whose data field is an empty table. onDataSaved
 * queues a task on the stored dispatcher only when a listener reference exists. The task builds
 * the event on the runtime's LuaState, calls the listener and then frees the reference.
 */
package RalbeVia.gameNetwork.google;

import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.naef.jnlua.LuaState;

public class SaveDataListener extends Listener {
    public SaveDataListener(CoronaRuntimeTaskDispatcher dispatcher, int listener) {
        super(dispatcher, listener);
    }

    public void onDataSaved(final int statusCode, final SnapshotMetadata _snapshotMetadata) {
        if( fListener >= 0 ) {
            CoronaRuntimeTask task = new CoronaRuntimeTask() {
                @Override
                public void executeUsing(CoronaRuntime runtime) {
                    LuaState L = runtime.getLuaState();

                    CoronaLua.newEvent(L, "saveData");

                    L.pushString("saveData");
                    L.setField(-2, "type");

                    // The next line assigns this empty table to event.data, so Lua handlers
                    // reading event.data find a table rather than nil.
                    L.newTable(0, 0);
                    L.setField(-2, "data");

                    try {
                        // The event sits on top of the stack here; 0 means no return values are
                        // kept from the listener.
                        CoronaLua.dispatchEvent(L, fListener, 0);
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                    finally {
                        // The listener reference is released after one dispatch, even one that
                        // threw, so a second save event through this object cannot reach Lua.
                        CoronaLua.deleteRef( L, fListener );
                    }
                }
            };

            fDispatcher.send(task);
        }
    }

}
