/* Stand-in for the PlayHaven SDK's PHConfig: the publisher token and secret every request needs. */
package com.playhaven.src.common;

public class PHConfig {
	public static String token;
	public static String secret;
}
