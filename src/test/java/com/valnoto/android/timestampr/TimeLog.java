/*
 * Test helpers that insert rows into the timelog table, read back each row's deletion flag, and
 * locate and read the per-day CSV files under the app's external files folder. insert stores each
 * timestamp twice: once as a formatted text column and once split into six integer columns. Each
 * database helper opens its own DBHelper and closes the database before returning, so the helpers
 * can be called in any order.
 */
package com.valnoto.android.timestampr;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.valnoto.android.timestampr.common.DBHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Test data: timelog rows as DoTimeStamp writes them, and the CSV files DataOutput writes. */
final class TimeLog {

    /**
     * Uses the default time zone and keeps the current time of day, so daysAgo(0) is now.
     */
    static Date daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -days);
        return calendar.getTime();
    }

    /**
     * Returns the new row's _id, or -1 if SQLiteDatabase.insert fails.
     */
    static long insert(Context context, int stamp, Date date, int flgdel) {
        ContentValues cv = new ContentValues();
        cv.put("stamp", stamp);
        cv.put("hizukejikoku", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
        // Formatting with spaces and then splitting gives six fields in the same order as columns,
        // and parseInt drops leading zeros, so a time of "09 05 00" stores ji 9, fun 5 and byo 0.
        String[] parts = new SimpleDateFormat("yyyy MM dd HH mm ss").format(date).split(" ");
        String[] columns = {"nen", "tsuki", "hi", "ji", "fun", "byo"};
        for (int i = 0; i < columns.length; i++) {
            cv.put(columns[i], Integer.parseInt(parts[i]));
        }
        cv.put("flgdel", flgdel);
        DBHelper helper = new DBHelper(context);
        try (SQLiteDatabase db = helper.getWritableDatabase()) {
            return db.insert("timelog", null, cv);
        }
    }

    /** The flgdel of each row, in _id order. */
    static String flags(Context context) {
        // Flags are concatenated without separators, so rows with flgdel 0, 1 and 0 give "010",
        // and an empty table gives "".
        StringBuilder flags = new StringBuilder();
        DBHelper helper = new DBHelper(context);
        try (SQLiteDatabase db = helper.getReadableDatabase();
             android.database.Cursor c = db.rawQuery("SELECT flgdel FROM timelog ORDER BY _id", null)) {
            while (c.moveToNext()) {
                flags.append(c.getInt(0));
            }
        }
        return flags.toString();
    }

    /** The app's external files folder, where DataOutput writes. */
    static File topDir(Context context) {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + context.getPackageName() + "/files");
    }

    /** The day's CSV file: <top>/yyyy-MM/dd.csv. */
    static File dayCsv(Context context, Date date) {
        // The month folder comes before a two-digit day file name, both taken from the same
        // formatter.
        return new File(topDir(context), new SimpleDateFormat("yyyy-MM/dd").format(date) + ".csv");
    }

    static String read(File file) throws Exception {
        // Reads the whole file into memory and decodes it as UTF-8.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
