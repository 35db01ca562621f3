/*
 * Stand-in for the Sina Weibo SDK's helpers (the SDK is not available here): setting the
 * authorization header of requests, and clearing the sign-in cookies.
 */
package com.cymeRel.share.sina;

import android.content.Context;
import android.webkit.CookieManager;

public class Utility {

	/** The stand-in sends no requests, so there is nothing to authorize. */
	public static void setAuthorization(Oauth2AccessTokenHeader header) {
	}

	public static void clearCookies(Context context) {
		CookieManager.getInstance().removeAllCookies(null);
	}
}
