/*
 * Opens or creates the TimeStampR.db SQLite file at schema version 1 and defines the timelog table
 * that DataOutput reads.
 */
package com.valnoto.android.timestampr.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 	データベースを作成します。 
 */
public class DBHelper extends SQLiteOpenHelper {
	private final static String mDBName = "TimeStampR.db"; // データベース名
	public DBHelper(Context context) {
        super(context, mDBName, null, 1);
	}
	/**
	 * Empty, so raising the version number would leave the existing table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Date and time are kept both as one text value and as separate integer parts; flgdel
		// holds the delete flag that the export writes out.
		db.execSQL("create table timelog (_id integer primary key, stamp integer, hizukejikoku text, " +
				   "nen integer, tsuki integer, hi integer, ji integer, fun integer, byo integer, flgdel integer " +
				   " )");
	}
	

}
