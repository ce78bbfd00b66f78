/* Stand-in for the Jumptap SDK's JtAdWidgetSettings: the publisher, application and spot ids ad views request with. No reloads are scheduled, whatever the refresh period. */
package com.jumptap.adtag;

public class JtAdWidgetSettings {
	String publisherId, applicationId, spotId;

	public void setPublisherId(String id) {
		publisherId = id;
	}

	public void setApplicationId(String id) {
		applicationId = id;
	}

	public void setSpotId(String id) {
		spotId = id;
	}

	public void setRefreshPeriod(int seconds) {}
}
