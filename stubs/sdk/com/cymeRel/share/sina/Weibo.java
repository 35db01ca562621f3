/*
 * Stand-in for the Sina Weibo SDK's sign-in and sharing service (the SDK and its service are not
 * available here). Sign-in completes at once with a token made up locally; sharing sends nothing
 * over the network and keeps the last text handed to it.
 */
package com.cymeRel.share.sina;

import android.app.Activity;
import android.os.Bundle;

import java.util.UUID;

public class Weibo {

	private static final String APP_KEY = "stand-in-app-key";
	/** Lifetime of a made-up token, in seconds. */
	private static final String EXPIRES_IN = "604800";
	private static final Weibo INSTANCE = new Weibo();

	private String redirectUrl;
	private AccessToken accessToken;
	private String lastSharedText;

	public static Weibo getInstance() {
		return INSTANCE;
	}

	public static String getAppKey() {
		return APP_KEY;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	public void setAccessToken(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}

	public void authorize(Activity activity, WeiboDialogListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", UUID.randomUUID().toString());
		values.putString("expires_in", EXPIRES_IN);
		listener.onComplete(values);
	}

	public void share2weibo(Activity activity, String token, String secret, String text,
			String picPath) throws WeiboException {
		if (token == null || token.length() == 0) {
			throw new WeiboException("no access token");
		}
		lastSharedText = text;
	}

	/** The text of the last share, for whoever checks what would have been posted. */
	public String getLastSharedText() {
		return lastSharedText;
	}
}
