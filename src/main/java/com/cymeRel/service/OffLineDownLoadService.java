/*
 * Downloads today's paper for offline reading. onStart reads the page image sizes from the intent
 * extras and starts DownLoadThread. The thread walks today's stored pages, fetches missing news
 * and PDF image records from the web, caches their images, and reports each step to the handler by
 * message code. The handler runs on the main thread and rebuilds the RemoteViews notification
 * through setNotification. It also stores progress in the default shared preferences. On codes 1,
 * 3, 4 and 5 it clears the application's download flags and stops the service. Cancellation is
 * polled through the application object at the start of each page.
 */
package com.cymeRel.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.cymeRel.common.ActionConstants;
import com.cymeRel.common.MyApplication;
import com.cymeRel.db.DatabaseHelper;
import com.cymeRel.entity.Channel;
import com.cymeRel.entity.History;
import com.cymeRel.entity.News;
import com.cymeRel.entity.PdfImage;
import com.cymeRel.manager.ChannelManager;
import com.cymeRel.manager.HistoryManager;
import com.cymeRel.manager.NewsManager;
import com.cymeRel.manager.PdfImageManager;
import com.cymeRel.utils.CommonUtils;
import com.cymeRel.utils.HttpUtil;
import com.cymeRel.utils.MD5Util;
import com.cymeRel.views.CoverActivity;
import com.cymeRel.views.OffLineDownLoadActivity;
import com.cymeRel.views.R;

import java.util.Date;
import java.util.List;

public class OffLineDownLoadService extends Service {
	
	private NotificationManager notifiManager = null;
    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;
    private MyApplication app;
    
    private NewsManager newsManager;
    private ChannelManager channelManager;
    private HistoryManager historyManager;
    private PdfImageManager pdfManager;
    
    /**
     * remoteView, notification and pIntent are shared between the handler cases and
     * setNotification. Each case sets pIntent, calls setNotification, then fills remoteView before
     * notifying.
     */
    private RemoteViews remoteView;
    private Notification notification;
    private PendingIntent pIntent;
    
    /**
     * The plain width and height fetch the image saved with orientation "1". The Hor pair fetches
     * the one saved as "2". All four default to 0 when the extras lack them.
     */
    private int pdfWidth;
    private int pdfHeight;
    private int pdfWidthHor;
    private int pdfHeightHor;
    /**
     * Used as a string key when looking up a stored PDF image for a page.
     */
    private int orientation;
    
    /**
     * Receives the last reported page name, count text and percent on codes 2 and 3.
     */
    private SharedPreferences sp;
	
