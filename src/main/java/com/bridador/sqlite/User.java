package com.bridador.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.bridador.BridaDor;

import java.util.Calendar;

/**
 * Object representing the user and his session information.
 */
public class User {

    /**
     * -1 means the user has no stored row yet. create() and save() then leave _ID out of the row
     * they write.
     */
    private Integer rowId = -1; // Unique identifier of the user
    private String sessionId; // User session id
    /**
     * Starts at 0 so a new user counts no sessions until incrementSession() runs.
     */
    private Integer sessionNumber = 0; // Number of session of the user
    private Long createdAt;
    private Long updatedAt;

    /**
     * User constructor
     */
    public User() {
        sessionId = "";
        createdAt = Calendar.getInstance().getTimeInMillis();
        updatedAt = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * User constructor
     *
     * @param sessionId Session's identifier
     * @param sessionNumber Number of session
     */
    public User(String sessionId, Integer sessionNumber) {
        this.sessionId = sessionId;
        this.sessionNumber = sessionNumber;
        createdAt = Calendar.getInstance().getTimeInMillis();
        updatedAt = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * The unique identifier of the user
     * @return Unique identifier
     */
    public int getId() {
        return this.rowId;
    }

    /**
     * The unique identifier of the session
     * @return User's session identifier
     */
    public String getSessionId() {
        return this.sessionId;
    }

    /**
     * The number of session
     * @return Number of session
     */
    public Integer getSessionNumber() {
        return this.sessionNumber;
    }

    /**
     * Get the date of creation
     * @return Date of creation
     */
    public Calendar getCreatedAt() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(this.createdAt);
        return cal;
    }

    /**
     * Get the date of last update
     * @return Last update date
     */
    public Calendar getUpdatedAt() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(this.updatedAt);
        return cal;
    }

