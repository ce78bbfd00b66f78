/* Stand-in for the Vungle SDK's AdConfig: play options (incentivized or not). */
package com.vungle.publisher;

public class AdConfig {
	private boolean incentivized;

	/**
	 * The stored flag is never read, because this stub's playAd ignores its config.
	 */
	public void setIncentivized(boolean incentivized) {
		this.incentivized = incentivized;
	}
}
