/*
 * Base for tracking events stored in the tracking table: it holds the columns every event shares,
 * the numeric event-type and value-type codes, and abstract create, save, delete and getValue that
 * each subclass implements for its own columns. The lookup methods query only _id and event_type,
 * then switch on the type to pass the id to the matching subclass finder, so a row comes back as a
 * concrete subclass. changeStateSent, currentId and numberOfOccurrence work on the table directly
 * without building objects. Each static method gets the database from BridaDorDatabase with
 * BridaDor.context and closes it before returning.
 */
package com.bridador.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.bridador.BridaDor;

import java.util.Calendar;

/**
 * Abstract tracking event stored in sqlite
 */
public abstract class Tracking {

    /**
     * Column names for the shared tracking table. All event kinds use the same table, so columns
     * such as x, y and interface_name, which TouchTracking writes, are simply left unset by kinds
     * that don't write them.
     */
    public abstract class TrackingEntry implements BaseColumns {
        public static final String TABLE_NAME = "tracking";

        public static final String COLUMN_EVENT_TYPE = "event_type";
        public static final String COLUMN_EVENT_NAME = "event_name";
        public static final String COLUMN_VALUE_TYPE = "value_type";
        public static final String COLUMN_X = "x";
        public static final String COLUMN_Y = "y";
        public static final String COLUMN_INTERFACE_NAME = "interface_name";
        public static final String COLUMN_SENT = "sent";

        public static final String COLUMN_JSON = "json";
        public static final String COLUMN_CREATED_AT = "created_at";
        public static final String COLUMN_UPDATED_AT = "updated_at";
    }


    /**
     * Codes stored in event_type. The lookups below have a case for each code from 1 to 8; a row
     * holding 0 or any other code matches no case and comes back as null.
     */
    public static final int NONE_EVENT = 0;

    public static final int TOUCH_EVENT = 1;
    public static final int CHANGE_EVENT = 2;

    public static final int EVENT_EVENT = 3;
    public static final int CLICK_EVENT = 4;
    public static final int START_EVENT = 5;
    public static final int STOP_EVENT = 6;
    public static final int RESUME_EVENT = 7;
    public static final int PAUSE_EVENT = 8;

    /**
     * Stored in value_type. The four-argument constructor picks SIMPLE_VALUE_TYPE when a value is
     * passed and NONE_VALUE_TYPE otherwise.
     */
    public static final int NONE_VALUE_TYPE = 0;
    public static final int SIMPLE_VALUE_TYPE = 1;

    /**
     * -1 until a subclass create stores the insert result here. TouchTracking's create and save
     * leave _ID out of their values while it is -1.
     */
    protected Integer id = -1;
    protected Integer eventType;
    protected String eventName;
    protected Integer valueType;
    @SuppressWarnings("FieldCanBeLocal")
    protected Boolean sent;
    protected String json;
    /**
     * Epoch milliseconds, set at construction; a subclass save refreshes updatedAt.
     */
    protected Long createdAt;
    protected Long updatedAt;



