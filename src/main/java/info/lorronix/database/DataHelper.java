/*
 * Opens Data.db through SQLiteOpenHelper and defines its schema: the content tables PopularNews,
 * News, Jobs and Calls, each keyed by an INTEGER PRIMARY KEY articleID. The framework calls
 * onCreate when the file is first created and onUpgrade when the stored version is below
 * DATABASE_VERSION. onUpgrade drops News, Jobs and Calls and then reruns onCreate to rebuild them
 * empty.
 */
package info.lorronix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import info.lorronix.database.Contract.CallsEntry;
import info.lorronix.database.Contract.JobsEntry;
import info.lorronix.database.Contract.NewsEntry;
import info.lorronix.database.Contract.PopularNewsEntry;

public class DataHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "Data.db";
    /**
     * Raising this number is what triggers onUpgrade on installed copies. Lowering it makes
     * opening fail, since SQLiteOpenHelper's default onDowngrade throws.
     */
    public static final int DATABASE_VERSION = 1;

    public DataHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs inside the helper's transaction, so if any CREATE fails, none of the four tables is
     * kept. IF NOT EXISTS lets onUpgrade call this again while PopularNews, which onUpgrade does
     * not drop, still exists.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        final String SQL_CREATE_POPULAR_NEWS_TABLE = "CREATE TABLE IF NOT EXISTS " + PopularNewsEntry.TABLE_NAME +
                " ("+PopularNewsEntry.COLUMN_ARTICLE_ID + " INTEGER PRIMARY KEY, " +
                PopularNewsEntry.COLUMN_TITLE + " TEXT NOT NULL, " +
                PopularNewsEntry.COLUMN_PUB_DATE + " TEXT, " +
                PopularNewsEntry.COLUMN_SOURCE + " TEXT," +
                PopularNewsEntry.COLUMN_SOURCE_URL + " TEXT, " +
                PopularNewsEntry.COLUMN_SHORT_DESC + " TEXT, " +
                PopularNewsEntry.COLUMN_CONTENT + " TEXT);";

        db.execSQL(SQL_CREATE_POPULAR_NEWS_TABLE);

        final String SQL_CREATE_NEWS_TABLE = "CREATE TABLE IF NOT EXISTS " + NewsEntry.TABLE_NAME +
                " ("+NewsEntry.COLUMN_ARTICLE_ID + " INTEGER PRIMARY KEY, " +
                NewsEntry.COLUMN_TITLE + " TEXT NOT NULL, " +
                NewsEntry.COLUMN_PUB_DATE + " TEXT, " +
                NewsEntry.COLUMN_AUTHOR + " TEXT," +
                NewsEntry.COLUMN_SOURCE + " TEXT," +
                NewsEntry.COLUMN_SOURCE_URL + " TEXT, " +
                NewsEntry.COLUMN_TAGS + " TEXT, " +
                NewsEntry.COLUMN_SHORT_DESC + " TEXT);";

        db.execSQL(SQL_CREATE_NEWS_TABLE);

        final String SQL_CREATE_JOBS_TABLE = "CREATE TABLE IF NOT EXISTS " + JobsEntry.TABLE_NAME +
                " ("+JobsEntry.COLUMN_ARTICLE_ID + " INTEGER PRIMARY KEY, " +
                JobsEntry.COLUMN_TITLE + " TEXT NOT NULL, " +
                JobsEntry.COLUMN_TAGS + " TEXT, " +
                JobsEntry.COLUMN_CITY + " TEXT, " +
                JobsEntry.COLUMN_COUNTRY + " TEXT, " +
                JobsEntry.COLUMN_EMPLOYER + " TEXT, " +
                JobsEntry.COLUMN_PUB_DATE + " TEXT);";

        db.execSQL(SQL_CREATE_JOBS_TABLE);

        final String SQL_CREATE_CALLS_TABLE = "CREATE TABLE IF NOT EXISTS " + CallsEntry.TABLE_NAME +
                " ("+CallsEntry.COLUMN_ARTICLE_ID + " INTEGER PRIMARY KEY, " +
                CallsEntry.COLUMN_TITLE + " TEXT NOT NULL, " +
                CallsEntry.COLUMN_TAGS + " TEXT, " +
                CallsEntry.COLUMN_CITY + " TEXT, " +
                CallsEntry.COLUMN_DATES + " TEXT, " +
                CallsEntry.COLUMN_SUBMISSION_DATE + " TEXT);";

        db.execSQL(SQL_CREATE_CALLS_TABLE);
    }

    /**
     * Ignores oldVersion and newVersion and discards every row in News, Jobs and Calls.
     * PopularNews keeps its rows and its old columns, because it is not dropped here and the IF
     * NOT EXISTS in onCreate skips it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + NewsEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + JobsEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + CallsEntry.TABLE_NAME);
        onCreate(db);
    }
}
