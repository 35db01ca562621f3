/*
 * Background service that checks, every 30 minutes, whether the web lists a newer paper day than
 * the newest day stored in the local database, and if so posts one notification that opens the
 * news list. onCreate opens the database and starts a Timer. Each timer run reads and updates
 * lastNotifyDate on the Timer's own thread and calls showNotification. onDestroy cancels the timer
 * before closing the database.
 */
package com.cymeRel.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import com.cymeRel.db.DatabaseHelper;
import com.cymeRel.entity.History;
import com.cymeRel.manager.HistoryManager;
import com.cymeRel.utils.CommonUtils;
import com.cymeRel.views.NewsListActivity;
import com.cymeRel.views.R;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MsgPushService extends Service {
	
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;
	private HistoryManager historyManager;
	private NotificationManager mNotificationManager = null;
	private Timer timer;
	/**
	 * Holds a paper day string, seeded from the newest stored day and replaced by each notified
	 * web day; null until the first run that finds stored history.
	 */
	private String lastNotifyDate;
	
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public void onCreate() {
		super.onCreate();
		
		dbHelper = new DatabaseHelper(this);
		db = dbHelper.getWritableDatabase();
		historyManager = new HistoryManager();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		timer = new Timer();
		// The first run is after 2000 ms, then every 30*60*1000 = 1,800,000 ms, which is 30
		// minutes.
		timer.schedule(new NotificationTask(), 2000, 30*60*1000);
	}
	
	public void onDestroy() {
		// Cancelling first stops later scheduled runs from starting against a closed database.
		timer.cancel();
		if (dbHelper != null) {
			dbHelper.close();
		}
		if (db != null) {
			db.close();
		}
		super.onDestroy();
	}
	
	/**
	 * Any notification already posted under the same id is cancelled first, so a new one replaces
	 * it. The request code is the icon, and FLAG_CANCEL_CURRENT replaces an earlier pending intent
	 * with that code, so the newest extras are the ones delivered.
	 */
	private void showNotification(Intent destintent,String tickerText,String contentTitle, String contentText, int id,int icon) {
		Notification notification = new Notification(icon, tickerText, System.currentTimeMillis());
		mNotificationManager.cancel(id);
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		
		destintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	destintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		destintent.putExtra("position", "0");
		destintent.putExtra("headLine", true);
		PendingIntent contentIntent = PendingIntent.getActivity(this, icon, destintent, PendingIntent.FLAG_CANCEL_CURRENT);
		notification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);
		mNotificationManager.notify(id, notification);
	}
	
	class NotificationTask extends TimerTask {

		@Override
		public void run() {
			String curDate = CommonUtils.date2String(new Date(), "yyyy-MM-dd");
			// When the last notified or seeded day already equals today's yyyy-MM-dd string, the
			// run returns without any network or database access.
			if (!curDate.equals(lastNotifyDate)) {
				if (CommonUtils.checkNetwork(MsgPushService.this)) {
					List<History> historyList = historyManager.getHistoryListByWeb();
					List<History> historyListDb = historyManager.getHistoryListByDb(db);
					boolean notifyFlag = false;
					if (!CommonUtils.isListBlank(historyList)) {
						String dateWeb = historyList.get(0).getHistoryDay();
						if(CommonUtils.isListBlank(historyListDb)) {
							notifyFlag = true;
						} else {
							String dateDb = historyListDb.get(0).getHistoryDay();
							// Seeding from the stored day only happens while lastNotifyDate is
							// blank. If the stored day is already today, later runs stop at the
							// check above.
							if(CommonUtils.isStrBlank(lastNotifyDate)) {
								lastNotifyDate = dateDb;
							}
							// String order matches date order only while both days share the
							// fixed-width yyyy-MM-dd form. A web day equal to or older than the
							// stored one never sets the flag.
							if(dateWeb.compareTo(dateDb)>0) {
								notifyFlag = true;
							}
						}
						
						// A day already notified is not notified again.
						if (notifyFlag && !dateWeb.equals(lastNotifyDate)) {
							String tickerText = "有新的报纸可以更新了。";
		    				String contentTitle = "人民日报";
		    				String contentText = "有新的报纸可以更新了。";
		    				Intent destintent = new Intent();
		    				destintent.setClass(MsgPushService.this, NewsListActivity.class);
		    				showNotification(destintent, tickerText, contentTitle, contentText, R.drawable.icon, R.drawable.icon);
		    				// Remembering the web day stops the same day being notified on the
		    				// next runs.
		    				lastNotifyDate = dateWeb;
						}
					}
				}
			}
		}
		
	}

}
