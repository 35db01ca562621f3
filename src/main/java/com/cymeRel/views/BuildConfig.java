package com.cymeRel.views;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
