/*
 * Shows the settings list loaded from the setting XML resource and reacts to taps on preferences
 * by comparing their keys with the constants below. The font choice saves an index and a matching
 * text size in the default shared preferences. Cache clearing and the update check run on worker
 * threads, and each posts its dialog dismissal, toast or prompt back through the Handler. The push
 * item starts or stops MsgPushService from the saved flag, and the other keys open further
 * activities. onCreate must run before any tap, because sp, handler and updateManager are assigned
 * there.
 */
package com.cymeRel.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.Gravity;
import android.widget.Toast;

import com.cymeRel.common.ActionConstants;
import com.cymeRel.manager.AppUpdateManager;
import com.cymeRel.service.MsgPushService;
import com.cymeRel.utils.CommonUtils;
import com.cymeRel.utils.FileUtil;

import java.io.File;

public class SettingActivity extends PreferenceActivity {

	/**
	 * A branch below can only fire when a preference in the setting XML has the matching key
	 * attribute; WelcomeActivity also reads KEY_AUTO_PUSH.
	 */
	public static final String KEY_AUTO_PUSH = "autopush";
	public static final String KEY_FONT_SETTING = "fontsize";
	public static final String KEY_USER_SETTING = "usersetting";
	public static final String KEY_CACHE = "cache";
	public static final String KEY_IS_LOAD_IMG = "isloadimg";
	public static final String KEY_CHECK_UPDATE = "checkupdate";
	public static final String KEY_RECMD = "recmd";
	public static final String KEY_FEEDBACK = "feedback";
	public static final String KEY_ABOUTINFO = "aboutinfo";
	public static final String KEY_COMMENT_LOAD_AUTO = "commentloadauto";

