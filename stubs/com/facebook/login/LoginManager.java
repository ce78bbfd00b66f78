/* Stand-in for the Facebook SDK's LoginManager: a login signs in the device's Facebook user (see
 * AccessToken) without showing anything and answers the registered callback on the main looper
 * (onSuccess with that token; onError before FacebookSdk.sdkInitialize). */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.Collection;

public class LoginManager {
	private static final LoginManager instance = new LoginManager();
	private FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance() { return instance; }

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) { this.callback = callback; }

	/**
	 * Read and publish logins are alike here, unlike the SDK, which throws a FacebookException
	 * when a read login asks for publish permissions, or the reverse.
	 */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) { logIn("read", permissions); }

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) { logIn("publish", permissions); }

	public void logOut() {
		Log.i("LoginManager", "logOut");
		AccessToken.setCurrentAccessToken(null);
	}

	private void logIn(String kind, Collection<String> permissions) {
		Log.i("LoginManager", "logIn " + kind + " permissions " + permissions);
		final FacebookCallback<LoginResult> answer = callback;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (answer == null) return;
				if (!FacebookSdk.isInitialized()) {
					answer.onError(new FacebookException("The SDK has not been initialized"));
					return;
				}
				AccessToken token = AccessToken.deviceUser();
				AccessToken.setCurrentAccessToken(token);
				answer.onSuccess(new LoginResult(token));
			}
		});
	}
}
