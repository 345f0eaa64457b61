/*
 * Persists one record of segment, test and variation ids, a session count, creation and update
 * times in epoch milliseconds, and a banned flag as a row of the abtest table. Instance methods
 * create, save and delete write that row keyed by rowId. The static helpers either build an
 * instance and call those methods, or read rows back with find, findAll and length. rowId stays -1
 * until create or a read fills it, and save and delete locate the row only by that key.
 */
package com.bridador.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.bridador.BridaDor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One row of the abtest table. Every database call reopens the database through BridaDorDatabase
 * and closes it before returning, so no connection is held between calls.
 */
public class Test {

    /**
     * Column names used by every query here, with _ID inherited from BaseColumns. find and findAll
     * read columns by position rather than by name, so they assume the table lists _id first and
     * then these seven in the order declared.
     */
    public abstract class TestEntry implements BaseColumns {
        public static final String TABLE_NAME = "abtest";

        public static final String COLUMN_TEST_SEGMENT_ID = "segment_id";
        public static final String COLUMN_TEST_TEST_ID = "test_id";
        public static final String COLUMN_TEST_VARIATION_ID = "variation_id";
        public static final String COLUMN_NUMBER_OF_SESSIONS = "number_of_sessions";
        public static final String COLUMN_TEST_CREATED_AT = "created_at";
        public static final String COLUMN_TEST_UPDATED_AT = "updated_at";
        /**
         * SQLite has no boolean type, so create and save write 1 or 0 here, and the finders treat
         * only 1 as true.
         */
        public static final String COLUMN_TEST_USER_BANNED = "userBanned";
    }

    /**
     * -1 marks an object not yet stored. While it holds -1, create and save leave _ID out of the
     * values, so SQLite picks the key on insert.
     */
    private Integer rowId = -1;
    private Integer segmentId;
    private Integer testId;
    private Integer variationId;
    /**
     * Starts at 1 in every constructor except the one that takes a count. incrementNumberOfSession
     * changes only this field, so the new count reaches the row only on a later save.
     */
    private Integer numberOfSessions;
    /**
     * Both times are kept as epoch milliseconds so they fit an INTEGER column directly. The
     * getters rebuild a Calendar from them.
     */
    private Long createdAtMillis;
    private Long updatedAtMillis;
    private boolean userBanned;

    /**
     * Default values used by delete(int), find and findAll, which build an empty object and then
     * overwrite the fields they need.
     */
    public Test() {
        this.segmentId = -1;
        this.testId = -1;
        this.variationId = -1;
        this.numberOfSessions = 1;
        // Each timestamp makes its own Calendar call, so createdAtMillis and updatedAtMillis can
        // differ by a millisecond on a fresh object.
        this.createdAtMillis = Calendar.getInstance().getTimeInMillis();
        this.updatedAtMillis = Calendar.getInstance().getTimeInMillis();
        this.userBanned = false;
    }

    public Test(int segmentId, int testId, int variationId, boolean userBanned) {
        this.segmentId = segmentId;
        this.testId = testId;
        this.variationId = variationId;
        this.numberOfSessions = 1;
        this.createdAtMillis = Calendar.getInstance().getTimeInMillis();
        this.updatedAtMillis = Calendar.getInstance().getTimeInMillis();
        this.userBanned = userBanned;
    }

    public Test(int segmentId, int testId, int variationId, int numberOfSessions, boolean userBanned) {
        this.segmentId = segmentId;
        this.testId = testId;
        this.variationId = variationId;
        this.numberOfSessions = numberOfSessions;
        this.createdAtMillis = Calendar.getInstance().getTimeInMillis();
        this.updatedAtMillis = Calendar.getInstance().getTimeInMillis();
        this.userBanned = userBanned;
    }

    public Integer getId() {
        return rowId;
    }

    public Integer getSegmentId() {
        return segmentId;
    }

    public Integer getTestId() {
        return testId;
    }

    public Integer getVariationId() {
        return variationId;
    }

    public boolean isUserBanned() {
        return userBanned;
    }

