package plugin.pasteboard;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/*
 This function allows the user to specify the allowed types of objects to be stored in the pasteboard.

 @param pasteboardTypes An optional array of values specifying which types of objects can be committed to the pasteboard.
 Recognized values are "string" and "url"; other values are ignored. Passing nil disallows all types.
 The default pasteboard types are string and URL.
 */
public class setAllowedTypes implements NamedJavaFunction{

	public String getName()
	{
		return "setAllowedTypes";
	}
	
	/**
	 * Reads the value on top of the Lua stack and always returns 0 results. A table replaces both
	 * flags, nil clears both, and any other value leaves them unchanged.
	 */
	public int invoke(LuaState L)
	{
		int i = 0;	
		String typeString;
		int totalTypes = 0;
		try {			
			//check if parameter is a table
			if (L.isTable(-1))
			{
				//if it's a table, clear last selection
				shared.canPasteString = false;
				shared.canPasteUrl = false;
				
				//count how many elements there are in the array
				totalTypes =  L.length(-1);
			}	
			
			// An empty table skips the loop, so both types stay disallowed.
			if (totalTypes > 0)
			{			
				// Lua arrays are 1-based. Each rawGet is popped, which keeps the table at -1 for
				// the next index.
				for (i = 1; i <= totalTypes; i++)
				{
					//push next object reference onto the Stack
					L.rawGet(-1, i);
					
					//set value of typeString to the String considering the reference on the Stack
					typeString = L.toString(-1);	
					
					
					// Matching ignores case, so "URL" counts; unrecognized names and entries that
					// are not strings set nothing.
					if ("string".equalsIgnoreCase(typeString))
					{
						shared.canPasteString = true;
					}
					if ("url".equalsIgnoreCase(typeString))
					{
						shared.canPasteUrl = true;
					}
					
					//remove last object reference from the Stack
					L.pop(1);
				}		
			}	
			
			//if parameter isn't table, then it should be nil
			if (L.isNil(-1))
			{
				//if it's nil, disallow all types
				shared.canPasteString = false;
				shared.canPasteUrl = false;
			}		
		}
		catch (Exception ex) 
		{ 
			ex.printStackTrace();
		}
		
		return 0;
	}
	
}