	// 1: no new paper, 2: progress, 3: finished, 4: cancelled, 5: network error
	private Handler handler = new Handler() {
        // The handler is built in a field initializer while the service is constructed on the main
        // thread, so these notification and UI calls run there even though the messages come from
        // DownLoadThread.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Intent intent = new Intent(OffLineDownLoadService.this,
                            CoverActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    pIntent = PendingIntent.getActivity(
                            OffLineDownLoadService.this, 0, intent, 0);
                    setNotification(R.layout.offline_finish_noti, R.drawable.icon,
                            "没有新的报纸可下载");
                    remoteView.setTextViewText(R.id.offline_finish_title,
                            "没有新的报纸可下载");
                    remoteView.setTextViewText(R.id.offline_finish_text,
                            "今天的数据还未更新，请稍后再试。");
                    remoteView.setImageViewResource(R.id.offline_finish_pic,
                            R.drawable.icon);
                    // Each notification uses its layout resource id as its notification id, so the
                    // progress notification is removed by that id before the result is shown.
                    notifiManager.cancel(R.layout.offline_down_noti);
                    notifiManager.notify(R.layout.offline_finish_noti, notification);
                    // Both application flags are cleared before stopping, so a later run starts
                    // with neither the download nor the cancel flag set.
                    app.setOffLineDownLoad(false);
        			app.setCancelOfflineDown(false);
                    stopSelf();
                    break;
                case 2:
                	String currentPageName = "";
                	String currentCountInTotals = "";
                	int percent = 0;
                	Bundle bundle = msg.getData();
                	if (bundle != null) {
						currentPageName = bundle.getString(ActionConstants.OFFLINE_CURRENT_PAGE_NAME);
						currentCountInTotals = bundle.getString(ActionConstants.OFFLINE_CURRENT_COUNT_IN_TOTALS);
						percent = bundle.getInt(ActionConstants.OFFLINE_PERCENT);
					}
                	// Each of the three edits commits on its own, writing to storage on the main
                	// thread once per progress message.
                	sp.edit().putString(ActionConstants.OFFLINE_CURRENT_PAGE_NAME, currentPageName).commit();
                	sp.edit().putString(ActionConstants.OFFLINE_CURRENT_COUNT_IN_TOTALS, currentCountInTotals).commit();
                	sp.edit().putInt(ActionConstants.OFFLINE_PERCENT, percent).commit();
                    Intent intent2 = new Intent(OffLineDownLoadService.this,
                            OffLineDownLoadActivity.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    pIntent = PendingIntent.getActivity(
                            OffLineDownLoadService.this, 0, intent2, 0);
                    setNotification(R.layout.offline_down_noti, R.drawable.icon,
                            "离线下载");
                    remoteView.setImageViewResource(R.id.offline_down_pic,
                            R.drawable.icon);
                    // The bar's maximum is 100, matching the count * 100 / totals value the thread
                    // sends.
                    remoteView.setProgressBar(R.id.offline_down_pb, 100, percent,
                            false);
                    // With count 2 of totals 5, the text shows "(2/5)" followed by the page
                    // number, "版" and the page name.
                    remoteView.setTextViewText(R.id.offline_down_text, "正在下载离线文章 "
                            + currentCountInTotals + currentPageName);
                    remoteView.setTextViewText(R.id.articles_count, percent + "%");
                    // The result notification from an earlier run is removed, so only the progress
                    // one shows.
                    notifiManager.cancel(R.layout.offline_finish_noti);
                    notifiManager.notify(R.layout.offline_down_noti, notification);
                    break;
                case 3:
                	String pageName = "";
                	String countInTotals = "";
                	int per = 0;
                	Bundle bun = msg.getData();
                	if (bun != null) {
						pageName = bun.getString(ActionConstants.OFFLINE_CURRENT_PAGE_NAME);
						countInTotals = bun.getString(ActionConstants.OFFLINE_CURRENT_COUNT_IN_TOTALS);
						per = bun.getInt(ActionConstants.OFFLINE_PERCENT);
					}
                	sp.edit().putString(ActionConstants.OFFLINE_CURRENT_PAGE_NAME, pageName).commit();
                	sp.edit().putString(ActionConstants.OFFLINE_CURRENT_COUNT_IN_TOTALS, countInTotals).commit();
                	sp.edit().putInt(ActionConstants.OFFLINE_PERCENT, per).commit();
                    Intent intent3 = new Intent(OffLineDownLoadService.this,
                            CoverActivity.class);
                    intent3.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    pIntent = PendingIntent.getActivity(
                            OffLineDownLoadService.this, 0, intent3, 0);
                    setNotification(R.layout.offline_finish_noti, R.drawable.icon,
                            "成功下载今天报纸内容");
                    remoteView
                            .setTextViewText(R.id.offline_finish_title, "成功下载今天报纸内容");
                    remoteView.setTextViewText(R.id.offline_finish_text,
                            "您可以离线阅读今天的报纸了。");
                    // The hour and minute of completion are shown on the finished notification.
                    String date = CommonUtils.date2String(new Date(), "HH:mm");
                    remoteView.setTextViewText(R.id.offline_finish_time, date);
                    remoteView.setImageViewResource(R.id.offline_finish_pic,
                            R.drawable.icon);
                    notifiManager.cancel(R.layout.offline_down_noti);
                    notifiManager.notify(R.layout.offline_finish_noti, notification);
                    app.setOffLineDownLoad(false);
        			app.setCancelOfflineDown(false);
                    stopSelf();
                    break;
                case 4:
                    // A cancel only removes the progress notification and shows a toast. No result
                    // notification is posted.
                    Toast.makeText(OffLineDownLoadService.this, "已取消离线下载",
                            Toast.LENGTH_SHORT).show();
                    notifiManager.cancel(R.layout.offline_down_noti);
                    app.setOffLineDownLoad(false);
        			app.setCancelOfflineDown(false);
                    stopSelf();
                    break;
                case 5:
                	Intent intentFinish = new Intent(OffLineDownLoadService.this, CoverActivity.class);
                	intentFinish.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                	intentFinish.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                	pIntent = PendingIntent.getActivity(OffLineDownLoadService.this, 0, intentFinish, 0);
                	setNotification(R.layout.offline_finish_noti, R.drawable.icon, "离线下载失败");
                	remoteView.setTextViewText(R.id.offline_finish_title, "离线下载失败");
                    remoteView.setTextViewText(R.id.offline_finish_text, "网络错误，请检查手机网络设置或尝试重启网络。");
                    remoteView.setImageViewResource(R.id.offline_finish_pic,R.drawable.icon);
                    notifiManager.cancel(R.layout.offline_down_noti);
                    notifiManager.notify(R.layout.offline_finish_noti, notification);
                    app.setOffLineDownLoad(false);
        			app.setCancelOfflineDown(false);
                    stopSelf();
                    break;
            }
            super.handleMessage(msg);
        }
    };
	
    /**
     * A new RemoteViews from the given layout and a new Notification are built on every call,
     * using whatever pIntent holds at that moment. notificationId is used as the icon.
     * FLAG_AUTO_CANCEL removes the notification when it is tapped.
     */
    private void setNotification(int remoteId, int notificationId,
            String tickerText) {
        remoteView = new RemoteViews(getPackageName(), remoteId);
        notification = new Notification(notificationId, tickerText,
                System.currentTimeMillis());
        notification.icon = notificationId;
        notification.contentView = remoteView;
        notification.contentIntent = pIntent;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
    }
    
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
    @Override
    public void onCreate() {
    	super.onCreate();
    	
    	dbHelper = new DatabaseHelper(this);
    	// One writable database is opened per service instance and used by both the download
    	// thread and the managers' database reads and writes.
    	db = dbHelper.getWritableDatabase();
        notifiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // The application object carries the download and cancel flags read by the thread and
        // cleared by the handler.
        app = (MyApplication) getApplicationContext();
        sp = PreferenceManager.getDefaultSharedPreferences(OffLineDownLoadService.this);
        
        newsManager = new NewsManager();
        channelManager = new ChannelManager();
        historyManager = new HistoryManager();
        pdfManager = new PdfImageManager();
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
    	super.onStart(intent, startId);
    	
    	// A start without extras, or a restart by the system with no intent, has no page sizes
    	// and nothing to download. Sizes default to 0 when absent.
    	if (intent == null || intent.getExtras() == null) {
    		stopSelf();
    		return;
    	}
    	Bundle bundle = intent.getExtras();
    	pdfWidth = bundle.getInt(ActionConstants.PDF_WIDTH, 0);
    	pdfHeight = bundle.getInt(ActionConstants.PDF_HEIGHT, 0);
    	pdfWidthHor = bundle.getInt(ActionConstants.PDF_WIDTHHOR, 0);
    	pdfHeightHor = bundle.getInt(ActionConstants.PDF_HEIGHTHOR, 0);
    	orientation = bundle.getInt(ActionConstants.PDF_ORIENTATION, 0);
    	
        // Every start with extras launches its own DownLoadThread.
        DownLoadThread thread = new DownLoadThread();
        thread.start();
    }
	
    @Override
    public void onDestroy() {
    	if (dbHelper != null) {
    		dbHelper.close();
    	}
    	if (db != null) {
    		db.close();
    	}
	    super.onDestroy();
    }
    
    private class DownLoadThread extends Thread {
        

        @Override
        public void run() {
            int count = 0;
            int totals = 0;

            // The first stored history entry is the day compared with today. The list must hold at
            // least one entry here.
            List<History> historyList = historyManager.getHistoryListByDb(db);
            History history = historyList.get(0);
            List<Channel> channelList = null;
            
            String channelDate = CommonUtils.date2String(new Date(), "yyyy-MM-dd");
            // Only today's paper is downloaded; if the newest stored day is older, or today has no
            // stored pages, code 1 is sent and nothing is fetched.
            if (history.getHistoryDay().equals(channelDate)) {
            	channelList = channelManager.getChannelListByDb(db, history.getHistoryDay());
            }
            if (CommonUtils.isListBlank(channelList)) {
            	handler.sendEmptyMessage(1);
            	return ;
            }

            
            // The number of today's pages is the denominator for the count text and the percent.
            totals = channelList.size();
            Channel channel = null;
            List<News> newsList = null;
            
            for (int i = 0; i < totals; i++) {
            	
            	// Network is checked before each page. A failure mid-run sends code 5, and pages
            	// already done stay saved and cached.
            	if (!CommonUtils.checkNetwork(OffLineDownLoadService.this)) {
            		
            		handler.sendEmptyMessage(5);
            		return ;
            	}
            	
            	// Because the flag is only polled here, a cancel takes effect between pages and
            	// never in the middle of one.
            	if (app.isCancelOfflineDown()) {
                    
                    handler.sendEmptyMessage(4);
                    return;
                }
                
                channel = channelList.get(i);
                
            	if (!CommonUtils.isStrBlank(channel.getChannelImage())) {
					HttpUtil.loadImageFromUrlWrite2Cache(OffLineDownLoadService.this, 
							channel.getChannelImage(), ActionConstants.NEWS_PIC_CACHE_DIR, 
							getImageName(channel.getChannelImage()), true);
				}
                
                // Stored news is used when present. Otherwise the page is fetched from the web and
                // saved, so a later run reads it from the database.
                newsList = newsManager.getNewsListByDb(db, channel.getChannelDay(), channel.getChannelPageNum());
                
                if (CommonUtils.isListBlank(newsList)) {
					newsList = newsManager.getNewsListByWeb(channel.getChannelDay(), channel.getChannelPageNum());
					newsManager.saveNewsList(db, newsList, channel.getChannelDay(), channel.getChannelPageNum());
				}
                
                // cache the images of the current page's news
				for (News news : newsList) {
					if (!CommonUtils.isStrBlank(news.getNewsSmallPicUrl())) {
						HttpUtil.loadImageFromUrlWrite2Cache(OffLineDownLoadService.this, news.getNewsSmallPicUrl(), 
								ActionConstants.NEWS_PIC_CACHE_DIR, getImageName(news.getNewsSmallPicUrl()), true);
					}
					// A picture count of "0" skips the multi-picture URLs. Otherwise the URLs are
					// split on '#', and blank pieces are skipped; for example, "u1##u2" gives
					// "u1", "", "u2" and caches two images.
					if (!"0".equals(news.getNewsPicCount())&& !CommonUtils.isStrBlank(news.getNewsPicUrl())) {
						String[] picUrls = news.getNewsPicUrl().split("#");
						for (String imgUrl : picUrls) {
							if (!CommonUtils.isStrBlank(imgUrl)) {
								HttpUtil.loadImageFromUrlWrite2Cache(OffLineDownLoadService.this, imgUrl, ActionConstants.NEWS_PIC_CACHE_DIR, getImageName(imgUrl),360, true);
							}
						}
					}
				}
                // cache the page's PDF images
        		PdfImage pdf = pdfManager.getPdfImageByDb(db, channel.getChannelDay(), channel.getChannelPageNum(), orientation+"");
        		PdfImage pdfHor = null;
        		// With no stored record, both sizes are fetched from the web. The portrait result
        		// is marked "1" and the landscape one "2", then both are saved and their images
        		// cached, but only when the portrait fetch returned a record.
        		if (pdf == null) {
        			
        			pdf = pdfManager.getPdfImageByWeb(channel.getChannelDay(), 
    						channel.getChannelPageNum(), pdfWidth, pdfHeight);
					pdfHor = pdfManager.getPdfImageByWeb(channel.getChannelDay(), 
    						channel.getChannelPageNum(), pdfWidthHor, pdfHeightHor);
        			if (pdf != null) {
        				pdf.setOrientation("1");
        				pdfHor.setOrientation("2");
        				pdfManager.savePdfImage(db, pdf);
        				pdfManager.savePdfImage(db, pdfHor);
        				HttpUtil.loadImageFromUrlWrite2Cache(OffLineDownLoadService.this, pdf.getImageUrl(), 
        						ActionConstants.NEWS_PIC_CACHE_DIR, getImageName(pdf.getImageUrl()), true);
        				HttpUtil.loadImageFromUrlWrite2Cache(OffLineDownLoadService.this, pdfHor.getImageUrl(), 
        						ActionConstants.NEWS_PIC_CACHE_DIR, getImageName(pdfHor.getImageUrl()), true);
        			}
        		} else {
        			// With a stored record, only the image for the requested orientation is cached
        			// again.
        			HttpUtil.loadImageFromUrlWrite2Cache(OffLineDownLoadService.this, pdf.getImageUrl(), 
    						ActionConstants.NEWS_PIC_CACHE_DIR, getImageName(pdf.getImageUrl()), true);
        			if (pdfHor != null) {
    					HttpUtil.loadImageFromUrlWrite2Cache(OffLineDownLoadService.this, pdfHor.getImageUrl(), 
    							ActionConstants.NEWS_PIC_CACHE_DIR, getImageName(pdfHor.getImageUrl()), true);
        			}
        		}
                // count rises only after the page's news and PDF images are handled, so the
                // reported progress covers finished pages.
                count++;
                
                // The last page sends code 3 instead of 2, so the handler stops the service; it comes
                // after this page's PDF images above are cached, since stopping closes the database.
                if (count == totals) {
                    Message msg = new Message();
                    msg.what = 3;

                    Bundle bundle = new Bundle();
                    bundle.putString(ActionConstants.OFFLINE_CURRENT_PAGE_NAME,
                            channel.getChannelPageNum() + "版"
                                    + channel.getChannelPageName());
                    bundle.putString(
                            ActionConstants.OFFLINE_CURRENT_COUNT_IN_TOTALS, "("
                                    + count + "/" + totals + ")");
                    // Integer division: count 3 of totals 4 gives 300 / 4 = 75, and the last page
                    // always gives 100.
                    bundle.putInt(ActionConstants.OFFLINE_PERCENT, count * 100
                            / totals);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 2;

                    Bundle bundle = new Bundle();
                    bundle.putString(ActionConstants.OFFLINE_CURRENT_PAGE_NAME,
                            channel.getChannelPageNum() + "版"
                                    + channel.getChannelPageName());
                    bundle.putString(
                            ActionConstants.OFFLINE_CURRENT_COUNT_IN_TOTALS, "("
                                    + count + "/" + totals + ")");
                    bundle.putInt(ActionConstants.OFFLINE_PERCENT, count * 100
                            / totals);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
                
            }
        }
        
        /**
         * The name is "img_0_" followed by the MD5 of the URL's bytes in the platform default
         * charset, so the same URL always maps to the same cache file name.
         */
        private String getImageName(String imageUrl) {
    		return "img_" + "0" + "_" + MD5Util.getMD5(imageUrl.getBytes());
    	}
    }
}
