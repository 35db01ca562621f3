/*
 * Stand-in for the Sina Weibo SDK's sign-in dialog error (the SDK is not available here).
 */
package com.cymeRel.share.sina;

public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
