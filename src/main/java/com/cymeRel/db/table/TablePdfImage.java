/*
 * Schema for cached page images: for each date and page number it keeps an image URL, the
 * orientation it belongs to and an area value, all as text. Nothing is unique, so one date and
 * page can hold several rows, for example one per orientation.
 */
package com.cymeRel.db.table;

import android.database.sqlite.SQLiteDatabase;

public class TablePdfImage extends TableEntity {

    public static final String TABLE_NAME = "people_pdf_image";
    
    public static final String PDF_IMAGE_DATE = "pdf_image_date";
    public static final String PDF_IMAGE_PAGENUM = "pdf_image_pagenum";
    public static final String PDF_IMAGE_URL = "pdf_image_url";
    public static final String PDF_IMAGE_AREA = "pdf_image_area";
    /**
     * The column string lacks the image prefix the other columns share, so queries must use this
     * constant rather than a guessed name.
     */
    public static final String PDF_IMAGE_ORIENTATION = "pdf_orientation";

    @Override
    public void createTable(SQLiteDatabase database) {
        // Orientation is created before area, the reverse of the constant order above, which
        // matters to any positional insert or read.
        String create_pdf_image_table = "create table " + TABLE_NAME + " ( " + PDF_IMAGE_DATE + " text, " + 
                                                                             PDF_IMAGE_PAGENUM + " text, " +
                                                                             PDF_IMAGE_URL + " text, " +
                                                                             PDF_IMAGE_ORIENTATION + " text, " +
                                                                             PDF_IMAGE_AREA + " text" +
                                                                             ");";
        database.execSQL(create_pdf_image_table);
    }

    @Override
    public void dropTable(SQLiteDatabase database) {
        this.dropTable(database, TABLE_NAME);
    }
    
}
