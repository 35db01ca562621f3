/*
 * Stand-in for the Sina Weibo SDK's helpers (the SDK is not available here): the authorization
 * header used for requests, and clearing the sign-in cookies.
 */
package com.cymeRel.share.sina;

import android.content.Context;
import android.webkit.CookieManager;

public class Utility {

	private static Oauth2AccessTokenHeader authorization;

	public static void setAuthorization(Oauth2AccessTokenHeader header) {
		authorization = header;
	}

	public static void clearCookies(Context context) {
		CookieManager.getInstance().removeAllCookies(null);
	}
}
