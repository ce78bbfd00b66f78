/*
 * Lua function loadModule(location) that passes the string at stack index 1 to
 * AppTracker.loadModule on the UI thread. A non-string argument is only logged, and the call is
 * still posted with a null location. Nothing runs without a Corona activity, and invoke returns 0,
 * so Lua gets no values.
 */
package plugin.leadbolt;

import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.apptracker.android.track.AppTracker;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class loadModule implements NamedJavaFunction {
	
	@Override
	public String getName() {
		
		return "loadModule";
	}
	
	@Override
	public int invoke(LuaState luaState) {
		try {
			Log.i( LeadboltCoronaClass.logTag, "LOAD MODULE CALLED" );
			
			CoronaActivity coronaActivity = null;
		    if ( CoronaEnvironment.getCoronaActivity() != null ) {
			    coronaActivity = CoronaEnvironment.getCoronaActivity();
		    }
		    
		    // Stays null when argument 1 is missing or not a string.
		    String locationCode = null;
		    if ( luaState.isString( 1 ) ) {			    	
		    	locationCode = luaState.toString( 1 );
		    	
		    } else {
    			Log.i( LeadboltCoronaClass.logTag, "leadbolt.loadModule( location ) location expected, got " + luaState.typeName( 1 ) );
		    }
		    
		    // final copies for use inside the runnable
		    final String theLocationCode = locationCode;
		    // Never null when run executes, because the runnable is posted only through this same
		    // activity.
		    final CoronaActivity theActivity = coronaActivity;
		    
			Runnable runnableActivity = new Runnable() {
			    public void run() {
			    	try {
					    
			    		AppTracker.loadModule(theActivity.getApplicationContext(), theLocationCode);
			    		
					    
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
