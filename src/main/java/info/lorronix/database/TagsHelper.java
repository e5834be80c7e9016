/*
 * Opens or creates Tags.db through SQLiteOpenHelper, with one table of tag text, tag type and
 * count. onCreate runs when the file is first created. When DATABASE_VERSION is raised, onUpgrade
 * drops the table and recreates it empty, so every stored count is lost.
 */
package info.lorronix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import info.lorronix.database.Contract.TagsEntry;

/**
 * Holds the Tags table in Tags.db: how often the user opened an item with each tag, per type.
 */
public class TagsHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "Tags.db";
    public static final int DATABASE_VERSION = 1;

    public TagsHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps SQLite from reusing ids of deleted rows; all three data columns are
        // required.
        final String SQL_CREATE_TAGS_TABLE = "CREATE TABLE IF NOT EXISTS " + TagsEntry.TABLE_NAME +
                " (" + TagsEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                TagsEntry.COLUMN_TAG_CONTENT + " TEXT NOT NULL, " +
                TagsEntry.COLUMN_TAG_TYPE + " TEXT NOT NULL, " +
                TagsEntry.COLUMN_TAG_COUNT + " INTEGER NOT NULL);";

        db.execSQL(SQL_CREATE_TAGS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TagsEntry.TABLE_NAME);
        onCreate(db);
    }
}
