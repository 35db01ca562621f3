/*
 * Stand-in for the WY (NetEase) Weibo SDK's sign-in and sharing service (the SDK and its service
 * are not available here). Sign-in by name and password gives a token made up locally for any
 * name and password; sharing sends nothing over the network and keeps the last text handed to it.
 */
package com.cymeRel.share.wy;

import android.app.Activity;
import android.content.Context;

import com.cymeRel.share.sina.AccessToken;
import com.cymeRel.share.sina.WeiboException;

import java.util.UUID;

public class WyWeibo {

	private static final WyWeibo INSTANCE = new WyWeibo();

	private AccessToken accessToken;
	private String lastSharedText;

	public static WyWeibo getInstance() {
		return INSTANCE;
	}

	public static String getAppKey() {
		return "stand-in-wy-key";
	}

	public static String getAppSecret() {
		return "stand-in-wy-secret";
	}

	public void setAccessToken(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public AccessToken getXauthAccessToken(Context context, String key, String secret,
			String userName, String password) throws WeiboException {
		return new AccessToken(UUID.randomUUID().toString(), UUID.randomUUID().toString());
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
