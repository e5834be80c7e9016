/*
 * Creates and opens User.db with the single UserProfile table, whose id is the INTEGER PRIMARY KEY
 * and whose account and name columns are NOT NULL.
 */
package info.lorronix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import info.lorronix.database.Contract.UserEntry;

public class UserHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "User.db";
    /**
     * At 2, a database created at version 1 is upgraded on its next open by dropping UserProfile,
     * so a stored profile does not survive that step.
     */
    public static final int DATABASE_VERSION = 2;

    public UserHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * A profile row needs userAccount, firstName and lastName, and an insert without any of them
     * fails. The other nine text fields and reserved may be null.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        final String SQL_CREATE_USER_TABLE = "CREATE TABLE IF NOT EXISTS " + UserEntry.TABLE_NAME +
                " (" + UserEntry.COLUMN_ID + " INTEGER PRIMARY KEY," +
                UserEntry.COLUMN_USER_ACCOUNT + " TEXT NOT NULL, " +
                UserEntry.COLUMN_USER_FIRST_NAME + " TEXT NOT NULL, " +
                UserEntry.COLUMN_USER_LAST_NAME + " TEXT NOT NULL, " +
                UserEntry.COLUMN_USER_AFFILIATION + " TEXT, " +
                UserEntry.COLUMN_USER_DEPARTMENT + " TEXT, " +
                UserEntry.COLUMN_USER_OCCUPATION + " TEXT, " +
                UserEntry.COLUMN_USER_POSITION + " TEXT, " +
                UserEntry.COLUMN_USER_RESEARCH_FIELD + " TEXT, " +
                UserEntry.COLUMN_USER_INTEREST_CATEGORY + " TEXT, " +
                UserEntry.COLUMN_USER_PHONE + " TEXT, " +
                UserEntry.COLUMN_USER_CITY + " TEXT, " +
                UserEntry.COLUMN_USER_COUNTRY + " TEXT," +
                UserEntry.COLUMN_USER_RESERVED + " INTEGER);";

        db.execSQL(SQL_CREATE_USER_TABLE);
    }

    /**
     * Ignores the version pair and rebuilds the table empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + UserEntry.TABLE_NAME);
        onCreate(db);
    }
}
