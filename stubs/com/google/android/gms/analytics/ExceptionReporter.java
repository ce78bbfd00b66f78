/* Stand-in for Google Analytics' ExceptionReporter: an uncaught exception is sent as a fatal
 * exception hit, then handed to the handler it wraps. */
package com.google.android.gms.analytics;

import android.content.Context;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
	private final Tracker tracker;
	private final Thread.UncaughtExceptionHandler original;

	public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler original, Context context) {
		this.tracker = tracker;
		this.original = original;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		tracker.send(new HitBuilders.ExceptionBuilder().setDescription(thread.getName() + ": " + e).setFatal(true).build());
		if (original != null) original.uncaughtException(thread, e);
	}
}
