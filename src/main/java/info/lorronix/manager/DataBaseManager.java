/*
 * Static gateway over six SQLite databases, whose handles initial() opens once and every other
 * method reuses; it must run before any other call. One database holds feed tables (PopularNews,
 * News, Jobs, Calls) that are filled one entity at a time and cleared wholesale. Another holds the
 * user's own records: browsing and search history, saved jobs and calls, and the last-update row.
 * The rest hold the profile, recommendation records, tag click counts and registration state.
 * UpdateInformation, UserProfile and Registered are each kept to one row by deleting before
 * inserting. Methods returning a Cursor leave it open for the caller to close.
 */
package info.lorronix.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import info.lorronix.activity.Guide;
import info.lorronix.entity.DataScienceCall;
import info.lorronix.entity.DataScienceJob;
import info.lorronix.entity.DataScienceNews;
import info.lorronix.entity.DataScienceUser;

public class DataBaseManager {
    /**
     * These handles are static and shared by every caller, and stay null until initial() assigns
     * them, so any query made earlier fails with a NullPointerException.
     */
    private static SQLiteDatabase mData;
    private static SQLiteDatabase mRecord;
    private static SQLiteDatabase mUser;
    private static SQLiteDatabase mRecommend;
    private static SQLiteDatabase mTags;
    private static SQLiteDatabase mRegistered;

    /**
     * Each handle comes from getWritableDatabase on a helper held statically by Guide, so those
     * helpers must exist before this runs; calling it again simply replaces the six handles.
     */
    public static void initial()
    {
        mData = Guide.dataHelper.getWritableDatabase();
        mRecord = Guide.recordHelper.getWritableDatabase();
        mUser = Guide.userHelper.getWritableDatabase();
        mRecommend = Guide.recommendHelper.getWritableDatabase();
        mTags = Guide.tagsHelper.getWritableDatabase();
        mRegistered = Guide.registeredHelper.getWritableDatabase();
    }

    public static Cursor getAllBrowsingHistory()
    {
        // Rows come newest day first; DATE() keeps only the date part, so visits on the same day
        // have no guaranteed order among themselves, and a browsingDate SQLite cannot read as a
        // date yields NULL and sorts after the dated rows.
        return mRecord.query("BrowsingHistory", null, null, null, null, null, "DATE(browsingDate) DESC");
    }

    public static long addNewBrowsingHistory(long articleID, String browsingType, String browsingTags, String browsingTitle,
                                             String browsingDate, String browsingComment, int browsingRating,
                                             long browsingTime, long browsingContentLength)
    {
        // Keys must match the BrowsingHistory column names exactly, since ContentValues maps each
        // key to a column.
        ContentValues initValues = new ContentValues();
        initValues.put("articleID", articleID);
        initValues.put("browsingType", browsingType);
        initValues.put("browsingTags", browsingTags);
        initValues.put("browsingTitle", browsingTitle);
        initValues.put("browsingDate", browsingDate);
        initValues.put("browsingComment", browsingComment);
        initValues.put("browsingRating", browsingRating);
        initValues.put("browsingTime", browsingTime);
        initValues.put("browsingContentLength", browsingContentLength);
        // insert returns the new row ID, or -1 when SQLite rejects the row.
        return mRecord.insert("BrowsingHistory", null, initValues);
    }

    /**
     * Ordered by the saving day, newest first, with the same same-day tie rule as
     * getAllBrowsingHistory.
     */
    public static Cursor getAllSavedJobs() { return mRecord.query("SavedJobs", null, null, null, null, null, "DATE(jobsSavingDate) DESC"); }

    public static long addNewSavedJob(long articleID, String jobsTitle, String jobsTags, String jobsSavingDate)
    {
        ContentValues initValues = new ContentValues();
        initValues.put("articleID", articleID);
        initValues.put("jobsTitle", jobsTitle);
        initValues.put("jobsTags", jobsTags);
        initValues.put("jobsSavingDate", jobsSavingDate);
        // Nothing checks for an existing row, so saving the same articleID twice leaves two rows;
        // isJobLiked stays true until removeSavedJob deletes both.
        return mRecord.insert("SavedJobs", null, initValues);
    }

