package plugin.leadbolt;

import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Lua function leadbolt.init(options). Stores the listener and Lua state that every later event
 * uses, then sends an init event.
 */
public class init implements NamedJavaFunction {
	 
	@Override
	public String getName() {
		
		return "init";
	}
	 
	@Override
	public int invoke(LuaState luaState) {
		try {
			Log.i( LeadboltCoronaClass.logTag, "INIT CALLED" );
	
			CoronaActivity coronaActivity = null;
		    if ( CoronaEnvironment.getCoronaActivity() != null ) {
			    coronaActivity = CoronaEnvironment.getCoronaActivity();
		    }
			
			if ( coronaActivity != null ) {
				if ( luaState.isTable( -1 ) ) { // our config table should be at -1
		            // get the listener 
		            luaState.getField( -1, "listener" );
		            
		            // A non-listener value leaves listenerRef as it was, so it stays -1 or keeps
		            // an earlier listener.
		            if ( CoronaLua.isListener( luaState, -1, "leadboltPlugin" ) ) {
		            	LeadboltCoronaClass.listenerRef = CoronaLua.newRef( luaState, -1 ); // -1 from getField
		            }	            
		            // Stored even when no listener was found, because dispatchEvent builds its
		            // dispatcher from it.
		            LeadboltCoronaClass.luaState = luaState;
		            
		            // Pops only the listener field; the options table stays on the stack.
		            luaState.pop( 1 ); // 1 getField
		        }
		        else {
		        	// invalid or missing configuration options table
		        	Log.i( LeadboltCoronaClass.logTag, "leadbolt.init( options ) options table expected, got " + luaState.typeName(-1 ) );
		        }
				
		        // Construct a runtime task that will cause our listener to be invoked and pass in the event name.
		        // Note that Lua listener callbacks *must* be run on the Corona runtime thread.
				final CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher( luaState );
				
				Runnable runnableActivity = new Runnable() {
				    public void run() {
				    	// listenerRef is read when this runs. If it is still -1, the init event
				    	// reaches no one, as also happens when the options table is missing.
						dispatcher.send( new LeadboltCoronaClass.LuaCallBackListenerTask( LeadboltCoronaClass.listenerRef, "success", "init" ) );
				    }
				};
				coronaActivity.runOnUiThread( runnableActivity );
			}
			
		} catch ( Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}

}
