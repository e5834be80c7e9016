/*
 * Opens or creates Registered.db through SQLiteOpenHelper, with one table holding an integer
 * primary key, a required registered flag and a text user id. onCreate runs when the file is first
 * created. onUpgrade runs when DATABASE_VERSION is higher than the stored version; it drops the
 * table and builds it again, so every stored row is lost.
 */
package info.lorronix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import info.lorronix.database.Contract.RegisteredEntry;

/**
 * Holds the Registered table in Registered.db: whether this device's user is registered, and the
 * id the server handed out for it.
 */
public class RegisteredHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "Registered.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade the next time the database is
     * opened.
     */
    public static final int DATABASE_VERSION = 1;

    public RegisteredHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The flag is stored as an INTEGER because SQLite has no boolean type; the user id may be
        // null.
        final String SQL_CREATE_REGISTERED_TABLE = "CREATE TABLE IF NOT EXISTS " + RegisteredEntry.TABLE_NAME +
                " (" + RegisteredEntry.COLUMN_ID + " INTEGER PRIMARY KEY," +
                RegisteredEntry.COLUMN_IS_REGISTERED + " INTEGER NOT NULL, " +
                RegisteredEntry.COLUMN_USER_ID + " TEXT);";

        db.execSQL(SQL_CREATE_REGISTERED_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + RegisteredEntry.TABLE_NAME);
        onCreate(db);
    }
}