    /**
     * Deletes every SavedJobs row with this articleID and returns true when at least one went, so
     * a second call for the same id returns false.
     */
    public static boolean removeSavedJob(long articleID) { return mRecord.delete("SavedJobs", "articleID=" + articleID, null) > 0; }

    public static Cursor getAllSavedCalls() { return mRecord.query("SavedCalls", null, null, null, null, null, "DATE(callsSavingDate) DESC"); }

    public static long addNewSavedCall(long articleID, String callsTitle, String callsTags, String callsSavingDate)
    {
        ContentValues initValues = new ContentValues();
        initValues.put("articleID", articleID);
        initValues.put("callsTitle", callsTitle);
        initValues.put("callsTags", callsTags);
        initValues.put("callsSavingDate", callsSavingDate);
        return mRecord.insert("SavedCalls", null, initValues);
    }

    /**
     * Same rule as removeSavedJob, applied to SavedCalls.
     */
    public static boolean removeSavedCall(long articleID) { return mRecord.delete("SavedCalls", "articleID=" + articleID, null) > 0; }

    /**
     * Copies seven fields of a popular-news entity into PopularNews; it stores content but not
     * author or tags, the reverse of addDSSourceNews.
     */
    public static long addDSSourcePopularNews(DataScienceNews dataScienceNews) {
        ContentValues initValues = new ContentValues();

        initValues.put("articleID", dataScienceNews.getID());

        initValues.put("title", dataScienceNews.getTitle());

        initValues.put("pubDate", dataScienceNews.getPubDate());

        initValues.put("source", dataScienceNews.getSource());

        initValues.put("sourceUrl", dataScienceNews.getSourceUrl());

        initValues.put("shortDesc", dataScienceNews.getShortDesc());

        initValues.put("content",dataScienceNews.getContent());

        return mData.insert("PopularNews", null, initValues);
    }

    public static Cursor getAllPopularNews() {
        // Highest articleID first, so order follows the ids rather than pubDate.
        return mData.query("PopularNews", null, null, null, null, null, "articleID DESC ", null);
    }

    public static Cursor getPopularNewsByID(long articleID) {
        // Filters on articleID only, so an article inserted twice comes back as two rows.
        return mData.query("PopularNews", null, "articleID="+String.valueOf(articleID), null, null, null,  "articleID DESC ", null);
    }

    public static void removeAllPopularNews() {
        // Clears every PopularNews row, leaving News, Jobs and Calls as they are.
        mData.execSQL("DELETE FROM PopularNews");
    }

    /**
     * Stores author and tags, which the tag searches on News match against, but no content.
     */
    public static long addDSSourceNews(DataScienceNews dataScienceNews) {
        ContentValues initValues = new ContentValues();
        initValues.put("articleID", dataScienceNews.getID());

        initValues.put("title", dataScienceNews.getTitle());

        initValues.put("pubDate", dataScienceNews.getPubDate());

        initValues.put("author", dataScienceNews.getAuthor());

        initValues.put("source", dataScienceNews.getSource());

        initValues.put("sourceUrl", dataScienceNews.getSourceUrl());

        initValues.put("tags", dataScienceNews.getTags());

        initValues.put("shortDesc", dataScienceNews.getShortDesc());

        return mData.insert("News", null, initValues);
    }

    public static Cursor getNewsDetailByID(long articleID) {
        // With no ordering, the caller should read the first row; several rows appear only if the
        // same articleID was added more than once.
        return mData.query("News", null, "articleID="+String.valueOf(articleID), null, null, null,  null, null);
    }

    public static Cursor getAllNews() {
        // Ordered by publication day, newest first; unlike PopularNews, Jobs and Calls, this table
        // is not ordered by articleID.
        return mData.query("News", null, null, null, null, null,  "DATE(pubDate) DESC", null);
    }

    public static void removeAllNews() {
        mData.execSQL("DELETE FROM News");
    }

