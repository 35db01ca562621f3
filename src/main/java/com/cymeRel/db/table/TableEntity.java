/*
 * Contract for the table classes that TableFactory finds; the protected helper drops a table by
 * name and tolerates one that is missing.
 */
package com.cymeRel.db.table;

import android.database.sqlite.SQLiteDatabase;

public abstract class TableEntity {
    
    public abstract void createTable (SQLiteDatabase database);
    
    public abstract void dropTable (SQLiteDatabase database);

    protected void dropTable (SQLiteDatabase database, String tableName) {
        database.execSQL("DROP TABLE IF EXISTS " + tableName);
    }
}
