/* Stand-in for the Facebook SDK's AccessTokenSource (only named in AccessToken's constructor; the
 * callers pass null). */
package com.facebook;

/**
 * No constants, unlike the SDK's enum.
 */
public enum AccessTokenSource {
}
