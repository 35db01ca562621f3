/*
 * Schema for the past-issue list: each row holds HISTORY_DAY, HISTORY_WEEK and an image. All
 * columns are text and no key is declared, so duplicate days are allowed.
 */
package com.cymeRel.db.table;

import android.database.sqlite.SQLiteDatabase;

public class TableHistory extends TableEntity {

    public static final String TABLE_NAME = "people_history";
    
    public static final String HISTORY_DAY = "history_day";
    public static final String HISTORY_WEEK = "history_week";
    public static final String HISTORY_IMAGE = "history_image";

    @Override
    public void createTable(SQLiteDatabase database) {
        // HISTORY_DAY is text; if it holds the hyphenated yyyy-MM-dd form, a text sort still gives
        // date order.
        String create_history_table = "create table " + TABLE_NAME + " ( " + HISTORY_DAY + " text, " + 
        		                                                             HISTORY_WEEK + " text, " +
        		                                                             HISTORY_IMAGE + " text" +
        		                                                             " );";
        database.execSQL(create_history_table);
    }

    @Override
    public void dropTable(SQLiteDatabase database) {
        this.dropTable(database, TABLE_NAME);
    }
    
}
