/*
 * Fetches a day's page list from a web feed and keeps it in the people_channel SQLite table. It
 * then serves single pages, neighbouring pages and whole-day lists from that table. Web results
 * come from BaseManager.getWebList with a ChannelListHandler. Each database read maps rows through
 * parsCursor, closes its cursor in finally, and turns any error into null or an empty list.
 * saveChannelList replaces a day's rows inside one transaction, so a failure leaves the old rows
 * in place.
 */
package com.cymeRel.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cymeRel.entity.Channel;
import com.cymeRel.manager.handler.xml.ChannelListHandler;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 频道管理
 * @category Manager
 */
public class ChannelManager extends BaseManager {

	/**
	 * 获取所有频道列表
	 * 
	 * @param date
	 * @return List<Channel>
	 */
	public List<Channel> getChannelListByWeb(String date) {
		String urlStr = MessageFormat.format(
				"http://mobile.app.example:81/paper/paper.php?action=pagelist_hd&day={0}", date);
		// false selects the uncompressed read in BaseManager; a failed fetch or parse yields an
		// empty list rather than null.
		List<Channel> list = getWebList(urlStr, false,
				new ChannelListHandler());
		return list;
	}

	/**
	 * 获取频道详细
	 * 
	 * @param db
	 * @param date
	 * @param pageNum
	 * @return Channel
	 */
	public Channel getChannelByDb(SQLiteDatabase db, String date, String pageNum) {
		Channel channel = null;
		Cursor cursor = null;
		try {
			cursor = db.query("people_channel", new String[] { "channel_day",
					"channel_page_num", "channel_page_name", "channel_image",
					"channel_page_count" },
					"channel_day=? and channel_page_num=?", new String[] { date,
							pageNum }, null, null, null);
			// Only the first matching row is used, and no match returns null.
			if (cursor.moveToNext()) {
				channel = parsCursor(cursor);
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return channel;
	}

	/**
	 * 获取指定频道邻近
	 * 
	 * @param db
	 * @param date
	 * @param num
	 * @param direction 1：下一个，其他：上一个
	 * @return Channel
	 */
	public Channel getChannelNearByDb(SQLiteDatabase db, String date,
			String num, int direction) {

		Channel channel = null;
		Cursor cursor = null;

		try {

			String selection = "";
			String orderBy = "";
			// Any direction other than 1 searches backwards. Example: with pages 01, 02 and 03 and
			// num 02, direction 1 gives 03 and any other value gives 01.
			if (direction == 1) {
				// 向后
				selection = "channel_page_num>?";
				orderBy = "channel_page_num asc";
			} else {
				// 向前
				selection = "channel_page_num<?";
				orderBy = "channel_page_num desc";
			}

			// The sort order plus a limit of "1" picks the nearest page on the chosen side; if
			// there is none, such as moving forward from the last page, the result is null.
			cursor = db.query("people_channel", new String[] { "channel_day",
					"channel_page_num", "channel_page_name", "channel_image",
					"channel_page_count" }, "channel_day=? and " + selection,
					new String[] { date, num }, null, null, orderBy, "1");

			if (cursor.moveToNext()) {
				channel = parsCursor(cursor);
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return channel;
	}

	/**
	 * 获取指定日期的频道列表
	 * 
	 * @param db
	 * @param date
	 * @return List<Channel>
	 */
	public List<Channel> getChannelListByDb(SQLiteDatabase db, String date) {
		List<Channel> list = new ArrayList<Channel>();
		Cursor cursor = null;
		try {
			// Rows come back sorted by page number; if an exception occurs partway through, the
			// rows already added are still returned.
			cursor = db.query("people_channel", new String[] { "channel_day",
					"channel_page_num", "channel_page_name", "channel_image",
					"channel_page_count" }, "channel_day=?",
					new String[] { date }, null, null, "channel_page_num");

			while (cursor.moveToNext()) {
				Channel channel = parsCursor(cursor);
				list.add(channel);
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;

	}

	/**
	 * 解析
	 * 
	 * @param cursor
	 * @return Channel
	 */
	private Channel parsCursor(Cursor cursor) {
		// getColumnIndex depends on the selected names, and each query in this class asks for all
		// five columns; channel_page_count fills the article count.
		Channel channel = new Channel();
		channel.setChannelDay(cursor.getString(cursor
				.getColumnIndex("channel_day")));
		channel.setChannelPageNum(cursor.getString(cursor
				.getColumnIndex("channel_page_num")));
		channel.setChannelPageName(cursor.getString(cursor
				.getColumnIndex("channel_page_name")));
		channel.setChannelImage(cursor.getString(cursor
				.getColumnIndex("channel_image")));
		channel.setChannelNewsCount(cursor.getString(cursor
				.getColumnIndex("channel_page_count")));
		return channel;
	}

	/**
	 * 保存频道列表
	 * 
	 * @param db
	 * @param channelList
	 * @param dateStr
	 * @return boolean
	 */
	public boolean saveChannelList(SQLiteDatabase db,
			List<Channel> channelList, String dateStr) {
		boolean returnValue = true;
		try {
			db.beginTransaction();
			// Only rows for dateStr are deleted, while each inserted row uses its own channel day,
			// so a list for another day would add rows without removing that day's old ones.
			db.delete("people_channel", "channel_day=?",
					new String[] { dateStr });
			// An empty list clears the day and returns true; a null list throws, which is caught,
			// returns false and rolls back the delete.
			for (Channel channel : channelList) {
				ContentValues initialValues = new ContentValues();
				initialValues.put("channel_day", channel.getChannelDay());
				initialValues.put("channel_page_num",
						channel.getChannelPageNum());
				initialValues.put("channel_page_name",
						channel.getChannelPageName());
				initialValues.put("channel_image", channel.getChannelImage());
				initialValues.put("channel_page_count",
						channel.getChannelNewsCount());
				// insert signals failure by returning -1 rather than throwing, so a rejected row
				// does not make this method return false.
				db.insert("people_channel", null, initialValues);
			}
			db.setTransactionSuccessful();//设置事务执行成功标识
		} catch (Exception e) {
			returnValue = false;
		} finally {
			// endTransaction commits if the transaction was marked successful and rolls back
			// otherwise; it is only called while the database is still open.
			if (db.isOpen()) {
				db.endTransaction();//提交事务
			}
		}

		return returnValue;
	}

}
