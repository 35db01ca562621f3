/*
 * Schema for cached articles: one wide row per news item with its text, metadata, picture fields,
 * page placement, links and grade. Every column is text except NEWS_ORDER, which is int so that
 * rows sort numerically. Identity rests only on the NEWS_NSID value, because nothing in the table
 * enforces it.
 */
package com.cymeRel.db.table;

import android.database.sqlite.SQLiteDatabase;

public class TableNews extends TableEntity {

    public static final String TABLE_NAME = "people_news";
    
    /**
     * No primary key or unique constraint is declared, so saving the same NEWS_NSID twice keeps
     * both rows; a delete or check first avoids duplicates.
     */
    public static final String NEWS_NSID = "news_ns_id";
    public static final String NEWS_TITLE = "news_title";
    public static final String NEWS_SUBTITLE = "news_subtitle";
    public static final String NEWS_AUTHOR = "news_author";
    public static final String NEWS_CONTENT = "news_content";
    public static final String NEWS_ABSTRACT = "news_abstract";
    public static final String NEWS_NSDATE = "news_nsdate";
    public static final String NEWS_SOURCE = "news_source";
    /**
     * Stored as text, so a count of 10 sorts before 2 and must be parsed before any arithmetic.
     */
    public static final String NEWS_PICCOUNT = "news_pic_count";
    public static final String NEWS_PICNAME = "news_pic_name";
    public static final String NEWS_PICURL = "news_pic_url";
    public static final String NEWS_SMALL_PICURL = "news_small_pic_url";
    public static final String NEWS_PICTXT = "news_pic_txt";
    /**
     * Declared among the text fields, but created as the last column and the only int one.
     */
    public static final String NEWS_ORDER = "news_order";
    public static final String NEWS_PAGENUM = "news_page_num";
    public static final String NEWS_PAGENAME = "news_page_name";
    public static final String NEWS_PDFLINK = "news_pdf_link";
    public static final String NEWS_WEBURL = "news_weburl";
    public static final String NEWS_SHAREURL = "news_shareurl";
    public static final String NEWS_GRADE = "news_grade";

    @Override
    public void createTable(SQLiteDatabase database) {
        // Column order is not the constant order: NEWS_ORDER comes last, after NEWS_GRADE, so code
        // that reads or binds columns by index must follow this statement. With int, order values
        // 2 and 10 sort as 2 then 10; as text they would sort as 10 then 2.
        String create_news_table = "create table " + TABLE_NAME + " ( " + NEWS_NSID + " text, " + 
        		                                                           NEWS_TITLE + " text, " +
        		                                                           NEWS_SUBTITLE + " text, " +
        		                                                           NEWS_AUTHOR + " text, " +
                                                                           NEWS_CONTENT + " text, " + 
                                                                           NEWS_ABSTRACT + " text, " + 
                                                                           NEWS_NSDATE + " text, " +
                                                                           NEWS_SOURCE + " text, " + 
                                                                           NEWS_PICCOUNT + " text, " + 
                                                                           NEWS_PICNAME + " text, " +
                                                                           NEWS_PICURL + " text, " + 
                                                                           NEWS_SMALL_PICURL + " text, " + 
                                                                           NEWS_PICTXT + " text, " +
                                                                           NEWS_PAGENUM + " text, " + 
                                                                           NEWS_PAGENAME + " text, " + 
                                                                           NEWS_PDFLINK + " text, " + 
                                                                           NEWS_WEBURL + " text, " +
                                                                           NEWS_SHAREURL + " text, " +
                                                                           NEWS_GRADE + " text," +
                                                                           NEWS_ORDER + " int);";
        // Throws if the table already exists, because there is no IF NOT EXISTS.
        database.execSQL(create_news_table);
    }

    @Override
    public void dropTable(SQLiteDatabase database) {
        // Dropping with IF EXISTS means this also runs without error when the table was never
        // created.
        this.dropTable(database, TABLE_NAME);
    }
    
}
