/*
 * Stand-in for the mobileCore SDK's MobileCore: loading an ad unit fails before init or without a
 * developer hash; showing a ready interstitial reports it shown, then closed; no trigger is disabled.
 */
package com.ironsource.mobilcore;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class MobileCore {
	public enum LOG_TYPE {
		PRODUCTION
	}

	public enum AD_UNITS {
		INTERSTITIAL
	}

	public enum AD_UNIT_TRIGGER {
		MAIN_MENU
	}

	private static final Handler main = new Handler(Looper.getMainLooper());
	private static final List<AdUnitEventListener> listeners = new ArrayList<AdUnitEventListener>();
	private static final Set<AD_UNITS> ready = EnumSet.noneOf(AD_UNITS.class);
	private static String devHash;

	/** Starts a new session: no ad loaded, no listener from an earlier one. */
	public static void init(Activity activity, String hash, LOG_TYPE logType, AD_UNITS... adUnits) {
		devHash = hash;
		ready.clear();
		listeners.clear();
	}

	public static void registerAdUnitEventListener(AdUnitEventListener listener) {
		listeners.add(listener);
	}

	public static boolean isReady(AD_UNITS adUnit) {
		return ready.contains(adUnit);
	}

	public static boolean isTriggerDisabled(AD_UNITS adUnit, AD_UNIT_TRIGGER trigger) {
		return false;
	}

	public static void loadAdUnit(final AD_UNITS adUnit) {
		main.post(new Runnable() {
			@Override
			public void run() {
				boolean ok = devHash != null && !devHash.isEmpty();
				if (ok) ready.add(adUnit);
				fire(adUnit, ok ? AdUnitEventListener.EVENT_TYPE.AD_UNIT_READY : AdUnitEventListener.EVENT_TYPE.AD_UNIT_LOAD_ERROR, null);
			}
		});
	}

	public static void showInterstitial(Activity activity, final AD_UNIT_TRIGGER trigger, final CallbackResponse callback) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (!ready.remove(AD_UNITS.INTERSTITIAL)) {
					callback.onConfirmation(trigger, CallbackResponse.TYPE.INTERSTITIAL_NOT_READY);
					return;
				}
				fire(AD_UNITS.INTERSTITIAL, AdUnitEventListener.EVENT_TYPE.AD_UNIT_SHOW, trigger);
				callback.onConfirmation(trigger, CallbackResponse.TYPE.INTERSTITIAL_CLOSE);
			}
		});
	}

	private static void fire(AD_UNITS adUnit, AdUnitEventListener.EVENT_TYPE type, AD_UNIT_TRIGGER trigger) {
		for (AdUnitEventListener l : new ArrayList<AdUnitEventListener>(listeners)) {
			l.onAdUnitEvent(adUnit, type, trigger);
		}
	}
}
