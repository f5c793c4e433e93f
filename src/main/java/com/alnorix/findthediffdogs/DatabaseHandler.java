/*
 * Keeps one best time per level in a SQLite table keyed by the size text, which SQLiteOpenHelper
 * creates on first open. Callers choose between addTime and updateHighScore by first asking
 * checkSizeExists, because neither one does the other's job. getHighScoreBySize reads a row back
 * as a HighScore. Comparing an old time with a new one happens outside this class.
 */
package com.alnorix.findthediffdogs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The high-score table: one row per size.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "highScores";
	private static final String TABLE_SCORES = "scores";
	private static final String KEY_SIZE = "size";
	private static final String KEY_TIME = "time";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The size is the primary key, so a second addTime for the same size fails in
		// SQLiteDatabase.insert, which returns -1, instead of replacing the row.
		db.execSQL("CREATE TABLE " + TABLE_SCORES + " (" + KEY_SIZE + " TEXT PRIMARY KEY, "
				+ KEY_TIME + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Raising DATABASE_VERSION discards every stored score, because the table is dropped and
		// recreated empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SCORES);
		onCreate(db);
	}

	public boolean checkSizeExists(String size) {
		Cursor cursor = getReadableDatabase().query(TABLE_SCORES, new String[] { KEY_SIZE },
				KEY_SIZE + "=?", new String[] { size }, null, null, null);
		// moveToFirst is false on an empty result, so an unknown size gives false.
		boolean exists = cursor.moveToFirst();
		cursor.close();
		return exists;
	}

	public void addTime(HighScore highScore) {
		ContentValues values = new ContentValues();
		values.put(KEY_SIZE, highScore._size);
		values.put(KEY_TIME, highScore._time);
		getWritableDatabase().insert(TABLE_SCORES, null, values);
	}

	public HighScore getHighScoreBySize(String size) {
		Cursor cursor = getReadableDatabase().query(TABLE_SCORES, new String[] { KEY_SIZE, KEY_TIME },
				KEY_SIZE + "=?", new String[] { size }, null, null, null);
		HighScore highScore = null;
		// Column 0 is the size and column 1 is the time, in the order of the projection above;
		// with no row the method returns null.
		if (cursor.moveToFirst())
			highScore = new HighScore(cursor.getString(0), cursor.getInt(1));
		cursor.close();
		return highScore;
	}

	public void updateHighScore(String size, int time) {
		ContentValues values = new ContentValues();
		values.put(KEY_TIME, time);
		// A size with no row matches nothing and writes nothing, because update never inserts.
		getWritableDatabase().update(TABLE_SCORES, values, KEY_SIZE + "=?", new String[] { size });
	}
}
