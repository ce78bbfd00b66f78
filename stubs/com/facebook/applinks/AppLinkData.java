/* Stand-in for the Facebook SDK's AppLinkData: the deferred app link is the run's input, the URI in
 * the system property facebook.deferred.applink (e.g. -Dfacebook.deferred.applink=myapp://promo?x=1);
 * with none the handler gets null, the SDK's "no deferred link". Answered on the main looper. */
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class AppLinkData {
	private final Uri targetUri;

	private AppLinkData(Uri targetUri) {
		this.targetUri = targetUri;
	}

	public interface CompletionHandler {
		void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
	}

	public static void fetchDeferredAppLinkData(Context context, final CompletionHandler completionHandler) {
		final String link = System.getProperty("facebook.deferred.applink");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				completionHandler.onDeferredAppLinkDataFetched(link == null || link.isEmpty() ? null : new AppLinkData(Uri.parse(link)));
			}
		});
	}

	public Uri getTargetUri() { return targetUri; }
}
