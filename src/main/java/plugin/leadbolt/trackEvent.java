/*
 * Lua function trackEvent(options) that reads eventName, value, currencyCode and ref from the
 * options table on top of the stack and reports them to AppTracker on the UI thread. A
 * currencyCode makes the call a transaction; otherwise a numeric value makes it a plain event;
 * with neither, nothing is sent. Each field is fetched with getField and popped at once, so the
 * table stays at index -1 for the next read, and the table itself is popped afterwards. Returns 0,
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

public class trackEvent implements NamedJavaFunction {
	
	@Override
	public String getName() {
		
		return "trackEvent";
	}
	
	@Override
	public int invoke(LuaState luaState) {
		try {
			Log.i( LeadboltCoronaClass.logTag, "TRACK EVENT CALLED" );
			
			CoronaActivity coronaActivity = null;
		    if ( CoronaEnvironment.getCoronaActivity() != null ) {
			    coronaActivity = CoronaEnvironment.getCoronaActivity();
		    }
		    
		    final Context coronaApplicationContext = CoronaEnvironment.getApplicationContext();

		    String eventName = null;
		    String currencyCode = null;
		    String ref = null;
		    // Stays 0 when value is absent, and a transaction then still sends 0.
		    float value = 0;

		    boolean isTransaction = false;
		    boolean hasSetValue = false;
			// Get the options table
		    if ( luaState.isTable( -1 ) ) {
		    	
		    	// When the top of the stack is not a table, no field is read, both flags stay
		    	// false and the runnable sends nothing.
		    	luaState.getField( -1, "eventName" );
		    	if ( luaState.isString( -1 ) ) {
			    	eventName = luaState.toString( -1 );
		    	} else {
		    		Log.i( LeadboltCoronaClass.logTag, "leadbolt.trackEvent( options ) eventName key/value pair expected, got " + luaState.typeName(-1 ) );
		    	}
		    	luaState.pop( 1 ); // 1 getField
		    	
		    	luaState.getField( -1, "value" );
		    	if ( luaState.isNumber( -1 ) ) {
			    	// The Lua number arrives as a double and is narrowed to float, so for example
			    	// 0.1 becomes the nearest float.
			    	value = (float) luaState.toNumber( -1 );
			    	hasSetValue = true;
		    	}
		    	luaState.pop( 1 ); // 1 getField
		    	
		    	luaState.getField( -1, "currencyCode" );
		    	if ( luaState.isString( -1 ) ) {
			    	currencyCode = luaState.toString( -1 );
			    	// A currency code alone is enough to send a transaction; the value need not be
			    	// set.
			    	isTransaction = true;
		    	} else {
		    		Log.i( LeadboltCoronaClass.logTag, "leadbolt.trackEvent( options ) - Warning, if you intend on sending a transaction you must pass a currencyCode key/value pair" );
		    	}
		    	luaState.pop( 1 ); // 1 getField
		    	
		    	luaState.getField( -1, "ref" );
		    	if ( luaState.isString( -1 ) ) {
			    	ref = luaState.toString( -1 );
		    	} else {
		    		Log.i( LeadboltCoronaClass.logTag, "leadbolt.trackEvent( options ) ref key/value pair expected, got " + luaState.typeName(-1 ) );
		    	}
		    	luaState.pop( 1 ); // 1 getField

		    	
		    	// Pops the caller's options table; this happens only when it was a table.
		    	luaState.pop( 1 ); // the options table
		    }
			    
		    // final copies for use inside the runnable
		    final String theEventName = eventName;
		    final String theCurrencyCode = currencyCode;
		    final String theRef = ref;
		    final float theValue = value;
		    
		    // we need isTransaction set as final to use in run
		    final boolean fIsTransaction = isTransaction;

		    // we need hasSetValue as final to use in run
		    final boolean fHasSetValue = hasSetValue;
		    
			Runnable runnableActivity = new Runnable() {
			    public void run() {
			    	try {
			    		
			    		// Example: {eventName="level", value=3} gives event(context, "level", 3.0,
			    		// null), while {eventName="buy", value=2.5, currencyCode="USD", ref="r1"}
			    		// gives transaction(context, "buy", 2.5, "USD", "r1").
			    		if ( fIsTransaction ) {
			    			AppTracker.transaction(coronaApplicationContext, theEventName, theValue, theCurrencyCode, theRef);
			    		} else if ( fHasSetValue ) {
			    			AppTracker.event(coronaApplicationContext, theEventName, theValue, theRef);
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
