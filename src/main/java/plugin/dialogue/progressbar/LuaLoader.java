/*
 * Shows or hides a non-cancelable progress dialog from Lua. invoke registers setActivityIndicator,
 * which posts work to the Corona activity's UI thread. There the requested state is compared with
 * currentStatus, and the dialog is built from the progressbar_dialogue layout on first need, then
 * shown or dismissed. A runtime listener added in the constructor clears the dialog when the
 * runtime exits, so the next show builds a fresh one.
 */
package plugin.dialogue.progressbar;

import android.app.AlertDialog;
import android.view.LayoutInflater;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class LuaLoader implements JavaFunction {
    /**
     * Built on first use by createDialog and set back to null in onExiting.
     */
    private AlertDialog dialog = null;
    /**
     * Last state requested by Lua; a repeated request for the same state does nothing.
     */
    private boolean currentStatus = false;

    private CoronaRuntimeEventHandler coronaRuntimeEventHandler = new CoronaRuntimeEventHandler();

    public LuaLoader() {
        CoronaEnvironment.addRuntimeListener(coronaRuntimeEventHandler);
    }

    public void createDialog() {
        // The dialog is tied to the Corona activity and made non-cancelable, so the back key does
        // not close it and only a hide request from Lua dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(CoronaEnvironment.getCoronaActivity());
        // Get the layout inflater
        LayoutInflater inflater = CoronaEnvironment.getCoronaActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(inflater.inflate(R.layout.progressbar_dialogue, null))
                .setCancelable(false);
        dialog = builder.create();
    }

    public int invoke(LuaState L) {
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]{new setActivityIndicatorFunction()};
        String libName = L.toString(1);
        L.register(libName, luaFunctions);
        return 1;
    }

    private class setActivityIndicatorFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "setActivityIndicator";
        }

        @Override
        public int invoke(LuaState L) {
            // toBoolean treats nil or a missing argument as false, so calling with no argument
            // hides the indicator.
            final boolean shouldShow = L.toBoolean(1);
            CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(shouldShow!= currentStatus) {
                        currentStatus = shouldShow;
                        if(dialog==null)
                            createDialog();
                        if(shouldShow)
                            dialog.show();
                        else
                            dialog.dismiss();
                    }
                }
            });
            return 0;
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
        }

        @Override
        public void onSuspended(CoronaRuntime runtime) {

        }

        @Override
        public void onExiting(CoronaRuntime runtime) {
            dialog = null;
        }
    }
}