    /**
     * Stores tags so getJobsWithTag can match against them.
     */
    public static long addDSSourceJobs(DataScienceJob dataScienceJob) {
        ContentValues initValues = new ContentValues();
        initValues.put("articleID", dataScienceJob.getID());

        initValues.put("title", dataScienceJob.getTitle());
        initValues.put("tags", dataScienceJob.getTags());
        initValues.put("city", dataScienceJob.getCity());
        initValues.put("country", dataScienceJob.getCountry());
        initValues.put("employer", dataScienceJob.getEmployer());
        initValues.put("pubDate", dataScienceJob.getPubDate());

        return mData.insert("Jobs", null, initValues);
    }


    public static Cursor getJobsDetailByID(long articleID) {
        return mData.query("Jobs", null, "articleID="+String.valueOf(articleID), null, null, null,  null, null);
    }

    public static Cursor getAllJobs() {
        return mData.query("Jobs", null, null, null, null, null,  "articleID DESC ", null);
    }

    public static void removeAllJobs() {
        mData.execSQL("DELETE FROM Jobs");
    }



    /**
     * Call rows carry their event dates and submission deadline as plain text, stored as given.
     */
    public static long addDSSourceCalls(DataScienceCall dataScienceCall) {
        ContentValues initValues = new ContentValues();
        initValues.put("articleID", dataScienceCall.getID());

        initValues.put("title", dataScienceCall.getTitle());
        initValues.put("tags", dataScienceCall.getTags());
        initValues.put("city", dataScienceCall.getCity());
        initValues.put("dates", dataScienceCall.getDates());
        initValues.put("submissionDate", dataScienceCall.getSubmissionDate());

        return mData.insert("Calls", null, initValues);
    }

    public static Cursor getCallsDetailByID(long articleID) {
        return mData.query("Calls", null, "articleID="+String.valueOf(articleID), null, null, null,  null, null);
    }

    public static Cursor getAllCalls() {
        return mData.query("Calls", null, null, null, null, null,  "articleID DESC ", null);
    }

    public static void removeAllCalls() {
        mData.execSQL("DELETE FROM Calls");
    }

    /**
     * Returns true when at least one SavedJobs row has this articleID.
     */
    public static boolean isJobLiked(long articleID)
    {
        // Only the row count is needed, so the cursor is closed before the flag is returned.
        Cursor cursor = mRecord.query("SavedJobs", null, "articleID="+String.valueOf(articleID), null, null, null, null, null);
        boolean liked = cursor.getCount() > 0;
        cursor.close();
        return liked;
    }

    /**
     * Returns true when at least one SavedCalls row has this articleID.
     */
    public static boolean isCallLiked(long articleID)
    {
        Cursor cursor = mRecord.query("SavedCalls", null, "articleID="+String.valueOf(articleID), null, null, null, null, null);
        boolean liked = cursor.getCount() > 0;
        cursor.close();
        return liked;
    }

    /**
     * searchTime is stored as given text; getAllSearchHistory orders by _id, not by this value.
     */
    public static long addNewSearchHistory(String searchContent, String searchType, String searchTime) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("searchContent", searchContent);
        contentValues.put("searchType", searchType);
        contentValues.put("searchTime", searchTime);

