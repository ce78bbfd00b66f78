/*
 * Base class for ad networks that split their banner and interstitial handling into `WrapperBase`
 * objects. `registerModule` first publishes `init`, `registerBlockInterface` and
 * `registerVideoCallbacks` under the module name. It then builds the wrapper list through the
 * subclass's `addWrappers` and lets each wrapper register under the same name. The notify methods
 * dispatch tasks through `TPNTaskDispatcher` that call Lua functions stored as registry
 * references, skipping any that are still 0.
 */
package br.com.draderex.tpnlibrary;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

public abstract class TPNAdNetwork implements TPNLuaModule {
	protected abstract void	init(LuaState state);
	/**
	 * Null until `registerModule` runs, so `addWrappers` is the earliest point where a subclass
	 * can add to it.
	 */
	protected ArrayList<WrapperBase> wrappers;
	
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
	 * Registry reference ids that default to 0, meaning not registered; each notify method checks
	 * for a value above 0.
	 */
	private int videoStartedCallbackIndex;
	private int videoEndedCallbackIndex;
	private int blockInterfaceIndex;
	
	protected void notifyBlockInterface() {
		TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask() {

			@Override
			public void executeUsing(CoronaRuntime runtime) {
				if(blockInterfaceIndex > 0)
				{
					LuaState l = runtime.getLuaState();
					l.rawGet(LuaState.REGISTRYINDEX, blockInterfaceIndex);
					l.call(0, 0);
				}
			}
		});
	}
	
	/**
	 * Calls the first function passed to `registerVideoCallbacks`; `notifyVideoEnded` calls the
	 * second.
	 */
	protected void notifyVideoStarted() {
		TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask() {

			@Override
			public void executeUsing(CoronaRuntime runtime) {
				if(videoStartedCallbackIndex > 0)
				{
					LuaState l = runtime.getLuaState();
					l.rawGet(LuaState.REGISTRYINDEX, videoStartedCallbackIndex);
					l.call(0, 0);
				}
			}
		});
	}
	
	protected void notifyVideoEnded() {
		TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask() {

			@Override
			public void executeUsing(CoronaRuntime runtime) {
				if(videoEndedCallbackIndex > 0)
				{
					LuaState l = runtime.getLuaState();
					l.rawGet(LuaState.REGISTRYINDEX, videoEndedCallbackIndex);
					l.call(0, 0);
				}
			}
		});
	}
	
	@Override
	public void registerModule(String moduleName, LuaState luaState)
	{
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
		  new initFunction(),
		  new registerBlockInterfaceFunction(),
		  new registerVideoCallbacksFunction()
		};
		luaState.register(moduleName, luaFunctions );
		luaState.pop( 1 ); // Pop table off stack
		
		// The list must exist before `addWrappers`, because subclasses append to it there.
		wrappers = new ArrayList<WrapperBase>();
		addWrappers();
		for (WrapperBase wrapper : wrappers) {
			wrapper.registerModule(moduleName, luaState);
		}
	}
	
	protected abstract void addWrappers();
	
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
    
    private class registerBlockInterfaceFunction implements NamedJavaFunction {
	    @Override
	    public int invoke( LuaState luaState ) {

			// Trims extra arguments, or pads with nil, so the function sits on top for `ref`; a
			// non-function raises a Lua error before any reference is taken.
			luaState.setTop(1);
			luaState.checkType(1, LuaType.FUNCTION);

	        blockInterfaceIndex = luaState.ref(LuaState.REGISTRYINDEX);
	        return 0;
	    }
		@Override
		public String getName() {
			return "registerBlockInterface";
		}
	}
    
    private class registerVideoCallbacksFunction implements NamedJavaFunction {
		@Override
		public int invoke(LuaState luaState) {

			// Forces exactly two stack slots; a missing second argument becomes nil and fails the
			// check below.
			luaState.setTop(2);
			luaState.checkType(1, LuaType.FUNCTION);
			luaState.checkType(2, LuaType.FUNCTION);

			// ref pops the top value, so the second argument is taken first
			videoEndedCallbackIndex = luaState.ref(LuaState.REGISTRYINDEX);
			videoStartedCallbackIndex = luaState.ref(LuaState.REGISTRYINDEX);
			
			return 0;
		}

		@Override
		public String getName() {
			return "registerVideoCallbacks";
		}
		
	}
}
