/*
 * Exposes the MobileCore SDK's interstitial unit to Lua. init reads a developer hash and, on the
 * UI thread, initializes the SDK for interstitials and registers a listener that turns ready and
 * load-error events into loaded notifications. Show and cache either call the SDK or report a
 * close or a failed load right away. registerModule adds registerRemoveBackKeyListener to the base
 * functions. That function stores a Lua callback in the registry, which runs through the task
 * dispatcher after a shown interstitial is confirmed with any type other than INTERSTITIAL_BACK.
 */
package br.com.draderex.tpnlibrary;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ironsource.mobilcore.AdUnitEventListener;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

public class TPNMobileCore extends TPNAdNetwork implements TPNInterstitialNetwork {
    private InterstitialWrapper interstitialWrapper;
    /**
     * Holds 0 until a callback is registered, and dispatchRemoveBackKeyListener does nothing while
     * it is 0.
     */
    private int removeBackKeyListenerCallbackIndex = 0;
    private AdUnitEventListener eventListener  = new AdUnitEventListener() {
        @Override
        public void onAdUnitEvent(MobileCore.AD_UNITS adUnit, EVENT_TYPE eventType, MobileCore.AD_UNIT_TRIGGER unitTrigger) {
            // Only interstitial events are handled; other ad units, and event types other than
            // ready and load error, are ignored.
            if(adUnit.equals(MobileCore.AD_UNITS.INTERSTITIAL)) {
                switch (eventType){
                    case AD_UNIT_READY:
                        interstitialWrapper.notifyInterstitialLoaded(true);
                        break;
                    case AD_UNIT_LOAD_ERROR:
                        interstitialWrapper.notifyInterstitialLoaded(false);
                        break;
                }
            }
        }
    };

    @Override
    protected void init(LuaState state) {
        // checkString raises a Lua error for a missing or non-string hash before anything is
        // posted.
        final String devHash = state.checkString(1);
        TPNTaskDispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MobileCore.init(CoronaEnvironment.getCoronaActivity(), devHash, MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.INTERSTITIAL);
                MobileCore.registerAdUnitEventListener(eventListener);
            }
        });
    }

    private void dispatchRemoveBackKeyListener(){
        if(removeBackKeyListenerCallbackIndex != 0)
        TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime coronaRuntime) {
                LuaState L = coronaRuntime.getLuaState();
                L.rawGet(LuaState.REGISTRYINDEX, removeBackKeyListenerCallbackIndex);
                L.call(0, 0);
            }
        });
    }

    @Override
    public void showInterstitial(LuaState L) {
        // Readiness is checked on the calling thread before posting; when nothing is ready, a
        // close is reported immediately.
        if(MobileCore.isReady(MobileCore.AD_UNITS.INTERSTITIAL)) {
            TPNTaskDispatcher.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MobileCore.showInterstitial(CoronaEnvironment.getCoronaActivity(), MobileCore.AD_UNIT_TRIGGER.MAIN_MENU, new CallbackResponse() {
                        @Override
                        public void onConfirmation(MobileCore.AD_UNIT_TRIGGER ad_unit_trigger, TYPE type) {
                            // A back-button dismissal skips the callback, while any other
                            // confirmation runs it; a close is reported in both cases.
                            if(type != TYPE.INTERSTITIAL_BACK)
                                dispatchRemoveBackKeyListener();
                            interstitialWrapper.notifyInterstitialClosed();
                        }
                    });
                }
            });
        } else {
            interstitialWrapper.notifyInterstitialClosed();
        }
    }

    @Override
    public void cacheInterstitial(LuaState L) {
        TPNTaskDispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When the main-menu trigger is disabled, a failed load is reported at once and no
                // load is requested.
                if(MobileCore.isTriggerDisabled(MobileCore.AD_UNITS.INTERSTITIAL, MobileCore.AD_UNIT_TRIGGER.MAIN_MENU)) {
                    interstitialWrapper.notifyInterstitialLoaded(false);
                } else {
                    MobileCore.loadAdUnit(MobileCore.AD_UNITS.INTERSTITIAL);
                }
            }
        });
    }

    @Override
    public boolean hasInterstitialReady(LuaState L) {
        // Always returns false, so Lua can learn readiness only from loaded notifications.
        return false;
    }

    private class registerRemoveBackKeyListenerFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "registerRemoveBackKeyListener";
        }
        @Override
        public int invoke(LuaState L) {
            // setTop(1) drops any extra arguments, so the checked function is on top when ref pops
            // it into the registry; a later call replaces the stored index.
            L.setTop(1);
            L.checkType(1, LuaType.FUNCTION);
            removeBackKeyListenerCallbackIndex = L.ref(LuaState.REGISTRYINDEX);
            return 0;
        }
    }

    @Override
    public void registerModule(String name, LuaState L) {
        // Base functions are registered first, then the extra function under the same name; the
        // pop removes the table that register left on the stack.
        super.registerModule(name, L);
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] { new registerRemoveBackKeyListenerFunction() };
        L.register(name, luaFunctions);
        L.pop(1);
    }

    @Override
    protected void addWrappers() {
        wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
    }

    @Override
    public String getModuleName() {
        return "TPNMobileCore";
    }
}
