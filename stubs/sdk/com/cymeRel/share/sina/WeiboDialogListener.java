/*
 * Stand-in for the Sina Weibo SDK's sign-in callback (the SDK is not available here).
 */
package com.cymeRel.share.sina;

import android.os.Bundle;

public interface WeiboDialogListener {

	void onComplete(Bundle values);

	void onError(DialogError e);

	void onCancel();

	void onWeiboException(WeiboException e);
}
