/* Stand-in for the StartApp SDK's Ad: an ad and its loading state. */
package com.startapp.android.publish;

public interface Ad {
	enum AdState {
		UN_INITIALIZED,
		PROCESSING,
		READY
	}

	AdState getState();
}