        return mRecord.insert("SearchHistory", null, contentValues);
    }

    //Get Update Info
    public static Cursor getUpdateInformation() {
        // updateInformation keeps this table at a single row with id 1, so callers read the first
        // row.
        return mRecord.query("UpdateInformation", null, null, null, null, null, null,  null);
    }

    /**
     * With no row yet, all four arguments are inserted as given, nulls included. Otherwise each
     * null argument keeps the stored value. Example: with the row holding news A, jobs B, calls C,
     * user U, calling updateInformation(null, "J2", null, null) leaves news A, jobs J2, calls C,
     * user U.
     */
    public static void updateInformation(String newsUpdate, String jobsUpdate, String callsUpdate, String user) {
        Cursor cursor = getUpdateInformation();
        if (0 == cursor.getCount())
        {
            cursor.close();
            ContentValues contentValues = new ContentValues();
            // The id is fixed at 1 so repeated calls never create a second keyed row.
            contentValues.put("id", 1);
            contentValues.put("newsUpdateTime", newsUpdate);
            contentValues.put("jobsUpdateTime", jobsUpdate);
            contentValues.put("callsUpdateTime", callsUpdate);
            contentValues.put("user", user);
            mRecord.insert("UpdateInformation", null, contentValues);
        }
        else
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", 1);
            // Positions on the single existing row so the fallbacks below can read its old values.
            cursor.moveToFirst();
            if (null != newsUpdate)
                contentValues.put("newsUpdateTime", newsUpdate);
            else
                contentValues.put("newsUpdateTime", cursor.getString(cursor.getColumnIndex("newsUpdateTime")));

            if (null != jobsUpdate)
                contentValues.put("jobsUpdateTime", jobsUpdate);
            else
                contentValues.put("jobsUpdateTime", cursor.getString(cursor.getColumnIndex("jobsUpdateTime")));

            if (null != callsUpdate)
                contentValues.put("callsUpdateTime", callsUpdate);
            else
                contentValues.put("callsUpdateTime", cursor.getString(cursor.getColumnIndex("callsUpdateTime")));

            if (null != user)
                contentValues.put("user", user);
            else
                contentValues.put("user", cursor.getString(cursor.getColumnIndex("user")));

            // The cursor is closed only after the four old values are copied out, because the
            // fallbacks read from it.
            cursor.close();

            // The row is deleted and reinserted rather than updated, with every column copied above.
            mRecord.execSQL("DELETE FROM UpdateInformation");
            mRecord.insert("UpdateInformation", null, contentValues);
        }
    }

    //Return the information of current logged user
    public static Cursor getUserInformation() { return mUser.query("UserProfile", null, null, null, null, null, null, null); }

    //Set the initial user information
    public static void setUserInformation(DataScienceUser user) {
        // This cursor is only used for its row count.
        Cursor cursor = mUser.query("UserProfile", null, null, null, null, null, null, null);
        // Leaves the profile as the one row inserted below: any existing rows are deleted first,
        // and the cursor serves only to decide whether that delete is needed.
        if (cursor.getCount() > 0) mUser.execSQL("DELETE FROM UserProfile");
        cursor.close();

        ContentValues contentValues = new ContentValues();
        // The id column takes the user's own id, not a fixed value as UpdateInformation uses.
        contentValues.put("id", user.getId());
        contentValues.put("userAccount", user.getUserName());
        contentValues.put("firstName", user.getFirstName());
        contentValues.put("lastName", user.getLastName());
        contentValues.put("affiliation", user.getAffiliation());
        contentValues.put("department", user.getDepartment());
        contentValues.put("occupation", user.getOccupation());
        contentValues.put("position", user.getPosition());
        contentValues.put("researchField", user.getResearchField());
        contentValues.put("interestCategory", user.getInterestCategory());
        contentValues.put("phone", user.getPhone());
        contentValues.put("city", user.getCity());
        contentValues.put("country", user.getCountry());

        mUser.insert("UserProfile", null, contentValues);
    }

    //Remove user information
    public static void removeUserInformation() { mUser.execSQL("DELETE FROM UserProfile"); }

    //Fetch tag related news
    public static Cursor getNewsWithTag(String keyword) { return mData.query("News", null, "tags LIKE ?", new String[]{"%" + keyword + "%"}, null, null, "articleID DESC"); }

    //Fetch tag related jobs
    public static Cursor getJobsWithTag(String keyword) { return mData.query("Jobs", null, "tags LIKE ?", new String[]{"%" + keyword + "%"}, null, null, "articleID DESC"); }

    //Fetch tag related calls
    public static Cursor getCallsWithTag(String keyword) { return mData.query("Calls", null, "tags LIKE ?", new String[]{"%" + keyword + "%"}, null, null, "articleID DESC"); }

    /**
     * Newest searches first, by the order rows were inserted, not by searchTime.
     */
    public static Cursor getAllSearchHistory() { return mRecord.query("SearchHistory", null, null, null, null, null, "_id DESC", null); }

    /**
     * All recommendation rows in id order; the three getters below fix id 0 for news, 1 for jobs
     * and 2 for calls.
     */
    public static Cursor getRecommendRecord() { return mRecommend.query("RecommendRecord", null, null, null, null, null, "id", null); }

    public static Cursor getNewsRecommendRecord() { return mRecommend.query("RecommendRecord", null, "id=0", null, null, null, "id", null); }

    public static Cursor getJobsRecommendRecord() { return mRecommend.query("RecommendRecord", null, "id=1", null, null, null, "id", null); }

    public static Cursor getCallsRecommendRecord() { return mRecommend.query("RecommendRecord", null, "id=2", null, null, null, "id", null); }

    /**
     * Inserts a row keyed by id; updateRecommendRecord only changes rows that already exist, so
     * each id needs this call first.
     */
    public static long addRecommendRecord(int id, String recommendDate, int recommendIndex)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("recordDate", recommendDate);
        contentValues.put("recordIndex", recommendIndex);

        return mRecommend.insert("RecommendRecord", null, contentValues);
    }

    public static long updateRecommendRecord(int id, String recommendDate, int recommendIndex)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("recordDate", recommendDate);
        contentValues.put("recordIndex", recommendIndex);

        // Returns the number of rows changed, widened to long; 0 means no row with this id existed
        // and nothing was written.
        return mRecommend.update("RecommendRecord", contentValues, "id=" + id, null);
    }

    //Insert a tag or increase its click count
    public static void addTag(String content, String type)
    {
        // A tag is identified by content and type together, so the same text under News and under
        // Job keeps two separate counts.
        Cursor cursor = mTags.query("Tags", null, "tagContent=? AND tagType=?", new String[]{String.valueOf(content), String.valueOf(type)}, null, null, null, null);
        if (0 == cursor.getCount())
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put("tagContent", content);
            contentValues.put("tagType", type);
            // A tag seen for the first time starts at one click.
            contentValues.put("tagCount", 1);

            mTags.insert("Tags", null, contentValues);
        } else {
            cursor.moveToFirst();
            // The increment is done in Java on the value just read, then written back on that
            // row's own _id: a stored count of 3 becomes 4.
            int count = cursor.getInt(cursor.getColumnIndex("tagCount"));
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            ContentValues contentValues = new ContentValues();
            contentValues.put("tagContent", content);
            contentValues.put("tagType", type);
            contentValues.put("tagCount", count+1);
            mTags.update("Tags", contentValues, "_id=" + id, null);
        }

        // Closed after either branch; only the update branch reads from it.
        cursor.close();
    }

    /**
     * Most-clicked tags first, across all types.
     */
    public static Cursor getAllTags() { return mTags.query("Tags", null, null, null, null, null, "tagCount DESC", null); }

    /**
     * The filter matches only rows whose tagType is exactly the text News, so addTag must be given
     * that same text; the Job and Call getters below work the same way.
     */
    public static Cursor getAllClickedNewsTags() { return mTags.query("Tags", null, "tagType=\"News\"", null, null, null, "tagCount DESC", null); }

    public static Cursor getAllClickedJobsTags() { return mTags.query("Tags", null, "tagType=\"Job\"", null, null, null, "tagCount DESC", null); }

    public static Cursor getAllClickedCallsTags() { return mTags.query("Tags", null, "tagType=\"Call\"", null, null, null, "tagCount DESC", null); }

    public static Cursor getUnRegisteredId() { return mRegistered.query("Registered", null, null, null, null, null, null, null); }

    public static long setUnRegisteredId(int id, int isRegistered, String userId)
    {
        // Used only for its row count, to decide whether existing rows must be cleared first.
        Cursor cursor = mRegistered.query("Registered", null, null, null, null, null, null, null);

        if (cursor.getCount() > 0)
        {
            removeUnRegisteredId();
        }
        cursor.close();

        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("isRegistered", isRegistered);
        contentValues.put("userId", userId);

        // The table is left holding just this row; the result is its row ID, or -1 if the insert
        // fails.
        return mRegistered.insert("Registered", null, contentValues);
    }

    public static void removeUnRegisteredId() { mRegistered.execSQL("DELETE FROM Registered"); }
}
