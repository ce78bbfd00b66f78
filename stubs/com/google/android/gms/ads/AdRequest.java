/* Stand-in for Google Mobile Ads' AdRequest and its Builder. */
package com.google.android.gms.ads;

public class AdRequest {
	public static final int ERROR_CODE_INVALID_REQUEST = 1;

	private AdRequest() {
	}

	public static class Builder {
		public Builder tagForChildDirectedTreatment(boolean childDirected) {
			// The flag is dropped here, unlike the SDK.
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