	private SharedPreferences sp;
	private Handler handler;
	private AppUpdateManager updateManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置设置页主题
		this.setTheme(R.style.setting_style);
		// This runs after setTheme, so that theme is already in place when the preference views
		// are inflated.
		super.onCreate(savedInstanceState);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		addPreferencesFromResource(R.xml.setting);
		// The Handler is created on the UI thread here, so the worker threads below can use it to
		// touch dialogs and toasts, which may only happen on that thread.
		handler = new Handler();
		updateManager = new AppUpdateManager();
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			final Preference preference) {
		// Preferences without a key skip every branch and fall through to return false.
		String key = preference.getKey();
		if (key != null) {
			if (key.equals(KEY_FONT_SETTING)) {
				// The saved index is the checked row of the dialog; before any choice has been
				// made it defaults to 1, the second of the four sizes.
				int position = sp.getInt(KEY_FONT_SETTING, 1);
				// 顶上标题
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.font_size_title);
				builder.setSingleChoiceItems(new String[] { "小号", "中号", "大号",
						"超大号" }, position, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						sp.edit().putInt(KEY_FONT_SETTING, which).commit();
						// The bounds 18 and 24 are written only when neither key exists yet, and
						// they match the smallest and largest sizes in the switch below.
						if (!sp.contains(ActionConstants.NEWS_CONTENT_TX_SIZE_MAX) && !sp.contains(ActionConstants.NEWS_CONTENT_TX_SIZE_MIN)) {
							sp.edit().putFloat(ActionConstants.NEWS_CONTENT_TX_SIZE_MIN, 18).commit();
							sp.edit().putFloat(ActionConstants.NEWS_CONTENT_TX_SIZE_MAX, 24).commit();
						}
						// The size is 18 + 2 * which; for example, row 2 stores 22, while an index
						// outside 0..3 saves the index but leaves the size unchanged.
						switch (which) {
						case 0:
							sp.edit().putFloat(ActionConstants.NEWS_CONTENT_TX_SIZE, 18).commit();
							break;
						case 1:
							sp.edit().putFloat(ActionConstants.NEWS_CONTENT_TX_SIZE, 20).commit();
							break;
						case 2:
							sp.edit().putFloat(ActionConstants.NEWS_CONTENT_TX_SIZE, 22).commit();
							break;
						case 3:
							sp.edit().putFloat(ActionConstants.NEWS_CONTENT_TX_SIZE, 24).commit();
							break;
						}
						dialog.dismiss();
					}
				});
				builder.create().show();
			} else if (key.equals(KEY_USER_SETTING)) {// 账号管理
				Intent intent = new Intent(this, AccountSettingActivity.class);
				startActivity(intent);
			} else if (key.equals(KEY_CACHE)) {// 清除缓存
				// The dialog is indeterminate and cancelable, so Back can close it while the
				// worker thread keeps running.
				final ProgressDialog dg = ProgressDialog.show(this, "",
						"正在删除缓存，请稍候...", true, true);
				dg.show();
				new Thread() {
					public void run() {
						try {
							// The one-second pause keeps the progress dialog visible for at least
							// that long before deletion starts.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							// Do Nothing
						}
						// 首先删除文件
						File cacheFileDir = new File(FileUtil
								.getPhoneCacheDirPath(SettingActivity.this));
						// The deletion runs on this worker thread, so a large cache does not block
						// the UI; the dismissal and toast are then posted to the UI thread.
						FileUtil.delFile(cacheFileDir);
						handler.post(new Runnable() {
							public void run() {
								dg.dismiss();
								Toast toast = Toast.makeText(
										SettingActivity.this,
										R.string.del_cache_success,
										Toast.LENGTH_SHORT);
								// The toast sits at the bottom, raised by 80 pixels, the same
								// placement as the other toasts in these screens.
								toast.setGravity(Gravity.BOTTOM, 0, 80);
								toast.show();
							}
						});

					}
				}.start();
			} else if (key.equals(KEY_AUTO_PUSH)) {
				// The saved flag decides the action (false when absent): true starts
				// MsgPushService and false stops it.
				boolean autopush = sp.getBoolean(KEY_AUTO_PUSH, false);
				Intent pushService = new Intent();
				pushService.setClass(this, MsgPushService.class);
				if (autopush) {
					startService(pushService);
				} else {
					stopService(pushService);
				}
			} else if (key.equals(KEY_CHECK_UPDATE)) {
				final ProgressDialog dg = ProgressDialog.show(this, "",
						"正在检查更新，请稍候...", true, true);
				dg.show();
				new Thread() {
					public void run() {
						// This check blocks, so it runs on the worker thread; 15 is passed through
						// to CommonUtils unchanged.
						boolean needupdate = CommonUtils.getCheckNeedUpdate(
								SettingActivity.this, 15);
						if (needupdate) {
							handler.post(new Runnable() {
								public void run() {
									dg.dismiss();
									// 顶上标题
									AlertDialog.Builder builder = new AlertDialog.Builder(
											SettingActivity.this);
									builder.setTitle(R.string.dialog_update_tilte);
									builder.setMessage(R.string.dialog_update_message);
									builder.setPositiveButton(
											R.string.btn_ok,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													// The download is started from the OK button and is
													// given this activity and its handler.
													updateManager.downLoad(
															SettingActivity.this,
															handler);
												}
											});
									builder.setNegativeButton(
											R.string.btn_cancel,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});
									builder.create().show();
								}
							});
						} else {
							handler.post(new Runnable() {
								public void run() {
									dg.dismiss();
									Toast toast = Toast.makeText(
											SettingActivity.this,
											R.string.check_update_nonews,
											Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.BOTTOM, 0, 80);
									toast.show();
								}
							});
						}
					}
				}.start();

			} else if (key.equals(KEY_RECMD)) {
				// 推荐
				Intent intent = new Intent();
				intent.setClass(this, MoreRecmdActivity.class);
				startActivity(intent);
			} else if (key.equals(KEY_FEEDBACK)) {
				// 反馈
				Intent intent = new Intent();
				intent.setClass(this, FeedBackActivity.class);
				startActivity(intent);
			} else if (key.equals(KEY_ABOUTINFO)) {
				// 关于
				Intent intent = new Intent();
				intent.setClass(this, AboutInfoActivity.class);
				startActivity(intent);
			}
		}
		// Returning false marks the click as not consumed for every key, so PreferenceActivity's
		// default handling still runs.
		return false;
	}
}
