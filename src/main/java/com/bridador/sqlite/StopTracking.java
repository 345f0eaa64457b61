/*
 * Persists stop events in the shared "tracking" table through the helper returned by
 * BridaDorDatabase.getInstance. create() inserts or replaces a row and stores its id, save()
 * stamps updatedAt and rewrites the row with that id, delete() removes it, and find() reads a row
 * back only when its event_type is the stop type. The static methods guard these against null, and
 * each database method closes the helper after use, so the next call reopens the database.
 */
package com.bridador.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridador.BridaDor;

import java.util.Calendar;

public class StopTracking extends Tracking {

    /**
     * Leaves fields at the Tracking defaults; delete(int) and find() set the id or the columns
     * afterwards.
     */
    public StopTracking() {
        super();
    }

    public StopTracking(String json) {
        // STOP_EVENT must equal the event_type that find() filters on, or stored stops are never
        // found.
        super(STOP_EVENT, "stop", null, json);
    }

    /**
     * CONFLICT_REPLACE turns an insert with an existing _id into a replacement of that row, so
     * create() on an instance from find() overwrites it instead of adding another row.
     */
    @Override
    public int create() {
        // Values to store.
        ContentValues values = new ContentValues();
        // When id is -1 the column is left out and SQLite picks the next _id.
        if (id != -1) values.put("_id", id);
        values.put("event_type", eventType);
        values.put("event_name", eventName);
        values.put("value_type", valueType);
        values.put("sent", sent);
        values.put("json", json);
        values.put("created_at", createdAt);
        values.put("updated_at", updatedAt);

        // The returned row id, -1 on failure, is cast to int and stored so later save() and
        // delete() calls hit the same row.
        id = (int) BridaDorDatabase.getInstance(BridaDor.context).getWritableDatabase().insertWithOnConflict(
                "tracking",
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE
        );
        BridaDorDatabase.getInstance(BridaDor.context).close();
        return id;
    }

    @Override
    public void delete() {
        // Matches by _id only, so any row with this id is removed regardless of event_type.
        BridaDorDatabase.getInstance(BridaDor.context).getWritableDatabase().delete(
                "tracking",
                "_id=?",
                new String[]{id.toString()}
        );

        BridaDorDatabase.getInstance(BridaDor.context).close();
    }

    @Override
    public void save() {
        // Set first so the values built below carry the new update time.
        updatedAt = Calendar.getInstance().getTimeInMillis();

        // Values to store.
        ContentValues values = new ContentValues();
        if (id != -1) values.put("_id", id);
        values.put("event_type", eventType);
        values.put("event_name", eventName);
        values.put("value_type", valueType);
        values.put("sent", sent);
        values.put("json", json);
        values.put("created_at", createdAt);
        values.put("updated_at", updatedAt);

        // Rewrites only the row whose _id equals this id; if none matches, as while id is still
        // -1, no row is written or created.
        BridaDorDatabase.getInstance(BridaDor.context).getWritableDatabase().update(
                "tracking",
                values,
                "_id=?",
                new String[]{id.toString()}
        );
        BridaDorDatabase.getInstance(BridaDor.context).close();
    }

    @Override
    public Object getValue() {
        // Stop events hold no value, so this returns null.
        return null;
    }

    // External function
    public static int create(String json) {
        // Creates the event with the stop type and name, inserts it, and returns the new row id or
        // -1 on failure.
        StopTracking stopTracking = new StopTracking(json);
        return stopTracking.create();
    }

    public static int create(StopTracking stopTracking) {
        // A null argument never reaches the database and yields -1, as a failed insert would.
        if (stopTracking != null)
            return stopTracking.create();
        return -1;
    }

    public static void update(StopTracking stopTracking) {
        if (stopTracking != null)
            stopTracking.save();
    }

    /**
     * Only the id is needed: a bare instance receives it and delete() removes the row with that
     * _id.
     */
    public static void delete(int id) {
        StopTracking stopTracking = new StopTracking();
        stopTracking.id = id;
        stopTracking.delete();
    }

    public static void delete(StopTracking stopTracking) {
        if (stopTracking != null)
            stopTracking.delete();
    }

    /**
     * Returns null unless a row matches both the _id and the stop event_type; at most one row is
     * read.
     */
    public static StopTracking find(int id) {
        StopTracking stopTracking = null;
        Cursor cursor = BridaDorDatabase.getInstance(BridaDor.context).getReadableDatabase().query(
                "tracking",  // The table to query
                new String[]{
                        "_id",
                        "event_type",
                        "event_name",
                        "value_type",
                        "sent",
                        "json",
                        "created_at",
                        "updated_at"
                },      // The array of columns to return (pass null to get all)
                "_id=? AND event_type =?",       // The columns for the WHERE clause
                new String[]{String.valueOf(id), String.valueOf(STOP_EVENT)},   // The values for the WHERE clause
                null,     // don't group the rows
                null,       // don't filter by row groups
                "_id",               // The sort order
                "1"              // number of rows
        );
        if (cursor.moveToFirst()) {
            stopTracking = new StopTracking();
            stopTracking.id = cursor.getInt(cursor.getColumnIndex("_id"));
            stopTracking.eventType = cursor.getInt(cursor.getColumnIndex("event_type"));
            stopTracking.eventName = cursor.getString(cursor.getColumnIndex("event_name"));
            stopTracking.valueType = cursor.getInt(cursor.getColumnIndex("value_type"));
            // The sent column is read as an int, and only 1 maps to true.
            stopTracking.sent = cursor.getInt(cursor.getColumnIndex("sent")) == 1;
            stopTracking.json = cursor.getString(cursor.getColumnIndex("json"));
            stopTracking.createdAt = cursor.getLong(cursor.getColumnIndex("created_at"));
            stopTracking.updatedAt = cursor.getLong(cursor.getColumnIndex("updated_at"));
        }

        // The cursor is closed before the helper so its rows are freed while the database is still
        // open.
        cursor.close();
        BridaDorDatabase.getInstance(BridaDor.context).close();
        return stopTracking;
    }
}
