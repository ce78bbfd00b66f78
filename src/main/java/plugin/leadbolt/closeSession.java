/*
 * Lua function closeSession that posts AppTracker.closeSession, with the Corona application
 * context and true, to the UI thread. It reads no arguments, and nothing is posted when no Corona
 * activity exists. Exceptions are logged rather than raised to Lua, and invoke always returns 0,
 * so Lua gets no values.
 */
package plugin.leadbolt;

import android.content.Context;
import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.apptracker.android.track.AppTracker;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class closeSession implements NamedJavaFunction {
	
	@Override
	public String getName() {
		
		return "closeSession";
	}
	
	@Override
	public int invoke(LuaState luaState) {
		try {
			Log.i( LeadboltCoronaClass.logTag, "CLOSE SESSION CALLED" );
			
			CoronaActivity coronaActivity = null;
		    if ( CoronaEnvironment.getCoronaActivity() != null ) {
			    coronaActivity = CoronaEnvironment.getCoronaActivity();
		    }
		    
		    final Context coronaApplicationContext = CoronaEnvironment.getApplicationContext();
		    
			Runnable runnableActivity = new Runnable() {
			    public void run() {
			    	try {
	
						// Runs later on the UI thread, after invoke has already returned to Lua,
						// so a failure here cannot reach the caller.
						AppTracker.closeSession(coronaApplicationContext, true);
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
