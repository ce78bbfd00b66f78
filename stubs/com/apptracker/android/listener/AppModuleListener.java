/* Stand-in for the Leadbolt AppTracker SDK's AppModuleListener: the module callbacks AppTracker
 * answers with (type is the module's location code). */
package com.apptracker.android.listener;

public interface AppModuleListener {
	void onModuleLoaded(String type);

	void onModuleClosed(String type);

	void onModuleFailed(String type, String failType, boolean canDisplay);

	void onModuleCached(String type);
}
