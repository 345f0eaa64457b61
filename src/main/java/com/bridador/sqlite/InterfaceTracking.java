/*
 * Stores tracking rows named change that also carry interface_name and never an attached value.
 * create inserts the row, save updates it in place with a fresh updatedAt, delete removes it, and
 * find loads it back by id. find filters on event_type = 2, while delete and save filter on
 * value_type = 2, so all of them reach a row only when both columns hold 2. Each method that
 * touches the database ends by calling close on the shared helper, which does nothing.
 */
package com.bridador.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridador.BridaDor;

import java.util.Calendar;

public class InterfaceTracking extends Tracking {
    private String interfaceName;

    public InterfaceTracking() {
        this.interfaceName = null;
    }

    /**
     * The event name is fixed to change and no value is passed to the parent constructor.
     */
    public InterfaceTracking(String interfaceName, String json){
        super(CHANGE_EVENT, "change", null, json);
        this.interfaceName = interfaceName;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    @Override
    public int create() {
        ContentValues contentValues = new ContentValues();
        // An id of -1 lets SQLite assign _id; any other id replaces the row with that _id, because
        // of CONFLICT_REPLACE.
        if(id != -1) {
            contentValues.put("_id", id);
        }
        contentValues.put("event_type", eventType);
        contentValues.put("event_name", eventName);
        contentValues.put("value_type", valueType);
        contentValues.put("interface_name", interfaceName);
        contentValues.put("sent", sent);
        contentValues.put("json", json);
        contentValues.put("created_at", createdAt);
        contentValues.put("updated_at", updatedAt);
        SQLiteDatabase db = BridaDorDatabase.getInstance(BridaDor.context).getWritableDatabase();

        int id = (int) db.insertWithOnConflict("tracking", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        // Keeps the returned row id, or -1 on error, so that a later save or delete targets this
        // row.
        this.id = id;
        BridaDorDatabase.getInstance(BridaDor.context).close();
        return id;
    }

    @Override
    public void delete() {
        SQLiteDatabase db = BridaDorDatabase.getInstance(BridaDor.context).getWritableDatabase();
        // Matches on value_type rather than event_type, so a row whose value_type is not 2 is left
        // in place.
        db.delete("tracking", "_id=? AND value_type =?", new String[]{id.toString(), String.valueOf(2)});
        BridaDorDatabase.getInstance(BridaDor.context).close();
    }

    @Override
    public void save() {
        // save runs an UPDATE: it stamps updatedAt with the current time in milliseconds and
        // writes every column. It only touches a row whose _id matches and whose value_type is 2.
        // When no such row exists, including when id is -1, nothing is written and no row is
        // inserted.
        updatedAt = Calendar.getInstance().getTimeInMillis();
        ContentValues contentValues = new ContentValues();
        if(id != -1) {
            contentValues.put("_id", id);
        }
        contentValues.put("event_type", eventType);
        contentValues.put("event_name", eventName);
        contentValues.put("value_type", valueType);
        contentValues.put("interface_name", interfaceName);
        contentValues.put("sent", sent);
        contentValues.put("json", json);
        contentValues.put("created_at", createdAt);
        contentValues.put("updated_at", updatedAt);
        SQLiteDatabase db = BridaDorDatabase.getInstance(BridaDor.context).getWritableDatabase();
        db.update("tracking", contentValues, "_id=? AND value_type =?", new String[]{id.toString(), String.valueOf(2)});
        BridaDorDatabase.getInstance(BridaDor.context).close();
    }

    @Override
    public Object getValue() {
        return null;
    }

    public static int create(String interfaceName, String json){
        return new InterfaceTracking(interfaceName, json).create();
    }

    public static int create(InterfaceTracking interfaceTracking){
        return interfaceTracking != null ? interfaceTracking.create() : -1;
    }

    public static void update(InterfaceTracking interfaceTracking){
        if(interfaceTracking != null)
            interfaceTracking.save();
    }

    public static void delete(int id){
        // delete needs only id, so a blank instance carries it.
        InterfaceTracking interfaceTracking = new InterfaceTracking();
        interfaceTracking.id = id;
        interfaceTracking.delete();
    }

    public static void delete(InterfaceTracking interfaceTracking){
        if(interfaceTracking != null)
            interfaceTracking.delete();
    }

    /**
     * Reads the named columns of the first row with this _id and event_type 2. Returns null when
     * no such row exists, for example for an id that belongs to an event row.
     */
    public static InterfaceTracking find(int id){
        InterfaceTracking tracking = null;
        SQLiteDatabase db = BridaDorDatabase.getInstance(BridaDor.context).getReadableDatabase();

        Cursor cursor = db.query(
                "tracking",   // The table to query
                new String[]{"_id", "event_type", "event_name", "value_type", "interface_name", "sent", "json", "created_at", "updated_at"},   // The columns to return
                "_id=? AND event_type =?",                            // The columns for the WHERE clause
                new String[]{String.valueOf(id), String.valueOf(2)},              // The values for the WHERE clause
                null,               // don't group the rows
                null,               // don't filter by row groups
                "_id",                // The sort order
                "1");               // Limit

        if(cursor.moveToFirst()){
            tracking = new InterfaceTracking();
            tracking.id = cursor.getInt(cursor.getColumnIndex("_id"));
            tracking.eventType = cursor.getInt(cursor.getColumnIndex("event_type"));
            tracking.eventName = cursor.getString(cursor.getColumnIndex("event_name"));
            tracking.valueType = cursor.getInt(cursor.getColumnIndex("value_type"));
            tracking.setInterfaceName(cursor.getString(cursor.getColumnIndex("interface_name")));
            // sent is stored as 1 or 0, so only 1 reads back as true.
            tracking.sent = cursor.getInt(cursor.getColumnIndex("sent")) == 1;
            tracking.json = cursor.getString(cursor.getColumnIndex("json"));
            tracking.createdAt = cursor.getLong(cursor.getColumnIndex("created_at"));
            tracking.updatedAt = cursor.getLong(cursor.getColumnIndex("updated_at"));
        }
        cursor.close();
        BridaDorDatabase.getInstance(BridaDor.context).close();
        return tracking;
    }
}
