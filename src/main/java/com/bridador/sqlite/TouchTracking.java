package com.bridador.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridador.BridaDor;

import java.util.Calendar;

/**
 * A {@link Tracking} class to store a touch in sqlite
 */
public class TouchTracking extends Tracking {

    /**
     * Coordinates are held as Number: floats from the constructor and setters, Integer after find,
     * because create and save store them as whole numbers.
     */
    private Number pointX;
    private Number pointY;
    private String interfaceName;

    /**
     * Used by delete(int) and find, which fill in the fields; the event type stays NONE_EVENT from
     * the parent constructor until find overwrites it.
     */
    public TouchTracking() {
        pointX = 0;
        pointY = 0;
        interfaceName = null;

    }

    /**
     * Passing a null value makes valueType NONE_VALUE_TYPE; every touch is stored under the name
     * "touch".
     */
    public TouchTracking(float x, float y, String iName, String json) {
        super(TOUCH_EVENT, "touch", null, json);
        this.pointX = x;
        this.pointY = y;
        this.interfaceName = iName;
    }

    /**
     * Get the x position
     * @return the x position
     */
    public float getX() {
        return pointX.floatValue();
    }

    /**
     * Set the x position
     * @param x the x position
     */
    public void setX(float x) {
        this.pointX = x;
    }

    /**
     * Get the y position
     * @return the y position
     */
    public float getY() {
        return pointY.floatValue();
    }

    /**
     * Set the y position
     * @param y the y position
     */
    public void setY(float y) {
        this.pointY = y;
    }

    /**
     * Get the interface name
     * @return the interface name
     */
    public String getInterfaceName() {
        return this.interfaceName;
    }

    /**
     * Set the interface name
     * @param interfaceName the interface name
     */
    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    /**
     * A touch carries no value, which matches its NONE_VALUE_TYPE.
     */
    @Override
    public <T> T getValue() {
        return null;
    }


