/*
 * Reads the first row of the discount table into a DiscountRecord, and writes parts of a record
 * back to the row with the same c_id. Each public method builds its own DiscountDbHelper from the
 * held Activity and opens the database. It then runs one query or update and closes what it opened
 * in a finally block, so no connection is kept between calls. One update method writes only the
 * currency code and the other only the five tax values, so each leaves the other's columns as
 * stored.
 */
package com.dalvomex.calculator.discount.exchange.rate;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final public class DiscountDao {

    /**
     * The query uses this order, which fixes the cursor indices read in loadDiscount: index 0 is
     * c_id and index 9 is c_tax_fee. Inserting or reordering a name shifts every getX(n) after it.
     */
    private final static String[] columns = {
            "c_id",
            "c_currency_discount",
            "c_currency_location",
            "c_currency_conversion",
            "c_timestamp_location",
            "c_tax_refund",
            "c_tax_type",
            "c_tax_quota",
            "c_tax_rate",
            "c_tax_fee"};

    private final Activity activity;

    public DiscountDao(Activity activity) {
        this.activity = activity;
    }

    /**
     * Fills the given record from the row with the smallest c_timestamp_location and returns true.
     * It returns false for a null record or when opening or reading fails. An empty table still
     * returns true and leaves every field of the record as it was.
     */
    public boolean loadDiscount(DiscountRecord discount) {
        if (discount == null) {
            return false;
        }

        final SQLiteOpenHelper dbHelper = new DiscountDbHelper(activity);

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = dbHelper.getReadableDatabase();
            // There is no selection and the order is ascending by c_timestamp_location, so when
            // several rows exist only the first is used.
            cursor = db.query("discount", columns,
                    null, null, null, null,
                    "c_timestamp_location");
            cursor.moveToFirst();

            // On an empty result moveToFirst leaves the cursor on no row, so the reads below are
            // guarded by the row count.
            int rows = cursor.getCount();
            if (rows > 0) {
                int id = cursor.getInt(0);
                // Column names and setters differ: c_currency_location feeds setLocation,
                // c_currency_conversion feeds setLocalCurrency, c_tax_refund feeds setTaxMode and
                // c_tax_type feeds setTaxPlacement. updateTaxValues writes the same tax pairs
                // back.
                String currencyCode = cursor.getString(1);
                String location = cursor.getString(2);
                String localCurrency = cursor.getString(3);
                long timestamp = cursor.getLong(4);
                String taxMode = cursor.getString(5);
                String taxPlacement = cursor.getString(6);
                double quota = cursor.getDouble(7);
                double rate = cursor.getDouble(8);
                double fee = cursor.getDouble(9);

                discount.setId(id);
                discount.setCurrencyCode(currencyCode);
                discount.setLocation(location);
                discount.setLocalCurrency(localCurrency);
                discount.setTimestamp(timestamp);
                discount.setTaxMode(taxMode);
                discount.setTaxPlacement(taxPlacement);
                discount.setQuota(quota);
                discount.setRate(rate);
                discount.setFee(fee);
            }
        } catch (Exception e) {
            return false;
        } finally {
            // Runs on every exit, including the false return from the catch.
            closeQuietly(cursor, db);
        }

        return true;
    }

    /**
     * Writes only c_currency_discount, the currency code, for the row whose c_id matches. Returns
     * the number of rows changed, or 0 when no row matches or on error.
     */
    public int updateCurrencyDiscount(final DiscountRecord discount) {
        final SQLiteOpenHelper dbHelper = new DiscountDbHelper(activity);

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("c_currency_discount", discount.getCurrencyCode());

            int result = db.update("discount", values,
                    "c_id=" + String.valueOf(discount.getId()), null);
            return result;
        } catch (Exception e) {
            return 0;
        } finally {
            // No cursor is opened here, and db is still null if getWritableDatabase threw.
            closeQuietly(null, db);
        }
    }

    /**
     * Writes the record's tax mode, placement, quota, rate and fee into the row whose c_id equals
     * getId. Returns the number of rows changed, or 0 when none match or on error. The currency
     * columns and the timestamp keep their stored values.
     */
    public int updateTaxValues(final DiscountRecord discount) {
        final SQLiteOpenHelper dbHelper = new DiscountDbHelper(activity);

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("c_tax_refund", discount.getTaxMode());
            values.put("c_tax_type", discount.getTaxPlacement());
            values.put("c_tax_quota", Double.valueOf(discount.getQuota()));
            values.put("c_tax_rate", Double.valueOf(discount.getRate()));
            values.put("c_tax_fee", Double.valueOf(discount.getFee()));

            int result = db.update("discount", values,
                    "c_id=" + String.valueOf(discount.getId()), null);

            return result;

        } catch (Exception e) {
            return 0;
        } finally {
            closeQuietly(null, db);
        }
    }

    /**
     * Takes nulls because a failure before the query or the open leaves that reference unset. The
     * cursor is closed before the database it reads from.
     */
    private static void closeQuietly(Cursor cursor, SQLiteDatabase db) {
        if (cursor != null) {
            cursor.close();
        }
        if (db != null) {
            db.close();
        }
    }

}
