/* Stand-in for the Supersonic mediation SDK's IntegrationHelper: there is no adapter to check, so it logs one line. */
package com.supersonic.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {
	public static void validateIntegration(Activity activity) {
		Log.i("IntegrationHelper", "validateIntegration: no mediation adapters in the stand-in SDK");
	}
}