    /**
     * Set the session id
     * @param sessionId Session id
     */
    public void setIdSession(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Set the number of session
     * @param sessionNumber Number of session
     */
    public void setSessionNumber(Integer sessionNumber) {
        this.sessionNumber = sessionNumber;
    }

    /**
     * Increment the session number
     * @param value Value to add to the number of session
     */
    public void incrementSession(int value) {
        // There is no upper bound here; only decrementSession() clamps.
        this.sessionNumber = this.sessionNumber + value;
    }

    /**
     * Decrement the session number
     * @param value Value to substract to the number of session
     */
    public void decrementSession(int value) {
        this.sessionNumber = this.sessionNumber - value;
        // The count never goes below zero: 3 minus 5 gives 0, not -2.
        if (this.sessionNumber < 0) {
            this.sessionNumber = 0;
        }
    }

    /**
     * Insert the user in database
     * @return Returns the number of the last row inserted in this table
     */
    public long create() {
        ContentValues values = new ContentValues();
        // Without a known id, SQLite assigns the next row id. With one, CONFLICT_REPLACE
        // overwrites the existing row that has the same _ID.
        if (this.rowId != -1)
            values.put(User.UserEntry._ID, this.rowId);
        values.put(User.UserEntry.COLUMN_USER_SESSION_ID, this.sessionId);
        values.put(User.UserEntry.COLUMN_USER_SESSION_NUMBER, this.sessionNumber);
        values.put(User.UserEntry.COLUMN_USER_CREATED_AT, this.createdAt);
        values.put(User.UserEntry.COLUMN_USER_UPDATED_AT, this.updatedAt);
        // insertWithOnConflict returns the new row id, or -1 if the insert failed, and -1 then
        // becomes rowId again.
        Long id = BridaDorDatabase.getInstance(BridaDor.context).getWritableDatabase().insertWithOnConflict(User.UserEntry.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // The long row id is narrowed to int to fit rowId.
        this.rowId = id.intValue();
        // The helper is closed after every call, so the next operation reopens the database.
        BridaDorDatabase.getInstance(BridaDor.context).close();
        return id;
    }

    /**
     * Save the user in database
     */
    public void save() {
        // Only updatedAt is refreshed before writing; createdAt keeps the value from construction
        // or from find().
        this.updatedAt = Calendar.getInstance().getTimeInMillis();
        ContentValues values = new ContentValues();
        if (this.rowId != -1)
            values.put(User.UserEntry._ID, this.rowId);
        values.put(User.UserEntry.COLUMN_USER_SESSION_ID, this.sessionId);
        values.put(User.UserEntry.COLUMN_USER_SESSION_NUMBER, this.sessionNumber);
        values.put(User.UserEntry.COLUMN_USER_CREATED_AT, this.createdAt);
        values.put(User.UserEntry.COLUMN_USER_UPDATED_AT, this.updatedAt);
        // The update is matched on _ID, so if no row has this rowId, nothing is written.
        BridaDorDatabase.getInstance(BridaDor.context).getWritableDatabase().update(User.UserEntry.TABLE_NAME, values, User.UserEntry._ID + "=?", new String[]{this.rowId.toString()});
        BridaDorDatabase.getInstance(BridaDor.context).close();
    }

    /**
     * Delete the user in database
     */
    public void delete() {
        BridaDorDatabase.getInstance(BridaDor.context).getWritableDatabase().delete(User.UserEntry.TABLE_NAME, User.UserEntry._ID + "=?", new String[]{this.rowId.toString()});
        BridaDorDatabase.getInstance(BridaDor.context).close();
    }

    // COMMODO STATIC

    /**
     * Insert the user in database
     * @param u User
     * @return Returns the number of the last row inserted in this table
     */
    public static int create(User u) { if (u != null) return (int)u.create(); else return -1; }

    /**
     * Insert the user in database
     * @param sessionId Session id
     * @param sessionNumber Number of session
     * @return The number of the last row inserted in this table
     */
    public static int create(String sessionId, int sessionNumber) { return create(new User(sessionId, sessionNumber)); }

    /**
     * Save the user in database
     * @param u User
     */
    public static void update(User u){ if (u != null) u.save(); }

    /**
     * Delete the user in database
     * @param id User id
     */
    public static void delete(int id) {
        // This throwaway User exists only to carry the id, because delete() reads nothing but
        // rowId.
        User u = new User();
        u.rowId = id;
        u.delete();
    }

    /**
     * Delete the user in database
     * @param u User
     */
    public static void delete(User u){ if (u != null) u.delete(); }

    /**
     * Find a user
     * @param id User id
     * @return The user in the database
     */
    public static User find(int id){
        User u = null;
        // _ID is unique, so the limit of "1" returns at most one row.
        Cursor cursor = BridaDorDatabase.getInstance(BridaDor.context).getReadableDatabase().query(User.UserEntry.TABLE_NAME, null, User.UserEntry._ID + "=?", new String[]{String.valueOf(id)}, null, null, User.UserEntry._ID, "1");
        if (cursor.moveToFirst()) {
            u = new User();
            // Columns are read by position, so this relies on the table order _id, sessionId,
            // sessionNumber, created_at, updated_at.
            u.rowId = cursor.getInt(0);
            u.sessionId = cursor.getString(1);
            u.sessionNumber = cursor.getInt(2);
            u.createdAt = cursor.getLong(3);
            u.updatedAt = cursor.getLong(4);
        }
        cursor.close();
        BridaDorDatabase.getInstance(BridaDor.context).close();
        // Returns null when no row has this id.
        return u;
    }

    /**
     * Return the number of users
     * @return The length of User table
     */
    public static int length() {
        // Only _ID is fetched because only the row count is used.
        Cursor cursor = BridaDorDatabase.getInstance(BridaDor.context).getReadableDatabase().query(User.UserEntry.TABLE_NAME, new String[]{User.UserEntry._ID}, null, null, null, null, User.UserEntry._ID, null);
        int count = cursor.getCount();
        cursor.close();
        BridaDorDatabase.getInstance(BridaDor.context).close();
        return count;
    }

    /**
     * Check if a user exists in the database
     * @param id User id
     * @return A boolean whether a user exists or not
     */
    public static boolean isExist(long id) {
        boolean exists = false;
        Cursor cursor = BridaDorDatabase.getInstance(BridaDor.context).getReadableDatabase().query(User.UserEntry.TABLE_NAME, new String[]{User.UserEntry._ID}, User.UserEntry._ID + "=?", new String[]{String.valueOf(id)}, null, null, User.UserEntry._ID, "1");
        if (cursor.getCount() > 0)
            exists = true;
        cursor.close();
        BridaDorDatabase.getInstance(BridaDor.context).close();
        return exists;
    }

    /**
     * Increment number of session of a user
     * @param id Id of the user
     */
    public static void incrementSessionNumber(int id) {
        // The existence check comes first so find() cannot return null below. This makes three
        // separate database round trips.
        if (isExist(id)) {
            User user = find(id);
            user.incrementSession(1);
            user.save();
        }
    }

    /**
     * Get the number of session of a user
     * @param id Id of the user
     * @return Number of session
     */
    public static int sessionNumber(int id) {
        if (isExist(id)) {
            User user = find(id);
            return user.getSessionNumber();
        } else {
            // A missing user reads as zero sessions.
            return 0;
        }
    }

    /**
     * Get the session id of a user
     * @param id Id of the user
     * @return The session id
     */
    public static String sessionId(int id) {
        if (isExist(id)) {
            User user = User.find(id);
            return user.getSessionId();
        } else {
            // A missing user reads as an empty session id.
            return "";
        }
    }

    /**
     * User database columns
     */
    public abstract class UserEntry implements BaseColumns {
        public static final String TABLE_NAME = "user";
        public static final String COLUMN_USER_SESSION_ID = "sessionId";
        public static final String COLUMN_USER_SESSION_NUMBER = "sessionNumber";
        public static final String COLUMN_USER_CREATED_AT = "created_at";
        public static final String COLUMN_USER_UPDATED_AT = "updated_at";
    }
}
