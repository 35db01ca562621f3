/*
 * Reads and writes newspaper articles for one date and page, either from a web endpoint or from
 * the SQLite table people_news. saveNewsList replaces every stored row for a date and page in one
 * transaction and numbers the rows by list position in news_order. getNearByNewsByDb then uses
 * that numbering to find the previous or next article. The list, count, content and neighbour
 * lookups all filter by news_nsdate and news_page_num and swallow exceptions, returning a list,
 * zero or null instead. The two single-row reads share parsCursor, which fills a News from the
 * first row of a cursor.
 */
package com.cymeRel.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cymeRel.entity.News;
import com.cymeRel.manager.handler.xml.NewsListHandler;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * @Class:新闻业务类
 */
public class NewsManager extends BaseManager {

	/**
	 * 根据网络查询新闻列表
	 * 
	 * @param date
	 * @param pageNum
	 * @return
	 */
	public List<News> getNewsListByWeb(String date, String pageNum) {
		// MessageFormat applies no number formatting to String arguments, so date and pageNum go
		// into the day and pid query parameters exactly as passed.
		String url = MessageFormat
				.format("http://api.newspaper.example:81/paper/daily.php?action=newslist&day={0}&pid={1}",
						date, pageNum);
		// Fetching and XML parsing are delegated to BaseManager.getWebList with a NewsListHandler,
		// and whatever it returns is handed straight back.
		List<News> list = getWebList(url, true, new NewsListHandler());
		return list;
	}

