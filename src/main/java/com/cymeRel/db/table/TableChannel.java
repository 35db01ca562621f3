/*
 * Schema for the per-day page list: each row holds a day, page number, page name, image and count.
 * Every column is text and there is no key or uniqueness rule, so inserting the same page twice
 * keeps two rows.
 */
package com.cymeRel.db.table;

import android.database.sqlite.SQLiteDatabase;

public class TableChannel extends TableEntity {

    public static final String TABLE_NAME = "people_channel";
    
    public static final String CHANNEL_DAY = "channel_day";
    public static final String CHANNEL_PAGENUM = "channel_page_num";
    public static final String CHANNEL_PAGENAME = "channel_page_name";
    public static final String CHANNEL_IMAGE = "channel_image";
    public static final String CHANNEL_NEWSCOUNT = "channel_page_count";

    @Override
    public void createTable(SQLiteDatabase database) {
        // All five columns are text, so ordering by CHANNEL_PAGENUM compares strings and '10'
        // sorts before '9'.
        String create_channel_table = "create table " + TABLE_NAME + " ( " + CHANNEL_DAY + " text, " +
        		                                                             CHANNEL_PAGENUM + " text, " +
        		                                                             CHANNEL_PAGENAME + " text, " +
        		                                                             CHANNEL_IMAGE + " text, " +
        		                                                             CHANNEL_NEWSCOUNT + " text" +
        		                                                             " );";
        database.execSQL(create_channel_table);
    }

    @Override
    public void dropTable(SQLiteDatabase database) {
        // The shared helper uses IF EXISTS, so dropping a missing table is not an error.
        this.dropTable(database, TABLE_NAME);
    }

}
