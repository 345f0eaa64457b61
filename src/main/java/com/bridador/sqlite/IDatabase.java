/*
 * Holds the SQL text that BridaDorDatabase runs to build and drop its schema: the five tables
 * user, session, value, tracking and abtest, plus unique indexes on user and abtest. The short
 * constants at the top are SQL fragments padded with spaces.
 */
package com.bridador.sqlite;

/**
 * Schema for the database opened by BridaDorDatabase. Every CREATE TABLE statement uses IF NOT
 * EXISTS, so rerunning it leaves existing tables alone.
 */
public class IDatabase {
    public static final String INT_TYPE = " INTEGER ";
    public static final String REAL_TYPE = " REAL ";
    public static final String TEXT_TYPE = " TEXT ";
    public static final String OPEN_BRACKET = " ( ";
    public static final String CLOSE_BRACKET = " ) ";
    public static final String COMMA_SEP = ",";
    public static final String ON = " ON ";

    public static final String SQL_CREATE_USER_TABLE =
            "CREATE TABLE IF NOT EXISTS user ( _id INTEGER PRIMARY KEY AUTOINCREMENT,sessionId TEXT ,sessionNumber INTEGER ,created_at REAL ,updated_at REAL  ) ";

    public static final String SQL_DELETE_USER_TABLE =
            "DROP TABLE IF EXISTS user";

    public static final String SQL_CREATE_SESSION_TABLE =
            "CREATE TABLE IF NOT EXISTS session ( _id INTEGER PRIMARY KEY AUTOINCREMENT,user_id INTEGER ,start_at REAL ,stop_at REAL ,total_time REAL ,created_at REAL ,updated_at REAL  ) ";

    public static final String SQL_DELETE_SESSION_TABLE =
            "DROP TABLE IF EXISTS session";


    /**
     * value rows link to tracking rows only through tracking_id. There is no foreign key, so
     * deleting a tracking row leaves its value rows in place unless they are removed separately,
     * as EventTracking.delete does.
     */
    public static final String SQL_CREATE_VALUE_TABLE =
            "CREATE TABLE IF NOT EXISTS value ( _id INTEGER PRIMARY KEY AUTOINCREMENT,tracking_id INTEGER ,value TEXT ,type INTEGER ,created_at REAL ,updated_at REAL  ) ";

    public static final String SQL_DELETE_VALUE_TABLE =
            "DROP TABLE IF EXISTS value";


    /**
     * interface_name has no declared type, so SQLite gives it no type affinity. created_at and
     * updated_at are declared REAL, although the Java code writes long values into them.
     */
    public static final String SQL_CREATE_TRACKING_TABLE =
            "CREATE TABLE IF NOT EXISTS tracking ( _id INTEGER PRIMARY KEY AUTOINCREMENT,event_type INTEGER ,event_name TEXT ,value_type INTEGER ,x INTEGER ,y INTEGER ,interface_name,sent INTEGER ,json TEXT ,created_at REAL ,updated_at REAL  ) ";

    public static final String SQL_DELETE_TRACKING_TABLE =
            "DROP TABLE IF EXISTS tracking";


    public static final String SQL_CREATE_TEST_TABLE =
            "CREATE TABLE IF NOT EXISTS abtest ( _id INTEGER PRIMARY KEY AUTOINCREMENT,segment_id INTEGER ,test_id INTEGER ,variation_id INTEGER ,number_of_sessions INTEGER ,created_at REAL ,updated_at REAL ,userBanned INTEGER  ) ";

    public static final String SQL_DELETE_TEST_TABLE =
            "DROP TABLE IF EXISTS abtest";

    public static final String SQL_CREATE_UNIQUE_USER_TABLE = "CREATE UNIQUE INDEX uniqueKeyUser ON user ( _id,sessionId ) ";

    /**
     * Rejects a second abtest row with the same segment_id, test_id and variation_id; inserting a
     * duplicate fails unless the insert names a conflict algorithm.
     */
    public static final String SQL_CREATE_UNIQUE_TEST_TABLE = "CREATE UNIQUE INDEX uniqueKeyTest ON abtest ( segment_id,test_id,variation_id ) ";
}
