/*
 * Stand-in for the Sina Weibo SDK's access token (the SDK is not available here): a token, its
 * secret and its expiry time.
 */
package com.cymeRel.share.sina;

public class AccessToken {

	private final String token;
	private final String secret;
	private long expiresIn;

	public AccessToken(String token, String secret) {
		this.token = token;
		this.secret = secret;
	}

	public String getToken() {
		return token;
	}

	public String getSecret() {
		return secret;
	}

	/** The expiry as an absolute time in milliseconds. */
	public long getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(long expiresIn) {
		this.expiresIn = expiresIn;
	}

	/** The expiry as the sign-in answer gives it: seconds from now. */
	public void setExpiresIn(String expiresIn) {
		this.expiresIn = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
	}
}
