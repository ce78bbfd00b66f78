/* Stand-in for Google Tag Manager's DataLayer: each push is recorded (the latest value per key) and
 * logged. */
package com.google.android.gms.tagmanager;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class DataLayer {
	private final Map<String, Object> values = new HashMap<String, Object>();

	DataLayer() {
	}

	public void push(String key, Object value) {
		values.put(key, value);
		Log.i("TagManager", "DataLayer.push " + key + "=" + value);
	}

	public Object get(String key) { return values.get(key); }
}
