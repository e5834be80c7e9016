/*
 * Creates and opens Recommend.db, which holds only the RecommendRecord table of id, recordDate and
 * recordIndex.
 */
package info.lorronix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import info.lorronix.database.Contract.RecommendRecordEntry;

public class RecommendHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "Recommend.db";
    /**
     * At 2, any copy created at version 1 goes through onUpgrade on its next open, which drops
     * RecommendRecord and recreates it empty.
     */
    public static final int DATABASE_VERSION = 2;

    public RecommendHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        final String SQL_CREATE_RECOMMEND_RECORD_TABLE = "CREATE TABLE IF NOT EXISTS " + RecommendRecordEntry.TABLE_NAME +
                " (" + RecommendRecordEntry.COLUMN_ID + " INTEGER PRIMARY KEY," +
                RecommendRecordEntry.COLUMN_RECORD_DATE + " TEXT NOT NULL," +
                RecommendRecordEntry.COLUMN_RECORD_INDEX + " INTEGER NOT NULL);";

        db.execSQL(SQL_CREATE_RECOMMEND_RECORD_TABLE);
    }

    /**
     * Wipes the table whatever the two versions are, so every stored record is lost on upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + RecommendRecordEntry.TABLE_NAME);
        onCreate(db);
    }
}
