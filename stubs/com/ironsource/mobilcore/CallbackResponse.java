/* Stand-in for the mobileCore SDK's CallbackResponse: how a shown interstitial ended. */
package com.ironsource.mobilcore;

public interface CallbackResponse {
	enum TYPE {
		INTERSTITIAL_CLOSE,
		INTERSTITIAL_BACK,
		INTERSTITIAL_NOT_READY
	}

	void onConfirmation(MobileCore.AD_UNIT_TRIGGER trigger, TYPE type);
}
