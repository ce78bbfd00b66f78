/*
 * Stand-in for the PlayHaven SDK's PHPublisherContentRequest: a content request for one
 * placement. Without PHConfig's token and secret, or with an empty placement, preload and send
 * fail through the failure listener. Otherwise preload reports the request succeeded, and send
 * hands the response to handleRequestSuccess, which reports it too and displays the content:
 * will display, did display, then (in a later message) dismissed by the close button. Answers
 * come on the main looper.
 */
package com.playhaven.src.publishersdk.content;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.playhaven.src.common.PHAPIRequest;
import com.playhaven.src.common.PHConfig;

import org.json.JSONObject;

public class PHPublisherContentRequest extends PHAPIRequest {
	public enum PHDismissType { CloseButtonTriggered, ContentUnitTriggered }

	public interface ContentDelegate extends PHAPIRequest.Delegate {
		void willGetContent(PHPublisherContentRequest request);
		void willDisplayContent(PHPublisherContentRequest request, PHContent content);
		void didDisplayContent(PHPublisherContentRequest request, PHContent content);
		void didDismissContent(PHPublisherContentRequest request, PHDismissType dismissType);
	}

	public interface FailureDelegate {
		void didFail(PHPublisherContentRequest request, String error);
		void contentDidFail(PHPublisherContentRequest request, Exception error);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final String placement;
	private ContentDelegate content;
	private FailureDelegate failure;

	public PHPublisherContentRequest(Activity activity, String placement) {
		// The activity is ignored and no content is ever drawn, unlike the PlayHaven SDK, which
		// displays the content unit over that activity.
		this.placement = placement;
	}

	public void setOnContentListener(ContentDelegate listener) {
		content = listener;
	}

	public void setOnFailureListener(FailureDelegate listener) {
		failure = listener;
	}

	public void preload() {
		fetch(false);
	}

	public void send() {
		fetch(true);
	}

	private void fetch(final boolean display) {
		handler.post(() -> {
			if (TextUtils.isEmpty(PHConfig.token) || TextUtils.isEmpty(PHConfig.secret) || TextUtils.isEmpty(placement)) {
				if (failure != null) failure.didFail(this, "token, secret and placement are required");
				return;
			}
			if (content != null) content.willGetContent(this);
			if (display) handleRequestSuccess(new JSONObject());
			else if (content != null) content.requestSucceeded(this, new JSONObject());
		});
	}

	public void handleRequestSuccess(JSONObject response) {
		final ContentDelegate d = content;
		if (d == null) return;
		d.requestSucceeded(this, response);
		PHContent unit = new PHContent();
		d.willDisplayContent(this, unit);
		d.didDisplayContent(this, unit);
		handler.post(() -> d.didDismissContent(this, PHDismissType.CloseButtonTriggered));
	}
}
