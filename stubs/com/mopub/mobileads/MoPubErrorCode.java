/* Stand-in for the MoPub SDK's MoPubErrorCode: the reasons its stand-ins report for failed loads and shows. */
package com.mopub.mobileads;

public enum MoPubErrorCode {
	MISSING_AD_UNIT_ID,
	NOT_INITIALIZED,
	AD_NOT_READY
}
