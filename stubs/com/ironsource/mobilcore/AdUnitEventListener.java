/* Stand-in for the mobileCore SDK's AdUnitEventListener: ad unit events (loaded, failed to load, shown). */
package com.ironsource.mobilcore;

public interface AdUnitEventListener {
	enum EVENT_TYPE {
		AD_UNIT_READY,
		AD_UNIT_LOAD_ERROR,
		AD_UNIT_SHOW
	}

	void onAdUnitEvent(MobileCore.AD_UNITS adUnit, EVENT_TYPE eventType, MobileCore.AD_UNIT_TRIGGER unitTrigger);
}
