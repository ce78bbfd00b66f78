/* Stand-in for the Facebook SDK's AccessToken. The device has one signed-in Facebook user: user id
 * from the system property facebook.user.id (default "1000"), token from facebook.access.token
 * (default "stand-in-token"), expiring 60 days after sign-in. It becomes the current token at
 * FacebookSdk.sdkInitialize and at each LoginManager login; logOut clears it. */
package com.facebook;

import java.util.Collection;
import java.util.Date;

public final class AccessToken {
	private static AccessToken current;
	private final String token;
	private final String userId;
	private final Date expires;

	public AccessToken(String accessToken, String applicationId, String userId, Collection<String> permissions,
			Collection<String> declinedPermissions, AccessTokenSource source, Date expirationTime, Date lastRefreshTime) {
		// Only token, user id and expiry are kept, unlike the SDK's token, which keeps every
		// argument given here.
		this.token = accessToken;
		this.userId = userId;
		this.expires = expirationTime;
	}

	/** Not in the real SDK: a new token for the device's signed-in user. */
	public static AccessToken deviceUser() {
		return new AccessToken(System.getProperty("facebook.access.token", "stand-in-token"), FacebookSdk.getApplicationId(),
				System.getProperty("facebook.user.id", "1000"), null, null, null,
				new Date(System.currentTimeMillis() + 60L * 24 * 3600 * 1000), new Date());
	}

	public static synchronized AccessToken getCurrentAccessToken() { return current; }

	public static synchronized void setCurrentAccessToken(AccessToken token) { current = token; }

	public String getToken() { return token; }

	public String getUserId() { return userId; }

	public Date getExpires() { return expires; }

	@Override
	public String toString() { return "AccessToken{userId=" + userId + ", token=" + token + "}"; }
}
