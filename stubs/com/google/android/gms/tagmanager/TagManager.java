/* Stand-in for Google Tag Manager's TagManager: there is no server here, so a container load answers
 * with the default container, the app's raw resource whose id the caller passes, read as one JSON
 * object of keys and values. A missing or unreadable resource or an empty container id gives a failed
 * Status (code 8) and no container. */
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class TagManager {
	private static TagManager instance;
	private final Context context;
	private final DataLayer dataLayer = new DataLayer();

	private TagManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized TagManager getInstance(Context context) {
		if (instance == null) instance = new TagManager(context);
		return instance;
	}

	public DataLayer getDataLayer() { return dataLayer; }

	public PendingResult<ContainerHolder> loadContainerPreferFresh(String containerId, int defaultContainerResourceId) {
		Container container = null;
		if (containerId != null && !containerId.isEmpty() && defaultContainerResourceId != 0) {
			try (InputStream in = context.getResources().openRawResource(defaultContainerResourceId)) {
				container = new Container(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
			} catch (Exception e) {
				Log.w("TagManager", "default container " + defaultContainerResourceId + " unreadable: " + e);
			}
		}
		Log.i("TagManager", "loadContainerPreferFresh(" + containerId + ") -> " + (container != null ? "default container" : "failed"));
		return new PendingResult<ContainerHolder>(new ContainerHolder(container, new Status(container != null ? 0 : 8)));
	}
}
