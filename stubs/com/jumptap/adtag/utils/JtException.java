/* Stand-in for the Jumptap SDK's JtException: thrown when an ad view is built from unusable widget settings. */
package com.jumptap.adtag.utils;

public class JtException extends Exception {
	public JtException(String message) {
		super(message);
	}
}
