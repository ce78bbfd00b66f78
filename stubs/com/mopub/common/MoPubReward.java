/* Stand-in for the MoPub SDK's MoPubReward: the reward reported when a rewarded video completes. */
package com.mopub.common;

public class MoPubReward {
	private final boolean successful;

	public MoPubReward(boolean successful) {
		this.successful = successful;
	}

	public boolean isSuccessful() {
		return successful;
	}

	@Override
	public String toString() {
		return "MoPubReward(successful=" + successful + ")";
	}
}
