/*
 * Stand-in for the Vungle SDK's VunglePub singleton: init with an app id caches an ad (init without
 * one reports the ad unavailable); playing a playable ad reports start, a completed view, then end;
 * the played ad is used up (not playable) and the next one is cached.
 */
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VunglePub {
	private static final VunglePub instance = new VunglePub();
	private static final int VIDEO_MILLIS = 15000;

	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<EventListener> listeners = new ArrayList<EventListener>();
	private boolean playable;
	private String appId;

	public static VunglePub getInstance() {
		return instance;
	}

	/**
	 * The context is ignored.
	 */
	public void init(Context context, String appId) {
		playable = false;
		this.appId = appId;
		cache();
	}

	private void cache() {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (appId == null || appId.isEmpty()) {
					for (EventListener l : listeners) l.onAdUnavailable("missing app id");
					return;
				}
				playable = true;
				for (EventListener l : listeners) l.onAdPlayableChanged(true);
			}
		});
	}

	public void setEventListeners(EventListener... eventListeners) {
		listeners.clear();
		listeners.addAll(Arrays.asList(eventListeners));
	}

	public boolean isAdPlayable() {
		return playable;
	}

	public void playAd() {
		playAd(new AdConfig());
	}

	/**
	 * The config is ignored and nothing plays; a completed 15-second view is reported at once
	 * instead of after a real ad runs.
	 */
	public void playAd(AdConfig config) {
		main.post(new Runnable() {
			@Override
			public void run() {
				boolean played = playable;
				playable = false;
				for (EventListener l : listeners) {
					if (!played) {
						l.onAdUnavailable("no ad playable");
						continue;
					}
					l.onAdStart();
					l.onVideoView(true, VIDEO_MILLIS, VIDEO_MILLIS);
					l.onAdEnd(false);
					l.onAdPlayableChanged(false);
				}
				if (played) cache();
			}
		});
	}

	public void onPause() {
	}

	public void onResume() {
	}
}
