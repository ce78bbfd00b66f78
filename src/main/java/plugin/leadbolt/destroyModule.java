/*
 * Lua function destroyModule that posts AppTracker.destroyModule to the UI thread when a Corona
 * activity exists. It reads no arguments, logs rather than throws on failure, and returns 0, so
 * Lua gets no values.
 */
package plugin.leadbolt;

import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.apptracker.android.track.AppTracker;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class destroyModule implements NamedJavaFunction {
	
	@Override
	public String getName() {
		
		return "destroyModule";
	}
	
	@Override
	public int invoke(LuaState luaState) {
		try {
			Log.i( LeadboltCoronaClass.logTag, "DESTROY MODULE CALLED" );
			
			CoronaActivity coronaActivity = null;
		    if ( CoronaEnvironment.getCoronaActivity() != null ) {
			    coronaActivity = CoronaEnvironment.getCoronaActivity();
		    }
		    
		    
			// The runnable executes after invoke returns, so Lua never sees whether the call
			// succeeded.
			Runnable runnableActivity = new Runnable() {
			    public void run() {
			    	try {
			    		
						AppTracker.destroyModule();
				    	
			    	} catch ( Exception ex ) {
			    		Log.i( LeadboltCoronaClass.logTag, "GOT EXCEPTION, SEE BELOW" );
			    		Log.i( LeadboltCoronaClass.logTag, ex.toString() );
			    		ex.printStackTrace();
			    	}
			    	
			    	// Reached whether or not destroyModule threw, since the catch above does not
			    	// return.
			    	Log.i( LeadboltCoronaClass.logTag, "PAST ADDING LEADBOLT EVENT LISTENERS" );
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
