/*
 * Shows the progress of an offline download and, at the end, a finished screen. A background
 * thread reads the page name, count text and percent from the default shared preferences every
 * half second. It posts them to a handler, which fills the progress bar and texts on the UI
 * thread. When the percent reaches 100, the handler swaps to the finished layout and clears the
 * application's download flags. The cancel button sets the application's cancel flag and a local
 * flag; that local flag makes the thread post a cancel message, after which the page closes.
 */
package com.cymeRel.views;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cymeRel.common.ActionConstants;
import com.cymeRel.common.MyApplication;
import com.cymeRel.utils.CommonUtils;

import java.util.Date;

/**
 * 离线下载页面
 *
 */
public class OffLineDownLoadActivity extends BaseActivity {
	
	private TextView topBarTitle;
	private TextView offlineDownText;
	private TextView articlesCount;
	private Button cancelButton;
	private Button confirmButton;
	private ProgressBar pb;
	private LinearLayout downloadingLayout;
	private LinearLayout finishLayout;
	private ImageView finishPic;
	private TextView finishTitle;
	private TextView finishText;
	private TextView finishTime;
	private SharedPreferences sp;
	private MyApplication app;
	private String currentPageName = "";
	private String currentCountInTotals = "";
	/**
	 * Percent from 0 to 100 as read from preferences; both the polling thread and the handler
	 * write it, and the thread stops once it reaches 100.
	 */
	private int percent = 0;
	/**
	 * Set only by the cancel button; the polling thread checks it on each pass before reading
	 * preferences.
	 */
	private boolean finish = false;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The no-title feature must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.offline_down_page);
		app = (MyApplication) getApplicationContext();
		initLayout();
		setListeners();
		// Must be assigned before getCurrentProcess below and before the thread starts, since both
		// read from it.
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		
		topBarTitle = (TextView) this.findViewById(R.id.top_bar_title);
        topBarTitle.setText("离线下载");
		// Fills the views once so the page does not open blank; any exception here is dropped and
		// the polling thread still starts.
		try {
			getCurrentProcess();
			pb.setProgress(percent);
			offlineDownText.setText("正在下载离线文章 " + currentCountInTotals + 
					currentPageName);
			articlesCount.setText(percent + "%");
		} catch (Exception e) {

		}
		new Thread() {

			@Override
			public void run() {
				// Polls every 500 ms until the stored percent reaches 100 or the page closes.
				while (percent < 100 && !isFinishing()) {
					if (!finish) {
						getCurrentProcess();
						Message msg = new Message();
						msg.what = 0;
						Bundle bundle = new Bundle();
						bundle.putString(ActionConstants.OFFLINE_CURRENT_PAGE_NAME,
								currentPageName);
						bundle.putString(ActionConstants.OFFLINE_CURRENT_COUNT_IN_TOTALS,
								currentCountInTotals);
						bundle.putInt(ActionConstants.OFFLINE_PERCENT, percent);
						msg.setData(bundle);
						handler.sendMessage(msg);
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
						}
					} else {
						// Cancelled: the handler shows a toast and closes the page, and the thread
						// ends without sending the finished message.
						handler.sendEmptyMessage(2);
						return;
					}
				}
				// Skipped when the loop ended because the page is closing, so the finished screen
				// appears only when the percent reached 100.
				if (percent == 100) {
					handler.sendEmptyMessage(1);
				}
			}

		}.start();
	}
	/**
	 * Missing keys fall back to "0" for the page name, an empty count text and 0 percent.
	 */
	private void getCurrentProcess(){
		currentPageName = sp.getString(ActionConstants.OFFLINE_CURRENT_PAGE_NAME, "0");
		currentCountInTotals = sp.getString(ActionConstants.OFFLINE_CURRENT_COUNT_IN_TOTALS, "");
		percent = sp.getInt(ActionConstants.OFFLINE_PERCENT, 0);
	}
	/**
	 * Runs on the thread that created the activity, the UI thread, so views are touched only here:
	 * what 0 updates progress, 1 shows the finished screen, 2 reports cancellation and closes the
	 * page.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0://更新进度界面
				//反复显示进度界面
				downloadingLayout.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.VISIBLE);
				finishLayout.setVisibility(View.GONE);
				confirmButton.setVisibility(View.GONE);
				//刷新进度条 当前第几页、进度百分比
				Bundle bundle = msg.getData();
				if(bundle != null){
					currentPageName = bundle.getString(ActionConstants.OFFLINE_CURRENT_PAGE_NAME);
					currentCountInTotals = bundle.getString(ActionConstants.OFFLINE_CURRENT_COUNT_IN_TOTALS);
					percent = bundle.getInt(ActionConstants.OFFLINE_PERCENT);
					// A missing string leaves the views as they were, although the fields already
					// hold the new values.
					if(currentPageName == null || currentCountInTotals == null){
						break;
					}
					pb.setProgress(percent);
					offlineDownText.setText("正在下载离线新闻 " + currentPageName + 
							currentCountInTotals);
					articlesCount.setText(percent + "%");
				}
				break;
			case 2: 
				Toast.makeText(OffLineDownLoadActivity.this, "已取消离线下载",
					        Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 1://完成//結束進度界面
				downloadingLayout.setVisibility(View.GONE);
				cancelButton.setVisibility(View.GONE);
				finishLayout.setVisibility(View.VISIBLE);
				confirmButton.setVisibility(View.VISIBLE);
				//進度完成界面賦值
				finishPic.setImageResource(R.drawable.icon);
		        finishTitle.setText("成功下载今天报纸内容");
		        finishText.setText("您可以离线阅读今天的报纸了。");
		        // Shows the finish time as hours and minutes, for example 14:05.
		        String  date = CommonUtils.date2String(new Date(), "HH:mm");
		        finishTime.setText(date);
		        // Both application flags go back to false, so a later download starts with them
		        // cleared.
		        app.setOffLineDownLoad(false);
		        app.setCancelOfflineDown(false);
				break;
			}
		}

	};
	private void initLayout(){
		pb = (ProgressBar) findViewById(R.id.offline_down_pb);
		offlineDownText = (TextView) findViewById(R.id.offline_down_text);
		articlesCount = (TextView) findViewById(R.id.articles_count);
		cancelButton = (Button) findViewById(R.id.cancel_button);
		confirmButton = (Button) findViewById(R.id.confirm_button);
		// Only the downloading view and the cancel button show until the handler gets the finished
		// message.
		confirmButton.setVisibility(View.GONE);
		downloadingLayout = (LinearLayout) findViewById(R.id.offline_downloading_layout);
		finishLayout = (LinearLayout) findViewById(R.id.offline_finish_layout);
		finishLayout.setVisibility(View.GONE);
		finishPic = (ImageView) finishLayout.findViewById(R.id.offline_finish_pic);
		finishTitle = (TextView) finishLayout.findViewById(R.id.offline_finish_title);
		finishText = (TextView) finishLayout.findViewById(R.id.offline_finish_text);
		finishTime = (TextView) finishLayout.findViewById(R.id.offline_finish_time);
	}
	
	private void setListeners() {
		cancelButton.setOnClickListener(cancelClickListener);
		confirmButton.setOnClickListener(confirmClickListener);
	}
	private View.OnClickListener cancelClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The thread sees the local flag on its next pass, about 500 ms later at most, and
			// then posts the cancel message.
			app.setCancelOfflineDown(true);
			finish = true;
		}

	};
	
	private View.OnClickListener confirmClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}

	};
	
}
