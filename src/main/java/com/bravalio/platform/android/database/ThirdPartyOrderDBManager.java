/*
 * Appends order numbers to a local SQLite table. Each insert opens a new helper on
 * Constant.activity and closes it right after.
 */
package com.bravalio.platform.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravalio.platform.android.Constant;

/**
 * Keeps the numbers of orders paid outside the game, so they can be checked later.
 */
public class ThirdPartyOrderDBManager {
    public static final String DB_NAME = "third_party_order.db";
    public static final String TABLE = "third_party_order";

    private static class DBHelper extends SQLiteOpenHelper {
        DBHelper(Context context) {
            // Schema version 1. onUpgrade does nothing, so raising this number would leave the
            // existing table unchanged.
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // _id autoincrements, and order_sn has no unique constraint, so inserting the same
            // number twice stores two rows.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, order_sn TEXT NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Synchronized, so two threads never open and close helpers on the same file at once.
     * Constant.activity must be set, since it is the context. If SQLite fails, insert returns -1,
     * and this method ignores it.
     */
    public static synchronized void insertOrder(String orderSn) {
        DBHelper helper = new DBHelper(Constant.activity);
        ContentValues values = new ContentValues();
        values.put("order_sn", orderSn);
        helper.getWritableDatabase().insert(TABLE, null, values);
        helper.close();
    }
}
