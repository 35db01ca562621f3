/*
 * Splash screen that records the display size on app, starts MsgPushService unless the user has
 * turned it off, and then decides whether to offer an update. With a network connection, a worker
 * thread fetches version info and compares it with the installed version, then posts either the
 * update dialog through the handler or a delayed move to CoverActivity. With no network it moves
 * on after the delay. Every path ends in goToIndex except the OK button when external storage is
 * mounted, which starts the download instead.
 */
package com.cymeRel.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.cymeRel.manager.AppUpdateManager;
import com.cymeRel.service.MsgPushService;
import com.cymeRel.utils.CommonUtils;

public class WelcomeActivity extends BaseDBActivity {

	private SharedPreferences sp;
	private Handler handler;
	private AppUpdateManager updateManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        
        handler = new Handler();
        updateManager = new AppUpdateManager();
        
        //保存屏幕尺寸
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int screenWidth = metric.widthPixels; 
        int screenHeight = metric.heightPixels;
        // The pixel width and height of the default display are stored on app.
        app.setScreenWidth(screenWidth);
        app.setScreenHeight(screenHeight);
        
        // 启动消息推送服务
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The default is true, so push starts on the first launch before the setting has ever been
        // saved; SettingActivity reads the same key.
        boolean autoPost = sp.getBoolean(SettingActivity.KEY_AUTO_PUSH, true);
        if(autoPost){
        	Intent pushService = new Intent();
        	pushService.setClass(this, MsgPushService.class);
        	startService(pushService);
        }
        
        // 如果不能连接网络或者用户选择取消更新，则直接进入CoverActivity
        if(CommonUtils.checkNetwork(this)){
        	new Thread(){
        		public void run(){
        			// The lookup runs off the UI thread; a null or empty result means no update
        			// and proceeds after the delay.
        			String[] versionInfo = CommonUtils.getUpdateVersionInfo(WelcomeActivity.this, 1);
        			if(versionInfo == null || versionInfo.length == 0){
        				goToIndexDelay();
        			}
        			else{
        				// The first element must be an integer string; anything else counts as no
        				// update.
        				int updateVersion = 0;
        				try {
        					updateVersion = Integer.parseInt(versionInfo[0]);
        				} catch (NumberFormatException e) {
        				}
        				int curVersion = CommonUtils.getCurrentVersion(WelcomeActivity.this);
        				// For example, {"12", "Fixes"} with current version 11 shows the dialog
        				// with "Fixes", while a value of 11 or lower continues to the cover
        				// screen.
        				if(updateVersion > curVersion){
        					String m = "是否下载更新";
        					// The second element replaces the default prompt only when the array
        					// has exactly two entries; other lengths keep the default.
        					if(versionInfo.length == 2){
        						m = versionInfo[1];
        					}
        					final String msg = m;
        					// The dialog must be built on the UI thread, so it is posted through
        					// the handler created in onCreate.
        					handler.post(new Runnable(){
								public void run() {
									showUpdateDialog(msg);
								}
        					});
        				}
        				else{
        					goToIndexDelay();
        				}
        			}
        		}
        	}.start();
        }
        else{
        	goToIndexDelay();
        }
	}
	
	private void showUpdateDialog(String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_update_tilte);
		builder.setMessage("检测到新版本。" + msg);
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The download goes ahead only when external storage is mounted; otherwise a
					// toast is shown and the app continues to the cover screen.
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
						updateManager.downLoad(WelcomeActivity.this, handler);
					}
					else{
						Toast toast = Toast.makeText(WelcomeActivity.this, R.string.dialog_check_sd, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.BOTTOM, 0, 80);
						toast.show();
						goToIndex();
					}
				};
		});
		builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					goToIndex();
				};
		});
		final AlertDialog dialog = builder.create();
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
					// Back closes the dialog and proceeds, the same as Cancel; because true is
					// returned for every key, all other keys are consumed and do nothing.
					if(keyCode == KeyEvent.KEYCODE_BACK) {
						dialog.dismiss();
						goToIndex();
					}
					return true;
				}
		});
		dialog.show();
	}

	private void goToIndexDelay(){
		// The 1000 ms delay keeps the welcome layout on screen for about a second before leaving.
		handler.postDelayed(new Runnable() {
			public void run() {
				goToIndex();
			}
		}, 1000);
	}
	
	private void goToIndex() {
		Intent intent = new Intent();
		intent.setClass(this, CoverActivity.class);
		startActivity(intent);
		// finish removes the welcome screen from the back stack, so pressing Back on CoverActivity
		// does not return here.
		finish();
	}
}
