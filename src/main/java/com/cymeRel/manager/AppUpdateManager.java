/*
 * Downloads a new build of the app to external storage on a background thread, then installs it
 * only if the archive's package name and signatures match the running app. downLoad shows a
 * cancelable progress dialog and streams the file in 1 KB chunks. It posts the outcome back
 * through the caller's Handler, so dismissing the dialog, installing and showing the failure toast
 * run on that handler's thread. hasSameSigner reads both signature sets through PackageManager and
 * answers false on any error, and installAPK hands the file to the system installer with a view
 * intent.
 */
package com.cymeRel.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import com.cymeRel.common.ActionConstants;
import com.cymeRel.utils.CommonUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.Arrays;

/**
 * 应用升级
 * 
 * 
 */
public class AppUpdateManager extends BaseManager {

	/**
	 * 下载APK文件
	 */
	public void downLoad(final Context context, final Handler handler) {
		try {

			// 保存文件名
			final String dirString = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + File.separator+"peopledaily_hd.apk";

			// 进度条
			final ProgressDialog dg = ProgressDialog.show(context, "",
					"正在下载新版本，请稍候...", true, true);
			dg.show();

			// 开始下载APK文件
			new Thread() {
				public void run() {
					BufferedInputStream bis = null;
					BufferedOutputStream bos = null;
					try {
						File apkFile = new File(dirString);
						// FileOutputStream truncates any file already at this path, so an earlier
						// download is overwritten.
						FileOutputStream fos = new FileOutputStream(apkFile);
						bos = new BufferedOutputStream(fos);
						// 下载路径
						String downloadUrl = MessageFormat.format("http://mobile.app.example/soft/app_hd.apk",CommonUtils.getMetaData(context, ActionConstants.CHANNEL_META_NAME));
						URL url = new URL(downloadUrl);
						URLConnection conn = url.openConnection();
						InputStream inputStream = conn.getInputStream();
						bis = new BufferedInputStream(inputStream);
						// Copies 1024 bytes per pass until read returns -1. Only len bytes are
						// written each time, because the last read may fill the buffer only
						// partly.
						byte[] buffer = new byte[1024];
						int len;
						while ((len = bis.read(buffer, 0, buffer.length)) != -1) {
							bos.write(buffer, 0, len);
						}
						// Flushing before the signature check makes sure the whole archive is on
						// disk when PackageManager reads it.
						bos.flush();
						// The check runs on the worker thread; only its boolean result crosses to
						// the handler.
						final boolean sameSigner = hasSameSigner(context, dirString);
						handler.post(new Runnable() {
							public void run() {
								dg.dismiss();
								// On a mismatch, the dialog just closes; no message is shown and
								// the file stays on storage.
								if (sameSigner) {
									installAPK(context, dirString);
								}
							}
						});
					} catch (Exception e) {
						// A failed download closes the dialog and says so, as no install follows.
						handler.post(new Runnable() {
							public void run() {
								dg.dismiss();
								Toast.makeText(context, "新版本下载失败", Toast.LENGTH_SHORT).show();
							}
						});
					} finally {
						// Errors while closing are ignored; bos wraps fos, so closing bos also
						// closes the file.
						try {
							if (bis != null) {
								bis.close();
							}
							if (bos != null) {
								bos.close();
							}
						} catch (Exception e) {
						}
					}
				}
			}.start();

		} catch (Exception e) {

		}

	}

	/**
	 * 检查APK文件与当前应用的包名和签名是否一致
	 */
	private boolean hasSameSigner(Context context, String path) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(path,
					PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Any missing piece counts as a mismatch. An unreadable archive gives null, and the
			// length check keeps an empty signature array from comparing equal to another empty
			// array.
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			// Arrays.equals compares the signatures pairwise in order, so both arrays must match
			// in length and order, and the archive must declare this app's package name.
			return context.getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			// Exceptions such as NameNotFoundException from getPackageInfo are treated as a
			// mismatch, so no install follows.
			return false;
		}
	}

	/**
	 * 安装APK文件
	 * 
	 * @param context
	 * @param path
	 */
	private void installAPK(Context context, String path) {
		File file = new File(path);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		// setFlags replaces the whole flag set, leaving only NEW_TASK, which startActivity needs
		// when called from a non-activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";
		// The archive MIME type routes this file URI to the system package installer.
		intent.setDataAndType(Uri.fromFile(file), type);
		context.startActivity(intent);
	}

}
