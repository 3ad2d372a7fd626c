/*
 * Names the history table and its columns once, so HistoryDao's queries and the schema created
 * here use the same strings.
 */
package com.dalvomex.calculator.discount.exchange.rate;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns dalvomex.db, schema version 1, which holds the history table.
 */
final class HistoryDbHelper extends SQLiteOpenHelper {

    final static String TABLE_HISTORY = "history",
            c_id = "c_id",
            c_alias = "c_alias",
            c_favorite = "c_favorite",
            c_display = "c_display",
            c_answer = "c_answer",
            c_text1 = "c_text1",
            c_text2 = "c_text2",
            c_int1 = "c_int1",
            c_int2 = "c_int2",
            c_timestamp = "c_timestamp";

    HistoryDbHelper(final Context context) {
        // A null factory selects the default cursor. SQLiteOpenHelper compares this version 1 with
        // the one stored in the file to decide whether to call onCreate or onUpgrade.
        super(context, "dalvomex.db", null, 1);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Runs only when the database file has no schema yet. c_id, as INTEGER PRIMARY KEY,
        // aliases the rowid, so inserts that omit it get a new id.
        db.execSQL("CREATE TABLE " + TABLE_HISTORY + " (" +
                c_id + " INTEGER PRIMARY KEY, " +
                c_alias + " TEXT, " +
                c_favorite + " INTEGER, " +
                c_display + " TEXT, " +
                c_answer + " TEXT, " +
                c_text1 + " TEXT, " +
                c_text2 + " TEXT, " +
                c_int1 + " INTEGER, " +
                c_int2 + " INTEGER, " +
                c_timestamp + " INTEGER);");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
    }
}
