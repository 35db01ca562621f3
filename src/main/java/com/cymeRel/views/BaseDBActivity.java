package com.cymeRel.views;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.cymeRel.db.DatabaseHelper;

/**
 * Base for the screens that read and write the local database: db is open from onCreate until
 * onDestroy.
 */
public class BaseDBActivity extends BaseActivity {

	private DatabaseHelper dbHelper;
	protected SQLiteDatabase db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Opened before super.onCreate, so db is ready for anything that runs inside it.
		dbHelper = new DatabaseHelper(this);
		db = dbHelper.getWritableDatabase();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// The database is closed before its helper.
		if (db != null) {
			db.close();
		}
		if (dbHelper != null) {
			dbHelper.close();
		}
		super.onDestroy();
	}

}
