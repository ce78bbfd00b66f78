/*
 * Bridges an ad SDK to Lua through an abstract base class. `registerModule` publishes eleven Lua
 * functions under `moduleName`. Show, hide, cache and init calls are forwarded to the subclass's
 * abstract methods. The `register*Callback` functions store a Lua function as a registry reference
 * in an int field. The `report*` and `notify*` methods dispatch a task through `TPNTaskDispatcher`
 * that looks that reference up and calls it on the runtime's Lua state. Until a callback is
 * registered its field stays 0, and the matching event is silently dropped.
 */
package br.com.draderex.tpnlibrary;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

public abstract class TPBannerInterstitialAdNetwork implements TPNLuaModule {
	protected abstract void	init(LuaState state);
	protected abstract void showBanner(LuaState state);
	protected abstract void hideBanner();
	protected abstract void cacheInterstitial(LuaState state);
	protected abstract void showInterstitial(LuaState state);
	
	/**
	 * Banner sizes come as width/height pairs for the phone, small tablet and large tablet
	 * variants. The type strings are the kind of ad passed to `reportAdsLoaded`.
	 */
	public static final int BANNER_AD_WIDTH = 320;
	public static final int BANNER_AD_HEIGHT = 50;
	public static final int SMALL_TABLET_BANNER_WIDTH = 480;
	public static final int SMALL_TABLET_BANNER_HEIGHT = 60;
	public static final int LARGE_TABLET_BANNER_WIDTH = 728;
	public static final int LARGE_TABLET_BANNER_HEIGHT = 90;
	public static final String TYPE_INTERSTITIAL = "interstitial";
	public static final String TYPE_BANNER = "banner";
	
	public static final String SMALL_TABLET_BANNER = "smallBanner";
	public static final String LARGE_TABLET_BANNER = "largeBanner";
	
	/**
	 * Both flags start false and change only when Lua calls `interstitialEnabled` or
	 * `setAutorefresh`; subclasses read them through `shouldDisplayInterstitial` and
	 * `isAutorefreshEnabled`.
	 */
	private boolean canShowInterstitial = false;
	private boolean autorefreshEnabled = false;
	
	/**
	 * Each callback field holds a `LUA_REGISTRYINDEX` reference id; 0 means nothing registered,
	 * and every dispatch checks for a value above 0 before calling.
	 */
	private int adsLoadedCallback = 0;
	private int didClickCallback = 0;
	private int didCloseCallback = 0;
	private int willBlockCallback = 0;
	
	public void registerModule(String moduleName, LuaState luaState)
	{
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
		  new initFunction(),
		  new registerAdsLoadedFunction(),
		  new registerDidClickFunction(),
		  new registerDidCloseFunction(),
		  new registerWillBlockUIFunction(),
		  new showInterstitialFunction(),
		  new cacheInterstitialFunction(),
		  new interstitialEnabledFunction(),
		  new showBannerFunction(),
		  new hideBannerFunction(),
		  new autorefreshEnabledFunction()
		};
		
