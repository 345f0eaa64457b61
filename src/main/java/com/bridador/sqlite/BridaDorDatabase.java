/*
 * Opens the app's SQLite file at schema version 4 through one shared helper. onCreate builds the
 * five tables and two unique indexes, and a version change in either direction drops the tables
 * and rebuilds them empty. close is overridden to do nothing, so callers' close calls leave the
 * connection open.
 */
package com.bridador.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Process-wide singleton over the database "bridador". getInstance keeps the first context it is
 * given; contexts passed in later calls are ignored.
 */
public class BridaDorDatabase extends SQLiteOpenHelper {
    private static BridaDorDatabase instance = null;
    /**
     * Counts onOpen calls on this helper; only the first one reaches SQLiteOpenHelper.onOpen.
     */
    private int openCount = 0;

    private BridaDorDatabase(Context context) {
        super(context, "bridador", null, 4);
    }

    public static synchronized BridaDorDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new BridaDorDatabase(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        if(sqLiteDatabase != null) {
            sqLiteDatabase.execSQL(IDatabase.SQL_CREATE_USER_TABLE);
            sqLiteDatabase.execSQL(IDatabase.SQL_CREATE_SESSION_TABLE);
            sqLiteDatabase.execSQL(IDatabase.SQL_CREATE_VALUE_TABLE);
            sqLiteDatabase.execSQL(IDatabase.SQL_CREATE_TRACKING_TABLE);
            sqLiteDatabase.execSQL(IDatabase.SQL_CREATE_TEST_TABLE);
            // The unique indexes lack IF NOT EXISTS, so they may only run after their tables are
            // freshly created, as happens here and after the drops in onUpgrade.
            sqLiteDatabase.execSQL(IDatabase.SQL_CREATE_UNIQUE_USER_TABLE);
            sqLiteDatabase.execSQL(IDatabase.SQL_CREATE_UNIQUE_TEST_TABLE);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        if(sqLiteDatabase != null) {
            // Dropping a table also drops its indexes, so the onCreate call below can recreate
            // them; all stored rows are lost.
            sqLiteDatabase.execSQL(IDatabase.SQL_DELETE_SESSION_TABLE);
            sqLiteDatabase.execSQL(IDatabase.SQL_DELETE_USER_TABLE);
            sqLiteDatabase.execSQL(IDatabase.SQL_DELETE_VALUE_TABLE);
            sqLiteDatabase.execSQL(IDatabase.SQL_DELETE_TRACKING_TABLE);
            sqLiteDatabase.execSQL(IDatabase.SQL_DELETE_TEST_TABLE);
        }
        onCreate(sqLiteDatabase);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Moving to a lower version wipes and rebuilds the tables just as an upgrade does.
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public synchronized void onOpen(SQLiteDatabase db) {
        openCount++;
        if(openCount == 1) {
            super.onOpen(db);
        }
    }

    @Override
    public synchronized void close() {
        // the shared connection is intentionally never closed
    }
}