    /**
     * Used by the subclass finders, which build an empty object and then overwrite every field
     * from the cursor.
     */
    public Tracking() {
        this.eventType = NONE_EVENT;
        this.eventName = null;
        this.valueType = NONE_VALUE_TYPE;
        this.sent = false;
        this.json = null;
        this.createdAt = Calendar.getInstance().getTimeInMillis();
        this.updatedAt = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * The value itself is not kept; it only decides valueType. For example, passing a non-null
     * value gives 1 (SIMPLE_VALUE_TYPE), while null gives 0 (NONE_VALUE_TYPE).
     */
    public Tracking(int eventType, String eventName, Object value, String json) {
        this.eventType = eventType;
        this.eventName = eventName;
        if (value != null) this.valueType = SIMPLE_VALUE_TYPE;
        else this.valueType = NONE_VALUE_TYPE;
        this.sent = false;
        this.json = json;
        this.createdAt = Calendar.getInstance().getTimeInMillis();
        this.updatedAt = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Get the tracking id
     * @return the id
     */
    public int getId() {
        // Returns -1 for an object that has not been inserted or read from the table.
        return id;
    }

    /**
     * Get the tracking event type
     * @return the event type
     */
    public int getEventType() {
        // Unboxes eventType, so after setEventType(null) this throws NullPointerException.
        return eventType;
    }

    /**
     * Get the tracking event name
     * @return the event name
     */
    public String getEventName() {
        return eventName;
    }

    /**
     * Get the tracking event value type
     * @return the event value type
     */
    public int getValueType() { return valueType; }

    /**
     * Get the tracking event sent status
     * @return the event sent status
     */
    public boolean getSent() {
        // Unboxes sent, so after setSent(null) this throws NullPointerException.
        return sent;
    }

    /**
     * Get the tracking event additional data in JSON
     * @return the additional data in JSON
     */
    public String getJson() {
        return json;
    }

    /**
     * Get the tracking event value
     * @param <T> the value type
     * @return the event value
     */
    public abstract <T> T getValue();


    /**
     * Get the tracking event creation date
     * @return the creation date
     */
    public Calendar getCreatedAt() {
        Calendar c =  Calendar.getInstance();
        // Builds a new Calendar on each call, so callers cannot change the stored time through it.
        c.setTimeInMillis(this.createdAt);
        return c;
    }

    /**
     * Get the tracking event update date
     * @return the update {@link Calendar}
     */
    public Calendar getUpdatedAt() {
        Calendar c =  Calendar.getInstance();
        c.setTimeInMillis(this.updatedAt);
        return c;
    }


    /**
     * Set the event type
     * @param eventType the event type
     */
    public void setEventType(Integer eventType) {
        this.eventType = eventType;
    }

    /**
     * Set the event name
     * @param eventName the event name
     */
    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    /**
     * Set the value type
     * @param valueType the value type
     */
    public void setValueType(Integer valueType) {
        this.valueType = valueType;
    }

    /**
     * Set the sent status
     * @param sent the sent status
     */
    public void setSent(Boolean sent) {
        this.sent = sent;
    }

    /**
     * Insert in the sqlite database a {@link Tracking}
     * @return the insertion id
     */
    public abstract int create();

    /**
     * Update in the sqlite database a {@link Tracking}
     */
    public abstract void save();

    /**
     * Delete in the sqlite database a {@link Tracking}
     */
    public abstract void delete();




    /**
     * Update the sent status of a {@link Tracking}
     * @param id the tracking id
     * @param value the new status
     */
    public static void changeStateSent (int id, boolean value) {
        // Changes only the sent column of the row with this id, whatever its event type. An id
        // with no row changes nothing and raises no error.
        SQLiteDatabase db = BridaDorDatabase.getInstance(BridaDor.context).getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put(TrackingEntry.COLUMN_SENT, (value) ? 1 : 0);
        db.update(TrackingEntry.TABLE_NAME, values, TrackingEntry._ID + "=?", new String[]{String.valueOf(id)});
        BridaDorDatabase.getInstance(BridaDor.context).close();
    }


    /**
     * Get In the sqlite database a {@link Tracking} that has not been sent
     * @return the tracking
     */
    public static Tracking findTrackingNotSent () {
        // Returns the unsent row with the lowest _id, so repeated calls that mark each result as
        // sent walk through unsent events from the oldest insert onward. Returns null when no row
        // has sent 0 or the row's type has no case.
        Tracking tracking = null;
        SQLiteDatabase db = BridaDorDatabase.getInstance(BridaDor.context).getReadableDatabase();

        Cursor cursor = db.query(
                TrackingEntry.TABLE_NAME, new String[] {TrackingEntry._ID, TrackingEntry.COLUMN_EVENT_TYPE},
                TrackingEntry.COLUMN_SENT+"=?", new String[]{"0"},
                null, null,
                TrackingEntry._ID, "1");

        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            // The id and type come from this cursor before the subclass finder runs its own query
            // on the same table.
            int type = cursor.getInt(cursor.getColumnIndex(TrackingEntry.COLUMN_EVENT_TYPE));
            switch (type) {
                case TOUCH_EVENT:
                    tracking = TouchTracking.find(cursor.getInt(cursor.getColumnIndex(TrackingEntry._ID)));
                    break;
                case CHANGE_EVENT:
                    tracking = InterfaceTracking.find(cursor.getInt(cursor.getColumnIndex(TrackingEntry._ID)));
                    break;
                case EVENT_EVENT:
                    tracking = EventTracking.findEvent(cursor.getInt(cursor.getColumnIndex(TrackingEntry._ID)));
                    break;
                case CLICK_EVENT:
                    tracking = EventTracking.findClick(cursor.getInt(cursor.getColumnIndex(TrackingEntry._ID)));
                    break;
                case START_EVENT:
                    tracking = StartTracking.find(cursor.getInt(cursor.getColumnIndex(TrackingEntry._ID)));
                    break;
                case STOP_EVENT:
                    tracking = StopTracking.find(cursor.getInt(cursor.getColumnIndex(TrackingEntry._ID)));
                    break;
                case RESUME_EVENT:
                    tracking = ResumeTracking.find(cursor.getInt(cursor.getColumnIndex(TrackingEntry._ID)));
                    break;
                case PAUSE_EVENT:
                    tracking = PauseTracking.find(cursor.getInt(cursor.getColumnIndex(TrackingEntry._ID)));
                    break;
            }
        }
        cursor.close();
        BridaDorDatabase.getInstance(BridaDor.context).close();
        return tracking;
    }


    /**
     * Get the current id of the table {@link TrackingEntry#TABLE_NAME}
     * @return the current id
     */
    public static int currentId () {
        // Reads the seq counter SQLite keeps in sqlite_sequence for an AUTOINCREMENT table: the
        // largest id it has issued, not a row count. For example, after ids 1 to 5 are inserted
        // and id 5 is deleted, seq is still 5. If the table has no entry yet, this returns 0.
        int res = 0;
        SQLiteDatabase db = BridaDorDatabase.getInstance(BridaDor.context).getReadableDatabase();
        Cursor cursor = db.query(
                "sqlite_sequence", new String[]{"seq"},
                "name=?", new String[]{TrackingEntry.TABLE_NAME},
                null, null, null, "1");

        // The counter is read as text and parsed into an int.
        if (cursor.moveToFirst()) res = Integer.parseInt(cursor.getString(0));
        cursor.close();
        BridaDorDatabase.getInstance(BridaDor.context).close();
        return res;
    }

    /**
     * Get the number of occurrence from a name
     * @return the number of occurrence
     */
    public static int numberOfOccurrence (String name) {
        // Counts rows whose event_name equals name, across all event types. A null name returns 0
        // without opening the database.
        int res = 0;
        if (name == null) return res;

        SQLiteDatabase db = BridaDorDatabase.getInstance(BridaDor.context).getReadableDatabase();
        Cursor cursor = db.query(Tracking.TrackingEntry.TABLE_NAME, new String[]{Tracking.TrackingEntry._ID},
                Tracking.TrackingEntry.COLUMN_EVENT_NAME + " =?",
                new String[]{name},
                null, null, null);

        res = cursor.getCount();
        cursor.close();
        BridaDorDatabase.getInstance(BridaDor.context).close();
        return res;
    }


    /**
     * Get a {@link Tracking} from the sqlite database
     * @param id the tracking id
     * @return the tracking
     */
    public static Tracking findById (int id) {
        // No limit is set because _id is unique; moveToFirst takes the single match if there is
        // one. Returns null when the id is absent or its type has no case.
        Tracking tracking = null;
        SQLiteDatabase db = BridaDorDatabase.getInstance(BridaDor.context).getReadableDatabase();

        Cursor cursor = db.query(
                TrackingEntry.TABLE_NAME, new String[] {TrackingEntry._ID, TrackingEntry.COLUMN_EVENT_TYPE},
                TrackingEntry._ID+" =?", new String[]{String.valueOf(id)},
                null, null, null, null);

        if (cursor.moveToFirst()) {
            // Each of the eight known types goes to its own finder. CLICK_EVENT and EVENT_EVENT
            // both use EventTracking, through different methods.
            switch (cursor.getInt(cursor.getColumnIndex(TrackingEntry.COLUMN_EVENT_TYPE))) {
                case TOUCH_EVENT:
                    tracking = TouchTracking.find(cursor.getInt(cursor.getColumnIndex(TrackingEntry._ID)));
                    break;
                case CHANGE_EVENT:
                    tracking = InterfaceTracking.find(cursor.getInt(cursor.getColumnIndex(TrackingEntry._ID)));
                    break;
                case EVENT_EVENT:
                    tracking = EventTracking.findEvent(cursor.getInt(cursor.getColumnIndex(TrackingEntry._ID)));
                    break;
                case CLICK_EVENT:
                    tracking = EventTracking.findClick(cursor.getInt(cursor.getColumnIndex(TrackingEntry._ID)));
                    break;
                case START_EVENT:
                    tracking = StartTracking.find(cursor.getInt(cursor.getColumnIndex(TrackingEntry._ID)));
                    break;
                case STOP_EVENT:
                    tracking = StopTracking.find(cursor.getInt(cursor.getColumnIndex(TrackingEntry._ID)));
                    break;
                case RESUME_EVENT:
                    tracking = ResumeTracking.find(cursor.getInt(cursor.getColumnIndex(TrackingEntry._ID)));
                    break;
                case PAUSE_EVENT:
                    tracking = PauseTracking.find(cursor.getInt(cursor.getColumnIndex(TrackingEntry._ID)));
                    break;
            }
        }
        cursor.close();
        BridaDorDatabase.getInstance(BridaDor.context).close();
        return tracking;
    }

    /**
     * Get the first {@link Tracking} occurrence of an {@link TrackingEntry#COLUMN_EVENT_NAME}
     * @param name the tracking {@link TrackingEntry#COLUMN_EVENT_NAME}
     * @return the tracking
     */
    public static Tracking firstEventByName (String name) {
        // Sorting by _id ascending with a limit of 1 returns the matching row with the smallest
        // id. A null name returns null before any query.
        Tracking tracking = null;
        if (name == null) return tracking;

        SQLiteDatabase db = BridaDorDatabase.getInstance(BridaDor.context).getReadableDatabase();
        Cursor cursor = db.query(
                TrackingEntry.TABLE_NAME, new String[]{TrackingEntry._ID, TrackingEntry.COLUMN_EVENT_TYPE},
                TrackingEntry.COLUMN_EVENT_NAME + " =?",
                new String[]{name},
                null, null,
                TrackingEntry._ID+" ASC", "1");

        if (cursor.moveToFirst()) {
            // The same type switch as findById, so the result is the subclass matching the stored
            // event_type, or null for a code with no case.
            switch (cursor.getInt(cursor.getColumnIndex(TrackingEntry.COLUMN_EVENT_TYPE))) {
                case TOUCH_EVENT:
                    tracking = TouchTracking.find(cursor.getInt(cursor.getColumnIndex(TrackingEntry._ID)));
                    break;
                case CHANGE_EVENT:
                    tracking = InterfaceTracking.find(cursor.getInt(cursor.getColumnIndex(TrackingEntry._ID)));
                    break;
                case EVENT_EVENT:
                    tracking = EventTracking.findEvent(cursor.getInt(cursor.getColumnIndex(TrackingEntry._ID)));
                    break;
                case CLICK_EVENT:
                    tracking = EventTracking.findClick(cursor.getInt(cursor.getColumnIndex(TrackingEntry._ID)));
                    break;
                case START_EVENT:
                    tracking = StartTracking.find(cursor.getInt(cursor.getColumnIndex(TrackingEntry._ID)));
                    break;
                case STOP_EVENT:
                    tracking = StopTracking.find(cursor.getInt(cursor.getColumnIndex(TrackingEntry._ID)));
                    break;
                case RESUME_EVENT:
                    tracking = ResumeTracking.find(cursor.getInt(cursor.getColumnIndex(TrackingEntry._ID)));
                    break;
                case PAUSE_EVENT:
                    tracking = PauseTracking.find(cursor.getInt(cursor.getColumnIndex(TrackingEntry._ID)));
                    break;
            }
        }
        cursor.close();
        BridaDorDatabase.getInstance(BridaDor.context).close();
        return tracking;
    }


    /**
     * Get the last {@link Tracking} occurrence of an {@link TrackingEntry#COLUMN_EVENT_NAME}
     * @param name the tracking {@link TrackingEntry#COLUMN_EVENT_NAME}
     * @return the tracking
     */
    public static Tracking lastEventByName (String name) {
        // The same lookup as firstEventByName but sorted by _id descending, so the matching row
        // with the largest id is returned.
        Tracking tracking = null;
        if (name == null) return tracking;

        SQLiteDatabase db = BridaDorDatabase.getInstance(BridaDor.context).getReadableDatabase();
        Cursor cursor = db.query(
                TrackingEntry.TABLE_NAME, new String[]{TrackingEntry._ID, TrackingEntry.COLUMN_EVENT_TYPE},
                TrackingEntry.COLUMN_EVENT_NAME + " =?",
                new String[]{name},
                null, null,
                TrackingEntry._ID+" DESC", "1");

        if (cursor.moveToFirst()) {
            // Dispatch matches firstEventByName. A name with no rows skips the switch and returns
            // null.
            switch (cursor.getInt(cursor.getColumnIndex(TrackingEntry.COLUMN_EVENT_TYPE))) {
                case TOUCH_EVENT:
                    tracking = TouchTracking.find(cursor.getInt(cursor.getColumnIndex(TrackingEntry._ID)));
                    break;
                case CHANGE_EVENT:
                    tracking = InterfaceTracking.find(cursor.getInt(cursor.getColumnIndex(TrackingEntry._ID)));
                    break;
                case EVENT_EVENT:
                    tracking = EventTracking.findEvent(cursor.getInt(cursor.getColumnIndex(TrackingEntry._ID)));
                    break;
                case CLICK_EVENT:
                    tracking = EventTracking.findClick(cursor.getInt(cursor.getColumnIndex(TrackingEntry._ID)));
                    break;
                case START_EVENT:
                    tracking = StartTracking.find(cursor.getInt(cursor.getColumnIndex(TrackingEntry._ID)));
                    break;
                case STOP_EVENT:
                    tracking = StopTracking.find(cursor.getInt(cursor.getColumnIndex(TrackingEntry._ID)));
                    break;
                case RESUME_EVENT:
                    tracking = ResumeTracking.find(cursor.getInt(cursor.getColumnIndex(TrackingEntry._ID)));
                    break;
                case PAUSE_EVENT:
                    tracking = PauseTracking.find(cursor.getInt(cursor.getColumnIndex(TrackingEntry._ID)));
                    break;
            }
        }
        cursor.close();
        BridaDorDatabase.getInstance(BridaDor.context).close();
        return tracking;
    }
}
