/* Stand-in for the Facebook SDK's BundleJSONConverter: JSON object to Bundle. Strings, booleans,
 * numbers (Integer as int, Long as long, others as double), nested objects as Bundles, arrays of
 * strings as ArrayList<String>; JSON null values are left out; anything else is a JSONException. */
package com.facebook.internal;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BundleJSONConverter {
	public Bundle convertToBundle(JSONObject json) throws JSONException {
		Bundle bundle = new Bundle();
		for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
			String key = keys.next();
			Object value = json.get(key);
			if (value == JSONObject.NULL) continue;
			if (value instanceof String) bundle.putString(key, (String) value);
			else if (value instanceof Boolean) bundle.putBoolean(key, (Boolean) value);
			else if (value instanceof Integer) bundle.putInt(key, (Integer) value);
			else if (value instanceof Long) bundle.putLong(key, (Long) value);
			else if (value instanceof Number) bundle.putDouble(key, ((Number) value).doubleValue());
			else if (value instanceof JSONObject) bundle.putBundle(key, convertToBundle((JSONObject) value));
			else if (value instanceof JSONArray) {
				JSONArray array = (JSONArray) value;
				ArrayList<String> strings = new ArrayList<String>();
				for (int i = 0; i < array.length(); i++) {
					if (!(array.get(i) instanceof String)) throw new JSONException("Unsupported array element for key " + key + ": " + array.get(i));
					strings.add((String) array.get(i));
				}
				bundle.putStringArrayList(key, strings);
			} else throw new JSONException("Unsupported type for key " + key + ": " + value.getClass().getName());
		}
		return bundle;
	}
}
