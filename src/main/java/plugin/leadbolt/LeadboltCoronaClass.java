/*
 * Bridges AppTracker module callbacks into Lua events for a listener registered by the plugin's
 * init function. The static fields are shared state: listenerRef holds the registry reference of
 * that Lua listener, and luaState is the state used to build the task dispatcher. Each callback in
 * leadboltEventHandler logs and hands a LuaCallBackListenerTask to dispatchEvent, which posts the
 * send on the UI thread. The runtime later calls executeUsing, which builds the event table and
 * calls the listener.
 */
package plugin.leadbolt;

import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.apptracker.android.listener.AppModuleListener;
import com.naef.jnlua.LuaState;

public class LeadboltCoronaClass {
	
	public static String logTag = "Corona";
	/**
	 * Registry reference of the Lua listener; while it is -1, executeUsing dispatches nothing.
	 */
	public static int listenerRef = -1;
	/**
	 * Stays null until init stores the state it was called with.
	 */
	public static LuaState luaState = null;
	
	/**
	 * Every callback ignores its arguments: the event carries type "appFireWorks" and the
	 * callback's own name as phase, so onModuleCached yields type "appFireWorks", phase
	 * "onModuleCached".
	 */
	public static AppModuleListener leadboltEventHandler = new AppModuleListener() {
		
		public void onModuleLoaded(String type) {
			Log.i(logTag, "EVENT - MODULE LOADED");
			dispatchEvent(new LuaCallBackListenerTask(listenerRef, "onModuleLoaded", "appFireWorks"));
		}
		public void onModuleClosed(String type) {
			Log.i(logTag, "EVENT - MODULE CLOSED");
			dispatchEvent(new LuaCallBackListenerTask(listenerRef, "onModuleClosed", "appFireWorks"));
		}
		public void onModuleFailed(String type, String failType, boolean canDisplay) {
			Log.i(logTag, "EVENT - MODULE FAILED");
			dispatchEvent(new LuaCallBackListenerTask(listenerRef, "onModuleFailed", "appFireWorks"));
		}
		public void onModuleCached(String type) {
			Log.i(logTag, "EVENT - MODULE CACHED");
			dispatchEvent(new LuaCallBackListenerTask(listenerRef, "onModuleCached", "appFireWorks"));
		}
		public void onModuleClicked(String type) {
			Log.i(logTag, "EVENT - MODULE CLICKED");
			dispatchEvent(new LuaCallBackListenerTask(listenerRef, "onModuleClicked", "appFireWorks"));
		}
		public void onMediaFinished(boolean success) {
			Log.i(logTag, "EVENT - MEDIA FINISHED");
			dispatchEvent(new LuaCallBackListenerTask(listenerRef, "onMediaFinished", "appFireWorks"));
		}

	};
	
	/**
	 * Builds a dispatcher on the stored luaState and posts the send on the UI thread; with no
	 * Corona activity the event is dropped.
	 */
	private static void dispatchEvent(final LuaCallBackListenerTask task) {

		CoronaActivity coronaActivity = null;
		if ( CoronaEnvironment.getCoronaActivity() != null ) {
			coronaActivity = CoronaEnvironment.getCoronaActivity();
		}
		final CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher( luaState );

		Runnable runnableActivity = new Runnable() {
		    public void run() {
				if (task != null) {
					dispatcher.send( task );
				}
		    }
		};
		if ( coronaActivity != null ) {
			coronaActivity.runOnUiThread( runnableActivity );
		}
		
	}
	
	public static class LuaCallBackListenerTask implements CoronaRuntimeTask {
		
		private int fLuaListenerRegistryId;
		private String fPhase = null;
		private String fType = null;
	
		public LuaCallBackListenerTask(int luaListenerRegistryId, String phase, String type) {
			fLuaListenerRegistryId = luaListenerRegistryId;
			fType = type;
			fPhase = phase;
		}
	
		@Override
		public void executeUsing(CoronaRuntime runtime) {
			try {
	
				LuaState L = runtime.getLuaState();
	
				// -1 means no listener was registered
				if (-1 != fLuaListenerRegistryId) {
					
					// Fields are set at index -2 because each pushed string sits on top of the new
					// event table.
					CoronaLua.newEvent(L, "leadboltPlugin");
					L.pushString(fType);
					L.setField(-2, "type");
					L.pushString(fPhase);
					L.setField(-2, "phase");
					CoronaLua.dispatchEvent(L, fLuaListenerRegistryId, 0);
				}

			} catch (Exception ex) {
				// Any exception from building or dispatching the event is printed and swallowed,
				// so the listener simply does not fire.
				ex.printStackTrace();
			}

		}
		
	}
	
}