	/**
	 * 根据数据库查新闻列表
	 * 
	 * @param db
	 * @param date
	 * @param pageNum
	 * @return
	 */
	public List<News> getNewsListByDb(SQLiteDatabase db, String date,
			String pageNum) {
		// The list is created before the query, so no matching rows gives an empty list rather
		// than null, and an exception partway through returns the rows read so far.
		List<News> list = new ArrayList<News>();
		Cursor cursor = null;
		try {
			// Only summary columns are selected, so content, author and the other detail fields
			// stay unset on these News objects; no orderBy is passed, so rows are not sorted by
			// news_order here.
			cursor = db
					.query("people_news",
							new String[] { "news_ns_id", "news_pic_url",
									"news_small_pic_url", "news_title",
									"news_nsdate", "news_page_num",
									"news_page_name", "news_abstract",
									"news_source", "news_grade" },
							"news_nsdate=? and news_page_num=?", new String[] {
									date, pageNum }, null, null, null);
			while (cursor.moveToNext()) {
				News news = new News();
				news.setNewsNsId(cursor.getString(cursor
						.getColumnIndex("news_ns_id")));
				news.setNewsPicUrl(cursor.getString(cursor
						.getColumnIndex("news_pic_url")));
				news.setNewsSmallPicUrl(cursor.getString(cursor
						.getColumnIndex("news_small_pic_url")));
				news.setNewsTitle(cursor.getString(cursor
						.getColumnIndex("news_title")));
				news.setNewsAbstract(cursor.getString(cursor
						.getColumnIndex("news_abstract")));
				news.setNewsNsDate(cursor.getString(cursor
						.getColumnIndex("news_nsdate")));
				news.setNewsSource(cursor.getString(cursor
						.getColumnIndex("news_source")));
				news.setNewsPageNum(cursor.getString(cursor
						.getColumnIndex("news_page_num")));
				news.setNewsPageName(cursor.getString(cursor
						.getColumnIndex("news_page_name")));
				news.setNewsGrade(cursor.getString(cursor
						.getColumnIndex("news_grade")));
				list.add(news);
			}
		} catch (Exception e) {
		} finally {
			// Closing in finally releases the cursor whether the loop finished or an exception was
			// swallowed.
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 获取数据库中新闻的数量
	 * 
	 * @param db
	 * @param date
	 * @param pageNum
	 * @return
	 */
	public int getNewsCountByDb(SQLiteDatabase db, String date, String pageNum) {
		Cursor cursor = null;
		try {
			// Only news_ns_id is projected because just the number of rows is needed.
			cursor = db.query("people_news", new String[] { "news_ns_id" },
					"news_nsdate=? and news_page_num=?", new String[] { date,
							pageNum }, null, null, null);
			// getCount is evaluated before the finally block closes the cursor, so the returned
			// value is already fixed; any exception yields 0 instead.
			return cursor.getCount();
		} catch (Exception e) {
			return 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/**
	 * 保存新闻列表
	 * 
	 * @param db
	 * @param newsList
	 * @param date
	 * @param pageNum
	 * @return
	 */
	public boolean saveNewsList(SQLiteDatabase db, List<News> newsList,
			String date, String pageNum) {
		boolean bo = true;
		try {
			// The delete and all inserts share one transaction: if any step throws,
			// setTransactionSuccessful is skipped and endTransaction rolls back the delete too, so
			// the old rows for this date and page are kept.
			db.beginTransaction();
			db.delete("people_news", "news_nsdate=? and news_page_num=?",
					new String[] { date, pageNum });
			// An empty list still commits the delete, leaving no rows for this date and page and
			// returning true; a null list throws inside the try and returns false after rollback.
			for (int i = 0; i < newsList.size(); i++) {
				News news = newsList.get(i);
				ContentValues values = new ContentValues();
				values.put("news_ns_id", news.getNewsNsId());
				values.put("news_title", news.getNewsTitle());
				values.put("news_subtitle", news.getNewsSubTitle());
				values.put("news_content", news.getNewsContent());
				values.put("news_author", news.getNewsAuthor());
				values.put("news_abstract", news.getNewsAbstract());
				values.put("news_nsdate", news.getNewsNsDate());
				values.put("news_source", news.getNewsSource());
				values.put("news_pic_count", news.getNewsPicCount());
				values.put("news_pic_name", news.getNewsPicName());
				values.put("news_pic_url", news.getNewsPicUrl());
				values.put("news_small_pic_url", news.getNewsSmallPicUrl());
				values.put("news_pic_txt", news.getNewsPicTxt());
				values.put("news_page_num", news.getNewsPageNum());
				values.put("news_page_name", news.getNewsPageName());
				values.put("news_pdf_link", news.getNewsPdfLink());
				values.put("news_weburl", news.getNewsWebUrl());
				values.put("news_shareurl", news.getNewsShareUrl());
				values.put("news_grade", news.getNewsGrade());
				// news_order stores the list index, 0 for the first article, 1 for the second and
				// so on; getNearByNewsByDb steps between neighbours by these numbers.
				values.put("news_order", i);
				db.insert("people_news", null, values);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			bo = false;
		} finally {
			// The transaction is ended only while the database is open, so a closed database is
			// not touched.
			if (db.isOpen()) {
				db.endTransaction();
			}
		}
		return bo;
	}

	/**
	 * 根据newsId查询新闻内容
	 * 
	 * @param db
	 * @param date
	 * @param pageNum
	 * @param newsId
	 * @return
	 */
	public News getNewsContentByDb(SQLiteDatabase db, String date,
			String pageNum, String newsId) {
		News news = null;
		Cursor cursor = null;
		try {
			cursor = db
					.query("people_news",
							new String[] { "news_ns_id", "news_pic_url",
									"news_pic_txt", "news_title",
									"news_subtitle", "news_author",
									"news_pic_count", "news_nsdate",
									"news_page_num", "news_page_name",
									"news_content", "news_source",
									"news_weburl", "news_shareurl",
									"news_grade", "news_order" },
							"news_nsdate=? and news_page_num=? and news_ns_id=?",
							new String[] { date, pageNum, newsId }, null, null,
							null);
			// Only the first matching row is read; no match or any exception leaves news null.
			news = parsCursor(cursor);
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return news;
	}

	/**
	 * Finds the article just before or after curNews on the same date and page by news_order: type
	 * 1 means the next one, any other value the previous one. Example: with stored orders 0 to 5
	 * and curNews at 3, type 1 selects order>3 ascending with limit 1 and gets 4, while type 0
	 * selects order<3 descending and gets 2. At the first or last article no row matches and null
	 * is returned; a null curNews also ends in null because the exception is swallowed.
	 */
	public News getNearByNewsByDb(SQLiteDatabase db, int type, News curNews) {
		News news = null;
		Cursor cursor = null;
		try {
			String selectStr = "";
			String orderStr = "";
			if (type == 1) {
				selectStr = "news_order>?";
				orderStr = "news_order asc";
			} else {
				selectStr = "news_order<?";
				orderStr = "news_order desc";
			}
			// Selection arguments must be Strings, so the order number is turned into text with +
			// "".
			cursor = db
					.query("people_news",
							new String[] { "news_ns_id", "news_pic_url",
									"news_pic_txt", "news_title",
									"news_subtitle", "news_author",
									"news_pic_count", "news_nsdate",
									"news_page_num", "news_page_name",
									"news_content", "news_source",
									"news_weburl", "news_shareurl",
									"news_grade", "news_order" },
							"news_nsdate=? and news_page_num=? and "
									+ selectStr,
							new String[] { curNews.getNewsNsDate(),
									curNews.getNewsPageNum(),
									curNews.getNewsOrder() + "" }, null, null,
							orderStr, "1");
			news = parsCursor(cursor);
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return news;
	}

	/**
	 * Advances the cursor once, so it must still be before its first row; it fills a News from
	 * that row only and returns null when the cursor is empty. Every column read here must be in
	 * the caller's projection, and both callers list all sixteen.
	 */
	private News parsCursor(Cursor cursor) {
		News news = null;
		if (cursor.moveToNext()) {
			news = new News();
			news.setNewsNsId(cursor.getString(cursor
					.getColumnIndex("news_ns_id")));
			news.setNewsPicUrl(cursor.getString(cursor
					.getColumnIndex("news_pic_url")));
			news.setNewsPicTxt(cursor.getString(cursor
					.getColumnIndex("news_pic_txt")));
			news.setNewsPicCount(cursor.getString(cursor
					.getColumnIndex("news_pic_count")));
			news.setNewsTitle(cursor.getString(cursor
					.getColumnIndex("news_title")));
			news.setNewsSubTitle(cursor.getString(cursor
					.getColumnIndex("news_subtitle")));
			news.setNewsAuthor(cursor.getString(cursor
					.getColumnIndex("news_author")));
			news.setNewsNsDate(cursor.getString(cursor
					.getColumnIndex("news_nsdate")));
			news.setNewsPageNum(cursor.getString(cursor
					.getColumnIndex("news_page_num")));
			news.setNewsPageName(cursor.getString(cursor
					.getColumnIndex("news_page_name")));
			news.setNewsContent(cursor.getString(cursor
					.getColumnIndex("news_content")));
			news.setNewsSource(cursor.getString(cursor
					.getColumnIndex("news_source")));
			news.setNewsWebUrl(cursor.getString(cursor
					.getColumnIndex("news_weburl")));
			news.setNewsShareUrl(cursor.getString(cursor
					.getColumnIndex("news_shareurl")));
			news.setNewsGrade(cursor.getString(cursor
					.getColumnIndex("news_grade")));
			// news_order is the only column read with getInt; getNearByNewsByDb passes this value
			// back to find neighbouring rows.
			news.setNewsOrder(cursor.getInt(cursor
					.getColumnIndex("news_order")));
		}
		return news;
	}

}
