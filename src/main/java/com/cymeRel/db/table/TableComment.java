/*
 * Schema for stored news comments, created and dropped through TableEntity. Rows link to a news
 * item only by the text in COMMENT_NEWS_ID. There is no foreign key, so removing news rows leaves
 * their comments in place.
 */
package com.cymeRel.db.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * 评论表结构
 */
public class TableComment extends TableEntity {
    
    public static final String TABLE_NAME = "people_news_comment";
    
    public static final String COMMENT_ID = "comment_id";
    public static final String COMMENT_AUTHOR = "comment_author";
    public static final String COMMENT_MESSAGE = "comment_message";
    public static final String COMMENT_TYPE = "comment_type";
    public static final String COMMENT_NEWS_ID = "comment_news_id";
    public static final String COMMENT_CREATE_TIME = "comment_create_time";
    
    @Override
    public void createTable(SQLiteDatabase database) {
        // The create order differs from the constant order: COMMENT_NEWS_ID is the second column,
        // which matters to any insert or cursor read by position rather than by name.
        String create_table = "create table " + TABLE_NAME + " ( " + COMMENT_ID + " text, " + 
                                                                      COMMENT_NEWS_ID + " text, " + 
                                                                      COMMENT_AUTHOR + " text, " + 
                                                                      COMMENT_MESSAGE + " text, " + 
                                                                      COMMENT_TYPE + " text, " +
                                                                      COMMENT_CREATE_TIME + " text);";
        // A plain create without IF NOT EXISTS, so this throws if the table already exists.
        database.execSQL(create_table);
    }

    @Override
    public void dropTable(SQLiteDatabase database) {
        this.dropTable(database, TABLE_NAME);
    }

}
