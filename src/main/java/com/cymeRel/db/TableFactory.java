/*
 * Builds and tears down the schema by name. Each simple class name becomes a class in the
 * TableEntity package, is instantiated with its no-argument constructor, and has its createTable
 * or dropTable invoked by reflection. dropTables also removes a second set of tables that have no
 * class here, using raw SQL. DatabaseHelper calls dropTables before createTables during an
 * upgrade.
 */
package com.cymeRel.db;

import android.database.sqlite.SQLiteDatabase;

import com.cymeRel.db.table.TableEntity;

import java.lang.reflect.Method;

/**
 * 数据库表单工厂
 */
public class TableFactory {
    /**
     * Entries must match class names exactly; a table class not listed here is never created or
     * dropped.
     */
    public static final String[] TABLES_CLASS_NAME = new String[] {
            "TableChannel", "TableNews", "TableHistory", "TableFavorite", "TablePdfImage", "TableComment"
    };
    
    /**
     * Table names, not class names; they are only dropped, never created.
     */
    public static final String[] TABLES_LAST_CLASS_NAME = new String[] {
        "people_day_list", "people_system", "people_image_list", "people_image_detail"
    };
    
    public static final void createTables ( SQLiteDatabase database) {
        try {
            for (String table : TableFactory.TABLES_CLASS_NAME) {
                // Example: TableNews becomes com.cymeRel.db.table.TableNews.
                table = TableEntity.class.getPackage().getName() + "." + table;
                Class<?> clazz = Class.forName(table);
                Method method = clazz.getMethod("createTable", new Class[]{SQLiteDatabase.class});
                Object instanceClazz = clazz.newInstance();
                method.invoke(instanceClazz, new Object[]{database});
            }
        } catch (Exception e) {
        }
        
    }
    
    public static final void dropTables ( SQLiteDatabase database) {
        // Each table gets its own try, so a failure on one does not stop the others from being
        // dropped.
        for (String table : TableFactory.TABLES_CLASS_NAME) {
            try {
                table = TableEntity.class.getPackage().getName() + "." + table;
                Class<?> clazz = Class.forName(table);
                Method method = clazz.getMethod("dropTable", new Class[]{SQLiteDatabase.class});
                Object instanceClazz = clazz.newInstance();
                method.invoke(instanceClazz, new Object[]{database});
            } catch (Exception e) {
            }
        }
        
        for (String table : TABLES_LAST_CLASS_NAME) {
            try {
                database.execSQL("DROP TABLE IF EXISTS " + table);
            } catch (Exception e) {
            }
        }
    }
}
