/*
 * Writes calculation history rows and looks up existing display texts in the history table defined
 * by HistoryDbHelper. Each method opens its own helper and database and closes them before
 * returning. Failures give a default result instead of an exception: -1 for an insert and false
 * for a lookup.
 */
package com.dalvomex.calculator.discount.exchange.rate;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final public class HistoryDao {

    /**
     * Projection that makes the lookup return a single row holding the match count.
     */
    private final static String[] countColumns = {"COUNT(1)"};

    private final Activity activity;

    public HistoryDao(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns the new row's id, which the c_id INTEGER PRIMARY KEY column receives automatically,
     * or -1 when the write fails.
     */
    public long insertEntry(final HistoryEntry history) {
        long answer = -1;

        ContentValues values = new ContentValues();

        values.put(HistoryDbHelper.c_alias, history.getAlias());
        values.put(HistoryDbHelper.c_favorite, Integer.valueOf(history.getFavorite()));
        values.put(HistoryDbHelper.c_display, history.getDisplay());
        values.put(HistoryDbHelper.c_answer, history.getAnswer());

        long timestamp = history.getTimestamp();
        // Timestamps below 1,000,000 ms, about 17 minutes after the epoch, are treated as missing,
        // and an unset 0 is one of them. Such values are replaced with the current time.
        if (timestamp < 1_000_000L) // Invalid
            timestamp = System.currentTimeMillis();
        values.put(HistoryDbHelper.c_timestamp, Long.valueOf(timestamp));

        final SQLiteOpenHelper dbHelper = new HistoryDbHelper(activity);

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // The c_timestamp column named here would get NULL only if values were empty. That
            // cannot happen, since every key is put above.
            answer = db.insert(HistoryDbHelper.TABLE_HISTORY, HistoryDbHelper.c_timestamp, values);
        } catch (Exception e) {

        } finally {
            closeQuietly(null, db);
        }
        return answer;
    }

    /**
     * Returns true when at least one row's c_display equals the text exactly. Returns false when
     * none do or the query fails.
     */
    public boolean containsDisplay(String display) {
        final SQLiteOpenHelper dbHelper = new HistoryDbHelper(activity);

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            // The text is passed as a bound argument, so quotes in it need no escaping.
            cursor = db.query(HistoryDbHelper.TABLE_HISTORY, countColumns,
                    HistoryDbHelper.c_display + "=?", new String[]{display},
                    null, null, null);

            cursor.moveToFirst();
            if (cursor.getInt(0) > 0)
                return true;
        } catch (Exception e) {

        } finally {
            closeQuietly(cursor, db);
        }
        return false;
    }

    private static void closeQuietly(Cursor cursor, SQLiteDatabase db) {
        if (cursor != null) {
            cursor.close();
        }

        if (db != null) {
            db.close();
        }
    }

}
