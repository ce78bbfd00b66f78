/*
 * Puts a Google +1 button over the Corona view, pointing at the app's Play Store page, and drives
 * it from three Lua functions. init stores the bundle id used to build the store URL and registers
 * a runtime listener once. createPlusOneButton reads position, size and annotation from Lua and
 * posts the build to the activity's UI thread, where any earlier button is removed first. The
 * button and its wrapping layout are shared fields that are set together when created and cleared
 * together by removeButton. Order matters: the URL is built from the bundle that init stored, and
 * after a resume the listener re-initializes a live button with that same URL.
 */
package br.com.draderex.tpnlibrary;

import android.widget.RelativeLayout;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.google.android.gms.plus.PlusOneButton;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class TPNGooglePlus implements TPNLuaModule
{
	/**
	 * Joined with appBundle to form the page URL, so a bundle of "com.example.game" yields this
	 * prefix followed by that id.
	 */
	private static final String MARKET_PREFIX = "https://play.google.com/store/apps/details?id=";
	/**
	 * The same code is passed both when the button is created and when it is re-initialized on
	 * resume.
	 */
	private static final int PLUS_ONE_REQUEST_CODE = 0;
    private PlusOneButton oneButton;
    private CoronaRuntimeEventHandler coronaRuntimeEventHandler;
    private RelativeLayout buttonLayout;
    private String appBundle;
    private CoronaActivity coronaActivity;

    @Override
    public void registerModule(String name, LuaState L) {
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] { new createPlusOneButtonFunction(), new removePlusOneButtonFunction(), new initFunction() };
        // register leaves the module table on the Lua stack, so the pop that follows keeps the
        // stack balanced for the caller.
        L.register(name, luaFunctions);
		L.pop(1);
    }
    
    @Override
    public String getModuleName() {
        return "TPNGooglePlus";
    }
    
    private class initFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "init";
        }

        @Override
        public int invoke(LuaState L) {
            // Only a string first argument replaces the bundle, so a later init with no argument
            // keeps the id from an earlier call.
            if (L.isString(1)) appBundle = L.checkString(1);
            // The null check stops repeated init calls from adding a second listener, and
            // onExiting clears the field so that a new runtime can register again.
            if (coronaRuntimeEventHandler == null) {
                coronaRuntimeEventHandler = new CoronaRuntimeEventHandler();
                CoronaEnvironment.addRuntimeListener(coronaRuntimeEventHandler);
            }
            return 0;
        }
    }

    private class removePlusOneButtonFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "removePlusOneButton";
        }

        @Override
        public int invoke(LuaState L) {
            // View changes must happen on the Android UI thread, so the removal is posted there
            // instead of running on the Lua caller's thread.
            CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeButton();
                }
            });
            return 0;
        }
    }

    private class createPlusOneButtonFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "createPlusOneButton";
        }

        @Override
        public int invoke(LuaState L) {
            // checkInteger raises a Lua error when an argument is missing or not a number, so
            // nothing is posted in that case; size and annotation are passed unchanged to
            // PlusOneButton.
            int x = L.checkInteger(1);
            int y = L.checkInteger(2);
            int size = L.checkInteger(3);
            int annotationLocation = L.checkInteger(4);
            // Kept in a field so that the poster, removeButton and the resume handler all use the
            // same activity.
            coronaActivity = CoronaEnvironment.getCoronaActivity();
            coronaActivity.runOnUiThread(new CreateButtonPoster(x, y, size, annotationLocation));
            return 0;
        }
    }

    /**
     * Copies the four Lua values, which are read on the calling thread but only used later when
     * this runs on the UI thread.
     */
    private class CreateButtonPoster implements Runnable {
        private int x, y, size, annotationLocation;
        public CreateButtonPoster(int x, int y, int size, int annLocation) {
            this.x = x;
            this.y = y;
            this.size = size;
            this.annotationLocation = annLocation;
        }

        @Override
        public void run() {
            // Clearing first means a second create replaces the button rather than stacking
            // another one on the overlay.
            removeButton();
            oneButton = new PlusOneButton(coronaActivity);
            oneButton.setSize(this.size);
            oneButton.setAnnotation(annotationLocation);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Margins are pixels from the wrapper's top-left corner, so x=20 and y=40 put the
            // button 20 px from the left and 40 px from the top.
            params.leftMargin = x;
            params.topMargin = y;
            buttonLayout = new RelativeLayout(coronaActivity);
            buttonLayout.addView(oneButton, params);
            coronaActivity.getOverlayView().addView(buttonLayout);
            // The button is initialized only after it is attached to the overlay.
            oneButton.initialize(MARKET_PREFIX + appBundle, PLUS_ONE_REQUEST_CODE);
        }
    }

    private class CoronaRuntimeEventHandler implements CoronaRuntimeListener {
        @Override
        public void onLoaded(CoronaRuntime runtime) {
            
        }

        @Override
        public void onStarted(CoronaRuntime runtime) {

        }

        @Override
        public void onResumed(CoronaRuntime runtime) {
            // The field is tested again inside the runnable because removeButton may clear it
            // between posting and running.
            if (oneButton != null) coronaActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (oneButton != null) oneButton.initialize(MARKET_PREFIX + appBundle, PLUS_ONE_REQUEST_CODE);
                }
            });
        }

        @Override
        public void onSuspended(CoronaRuntime runtime) {

        }

        @Override
        public void onExiting(CoronaRuntime runtime) {
            CoronaEnvironment.removeRuntimeListener(this);
            coronaRuntimeEventHandler = null;
        }
    }

    /**
     * Acts only when both fields are set, so repeated calls are harmless; every caller in this
     * class reaches it from a Runnable on the UI thread.
     */
    public void removeButton() {
        if (oneButton != null && buttonLayout != null) {
            buttonLayout.removeView(oneButton);
            coronaActivity.getOverlayView().removeView(buttonLayout);
            oneButton = null;
            buttonLayout = null;
        }
    }
}
