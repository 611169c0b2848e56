/*
 * Keeps search history rows in one SQLite table. The open helper creates the table the first time
 * a database is opened. add appends a row, query reads all rows newest first, and delete empties
 * the table. Each call fetches the database from the same helper.
 */
package com.dorrirel.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The search history, kept in the app's own SQLite database.
 */
public class DBManager {
	private SQLiteOpenHelper helper;

	public DBManager(Context context) {
		// Version 1; raising it runs onUpgrade, which drops the table, so the stored history is
		// lost on upgrade.
		helper = new SQLiteOpenHelper(context, "search_record.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE record (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, value TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				db.execSQL("DROP TABLE IF EXISTS record");
				onCreate(db);
			}
		};
	}

	public void add(Record record) {
		// Type and value are bound as arguments, so quotes in the searched text are stored as they
		// are. No uniqueness is enforced, so repeated searches become separate rows.
		helper.getWritableDatabase().execSQL("INSERT INTO record (type, value) VALUES (?, ?)",
				new Object[] { record.getType(), record.getValue() });
	}

	/** Every saved search, the latest first; empty when there is none. */
	public ArrayList<Record> query() {
		ArrayList<Record> list = new ArrayList<Record>();
		// AUTOINCREMENT ids only grow, so descending id order puts the latest insert first.
		Cursor c = helper.getReadableDatabase().rawQuery("SELECT type, value FROM record ORDER BY _id DESC", null);
		while (c.moveToNext()) {
			list.add(new Record(c.getString(0), c.getString(1)));
		}
		c.close();
		return list;
	}

	/** Clears the whole history. */
	public void delete() {
		helper.getWritableDatabase().execSQL("DELETE FROM record");
	}
}