		// Builds the module table from each function's `getName`, so the Lua names are those
		// strings, not the Java class names.
		luaState.register(moduleName, luaFunctions );
		luaState.pop( 1 ); // Pop table off stack
	}
	
	/**
	 * Calls the registered Lua function on the Corona runtime with two arguments, for example
	 * `(true, "banner")` or `(false, "interstitial")`, and discards any return values.
	 */
	protected final void reportAdsLoaded(boolean status, String type)
	{		
		TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask() {

			@Override
			public void executeUsing(CoronaRuntime runtime) {
				if(adsLoadedCallback > 0)
				{
					LuaState luaState = runtime.getLuaState();
					luaState.rawGet(LuaState.REGISTRYINDEX, adsLoadedCallback);
					luaState.pushBoolean(status);
					luaState.pushString(type);
					luaState.call(2, 0);
				}
			}
		});

	}
	
	/**
	 * Has the same effect as `notifyClick`: both fire `didClickCallback` with no arguments.
	 */
	protected final void reportDidClickEvent()
	{		
		TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask() {

			@Override
			public void executeUsing(CoronaRuntime runtime) {
				if(didClickCallback > 0)
				{
					LuaState luaState = runtime.getLuaState();
					luaState.rawGet(LuaState.REGISTRYINDEX, didClickCallback);
					luaState.call(0, 0);
				}
			}
		});

	}

	/**
	 * Has the same effect as `notifyClose`: both fire `didCloseCallback` with no arguments.
	 */
	protected final void reportDidCloseEvent()
	{	
		
		TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask() {

			@Override
			public void executeUsing(CoronaRuntime runtime) {
				if(didCloseCallback > 0)
				{
					LuaState luaState = runtime.getLuaState();
					luaState.rawGet(LuaState.REGISTRYINDEX, didCloseCallback);
					luaState.call(0, 0);
				}
			}
		});

	}
	
	/**
	 * Returns whatever Lua last passed to `interstitialEnabled`, or false if it was never called.
	 */
	protected final boolean shouldDisplayInterstitial()
	{
		return canShowInterstitial;
	}
	
	protected final boolean isAutorefreshEnabled()
	{
		return autorefreshEnabled;
	}

	
	protected final void notifyClick()
	{
		TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask() {

			@Override
			public void executeUsing(CoronaRuntime runtime) {
				LuaState l = runtime.getLuaState();
								
				if(didClickCallback > 0)
				{
					l.rawGet(LuaState.REGISTRYINDEX, didClickCallback);
					l.call(0, 0);
				}
				
			}
		});
	}
	
	protected final void notifyClose()
	{				
		TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask() {

			@Override
			public void executeUsing(CoronaRuntime runtime) {
				LuaState l = runtime.getLuaState();
				
				if(didCloseCallback > 0)
				{
					l.rawGet(LuaState.REGISTRYINDEX, didCloseCallback);
					l.call(0, 0);
				}
				
			}
		});
	}
	
	/**
	 * Unlike the other notify methods this one is not final, so a subclass may override it.
	 */
	protected void notifyWillBlockUI() {
		
		TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask() {

			@Override
			public void executeUsing(CoronaRuntime runtime) {
				if(willBlockCallback > 0)
				{
					LuaState l = runtime.getLuaState();
					l.rawGet(LuaState.REGISTRYINDEX, willBlockCallback);
					l.call(0, 0);
				}
				
			}
		});
	}
	
	
	
    /**
     * Passes the whole Lua state so the subclass reads its own arguments from the stack; it
     * returns no Lua values.
     */
    private class initFunction  implements NamedJavaFunction  {
     @Override
        public int invoke(LuaState luaState) {
         init(luaState);
         
            return 0;
     }
     @Override
        public String getName() {
            return "init";
     }
    }
    
   /**
    * Exposed to Lua as `registerAdsLoadedCallback(fn)`; the stored function later receives a
    * status boolean and a type string.
    */
   private class registerAdsLoadedFunction implements NamedJavaFunction {
       @Override
       public int invoke( LuaState luaState ) {
    	   
    	   // A failed type check is only printed, and the earlier callback is kept.
    	   try {
    		   luaState.checkType(1, LuaType.FUNCTION);
    	   } catch (Exception e) {
    		   e.printStackTrace();
    		   return 0;
    	   }   
   	
           // `ref` pops the top value, so the argument is copied to the top first and the original
           // stays at index 1.
           luaState.pushValue(1);
           // Each new registration releases the earlier reference and stores its own.
           if(adsLoadedCallback > 0) luaState.unref(LuaState.REGISTRYINDEX, adsLoadedCallback);
           adsLoadedCallback = luaState.ref(LuaState.REGISTRYINDEX);
           return 0;
       }
       @Override
       public String getName() {
           return "registerAdsLoadedCallback";
       }
   }
   
   /**
    * `checkBoolean` raises a Lua error when argument 1 is not a boolean, and then the flag keeps
    * its previous value.
    */
   private class interstitialEnabledFunction implements NamedJavaFunction {
       @Override
       public String getName() {
        	return "interstitialEnabled";
       }
       @Override
       public int invoke( LuaState luaState ) {

			canShowInterstitial = luaState.checkBoolean(1);
       	return 0;
       }
   }
   
   /**
    * Exposed to Lua as `setAutorefresh`; it only records the flag, and subclasses decide what it
    * means.
    */
   private class autorefreshEnabledFunction implements NamedJavaFunction {
       @Override
       public String getName() {
        	return "setAutorefresh";
       }
       @Override
       public int invoke( LuaState luaState ) {

			autorefreshEnabled = luaState.checkBoolean(1);
       	return 0;
       }
   }

   /**
    * This and the three functions below forward to the subclass and return nothing to Lua; only
    * `hideBanner` ignores the Lua arguments.
    */
   private class hideBannerFunction implements NamedJavaFunction {
       @Override
       public String getName() {
        	return "hideBanner";
       }
       @Override
       public int invoke( LuaState luaState ) {

       	hideBanner();
       	return 0;
       }
   }

   private class showBannerFunction implements NamedJavaFunction {
       @Override
       public String getName() {
        	return "showBanner";
       }
       @Override
       public int invoke( LuaState luaState ) {

       	showBanner(luaState);
       	return 0;
       }
   }

   private class cacheInterstitialFunction implements NamedJavaFunction {
       @Override
       public String getName() {
        	return "cacheInterstitial";
       }
       @Override
       public int invoke( LuaState luaState ) {

       	cacheInterstitial(luaState);
       	return 0;
       }
   }
   
   private class showInterstitialFunction implements NamedJavaFunction {
       @Override
       public String getName() {
        	return "showInterstitial";
       }
       @Override
       public int invoke( LuaState luaState ) {

       	showInterstitial(luaState);
       	return 0;
       }
   }
   
   /**
    * Exposed as `registerDidClickCallback(fn)`; the stored function is called with no arguments by
    * both `reportDidClickEvent` and `notifyClick`.
    */
   private class registerDidClickFunction implements NamedJavaFunction {

       @Override
       public int invoke( LuaState luaState ) {
    	   try {
    		   luaState.checkType(1, LuaType.FUNCTION);
    	   } catch (Exception e) {
    		   e.printStackTrace();
    		   return 0;
    	   }   
    	
           luaState.pushValue(1);
           // The earlier reference is released before it is overwritten, so repeated registration
           // does not pile up registry entries.
           if(didClickCallback > 0) luaState.unref(LuaState.REGISTRYINDEX, didClickCallback);
           didClickCallback = luaState.ref(LuaState.REGISTRYINDEX);
           return 0;
       }
       @Override
       public String getName() {
           return "registerDidClickCallback";
       }
   }

   
   /**
    * Exposed as `registerDidCloseCallback(fn)`; it is validated and replaced the same way as the
    * click callback.
    */
   private class registerDidCloseFunction implements NamedJavaFunction {
       @Override
       public int invoke( LuaState luaState ) {

    	   try {
    		   luaState.checkType(1, LuaType.FUNCTION);
    	   } catch (Exception e) {
    		   e.printStackTrace();
    		   return 0;
    	   }   
           luaState.pushValue(1);
           
           if(didCloseCallback > 0) luaState.unref(LuaState.REGISTRYINDEX, didCloseCallback);
           didCloseCallback = luaState.ref(LuaState.REGISTRYINDEX);
           return 0;
       }
       @Override
       public String getName() {
           return "registerDidCloseCallback";
       }
   }
   
/**
 * Exposed as `registerWillBlockUICallback(fn)`; the stored function is fired by
 * `notifyWillBlockUI` with no arguments.
 */
private class registerWillBlockUIFunction implements NamedJavaFunction {
       
	   @Override
       public int invoke( LuaState luaState ) {

		   try {
			   luaState.checkType(1, LuaType.FUNCTION);
		   } catch (Exception e) {
			   e.printStackTrace();
			   return 0;
		   }   
		   luaState.pushValue(1);
         
		   if(willBlockCallback > 0) luaState.unref(LuaState.REGISTRYINDEX, willBlockCallback);
		   willBlockCallback = luaState.ref(LuaState.REGISTRYINDEX);
         return 0;
      }
      @Override
      public String getName() {
          return "registerWillBlockUICallback";
      }
  }
}
