/*
 * Caches the list of available paper days (day, weekday label, image) in the people_history table
 * and prunes local data older than about a week. saveHistoryList replaces the whole table in one
 * transaction, and getHistoryListByDb reads it back sorted by day descending. delHistoryData
 * deletes old channel, news and favorite rows in one transaction. It then removes cached files
 * last modified before the same cutoff.
 */
package com.cymeRel.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cymeRel.entity.History;
import com.cymeRel.manager.handler.xml.HistoryListHandler;
import com.cymeRel.utils.CommonUtils;
import com.cymeRel.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HistoryManager extends BaseManager{
	



    public List<History> getHistoryListByWeb(){
    	String url = "http://mobile.paper.example:81/paper/app.php?action=daylist";
    	
    	// Fetches and parses the day list through the base class's getWebList with a
    	// HistoryListHandler.
    	return super.getWebList(url, false, new HistoryListHandler());
    }
    


	/**
	 * Sorted on the stored history_day value, highest first. An exception ends the read, returning
	 * the rows collected so far.
	 */
	public List<History> getHistoryListByDb(SQLiteDatabase db){
		Cursor cursor = null;
		List<History> appItems = new ArrayList<History>();
		try {   
			cursor = db.query("people_history", new String[]{"history_day",
					"history_week","history_image"}, null, null, null, null, "history_day"+" desc");

			while (cursor.moveToNext()) {  
				History history = new History();
				history.setHistoryDay(cursor.getString(cursor.getColumnIndex("history_day")));
				history.setHistoryWeek(cursor.getString(cursor.getColumnIndex("history_week")));
				history.setHistoryImage(cursor.getString(cursor.getColumnIndex("history_image")));

				appItems.add(history);
			}  

		}catch (Exception e) {  

		}finally{
			if (cursor!=null) cursor.close();
		}

		return appItems;
	}

	/**
	 * Clears the table before inserting, so afterwards it mirrors the given list. An empty list
	 * leaves the table empty and returns true. A null list throws inside the loop and returns
	 * false, and the rollback keeps the old rows.
	 */
	public boolean saveHistoryList(SQLiteDatabase db , List<History> appItems){
		try {
			db.beginTransaction();
			db.delete("people_history", null, null);

			for (History history : appItems) {
				ContentValues values = new ContentValues();
				values.put("history_day", history.getHistoryDay());
				values.put("history_week", history.getHistoryWeek());
				values.put("history_image", history.getHistoryImage());
				db.insert("people_history", null,
						values);
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			return false;
		}finally {
			if (db.isOpen()) {
				db.endTransaction();
			}
		}
		return true;
	}
	
	

	//删除一星期以前数据
	public void delHistoryData(SQLiteDatabase db,Context context){
    	// Calendar.HOUR is the 12-hour field, so setting it to 0 moves to the start of the current
    	// AM or PM half, not to midnight, and seconds and milliseconds are kept. At 15:42:10 the
    	// base becomes 12:00:10, and the cutoff is 12:00:10 seven days earlier. The product
    	// 7*86400000 is 604,800,000 ms, which still fits in an int.
    	try {  
    		
    		//根据日期格式获取7天前数据
    		Calendar c = Calendar.getInstance();
    		c.setTime(new Date());
    		c.set(Calendar.HOUR, 0);
    		c.set(Calendar.MINUTE, 0);
    	    //计算一星期前日期
    		long date7=c.getTimeInMillis()-7*86400000;
    		
    		// Channel and news days are compared as text against this yyyy-MM-dd string, so rows
    		// are removed correctly only if they are stored in the same zero-padded format.
    		String date=CommonUtils.date2String(new Date(date7), "yyyy-MM-dd");
    		
    		db.beginTransaction();
    		db.delete("people_channel", "channel_day"+"<?", new String[]{date});
    		db.delete("people_news", "news_nsdate"+"<?", new String[]{date});
    		// favorite_time is stored in epoch seconds, so the cutoff is compared in seconds too.
    		db.execSQL("delete from "+"people_favorite"+" where "+"favorite_time"+
    				"<?", new Object[]{date7/1000});
    		// Marked successful before the file cleanup, so an error while deleting files still
    		// lets the three deletes commit at endTransaction.
    		db.setTransactionSuccessful();
    		
    		//清除图片缓存
    		File cacheDir=new File(FileUtil.getPhoneCacheDirPath(context));
    		// listFiles returns null when the directory is missing or unreadable. The loop then
    		// throws a NullPointerException, which is caught, and the database deletes still
    		// commit.
    		File[] cacheFiles=cacheDir.listFiles();
    		
    		for (File file : cacheFiles) {
    			// lastModified is in milliseconds, like date7. It returns 0 when the time cannot
    			// be read, so such files are always deleted.
    			if (file.lastModified()<date7) {//大于7天的图片删除
    				file.delete();
				}
			}
    		
        }catch (Exception e) {  
        	
        }finally{
			if (db.isOpen()) {
				db.endTransaction();
			}
		}
	
	}
}
