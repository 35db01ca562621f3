/*
 * Holds app-wide state on the Application object: the screen width and height, kept exactly as
 * callers set them, and two volatile flags for offline downloading, one saying a download is
 * running and one saying a cancel was asked for.
 */
package com.cymeRel.common;

import android.app.Application;

/**
 * 应用全局状态：屏幕尺寸与离线下载状态
 */
public class MyApplication extends Application {

	/**
	 * Stays 0 until setScreenWidth is called; nothing in this class measures the screen itself.
	 */
	private int screenWidth;
	private int screenHeight;
	// 离线下载是否正在进行（下载线程与界面线程共同读写）
	private volatile boolean offLineDownLoad;
	// 是否已请求取消离线下载
	private volatile boolean cancelOfflineDown;

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public boolean isOffLineDownLoad() {
		return offLineDownLoad;
	}

	public void setOffLineDownLoad(boolean offLineDownLoad) {
		this.offLineDownLoad = offLineDownLoad;
	}

	public boolean isCancelOfflineDown() {
		return cancelOfflineDown;
	}

	public void setCancelOfflineDown(boolean cancelOfflineDown) {
		this.cancelOfflineDown = cancelOfflineDown;
	}

}
