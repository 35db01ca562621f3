/*
 * Schema for saved favorites: each row holds a news id and a time. There is no key, so favoriting
 * the same news twice stores two rows unless the caller checks first.
 */
package com.cymeRel.db.table;

import android.database.sqlite.SQLiteDatabase;

public class TableFavorite extends TableEntity {

    public static final String TABLE_NAME = "people_favorite";
    
    public static final String FAVORITE_NEWS_ID = "favorite_news_id";
    public static final String FAVORITE_TIME = "favorite_time";

    @Override
    public void createTable(SQLiteDatabase database) {
        // FAVORITE_TIME is int, which gives it integer affinity, so ORDER BY sorts it numerically:
        // 9 comes before 10.
        String create_favorite_table = "create table " + TABLE_NAME + " ( " + FAVORITE_NEWS_ID + " text, " +
        		                                                        FAVORITE_TIME + " int" +
        		                                                        ");";
        database.execSQL(create_favorite_table);
    }

    @Override
    public void dropTable(SQLiteDatabase database) {
        this.dropTable(database, TABLE_NAME);
    }
    
}
