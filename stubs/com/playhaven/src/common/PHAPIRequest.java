/* Stand-in for the PlayHaven SDK's PHAPIRequest: the base of requests, with the delegate told how a request ended. */
package com.playhaven.src.common;

import org.json.JSONObject;

public class PHAPIRequest {
	public interface Delegate {
		void requestSucceeded(PHAPIRequest request, JSONObject response);
		void requestFailed(PHAPIRequest request, Exception error);
	}
}
