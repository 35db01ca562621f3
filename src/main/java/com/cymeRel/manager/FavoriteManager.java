/*
 * Keeps the user's favorites in the people_favorite table, one row per news id with a favorite
 * time, and reads them back joined to the cached people_news rows. Every method uses the caller's
 * open database and leaves it open. Errors are swallowed and reported as false, or as an empty or
 * partial list.
 */
package com.cymeRel.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cymeRel.entity.Favorite;
import com.cymeRel.entity.News;

import java.util.ArrayList;
import java.util.List;

public class FavoriteManager extends BaseManager{
	


	/**
	 * The inner join drops any favorite whose news row is no longer cached, for example after old
	 * news is pruned. The most recently favorited news comes first. Columns are read by name from
	 * the joined select *, and only news fields are copied.
	 */
	public List<News> getFavoriteList(SQLiteDatabase db){
    	Cursor cursor = null;
        List<News> appItems = new ArrayList<News>();
    	
    	try {   
    		
        	cursor = db.rawQuery("select * from "+ "people_news"+" n,"+"people_favorite"+" f where "+
        							"n."+"news_ns_id"+"=f."+"favorite_news_id"+
        							" order by "+"favorite_time"+" desc", null);

            
            while (cursor.moveToNext()) {  
            	News news=new News();
            	news.setNewsNsId(cursor.getString(cursor.getColumnIndex("news_ns_id")));
            	news.setNewsTitle(cursor.getString(cursor.getColumnIndex("news_title")));
            	news.setNewsNsDate(cursor.getString(cursor.getColumnIndex("news_nsdate")));
            	news.setNewsPageNum(cursor.getString(cursor.getColumnIndex("news_page_num")));
            	news.setNewsPageName(cursor.getString(cursor.getColumnIndex("news_page_name")));
                appItems.add(news);
            }  
            
        }catch (Exception e) {  
        	
        }finally{
        	if (cursor!=null) cursor.close();
        }
        
    	return appItems;
	}

	/**
	 * Inserts without first checking for an existing row; isFavoriteExist answers that question.
	 * true means insert ran without throwing, since insert reports failure by returning -1, which
	 * is not checked here.
	 */
	public boolean saveFavorite(SQLiteDatabase db , Favorite item){
		boolean finished=false;
		try {
			ContentValues values = new ContentValues();
			values.put("favorite_news_id", item.getFavoriteNewsId());
			values.put("favorite_time", item.getFavoriteTime());
			db.insert("people_favorite", null,
					values);
			finished = true;
		} catch (Exception e) {

		}
		return finished;

	}
	
	
	/**
	 * Deletes every row for the id, so duplicate entries all go. Returns true even when nothing
	 * matched; false only when delete throws.
	 */
	public boolean delFavorite(SQLiteDatabase db , String favoriteNewsid){
		try {
			db.delete("people_favorite", "favorite_news_id"+"=?", 
					new String[]{favoriteNewsid});

		} catch (Exception e) {
			return false;
		}
		return true;
	}
	/**
	 * True when at least one row matches; false when none match or the query throws.
	 */
	public boolean isFavoriteExist(SQLiteDatabase db,String favNewsid){
		Cursor cursor=null;
		try {
			
			cursor=db.query("people_favorite", 
					new String[]{"favorite_news_id"}, 
					"favorite_news_id"+"=?", 
					new String[]{favNewsid}, null, null, null);
			int rows=cursor.getCount();
			if (rows>0) {
				return true;
			}
		} catch (Exception e) {			
		}finally{
			if (cursor!=null) {
				cursor.close();
			}
		}
		
		return false;
	}
	
}
