/*
 * Stores click and custom events as rows of the tracking table, with an optional attached object
 * written through Value and keyed by the row id. create inserts the row, delete removes the Value
 * rows and then the tracking row, and save is delete followed by create. findEvent and findClick
 * load one row by id, but only if its event_type matches; otherwise they return null. Each method
 * that touches the database ends by calling close on the shared helper, which does nothing.
 */
package com.bridador.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridador.BridaDor;

public class EventTracking extends Tracking {
    /**
     * Holds the raw attached object; getValue casts it unchecked to whatever type the caller
     * expects, so a wrong type fails at the caller.
     */
    private Object value;

    public EventTracking() {
        this.value = null;
    }

    public EventTracking(String eventName, int eventType, Object value, String json){
        super(NONE_EVENT, eventName, value, json);
        // only event types 4 and 3 are kept, anything else is stored as 0
        if(eventType == CLICK_EVENT || eventType == EVENT_EVENT) {
            this.eventType = eventType;
        } else {
            this.eventType = NONE_EVENT;
        }
        this.value = value;
    }

    @Override
    public <T> T getValue() {
        return (T)value;
    }

    @Override
    public int create() {
        ContentValues contentValues = new ContentValues();
        // An id of -1 leaves _id out so that SQLite assigns one; any other id, together with
        // CONFLICT_REPLACE, overwrites the existing row that has that _id.
        if(id != -1) {
            contentValues.put("_id", id);
        }
        contentValues.put("event_type", eventType);
        contentValues.put("event_name", eventName);
        contentValues.put("value_type", valueType);
        contentValues.put("sent", sent);
        contentValues.put("json", json);
        contentValues.put("created_at", createdAt);
        contentValues.put("updated_at", updatedAt);
        SQLiteDatabase db = BridaDorDatabase.getInstance(BridaDor.context).getWritableDatabase();

        // insertWithOnConflict returns the new row id, or -1 on error. The id is stored back into
        // this.id so that a later delete or save targets the same row.
        int id = (int) db.insertWithOnConflict("tracking", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        this.id = id;
        BridaDorDatabase.getInstance(BridaDor.context).close();
        // The Value row is written only after the insert, because it needs the tracking id as its
        // key.
        if(value != null) {
            Value.create(id, value);
        }
        return id;
    }

    @Override
    public void delete() {
        // The Value rows, keyed by the same id, are removed first; the tracking row is then
        // removed by _id alone, whatever its event_type.
        Value.delete(id);
        SQLiteDatabase db = BridaDorDatabase.getInstance(BridaDor.context).getWritableDatabase();
        db.delete("tracking", "_id=?", new String[]{id.toString()});
        BridaDorDatabase.getInstance(BridaDor.context).close();
    }

    @Override
    public void save() {
        // delete leaves id unchanged, so create reinserts the row under the same _id along with a
        // fresh Value row; updatedAt is not changed here.
        delete();
        create();
    }

    public static int create(String eventName, int eventType, Object value, String json){
        return new EventTracking(eventName, eventType, value, json).create();
    }

    public static int create(EventTracking eventTracking){
        // Returns the row id, or -1 for a null argument.
        return eventTracking != null ? eventTracking.create() : -1;
    }

    public static void update(EventTracking eventTracking){
        if(eventTracking != null)
            eventTracking.save();
    }

    public static void delete(int id){
        // delete needs only id, so a blank instance carries it.
        EventTracking eventTracking = new EventTracking();
        eventTracking.id = id;
        eventTracking.delete();
    }

    public static void delete(EventTracking eventTracking){
        if(eventTracking != null)
            eventTracking.delete();
    }

    /**
     * The query matches both _id and event_type, so an id that belongs to a click row returns null
     * here; findClick does the same for click rows.
     */
    public static EventTracking findEvent(int id){
        Cursor cursor = null;
        SQLiteDatabase db = BridaDorDatabase.getInstance(BridaDor.context).getReadableDatabase();
        cursor = db.query("tracking",
                null,
                "_id=? AND event_type =?",
                new String[]{String.valueOf(id), String.valueOf(EVENT_EVENT)},
                null,
                null,
                "_id",
                "1");

        EventTracking tracking = null;
        Value value = null;
        if(cursor.moveToFirst()){
            tracking = new EventTracking();
            tracking.id = cursor.getInt(cursor.getColumnIndex("_id"));
            tracking.eventType = cursor.getInt(cursor.getColumnIndex("event_type"));
            tracking.eventName = cursor.getString(cursor.getColumnIndex("event_name"));
            tracking.valueType = cursor.getInt(cursor.getColumnIndex("value_type"));
            tracking.sent = cursor.getInt(cursor.getColumnIndex("sent")) == 1;
            tracking.json = cursor.getString(cursor.getColumnIndex("json"));
            tracking.createdAt = cursor.getLong(cursor.getColumnIndex("created_at"));
            tracking.updatedAt = cursor.getLong(cursor.getColumnIndex("updated_at"));
            // The attached object is loaded only for the simple value type; any other value type
            // leaves value null.
            if(tracking.valueType.intValue() == SIMPLE_VALUE_TYPE) {
                value = Value.findByTrackingId(tracking.id);
            }
            if(value != null) {
                tracking.value = value.getValue();
            }
        }
        cursor.close();
        BridaDorDatabase.getInstance(BridaDor.context).close();
        return tracking;
    }

    public static EventTracking findClick(int id){
        SQLiteDatabase db = BridaDorDatabase.getInstance(BridaDor.context).getReadableDatabase();
        Cursor cursor = db.query("tracking",
                null,
                "_id=? AND event_type =?",
                new String[]{String.valueOf(id), String.valueOf(CLICK_EVENT)},
                null,
                null,
                "_id",
                "1");
        EventTracking tracking = null;
        Value value = null;
        if(cursor.moveToFirst()){
            tracking = new EventTracking();
            // Column 0 is _id, because a null projection returns the columns in table order and
            // _id is declared first.
            tracking.id = cursor.getInt(0);
            tracking.eventType = cursor.getInt(cursor.getColumnIndex("event_type"));
            tracking.eventName = cursor.getString(cursor.getColumnIndex("event_name"));
            tracking.valueType = cursor.getInt(cursor.getColumnIndex("value_type"));
            tracking.sent = cursor.getInt(cursor.getColumnIndex("sent")) == 1;
            tracking.json = cursor.getString(cursor.getColumnIndex("json"));
            tracking.createdAt = cursor.getLong(cursor.getColumnIndex("created_at"));
            tracking.updatedAt = cursor.getLong(cursor.getColumnIndex("updated_at"));
            if(tracking.valueType.intValue() == SIMPLE_VALUE_TYPE) {
                value = Value.findByTrackingId(tracking.id);
            }
            if(value != null) {
                tracking.value = value.getValue();
            }
        }
        cursor.close();
        BridaDorDatabase.getInstance(BridaDor.context).close();
        return tracking;
    }
}
