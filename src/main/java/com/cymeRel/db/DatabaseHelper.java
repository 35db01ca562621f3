/*
 * Opens the app's SQLite database and hands schema work to TableFactory. A new database gets the
 * listed tables created, and a version bump drops them and recreates them, so cached rows do not
 * survive an upgrade.
 */
package com.cymeRel.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper{

    private static final String DB_NAME = "peopledaily_news";
    /**
     * Raising this triggers the drop-and-recreate path; a database stored at 4 and opened with 5
     * loses all its rows.
     */
    private static final int DB_VERSION = 5;

    public DatabaseHelper(Context context,String name,SQLiteDatabase.CursorFactory factory,int version){
        super(context,name,factory,version);
    }

    public DatabaseHelper(Context context){
        super(context,DB_NAME,null,DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        TableFactory.createTables(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Dropping comes first because the create statements have no IF NOT EXISTS and would fail
        // on existing tables.
        if (newVersion > oldVersion) {
            TableFactory.dropTables(database);
            TableFactory.createTables(database);
        }
    }

}
