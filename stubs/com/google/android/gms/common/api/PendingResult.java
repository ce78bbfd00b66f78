/* Stand-in for Google Play services' PendingResult: the stand-ins' results are ready when made, so
 * await returns at once. */
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result> {
	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public R await(long time, TimeUnit unit) { return result; }
}
