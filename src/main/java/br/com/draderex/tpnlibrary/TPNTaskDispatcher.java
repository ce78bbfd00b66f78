/*
 * Keeps one static `CoronaRuntimeTaskDispatcher` for the whole library. `dispatchTask` forwards
 * tasks to it once it is set and logs an error otherwise. `runOnUiThread` posts work to the Corona
 * activity's UI thread.
 */
package br.com.draderex.tpnlibrary;

import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;

/**
 * Utility static class to dispatch tasks where/when needed
 *
 */
public class TPNTaskDispatcher {
	
	/**
	 * Stays null until `setCoronaRuntimeTaskDispatcher` is called. A later call replaces it.
	 */
	private static CoronaRuntimeTaskDispatcher taskDispatcher = null;
	
	public static void setCoronaRuntimeTaskDispatcher(CoronaRuntimeTaskDispatcher coronaRuntimeTaskDispatcher) {
		taskDispatcher = coronaRuntimeTaskDispatcher;
	}
	
	public static void dispatchTask(CoronaRuntimeTask task){
		if (taskDispatcher != null){
			taskDispatcher.send(task);
		} else {
			// Without a dispatcher, the task is dropped and only logged.
			Log.e("TPLibrary", "Calling dispatch task before initializing");
		}
	}
	

    public static void runOnUiThread(Runnable runnable) {
		CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
        coronaActivity.runOnUiThread(runnable);
    }
}
