/*
 * Stand-in for the Sina Weibo SDK's error (the SDK is not available here).
 */
package com.cymeRel.share.sina;

public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
