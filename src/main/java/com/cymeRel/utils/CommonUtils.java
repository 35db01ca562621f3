/*
 * Static helpers for blank checks, date formatting and parsing, network state, dp/px conversion,
 * app version lookup, update checking, manifest meta-data and screen orientation. Update checking
 * chains three calls. getCheckNeedUpdate gets the reply split on commas from getUpdateVersionInfo,
 * which reads text through HttpUtil.readTextFromUrl. It then compares the first field with the
 * installed version code from getCurrentVersion. No state is kept between calls.
 */
package com.cymeRel.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.cymeRel.views.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CommonUtils {
	// 判断字符串是否为空白字符
	public static boolean isStrBlank(String str) {
		// trim后进行判断
		return str == null || "".equals(str.trim());
	}

	// 判断列表是否为空
	public static boolean isListBlank(List<?> list) {
		return list == null || list.isEmpty();
	}

	// 日期对象转日期字符串
	public static String date2String(Date date, String format) {
		// A new SimpleDateFormat is built per call, using the default locale and time zone; an
		// invalid pattern throws IllegalArgumentException.
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		return dateFormat.format(date);
	}

	// 日期转周几
	public static String date2Week(Date date) {
		String showDate = "";
		Calendar cd = Calendar.getInstance();
		cd.setTime(date);
		// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), read in the default time
		// zone; the switch maps each to its Chinese weekday name, with 7 reaching the default
		// branch. E.g. a Wednesday gives 4.
		int intWeek = cd.get(Calendar.DAY_OF_WEEK);
		switch (intWeek) {
		case 1:
			showDate = "星期日";
			break;
		case 2:
			showDate = "星期一";
			break;
		case 3:
			showDate = "星期二";
			break;
		case 4:
			showDate = "星期三";
			break;
		case 5:
			showDate = "星期四";
			break;
		case 6:
			showDate = "星期五";
			break;
		default:
			showDate = "星期六";
			break;
		}
		return showDate;
	}

	// 字符串转日期对象
	public static Date string2Date(String dateStr, String format) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		Date date = null;
		try {
			// On ParseException the empty catch leaves date null, so callers must check for null;
			// parse reads from the start of the string and ignores trailing text after a match.
			date = dateFormat.parse(dateStr);
		} catch (ParseException e) {
		}
		return date;
	}

	// 检测网络是否可用
	public static boolean checkNetwork(Context context) {
		boolean flag = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the info is null and the result stays false.
		if (connectivityManager.getActiveNetworkInfo() != null) {
			flag = connectivityManager.getActiveNetworkInfo().isAvailable();
		}
		return flag;
	}

	/**
	 * Same test as checkNetwork, plus a short Toast when no network is available, so it must run
	 * on a thread with a Looper.
	 */
	public static boolean checkNetworkAndShow(Context context) {
		boolean flag = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager.getActiveNetworkInfo() != null) {
			flag = connectivityManager.getActiveNetworkInfo().isAvailable();
		}
		if (!flag) {
			Toast.makeText(context, "网络连接错误", Toast.LENGTH_SHORT).show();
		}
		return flag;
	}

	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the active network is tested: no network, or an active network of another type,
		// gives false.
		NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
		// 是否为WIFI
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}

	public static int dip2Px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to nearest; e.g. 3dp at density
		// 1.5 is 4.5 + 0.5 = 5.0, giving 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2Dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Inverse of dip2Px with the same rounding; e.g. 5px at density 1.5 is 3.33 + 0.5, cast to
		// 3.
		return (int) (pxValue / scale + 0.5f);
	}

	// 获取当前程序的版本号
	public static int getCurrentVersion(Context context) {
		// Integer.MAX_VALUE is returned when the package named by R.string.app_packname is not
		// installed, so getCheckNeedUpdate then never reports an update.
		int curVersion = Integer.MAX_VALUE;
		List<PackageInfo> list = context.getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < list.size(); i++) {
			PackageInfo packageInfo = list.get(i);
			if (packageInfo.packageName.equals(context
					.getString(R.string.app_packname))) {
				curVersion = packageInfo.versionCode;
				break;
			}
		}
		return curVersion;
	}

	public static String[] getUpdateVersionInfo(Context context, int timeout) {
		// readTextFromUrl returns an empty string rather than null on failure, so trim is always
		// safe to call here; lines are joined without separators.
		String versionInfo = HttpUtil
				.readTextFromUrl(
						"http://update.example/version.php?v=hd",
						"UTF-8", timeout).trim();
		if (!CommonUtils.isStrBlank(versionInfo)) {
			// Null means no reply or a blank one; only the first field, the version code, is read
			// by getCheckNeedUpdate.
			return versionInfo.split(",");
		}
		return null;
	}

	// 检测更新
	// 判断是否有更新
	public static boolean getCheckNeedUpdate(Context context, int timeout) {
		boolean flag = false;
		// 表示当前版本是最新版
		String[] versionInfo = getUpdateVersionInfo(context, timeout);
		// Stays 0 when there is no reply or the first field is not an integer, so no update is
		// reported for any positive installed version code.
		int updateVersion = 0;
		if (versionInfo != null) {
			// 更新的版本号；不是数字的回答视为没有更新
			try {
				updateVersion = Integer.parseInt(versionInfo[0]);
			} catch (NumberFormatException e) {
			}
		}
		// 当前版本号
		int curVersion = getCurrentVersion(context);
		// 需要更新
		if (updateVersion > curVersion) {
			flag = true;
		}
		return flag;
	}

	// 读取meta-data数据
	public static String getMetaData(Context context, String key) {
		String value = "";
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);

			// The empty default survives only when NameNotFoundException is caught; a key missing
			// from the meta-data makes getString return null.
			value = appInfo.metaData.getString(key);
		}

		catch (PackageManager.NameNotFoundException e) {

		}
		return value;
	}

	// 获取当前版本名称
	public static String getCurrentVersionName(Context context) {
		// Kept when the package named by R.string.app_packname is not among installed packages.
		String versionName = "1.0.0";
		List<PackageInfo> list = context.getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0, size = list.size(); i < size; i++) {
			PackageInfo packageInfo = list.get(i);
			if (packageInfo.packageName.equals(context
					.getString(R.string.app_packname))) {
				versionName = packageInfo.versionName;
				break;
			}
		}
		return versionName;
	}

	public static String getVersionBuildNum(String versionName) {
		// Returns the text before the first dot, e.g. 3.2.1 gives 3; a name without a dot makes
		// indexOf return -1 and substring throws StringIndexOutOfBoundsException.
		String buildNum = versionName.substring(0, versionName.indexOf("."));
		return buildNum;
	}

	public static int getOrientation(Context context) {
		// Yields a Configuration.ORIENTATION_* constant, which isOrientationPortrait tests.
		return context.getResources().getConfiguration().orientation;
	}

	public static boolean isOrientationPortrait(int orient) {
		return orient == Configuration.ORIENTATION_PORTRAIT;
	}
}
