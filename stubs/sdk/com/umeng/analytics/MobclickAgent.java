/*
 * Stand-in for Umeng's analytics agent (its SDK is not served as a usable jar): records nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
