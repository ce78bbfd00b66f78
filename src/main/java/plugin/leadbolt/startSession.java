/*
 * Lua function startSession(appFireworksId) that, on the UI thread, starts an AppTracker session
 * with the string at stack index 1. It then registers LeadboltCoronaClass.leadboltEventHandler as
 * the module listener, and only after that do module callbacks reach the Lua listener stored by
 * init. A missing or non-string id is logged, and the runnable then does nothing. Returns 0, so
 * Lua gets no values.
 */
package plugin.leadbolt;

import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.apptracker.android.track.AppTracker;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class startSession implements NamedJavaFunction {
	
	@Override
	public String getName() {
		
		return "startSession";
	}
	
	@Override
	public int invoke(LuaState luaState) {
		try {
			Log.i( LeadboltCoronaClass.logTag, "START SESSION CALLED" );
			
			CoronaActivity coronaActivity = null;
		    if ( CoronaEnvironment.getCoronaActivity() != null ) {
			    coronaActivity = CoronaEnvironment.getCoronaActivity();
		    }
		    
		    String appFireworksId = null;
		    if ( luaState.isString( 1 ) ) {			    	
		    	appFireworksId = luaState.toString( 1 );
		    	
		    } else {
    			Log.i( LeadboltCoronaClass.logTag, "leadbolt.startSession( appFireworksId ) appFireworks Id expected, got " + luaState.typeName( 1 ) );
		    }
		    
		    // final copies for use inside the runnable
		    final String theAppFireworksId = appFireworksId;
		    final CoronaActivity theActivity = coronaActivity;
		    
			Runnable runnableActivity = new Runnable() {
			    public void run() {
			    	try {
	
			    		// A null id skips both the session start and the listener registration.
			    		if ( theAppFireworksId != null )
			    		{
			    			AppTracker.startSession(theActivity.getApplicationContext(), theAppFireworksId);
							
							// Set after startSession and inside the same guard, so on this path
							// callbacks are hooked up only once a session has been started.
							AppTracker.setModuleListener( LeadboltCoronaClass.leadboltEventHandler );			    		
			    		}
			    		
			    	} catch ( Exception ex ) {
			    		Log.i( LeadboltCoronaClass.logTag, "GOT EXCEPTION, SEE BELOW" );
			    		Log.i( LeadboltCoronaClass.logTag, ex.toString() );
			    		ex.printStackTrace();
			    	}
					
			    }
			};
			if ( coronaActivity != null ) {
				coronaActivity.runOnUiThread( runnableActivity );
			}
		} catch ( Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}
	
}
