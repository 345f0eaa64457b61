package com.bridador.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.bridador.BridaDor;
import com.bridador.Logger;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Locale;

/**
 * Object representing the event value information.
 */
public class Value {

    /**
     * -1 marks both "no row yet" and "no tracking reference"; create() omits the matching column
     * in either case.
     */
    private Integer rowId = -1; // ID
    private Integer trackingId = -1; // Reference to a trackingID
    private String value;
    private int type;
    private Long createdAt;
    private Long updatedAt;

    /**
     * These codes are stored in the type column, and getValue() uses them to pick the Java type it
     * returns.
     */
    public static final int NONE_TYPE = 0;
    public static final int STRING_TYPE = 1;
    public static final int NUMBER_TYPE = 2;
    public static final int BOOLEAN_TYPE = 3;

    /**
     * Value constructor
     */
    public Value() {
        // An empty Value has a null value and NONE_TYPE, so getValue() returns null for it.
        this.value = null;
        this.type = NONE_TYPE;
        this.createdAt = Calendar.getInstance().getTimeInMillis();
        this.updatedAt = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Value constructor
     *
     * @param trackingId Tracking Id
     * @param num Value as a number
     */
    public Value(int trackingId, Number num) {
        this.trackingId = trackingId;
        // A null number still sets NUMBER_TYPE, but getValue() then returns null because value is
        // null.
        if (num != null)
            this.value = num.toString();
        else
            this.value = null;
        this.type = NUMBER_TYPE;
        this.createdAt = Calendar.getInstance().getTimeInMillis();
        this.updatedAt = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Value constructor
     *
     * @param trackingId Tracking Id
     * @param b Value as a boolean
     */
    public Value(int trackingId, Boolean b) {
        this.trackingId = trackingId;
        if (b != null)
            this.value = b.toString();
        else
            this.value = null;
        this.type = BOOLEAN_TYPE;
        this.createdAt = Calendar.getInstance().getTimeInMillis();
        this.updatedAt = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Value constructor
     *
     * @param trackingId Tracking Id
     * @param str Value as a string
     */
    public Value(int trackingId, String str) {
        this.trackingId = trackingId;
        if (str != null)
            this.value = str.toString();
        else
            this.value = null;
        this.type = STRING_TYPE;
        this.createdAt = Calendar.getInstance().getTimeInMillis();
        this.updatedAt = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * The unique identifier of the Value
     * @return Reference identifier
     */
    public Integer getId() {
        return this.rowId;
    }

    /**
     * Returns the value of the current object according to its type
     * @return Value of this object
     */
    public Object getValue() {
        // Returns null when value is null or the type is NONE_TYPE or an unlisted code.
        Object obj = null;
        if (null != this.value) {
            switch (this.type) {
                case NUMBER_TYPE:
                    // Read as Number.toString wrote it, whatever the default locale. parse() gives
                    // a Long for whole numbers, so "42" becomes 42L, and a Double otherwise.
                    NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
                    try {
                        obj = numberFormat.parse(this.value);
                    } catch (ParseException e) {
                        // Text that cannot be parsed becomes Integer 0 instead of throwing.
                        obj = 0;
                    }
                    break;
                case BOOLEAN_TYPE:
                    // This is true only for "true" in any letter case; any other text gives false.
                    obj = new Boolean(this.value);
                    break;
                case STRING_TYPE:
                    obj = new String(this.value);
                    break;
            }
        }
        return obj ;
    }

    /**
     * The type of value
     * @return Type of value
     */
    public int getType() {
        return this.type;
    }

    /**
     * Get the date of creation
     * @return Date of creation
     */
    public Long getCreatedAt() {
        return this.createdAt;
    }

    /**
     * Get the date of last update
     * @return Last update date
     */
    public Long getUpdatedAt() {
        return this.updatedAt;
    }

    /**
     * Set the Number value
     * @param num Number
     */
    public void setValue(Number num) {
        if (num != null)
            this.value = num.toString();
        else
            this.value = null;
    }

    /**
     * Set the Boolean value
     * @param b Boolean
     */
    public void setValue(Boolean b) {
        if (b != null)
            this.value = b.toString();
        else
            this.value = null;
    }

    /**
     * Set the String value
     * @param str String
     */
    public void setValue(String str) {
        if (str != null)
            this.value = str.toString();
        else
            this.value = null;
    }

    /**
     * Insert the value in database
     * @return Returns the number of the last row inserted in this table
     */
    public int create() {
        ContentValues values = new ContentValues();
        if (this.rowId != -1)
            values.put(Value.ValueEntry._ID, this.rowId);
        // Without a tracking reference, the tracking_id column is left out of the insert.
        if (this.trackingId != -1)
            values.put(Value.ValueEntry.COLUMN_TRACKING_ID, this.trackingId);
        values.put(Value.ValueEntry.COLUMN_VALUE, this.value);
        values.put(Value.ValueEntry.COLUMN_TYPE, this.type);
        values.put(Value.ValueEntry.COLUMN_CREATED_AT, this.createdAt);
        values.put(Value.ValueEntry.COLUMN_UPDATED_AT, this.updatedAt);
        // The insert returns -1 on failure, so rowId is reset to -1 and the caller sees -1.
        int id = (int) BridaDorDatabase.getInstance(BridaDor.context).getWritableDatabase().insertWithOnConflict(Value.ValueEntry.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        this.rowId = id;
        BridaDorDatabase.getInstance(BridaDor.context).close();
        return id;
    }

    /**
     * Save the value in database
     */
    public void save() {
        this.updatedAt = Calendar.getInstance().getTimeInMillis();
        ContentValues values = new ContentValues();
        if (this.rowId != -1)
            values.put(Value.ValueEntry._ID, this.rowId);
        // Unlike create(), save() always writes tracking_id, even when it is -1.
        values.put(Value.ValueEntry.COLUMN_TRACKING_ID, this.trackingId);
        values.put(Value.ValueEntry.COLUMN_VALUE, this.value);
        values.put(Value.ValueEntry.COLUMN_TYPE, this.type);
        values.put(Value.ValueEntry.COLUMN_CREATED_AT, this.createdAt);
        values.put(Value.ValueEntry.COLUMN_UPDATED_AT, this.updatedAt);
        // The update is matched on _ID; with rowId -1, only a row whose _ID is -1 would change.
        BridaDorDatabase.getInstance(BridaDor.context).getWritableDatabase().update(Value.ValueEntry.TABLE_NAME, values, Value.ValueEntry._ID + "=?", new String[]{this.rowId.toString()});
        BridaDorDatabase.getInstance(BridaDor.context).close();
    }

    /**
     * Delete the value in database
     */
    public void delete() {
        // This deletes every row sharing this trackingId, not only the row with this rowId.
        BridaDorDatabase.getInstance(BridaDor.context).getWritableDatabase().delete(Value.ValueEntry.TABLE_NAME, Value.ValueEntry.COLUMN_TRACKING_ID + "=?", new String[]{this.trackingId.toString()});
        BridaDorDatabase.getInstance(BridaDor.context).close();
    }

    // COMMODO STATIC

    /**
     * Insert the value in database
     * @param value Value object
     * @return Returns the number of the last row inserted in this table
     */
    public static int create(Value value) { if (value != null) return value.create(); else return -1; }

    /**
     * Insert the value in database
     *
     * @param trackingId Tracking id
     * @param num Number
     * @return The number of the last row inserted in this table
     */
    public static int create(int trackingId, Number num) { return create(new Value(trackingId, num)); }

    /**
     * Insert the value in database
     *
     * @param trackingId Tracking id
     * @param b Boolean
     * @return The number of the last row inserted in this table
     */
    public static int create(int trackingId, Boolean b) { return create(new Value(trackingId, b)); }

    /**
     * Insert the value in database
     *
     * @param trackingId Tracking id
     * @param str String
     * @return The number of the last row inserted in this table
     */
    public static int create(int trackingId, String str) { return create(new Value(trackingId, str)); }

    /**
     * Insert the value in database
     *
     * @param trackingId Tracking id
     * @param objValue Object that should be of type validate (String, Boolean ou Number).
     * @return The number of the last row inserted in this table
     */
    public static int create(int trackingId, Object objValue) {
        // Stays -1 when objValue is not a Number, Boolean or String, and in that case nothing is
        // inserted.
        int result = -1;
        if (objValue instanceof Number) {
            result = Value.create(trackingId, (Number) objValue);
        } else if (objValue instanceof Boolean) {
            result = Value.create(trackingId, (Boolean) objValue);
        } else if (objValue instanceof String) {
            result = Value.create(trackingId, (String) objValue);
        } else {
            // Unsupported types are only logged, not stored.
            Logger.d("ici: " + (objValue == null ? null : objValue.getClass().getSimpleName()));
        }
        return result;
    }

    /**
     * Save the value in database
     * @param value Value object
     */
    public static void update(Value value) { if (value != null) value.save(); }

    /**
     * Delete the value in database
     * @param trackingId Tracking Id
     */
    public static void delete(int trackingId) {
        // This throwaway Value carries only the trackingId, which is all delete() reads.
        Value value = new Value();
        value.trackingId = trackingId;
        value.delete();
    }

    /**
     * Delete the value in database
     * @param value Value object
     */
    public static void delete(Value value){ if (value != null) value.delete(); }

    /**
     * Find a value
     * @param id Id of the value
     * @return The value in the database
     */
    public static Value find(int id){
        Value s = null;
        Cursor cursor =  BridaDorDatabase.getInstance(BridaDor.context).getReadableDatabase().query(Value.ValueEntry.TABLE_NAME, null, Value.ValueEntry._ID + "=?", new String[]{String.valueOf(id)}, null, null, Value.ValueEntry._ID, "1");
        if (cursor.moveToFirst()) {
            s = new Value();
            // Columns are looked up by name here, so the table's column order does not matter.
            s.rowId = cursor.getInt(cursor.getColumnIndex(Value.ValueEntry._ID));
            s.trackingId = cursor.getInt(cursor.getColumnIndex(Value.ValueEntry.COLUMN_TRACKING_ID));
            s.value = cursor.getString(cursor.getColumnIndex(Value.ValueEntry.COLUMN_VALUE));
            s.type = cursor.getInt(cursor.getColumnIndex(Value.ValueEntry.COLUMN_TYPE));
            s.createdAt = cursor.getLong(cursor.getColumnIndex(Value.ValueEntry.COLUMN_CREATED_AT));
            s.updatedAt = cursor.getLong(cursor.getColumnIndex(Value.ValueEntry.COLUMN_UPDATED_AT));
        }
        cursor.close();
        BridaDorDatabase.getInstance(BridaDor.context).close();
        return s;
    }

    /**
     * Find a value knowing its trackingId
     * @param trackingId tracking id
     * @return The value object
     */
    public static Value findByTrackingId(int trackingId){
        Value s = null;
        // Several rows can share a trackingId; ordering by _ID with a limit of "1" returns the one
        // with the lowest _ID.
        Cursor cursor =  BridaDorDatabase.getInstance(BridaDor.context).getReadableDatabase().query(Value.ValueEntry.TABLE_NAME, null, Value.ValueEntry.COLUMN_TRACKING_ID + "=?", new String[]{String.valueOf(trackingId)}, null, null, Value.ValueEntry._ID, "1");
        // Returns null when no row references this trackingId.
        if (cursor.moveToFirst()) {
            s = new Value();
            s.rowId = cursor.getInt(cursor.getColumnIndex(Value.ValueEntry._ID));
            s.trackingId = cursor.getInt(cursor.getColumnIndex(Value.ValueEntry.COLUMN_TRACKING_ID));
            s.value = cursor.getString(cursor.getColumnIndex(Value.ValueEntry.COLUMN_VALUE));
            s.type = cursor.getInt(cursor.getColumnIndex(Value.ValueEntry.COLUMN_TYPE));
            s.createdAt = cursor.getLong(cursor.getColumnIndex(Value.ValueEntry.COLUMN_CREATED_AT));
            s.updatedAt = cursor.getLong(cursor.getColumnIndex(Value.ValueEntry.COLUMN_UPDATED_AT));
        }
        cursor.close();
        BridaDorDatabase.getInstance(BridaDor.context).close();
        return s;
    }

    /**
     * Value database columns
     */
    public abstract class ValueEntry implements BaseColumns {
        public static final String TABLE_NAME = "value";
        public static final String COLUMN_TRACKING_ID = "tracking_id";
        public static final String COLUMN_VALUE = "value";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_CREATED_AT = "created_at";
        public static final String COLUMN_UPDATED_AT = "updated_at";
    }
}
