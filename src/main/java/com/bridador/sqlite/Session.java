package com.bridador.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.bridador.BridaDor;

import java.util.Calendar;

/**
 * A {@link Session} stores the start and stop times of a {@link User}
 * session in database.
 *
 */
public class Session {
    /**
     * Table and column names for the session table; _ID comes from BaseColumns and is "_id".
     */
    public abstract class SessionEntry implements BaseColumns {
        public final static String TABLE_NAME = "session";

        public final static String COLUMN_SESSION_USER_ID = "user_id";
        public final static String COLUMN_SESSION_START_AT = "start_at";
        public final static String COLUMN_SESSION_STOP_AT = "stop_at";
        public final static String COLUMN_SESSION_TOTAL_TIME = "total_time";
        public final static String COLUMN_SESSION_CREATED_AT = "created_at";
        public final static String COLUMN_SESSION_UPDATED_AT = "updated_at";
    }

    // Session's parameters
    /**
     * Session Id in database.
     */
    private Integer id = -1;

    /**
     * Userd Id to access on user table.
     */
    private Integer userId;

    /**
     * A Long who represent a time in milliseconds.
     */
    private Long startAt;

    /**
     * A Long who represent a time in milliseconds.
     */
    private Long stopAt;

    /**
     * A Long who represent the total time use on the session in milliseconds.
     */
    private Long totalTime;

    /**
     * A Long who represent a time in milliseconds.
     */
    private Long createdAt;

    /**
     * A Long who represent a time in milliseconds.
     */
    private Long updatedAt;

    // Basic constructors

    /**
     * Constructor to make new instance without parameters.
     */
    public Session() {
        // userId -1 and zero times are placeholders; lastSession and delete(int) overwrite the
        // fields they need.
        this.userId = -1;
        this.startAt = 0L;
        this.stopAt = 0L;
        this.totalTime = 0L;
        this.createdAt = Calendar.getInstance().getTimeInMillis();
        this.updatedAt = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Constructor to make new instance.
     *
     * @param userId
     * @param startAt
     * @param stopAt
     */
    public Session(int userId, Long startAt, Long stopAt) {
        this.userId = userId;
        this.startAt = startAt;
        this.stopAt = stopAt;
        // totalTime is derived as stopAt minus startAt, e.g. start 1000 and stop 4500 give 3500. A
        // missing end gives 0, which keeps the session out of sessionNumber().
        if (startAt == null || stopAt == null) this.totalTime = 0L;
        else this.totalTime = stopAt - startAt;
        this.createdAt = Calendar.getInstance().getTimeInMillis();
        this.updatedAt = Calendar.getInstance().getTimeInMillis();
    }

    // Getters functions

    /**
     * @return int id session user.
     */
    public int getUserId() {
        return this.userId;
    }

    /**
     * @return Calendar startAt.
     */
    public Calendar getStartAt() {
        Calendar cal = Calendar.getInstance();
        // Unboxes startAt; a null start time throws NullPointerException.
        cal.setTimeInMillis(this.startAt);
        return cal;
    }

    /**
     * @return Calendar stopAt.
     */
    public Calendar getStopAt() {
        Calendar cal = Calendar.getInstance();
        // Throws NullPointerException while stopAt is null, as for a session opened by
        // createNewSession and not yet closed.
        cal.setTimeInMillis(this.stopAt);
        return cal;
    }

    /**
     * @return Long return the total time between stot and start parameters.
     */
    public long getTotalTime() {
        return this.totalTime;
    }

    /**
     * @return Calendar createdAt.
     */
    public Calendar getCreatedAt() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(this.createdAt);
        return cal;
    }

