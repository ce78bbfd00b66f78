/* Stand-in for the Facebook SDK's AppEventsLogger: each logged event or purchase is written as one Log
 * line with what was given. */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
	private AppEventsLogger() {
	}

	public static AppEventsLogger newLogger(Context context) { return new AppEventsLogger(); }

	public void logEvent(String eventName, Bundle parameters) { Log.i("AppEventsLogger", "event " + eventName + " " + parameters); }

	public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
		Log.i("AppEventsLogger", "purchase " + purchaseAmount.toPlainString() + " " + currency.getCurrencyCode());
	}
}
