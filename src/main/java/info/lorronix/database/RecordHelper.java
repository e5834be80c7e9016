/*
 * Creates and opens Record.db, which holds browsing history, saved jobs, saved calls, search
 * history and the UpdateInformation table. onCreate builds all five tables in one pass. onUpgrade
 * drops all five and calls onCreate, so a version bump clears every row. The two history tables
 * use an autoincrement _ID, so repeated entries are kept. The saved tables use articleID as key,
 * so each item is stored at most once.
 */
package info.lorronix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import info.lorronix.database.Contract.BrowsingHistoryEntry;
import info.lorronix.database.Contract.SavedCallsEntry;
import info.lorronix.database.Contract.SavedJobsEntry;
import info.lorronix.database.Contract.SearchHistoryEntry;
import info.lorronix.database.Contract.UpdateEntry;

public class RecordHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "Record.db";
    /**
     * Raising this above 1 makes every existing Record.db drop all five tables on its next open.
     */
    public static final int DATABASE_VERSION = 1;

    public RecordHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // browsingTime and browsingContentLength are NOT NULL integers, so each insert must supply
        // both. browsingTags, browsingComment and browsingRating may stay null.
        final String SQL_CREATE_BROWSING_HISTORY_TABLE = "CREATE TABLE IF NOT EXISTS " + BrowsingHistoryEntry.TABLE_NAME +
                " (" + BrowsingHistoryEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                BrowsingHistoryEntry.COLUMN_ARTICLE_ID + " INTEGER NOT NULL," +
                BrowsingHistoryEntry.COLUMN_BROWSING_TYPE + " TEXT NOT NULL, " +
                BrowsingHistoryEntry.COLUMN_BROWSING_TAGS + " TEXT, " +
                BrowsingHistoryEntry.COLUMN_BROWSING_TITLE + " TEXT NOT NULL, " +
                BrowsingHistoryEntry.COLUMN_BROWSING_DATE + " TEXT NOT NULL, " +
                BrowsingHistoryEntry.COLUMN_BROWSING_COMMENT + " TEXT, " +
                BrowsingHistoryEntry.COLUMN_BROWSING_RATING + " INTEGER, " +
                BrowsingHistoryEntry.COLUMN_BROWSING_TIME + " INTEGER NOT NULL, " +
                BrowsingHistoryEntry.COLUMN_BROWSING_CONTENT_LENGTH + " INTEGER NOT NULL);";

        db.execSQL(SQL_CREATE_BROWSING_HISTORY_TABLE);

        // jobsSavingDate is NOT NULL, so a saved job always needs a saving date string; SQLite
        // does not check its format.
        final String SQL_CREATE_SAVED_JOBS_TABLE = "CREATE TABLE IF NOT EXISTS " + SavedJobsEntry.TABLE_NAME +
                " (" + SavedJobsEntry.COLUMN_ARTICLE_ID + " INTEGER PRIMARY KEY," +
                SavedJobsEntry.COLUMN_JOBS_TITLE + " TEXT NOT NULL, " +
                SavedJobsEntry.COLUMN_JOBS_TAGS + " TEXT, " +
                SavedJobsEntry.COLUMN_JOBS_SAVING_DATE + " TEXT NOT NULL);";

        db.execSQL(SQL_CREATE_SAVED_JOBS_TABLE);

        final String SQL_CREATE_SAVED_CALLS_TABLE = "CREATE TABLE IF NOT EXISTS " + SavedCallsEntry.TABLE_NAME +
                " (" + SavedCallsEntry.COLUMN_ARTICLE_ID + " INTEGER PRIMARY KEY," +
                SavedCallsEntry.COLUMN_CALLS_TITLE + " TEXT NOT NULL, " +
                SavedCallsEntry.COLUMN_CALLS_TAGS + " TEXT, " +
                SavedCallsEntry.COLUMN_CALLS_SAVING_DATE + " TEXT NOT NULL);";

        db.execSQL(SQL_CREATE_SAVED_CALLS_TABLE);

        // AUTOINCREMENT on _ID keeps ids rising even after rows are deleted, so ordering by _ID
        // follows insertion order.
        final String SQL_CREATE_SEARCH_HISTORY_TABLE = "CREATE TABLE IF NOT EXISTS " + SearchHistoryEntry.TABLE_NAME +
                " (" + SearchHistoryEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                SearchHistoryEntry.COLUMN_SEARCH_TYPE + " TEXT NOT NULL, " +
                SearchHistoryEntry.COLUMN_SEARCH_CONTENT + " TEXT NOT NULL, " +
                SearchHistoryEntry.COLUMN_SEARCH_TIME + " TEXT NOT NULL);";

        db.execSQL(SQL_CREATE_SEARCH_HISTORY_TABLE);

        // Every column but id is nullable, so a row can be inserted with only some of the update
        // times set and the rest filled in later.
        final String SQL_CREATE_UPDATE_INFO_TABLE = "CREATE TABLE IF NOT EXISTS " + UpdateEntry.TABLE_NAME +
                " (" + UpdateEntry.COLUMN_ID + " INTEGER PRIMARY KEY," +
                UpdateEntry.COLUMN_NEWS_UPDATE_TIME + " TEXT, " +
                UpdateEntry.COLUMN_JOBS_UPDATE_TIME + " TEXT, " +
                UpdateEntry.COLUMN_CALLS_UPDATE_TIME + " TEXT, " +
                UpdateEntry.COLUMN_USER + " TEXT);";

        db.execSQL(SQL_CREATE_UPDATE_INFO_TABLE);
    }

    /**
     * No table here references another, so the drop order does not matter. All rows are lost,
     * including saved jobs and calls.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + BrowsingHistoryEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + SavedJobsEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + SavedCallsEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + SearchHistoryEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + UpdateEntry.TABLE_NAME);
        onCreate(db);
    }
}