    @Override
    public int create() {
        ContentValues values = new ContentValues();

        if (id != -1) values.put(TrackingEntry._ID, id);
        values.put(TrackingEntry.COLUMN_EVENT_TYPE, eventType);
        values.put(TrackingEntry.COLUMN_EVENT_NAME, eventName);
        values.put(TrackingEntry.COLUMN_VALUE_TYPE, valueType);
        // intValue truncates toward zero, so x = 12.9 is stored as 12 and -3.7 as -3; the
        // fractional part is lost on a round trip.
        values.put(TrackingEntry.COLUMN_X, this.pointX.intValue());
        values.put(TrackingEntry.COLUMN_Y,  this.pointY.intValue());
        values.put(TrackingEntry.COLUMN_INTERFACE_NAME, this.interfaceName);
        values.put(TrackingEntry.COLUMN_SENT, sent);

        values.put(TrackingEntry.COLUMN_JSON, json);
        values.put(TrackingEntry.COLUMN_CREATED_AT, createdAt);
        values.put(TrackingEntry.COLUMN_UPDATED_AT, updatedAt);
        SQLiteDatabase db = BridaDorDatabase.getInstance(BridaDor.context).getWritableDatabase();
        // CONFLICT_REPLACE means an object whose id is already in the table replaces that row,
        // whatever its event type. The result, -1 on failure, becomes this.id.
        int res = (int) db.insertWithOnConflict(TrackingEntry.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        this.id = res;
        BridaDorDatabase.getInstance(BridaDor.context).close();
        return res;
    }

    @Override
    public void delete() {
        SQLiteDatabase db = BridaDorDatabase.getInstance(BridaDor.context).getWritableDatabase();
        // The event_type condition limits deletion to touch rows, so an id belonging to another
        // kind of tracking is left in place.
        db.delete(TrackingEntry.TABLE_NAME, TrackingEntry._ID + "=? AND " + TrackingEntry.COLUMN_EVENT_TYPE + " =?", new String[]{this.id.toString(), String.valueOf(TOUCH_EVENT)});
        BridaDorDatabase.getInstance(BridaDor.context).close();
    }

    @Override
    public void save() {
        // Stamps updatedAt before writing; createdAt is written unchanged.
        this.updatedAt = Calendar.getInstance().getTimeInMillis();
        ContentValues values = new ContentValues();

        if (id != -1) values.put(TrackingEntry._ID, id);
        values.put(TrackingEntry.COLUMN_EVENT_TYPE, eventType);
        values.put(TrackingEntry.COLUMN_EVENT_NAME, eventName);
        values.put(TrackingEntry.COLUMN_VALUE_TYPE, valueType);
        values.put(TrackingEntry.COLUMN_X, this.pointX.intValue());
        values.put(TrackingEntry.COLUMN_Y,  this.pointY.intValue());
        values.put(TrackingEntry.COLUMN_INTERFACE_NAME, this.interfaceName);
        values.put(TrackingEntry.COLUMN_SENT, sent);

        values.put(TrackingEntry.COLUMN_JSON, json);
        values.put(TrackingEntry.COLUMN_CREATED_AT, createdAt);
        values.put(TrackingEntry.COLUMN_UPDATED_AT, updatedAt);

        SQLiteDatabase db = BridaDorDatabase.getInstance(BridaDor.context).getWritableDatabase();
        // Like delete, the update reaches only a touch row with this id; an id of -1 matches
        // nothing.
        db.update(
                TrackingEntry.TABLE_NAME, values,
                TrackingEntry._ID + "=? AND " + TrackingEntry.COLUMN_EVENT_TYPE + " =?",
                new String[]{this.id.toString(), String.valueOf(TOUCH_EVENT)});
        BridaDorDatabase.getInstance(BridaDor.context).close();
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * Insert in the local DB a touch
     * @param x the x position
     * @param y the y position
     * @param iName the interface name
     * @param json the additional data in JSON
     * @return the insertion id
     */
    public static int create (float x, float y, String iName, String json) {
        return TouchTracking.create(new TouchTracking(x, y, iName, json));
    }

    /**
     * Insert in the local DB a {@link TouchTracking}
     * @param touch {@link TouchTracking} to insert
     * @return the insertion id
     */
    public static int create (TouchTracking touch) {
        return (touch != null) ? touch.create() : -1;
    }

    /**
     * Update in the local DB a {@link TouchTracking}
     * @param touch {@link TouchTracking} to update
     */
    public static void update (TouchTracking touch) {
        if (touch != null) touch.save();
    }

    /**
     * Delete in the local DB a {@link TouchTracking}
     * @param id the {@link TouchTracking} id
     */
    public static void delete (int id) {
        // The throwaway instance only carries the id for delete().
        TouchTracking touch = new TouchTracking();
        touch.id = id;
        touch.delete();
    }

    /**
     * Delete in the local DB a {@link TouchTracking}
     * @param touch {@link TouchTracking} to delete
     */
    public static void delete (TouchTracking touch) {
        if (touch != null) touch.delete();
    }

    /**
     * Get a {@link TouchTracking} from the local DB
     * @param id the {@link TouchTracking} id
     * @return the {@link TouchTracking}
     */
    public static TouchTracking find (int id) {
        // Columns are looked up by name here, so their order in the table does not matter. Returns
        // null when the id is missing or belongs to a row that is not a touch.
        TouchTracking tracking = null;
        SQLiteDatabase db = BridaDorDatabase.getInstance(BridaDor.context).getReadableDatabase();

        Cursor cursor = db.query(
                TrackingEntry.TABLE_NAME,
                new String[] {TrackingEntry._ID, TrackingEntry.COLUMN_EVENT_TYPE, TrackingEntry.COLUMN_EVENT_NAME, TrackingEntry.COLUMN_VALUE_TYPE, TrackingEntry.COLUMN_X, TrackingEntry.COLUMN_Y, TrackingEntry.COLUMN_INTERFACE_NAME, TrackingEntry.COLUMN_SENT, TrackingEntry.COLUMN_JSON, TrackingEntry.COLUMN_CREATED_AT, TrackingEntry.COLUMN_UPDATED_AT},
                TrackingEntry._ID + "=? AND " + TrackingEntry.COLUMN_EVENT_TYPE + " =?", new String[]{String.valueOf(id), String.valueOf(TOUCH_EVENT)},
                null, null,
                TrackingEntry._ID, "1");

        if (cursor.moveToFirst()) {
            tracking = new TouchTracking();
            tracking.id = cursor.getInt(cursor.getColumnIndex(TrackingEntry._ID));
            tracking.eventType = cursor.getInt(cursor.getColumnIndex(TrackingEntry.COLUMN_EVENT_TYPE));
            tracking.eventName = cursor.getString(cursor.getColumnIndex(TrackingEntry.COLUMN_EVENT_NAME));
            tracking.valueType = cursor.getInt(cursor.getColumnIndex(TrackingEntry.COLUMN_VALUE_TYPE));
            tracking.pointX = cursor.getInt(cursor.getColumnIndex(TrackingEntry.COLUMN_X));
            tracking.pointY = cursor.getInt(cursor.getColumnIndex(TrackingEntry.COLUMN_Y));
            tracking.interfaceName = cursor.getString(cursor.getColumnIndex(TrackingEntry.COLUMN_INTERFACE_NAME));
            // Only a stored 1 reads back as sent.
            tracking.sent = cursor.getInt(cursor.getColumnIndex(TrackingEntry.COLUMN_SENT)) == 1;
            tracking.json = cursor.getString(cursor.getColumnIndex(TrackingEntry.COLUMN_JSON));
            tracking.createdAt = cursor.getLong(cursor.getColumnIndex(TrackingEntry.COLUMN_CREATED_AT));
            tracking.updatedAt = cursor.getLong(cursor.getColumnIndex(TrackingEntry.COLUMN_UPDATED_AT));
        }
        cursor.close();
        BridaDorDatabase.getInstance(BridaDor.context).close();
        return tracking;
    }
}
