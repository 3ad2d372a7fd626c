/*
 * Creates and versions the SQLite database holding the discount settings. On first open, onCreate
 * builds the discount table and seeds one row with id 8 carrying tax defaults. Any version
 * increase drops the table and rebuilds it the same way.
 */
package com.dalvomex.calculator.discount.exchange.rate;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class DiscountDbHelper extends SQLiteOpenHelper {

    // Schema version
    private static final int VERSION = 1;

    DiscountDbHelper(Context context) {
        super(context, "examplecalc_discount.db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Timestamps go in an INTEGER column and quota, rate and fee in REAL columns; the other
        // settings are stored as text.
        db.execSQL("CREATE TABLE discount (" +
                "c_id INTEGER PRIMARY KEY, " +
                "c_currency_discount TEXT, " +
                "c_currency_location TEXT, " +
                "c_currency_conversion TEXT, " +
                "c_tax_refund TEXT, " +
                "c_tax_type TEXT, " +
                "c_tax_quota REAL, " +
                "c_tax_rate REAL, " +
                "c_tax_fee REAL, " +
                "c_text1 TEXT, " +
                "c_text2 TEXT, " +
                "c_int1 INTEGER, " +
                "c_int2 INTEGER, " +
                "c_timestamp_location INTEGER);");
        // The one settings row that DiscountDao reads and updates, holding the app's defaults.
        db.execSQL("INSERT INTO discount (c_id, c_tax_refund, c_tax_type, c_tax_quota, c_tax_rate, c_tax_fee) " +
                "VALUES (?, ?, ?, ?, ?, ?)", new Object[]{8, "TAX_MERGE", "TAX_INCLUSIVE", 5000.0, 8.0, 1.1});
    }


    /**
     * Stored settings are lost on upgrade. The rebuilt row again has id 8 and the seeded quota
     * 5000, rate 8 and fee 1.1, the same values DiscountRecord substitutes for zeros.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Recreate the table, dropping the existing records.
        db.execSQL("DROP TABLE IF EXISTS discount");
        onCreate(db);
    }


}