    /**
     * Returns a new Calendar on each call, so changing the result never alters the stored time.
     */
    public Calendar getCreatedAt() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(createdAtMillis);
        return c;
    }

    public Calendar getUpdatedAt() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(updatedAtMillis);
        return c;
    }


    public void setSegmentId(Integer segmentId) {
        this.segmentId = segmentId;
    }

    public void setTestId(Integer testId) {
        this.testId = testId;
    }

    public void setVariationId(Integer variationId) {
        this.variationId = variationId;
    }

    public Integer getNumberOfSessions() {
        return numberOfSessions;
    }

    public void setNumberOfSessions(Integer numberOfSessions) {
        this.numberOfSessions = numberOfSessions;
    }

    /**
     * Adds value as given, so a negative value lowers the count. If setNumberOfSessions was given
     * null, the unboxing throws NullPointerException.
     */
    public void incrementNumberOfSession(int value) {
        this.numberOfSessions += value;
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses only segmentId, testId and variationId, compared null-safely. Two objects
        // with different rowId, session counts, timestamps or banned flags are still equal.
        if (this == o) return true;
        if (!(o instanceof Test)) return false;

        Test test = (Test) o;

        if (segmentId != null ? !segmentId.equals(test.segmentId) : test.segmentId != null)
            return false;
        if (testId != null ? !testId.equals(test.testId) : test.testId != null) return false;
        return variationId != null ? variationId.equals(test.variationId) : test.variationId == null;

    }

    @Override
    public int hashCode() {
        // Hashes the same three fields equals compares, so equal objects share a hash. For
        // example, segment 1, test 2 and variation 3 give 1, then 31*1+2=33, then 31*33+3=1026.
        int result = segmentId != null ? segmentId.hashCode() : 0;
        result = 31 * result + (testId != null ? testId.hashCode() : 0);
        result = 31 * result + (variationId != null ? variationId.hashCode() : 0);
        return result;
    }

    /**
     * Returns the new row id, or -1 when insertWithOnConflict ignores the row on a constraint
     * conflict or fails. That result is also stored in rowId, so a skipped insert leaves the
     * object marked as unstored.
     */
    public long create() {
        ContentValues values = new ContentValues();
        // An explicit _ID is sent only once rowId is known. Under CONFLICT_IGNORE, inserting an
        // existing id is skipped and gives -1.
        if (rowId != -1) values.put(TestEntry._ID, rowId);
        values.put(TestEntry.COLUMN_TEST_SEGMENT_ID, segmentId);
        values.put(TestEntry.COLUMN_TEST_TEST_ID, testId);
        values.put(TestEntry.COLUMN_TEST_VARIATION_ID, variationId);
        values.put(TestEntry.COLUMN_NUMBER_OF_SESSIONS, numberOfSessions);
        values.put(TestEntry.COLUMN_TEST_CREATED_AT, createdAtMillis);
        values.put(TestEntry.COLUMN_TEST_UPDATED_AT, updatedAtMillis);
        values.put(TestEntry.COLUMN_TEST_USER_BANNED, (userBanned) ? 1 : 0);
        SQLiteDatabase db = BridaDorDatabase.getInstance(BridaDor.context).getWritableDatabase();
        long res = db.insertWithOnConflict(TestEntry.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        // The long row id is narrowed to int, keeping its low 32 bits.
        rowId = (int) res;
        BridaDorDatabase.getInstance(BridaDor.context).close();

        return  res;
    }

    /**
     * Refreshes updatedAtMillis before building the values, so the stored update time is the
     * moment of this call. Every column is rewritten, not only changed ones.
     */
    public void save() {
        updatedAtMillis = Calendar.getInstance().getTimeInMillis();
        ContentValues values = new ContentValues();
        if (rowId != -1) values.put(TestEntry._ID, rowId);
        values.put(TestEntry.COLUMN_TEST_SEGMENT_ID, segmentId);
        values.put(TestEntry.COLUMN_TEST_TEST_ID, testId);
        values.put(TestEntry.COLUMN_TEST_VARIATION_ID, variationId);
        values.put(TestEntry.COLUMN_NUMBER_OF_SESSIONS, numberOfSessions);
        values.put(TestEntry.COLUMN_TEST_CREATED_AT, createdAtMillis);
        values.put(TestEntry.COLUMN_TEST_UPDATED_AT, updatedAtMillis);
        values.put(TestEntry.COLUMN_TEST_USER_BANNED, (userBanned) ? 1 : 0);
        SQLiteDatabase db = BridaDorDatabase.getInstance(BridaDor.context).getWritableDatabase();
        // Matches on _id alone. If no row has that id, nothing is changed and nothing is inserted.
        db.update(TestEntry.TABLE_NAME, values, TestEntry._ID + "=?", new String[]{rowId.toString()});
        BridaDorDatabase.getInstance(BridaDor.context).close();

    }

    public void delete() {
        SQLiteDatabase db = BridaDorDatabase.getInstance(BridaDor.context).getWritableDatabase();
        // Removes the row whose _id equals rowId. Only the id matters, which is why delete(int)
        // can use an otherwise empty object.
        db.delete(TestEntry.TABLE_NAME, TestEntry._ID + "=?", new String[]{rowId.toString()});
        BridaDorDatabase.getInstance(BridaDor.context).close();
    }

    public static int create (Test test) {
        // A null argument returns -1, the same value as a skipped insert, so callers cannot tell
        // the two apart.
        return (test != null) ? (int)test.create() : -1;
    }

    public static int create (int segmentId, int testId, int variationId, boolean userBanned) {
        return Test.create(new Test(segmentId, testId, variationId, userBanned));
    }

    public static int create (int segmentId, int testId, int variationId, int numberOfSession, boolean userBanned) {
        return Test.create(new Test(segmentId, testId, variationId, numberOfSession, userBanned));
    }

    public static void update (Test test) {
        if (test != null) test.save();
    }

    public static void delete (int id) {
        // The temporary object exists only to carry the id into the instance delete.
        Test test = new Test();
        test.rowId = id;
        test.delete();
    }

    /**
     * Returns null when no row has this id. Otherwise it fills a new object from the first row,
     * which the limit of 1 makes the only one.
     */
    public static Test find (int id) {
        Test test = null;
        SQLiteDatabase db = BridaDorDatabase.getInstance(BridaDor.context).getReadableDatabase();

        Cursor cursor = db.query(
                TestEntry.TABLE_NAME, null,
                TestEntry._ID+"=?", new String[]{String.valueOf(id)},
                null, null,
                TestEntry._ID, "1");

        if (cursor.moveToFirst()) {
            test = new Test();
            // A null projection selects every column in table order, so these indexes follow that
            // order rather than any column name.
            test.rowId = cursor.getInt(0);
            test.segmentId = cursor.getInt(1);
            test.testId = cursor.getInt(2);
            test.variationId = cursor.getInt(3);
            test.numberOfSessions = cursor.getInt(4);
            test.createdAtMillis = cursor.getLong(5);
            test.updatedAtMillis = cursor.getLong(6);
            // Any stored value other than 1, including 0 or null, reads as false.
            test.userBanned = cursor.getInt(7) == 1;
        }
        cursor.close();
        BridaDorDatabase.getInstance(BridaDor.context).close();

        return test;
    }

    /**
     * Returns an empty list, not null, when the table has no rows. There is no ORDER BY, so rows
     * come in whatever order SQLite returns them.
     */
    public static List<Test> findAll () {
        List<Test> list = new ArrayList<>();
        SQLiteDatabase db = BridaDorDatabase.getInstance(BridaDor.context).getReadableDatabase();

        Cursor cursor = db.query(
                TestEntry.TABLE_NAME, null,
                null, null,
                null, null,
                null, null);

        // The cursor starts before the first row, so moveToNext visits each row exactly once and
        // stops after the last.
        while (cursor.moveToNext()) {
            Test test = new Test();
            test.rowId = cursor.getInt(0);
            test.segmentId = cursor.getInt(1);
            test.testId = cursor.getInt(2);
            test.variationId = cursor.getInt(3);
            test.numberOfSessions = cursor.getInt(4);
            test.createdAtMillis = cursor.getLong(5);
            test.updatedAtMillis = cursor.getLong(6);
            test.userBanned = cursor.getInt(7) == 1;

            list.add(test);
        }
        cursor.close();
        BridaDorDatabase.getInstance(BridaDor.context).close();

        return list;
    }

    /**
     * Counts rows by fetching only _id and taking the cursor's row count. The ORDER BY does not
     * change the count.
     */
    public static int length () {
        int res = 0;
        SQLiteDatabase db = BridaDorDatabase.getInstance(BridaDor.context).getReadableDatabase();
        Cursor cursor = db.query(TestEntry.TABLE_NAME, new String[]{TestEntry._ID}, null, null, null, null, TestEntry._ID, null);
        res = cursor.getCount();
        cursor.close();
        BridaDorDatabase.getInstance(BridaDor.context).close();
        return res;

    }
}