    /**
     * @return Calendar updatedAt.
     */
    public Calendar getUpdatedAt() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(this.updatedAt);
        return cal;
    }

    // Setters functions

    /**
     * Set the timeInMillis when user started a session.
     *
     * @param startAt Long
     */
    public void setStartAt(Long startAt) {
        this.startAt = startAt;
        // Recomputed on every set so total_time stays stopAt minus startAt, or 0 while either end
        // is null.
        if (startAt == null || stopAt == null) this.totalTime = 0L;
        else this.totalTime = stopAt - startAt;
    }

    /**
     * Set the timeInMillis when user leaved a session.
     *
     * @param stopAt Long
     */
    public void setStopAt(Long stopAt) {
        this.stopAt = stopAt;
        if (startAt == null || stopAt == null) this.totalTime = 0L;
        else this.totalTime = stopAt - startAt;
    }


    /**
     * create instance in database.
     */
    public void create() {
        // Values to store.
        ContentValues values = new ContentValues();

        // id -1 means not stored yet: _id is omitted and SQLite assigns it; otherwise
        // CONFLICT_REPLACE overwrites the row with that _id.
        if (id != -1) values.put(SessionEntry._ID, id);
        values.put(SessionEntry.COLUMN_SESSION_USER_ID, this.userId);
        values.put(SessionEntry.COLUMN_SESSION_START_AT, this.startAt);
        values.put(SessionEntry.COLUMN_SESSION_STOP_AT, this.stopAt);
        values.put(SessionEntry.COLUMN_SESSION_TOTAL_TIME, this.totalTime);
        values.put(SessionEntry.COLUMN_SESSION_CREATED_AT, this.createdAt);
        values.put(SessionEntry.COLUMN_SESSION_UPDATED_AT, this.updatedAt);

        // The generated row id is not kept on this object; lastSession reads it back from the
        // table.
        BridaDorDatabase.getInstance(BridaDor.context).getWritableDatabase().insertWithOnConflict(
                SessionEntry.TABLE_NAME,
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE
        );
        BridaDorDatabase.getInstance(BridaDor.context).close();
    }

    /**
     * update instance in database.
     */
    public void save() {
        // Stamped before the values are built so updated_at records this save.
        updatedAt = Calendar.getInstance().getTimeInMillis();
        // Values to store.
        ContentValues values = new ContentValues();

        if (id != -1) values.put(SessionEntry._ID, id);
        values.put(SessionEntry.COLUMN_SESSION_USER_ID, this.userId);
        values.put(SessionEntry.COLUMN_SESSION_START_AT, this.startAt);
        values.put(SessionEntry.COLUMN_SESSION_STOP_AT, this.stopAt);
        values.put(SessionEntry.COLUMN_SESSION_TOTAL_TIME, this.totalTime);
        values.put(SessionEntry.COLUMN_SESSION_CREATED_AT, this.createdAt);
        values.put(SessionEntry.COLUMN_SESSION_UPDATED_AT, this.updatedAt);

        // Matches on _id only and never inserts; with no matching row nothing changes.
        BridaDorDatabase.getInstance(BridaDor.context).getWritableDatabase().update(
                SessionEntry.TABLE_NAME,
                values,
                SessionEntry._ID + "=?",
                new String[]{id.toString()}
        );
        BridaDorDatabase.getInstance(BridaDor.context).close();
    }

    /**
     * delete instance in database.
     */
    public void delete() {
        BridaDorDatabase.getInstance(BridaDor.context).getWritableDatabase().delete(
                SessionEntry.TABLE_NAME,
                SessionEntry._ID + "=?",
                new String[]{id.toString()}
        );
        BridaDorDatabase.getInstance(BridaDor.context).close();
    }

    // External Database Functions

    /**
     * function who create new instance of session in database by session object.
     *
     * @param session {@link Session} object to store in database.
     */
    public static void create(Session session) {
        if (session != null) session.create();
    }

    /**
     * function who create new instance of session in database by parameters.
     *
     * @param userId    int
     * @param startTime {@link Calendar}
     * @param stopTime  {@link Calendar}
     */
    public static void create(int userId, Calendar startTime, Calendar stopTime) {
        // Null Calendars become null times, stored as NULL, and leave total_time at 0.
        Session session = new Session(
                userId,
                startTime == null ? null : startTime.getTimeInMillis(),
                stopTime == null ? null : stopTime.getTimeInMillis()
        );
        session.create();
    }

    /**
     * function who create update instance of session in database.
     *
     * @param session {@link Session} object to store in database.
     */
    public static void update(Session session) {
        if (session != null) session.save();
    }

    /**
     * function who create remove instance of session in database by session object.
     *
     * @param session {@link Session} object to remove in database.
     */
    public static void delete(Session session) {
        if (session != null) session.delete();
    }

    /**
     * function who create remove instance of session in database by id.
     *
     * @param id databaseObject's sessionId.
     */
    public static void delete(int id) {
        // Throwaway instance used only to carry the id into delete().
        Session session = new Session();
        session.id = id;

        session.delete();
    }

    /**
     * function for return row's numbers of session present in database.
     *
     * @return int
     */
    public static int length() {
        // Counts every row, open or closed.
        Cursor cursor = BridaDorDatabase.getInstance(BridaDor.context).getReadableDatabase().query(
                SessionEntry.TABLE_NAME,  // The table to query
                new String[]{SessionEntry._ID},      // The array of columns to return (pass null to get all)
                null,                                       // The columns for the WHERE clause
                null,                                       // The values for the WHERE clause
                null,                                       // don't group the rows
                null,                                       // don't filter by row groups
                SessionEntry._ID,                           // The sort order
                null                                        // number of rows
        );
        int count = cursor.getCount();
        cursor.close();

        BridaDorDatabase.getInstance(BridaDor.context).close();
        return count;
    }

    /**
     * function for return row's numbers of session present in database whose total_time is not 0.
     *
     * @return int
     */
    public static int sessionNumber() {
        // Open sessions keep total_time 0, so only sessions with a nonzero duration are counted.
        Cursor cursor = BridaDorDatabase.getInstance(BridaDor.context).getReadableDatabase().query(
                SessionEntry.TABLE_NAME,  // The table to query
                new String[]{SessionEntry._ID},      // The array of columns to return (pass null to get all)
                SessionEntry.COLUMN_SESSION_TOTAL_TIME + " != ?",
                new String[]{"0"},                            // The values for the WHERE clause
                null,                                       // don't group the rows
                null,                                       // don't filter by row groups
                SessionEntry._ID,                           // The sort order
                null                                        // number of rows
        );
        int count = cursor.getCount();
        cursor.close();

        BridaDorDatabase.getInstance(BridaDor.context).close();
        return count;
    }

    /**
     * function who make new query to database and return the last session for an user.
     *
     * @param userId id where want to search.
     * @return Sesssion the session found.
     */
    public static Session lastSession(int userId) {
        Session session = null;

        // Highest _id first, limited to one row: the most recently inserted session of this user.
        Cursor cursor = BridaDorDatabase.getInstance(BridaDor.context).getReadableDatabase().query(
                SessionEntry.TABLE_NAME,  // The table to query
                null,      // The array of columns to return (pass null to get all)
                SessionEntry.COLUMN_SESSION_USER_ID + " = ?",
                new String[]{String.valueOf(userId)},                            // The values for the WHERE clause
                null,                                       // don't group the rows
                null,                                       // don't filter by row groups
                SessionEntry._ID + " DESC",                           // The sort order
                "1"                                        // number of rows
        );
        if (cursor.moveToFirst()) {
            session = new Session();
            // Columns are read by position, so this relies on the table declaring them in
            // SessionEntry order starting with _ID.
            session.id = cursor.getInt(0);
            session.userId = cursor.getInt(1);
            session.startAt = cursor.getLong(2);
            session.stopAt = cursor.getLong(3);
            session.totalTime = cursor.getLong(4);
            session.createdAt = cursor.getLong(5);
            session.updatedAt = cursor.getLong(6);
        }
        cursor.close();

        BridaDorDatabase.getInstance(BridaDor.context).close();
        return session;
    }

    /**
     * close the last user session.
     *
     * @param userId user Identifier.
     */
    public static void closeLastSession(int userId, Calendar stopAt) {
        Session session = lastSession(userId);
        // Does nothing when the user has no session or stopAt is null.
        if (session != null && stopAt != null) {
            // setStopAt recomputes total_time before save writes it, so the stored row stops
            // counting as open.
            session.setStopAt(stopAt.getTimeInMillis());
            session.save();
            // The user's session counter is bumped only after the stop time is saved.
            User.incrementSessionNumber(session.getUserId());
        }
    }

    /**
     * create new session in Database.
     *
     * @param userId user Identifier.
     */
    public static void createNewSession(int userId) {
        // A null stop time opens the session with total_time 0.
        create(userId, Calendar.getInstance(), null);
    }

    /**
     * create new session in Database.
     *
     * @param userId    user Identifier.
     * @param startTime the time when the session start.
     */
    public static void createNewSession(int userId, Calendar startTime) {
        create(userId, startTime, null);
    }

}
