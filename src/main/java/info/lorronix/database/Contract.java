/*
 * Holds the table and column names for the app's SQLite databases as string constants, one nested
 * class per table, so the helper classes build their CREATE and DROP statements from these names.
 * Changing a constant's value changes the SQL those helpers generate, but an installed database
 * keeps its old columns until its helper drops and recreates the table. The trailing notes give
 * each column's intended SQL type; the helpers' statements are what actually define the schema.
 * Each class implements BaseColumns and so also carries the _ID and _COUNT names.
 */
package info.lorronix.database;

import android.provider.BaseColumns;

public class Contract {

    /**
     * Stored in Data.db by DataHelper, where articleID is INTEGER PRIMARY KEY. In SQLite that
     * makes it the rowid alias, so inserting a null articleID gets a fresh id. Inserting an
     * existing id fails with a constraint error unless the insert picks another conflict rule.
     */
    public static final class PopularNewsEntry implements BaseColumns{
        public static final String TABLE_NAME = "PopularNews";

        public static final String COLUMN_ARTICLE_ID = "articleID"; //INTEGER NOT NULL, pk
        public static final String COLUMN_TITLE = "title"; //TEXT NOT NULL
        public static final String COLUMN_PUB_DATE = "pubDate"; //TEXT
        public static final String COLUMN_SOURCE = "source"; //TEXT
        public static final String COLUMN_SOURCE_URL = "sourceUrl"; //TEXT
        public static final String COLUMN_SHORT_DESC = "shortDesc"; //TEXT
        public static final String COLUMN_CONTENT = "content"; //TEXT
    }

    /**
     * News table in Data.db. Unlike PopularNews it has author and tags but no content column, so a
     * News row holds only the short description.
     */
    public static final class NewsEntry implements BaseColumns {
        public static final String TABLE_NAME = "News";

        public static final String COLUMN_ARTICLE_ID = "articleID"; //INTEGER NOT NULL, pk
        public static final String COLUMN_TITLE = "title"; //TEXT NOT NULL
        public static final String COLUMN_PUB_DATE = "pubDate"; //TEXT
        public static final String COLUMN_AUTHOR = "author"; //TEXT
        public static final String COLUMN_SOURCE = "source"; //TEXT
        public static final String COLUMN_SOURCE_URL = "sourceUrl"; //TEXT
        public static final String COLUMN_TAGS = "tags"; //TEXT
        public static final String COLUMN_SHORT_DESC = "shortDesc"; //TEXT
    }

    /**
     * Jobs table in Data.db, keyed by articleID like the other content tables. pubDate is TEXT,
     * and SQLite compares TEXT by character, so ordering by it is only chronological if every
     * value uses one fixed-width format.
     */
    public static final class JobsEntry implements BaseColumns {
        public static final String TABLE_NAME = "Jobs";

        public static final String COLUMN_ARTICLE_ID = "articleID"; //INTEGER NOT NULL, pk
        public static final String COLUMN_TITLE = "title"; //TEXT NOT NULL
        public static final String COLUMN_TAGS = "tags"; //TEXT
        public static final String COLUMN_CITY = "city"; //TEXT
        public static final String COLUMN_COUNTRY = "country"; //TEXT
        public static final String COLUMN_EMPLOYER = "employer"; //TEXT
        public static final String COLUMN_PUB_DATE = "pubDate"; //TEXT
    }

    /**
     * Calls table in Data.db. dates and submissionDate are both plain TEXT, and the schema puts no
     * rule on how several dates are written into the dates column.
     */
    public static final class CallsEntry implements BaseColumns {
        public static final String TABLE_NAME = "Calls";

        public static final String COLUMN_ARTICLE_ID = "articleID"; //INTEGER NOT NULL, pk
        public static final String COLUMN_TITLE = "title"; //TEXT NOT NULL
        public static final String COLUMN_TAGS = "tags"; //TEXT
        public static final String COLUMN_CITY = "city"; //TEXT
        public static final String COLUMN_DATES = "dates"; //TEXT

        public static final String COLUMN_SUBMISSION_DATE = "submissionDate"; //TEXT
    }

    /**
     * Lives in Record.db, keyed by the autoincrement _ID from BaseColumns rather than articleID.
     * The same articleID can therefore be stored in any number of rows.
     */
    public static final class BrowsingHistoryEntry implements BaseColumns {
        public static final String TABLE_NAME = "BrowsingHistory";

        public static final String COLUMN_ARTICLE_ID = "articleID"; //INTEGER NOT NULL,
        public static final String COLUMN_BROWSING_TYPE = "browsingType"; // TEXT NOT NULL,
        public static final String COLUMN_BROWSING_TAGS = "browsingTags"; // TEXT
        public static final String COLUMN_BROWSING_TITLE = "browsingTitle"; // TEXT NOT NULL,
        public static final String COLUMN_BROWSING_DATE = "browsingDate"; //TEXT NOT NULL,
        public static final String COLUMN_BROWSING_COMMENT = "browsingComment"; //TEXT,
        public static final String COLUMN_BROWSING_RATING = "browsingRating"; //INTEGER
        public static final String COLUMN_BROWSING_TIME = "browsingTime"; //INTEGER NOT NULL
        public static final String COLUMN_BROWSING_CONTENT_LENGTH = "browsingContentLength"; //INTEGER NOT NULL
    }

    /**
     * In Record.db and keyed by articleID, so a job can be saved only once. Saving the same id
     * again must update or replace the row, since a plain insert violates the primary key.
     */
    public static final class SavedJobsEntry implements BaseColumns {
        public static final String TABLE_NAME = "SavedJobs";

        public static final String COLUMN_ARTICLE_ID = "articleID"; //INTEGER NOT NULL, pk
        public static final String COLUMN_JOBS_TITLE = "jobsTitle"; //TEXT NOT NULL,
        public static final String COLUMN_JOBS_TAGS = "jobsTags"; //TEXT
        public static final String COLUMN_JOBS_SAVING_DATE = "jobsSavingDate"; //TEXT NOT NULL
    }

    public static final class SavedCallsEntry implements BaseColumns {
        public static final String TABLE_NAME = "SavedCalls";

        public static final String COLUMN_ARTICLE_ID = "articleID"; //INTEGER NOT NULL, pk
        public static final String COLUMN_CALLS_TITLE = "callsTitle"; //TEXT NOT NULL,
        public static final String COLUMN_CALLS_TAGS = "callsTags"; //TEXT
        public static final String COLUMN_CALLS_SAVING_DATE = "callsSavingDate"; //TEXT NOT NULL
    }

    /**
     * Keyed by the BaseColumns _ID with AUTOINCREMENT in Record.db. Identical searches each get
     * their own row, and ids are not reused after deletes.
     */
    public static final class SearchHistoryEntry implements BaseColumns {
        public static final String TABLE_NAME = "SearchHistory";

        public static final String COLUMN_SEARCH_TYPE = "searchType"; //TEXT NOT NULL,
        public static final String COLUMN_SEARCH_CONTENT = "searchContent"; //TEXT NOT NULL,
        public static final String COLUMN_SEARCH_TIME = "searchTime"; //TEXT NOT NULL
    }
    /**
     * Table in Record.db with one update-time column each for news, jobs and calls, plus a user
     * column. id is INTEGER PRIMARY KEY, and the schema does not limit the table to one row.
     */
    public static final class UpdateEntry implements BaseColumns {
        public static final String TABLE_NAME = "UpdateInformation";

        public static final String COLUMN_ID = "id"; //INTEGER NOT NULL, pk
        public static final String COLUMN_NEWS_UPDATE_TIME = "newsUpdateTime"; //TEXT
        public static final String COLUMN_JOBS_UPDATE_TIME = "jobsUpdateTime"; //TEXT
        public static final String COLUMN_CALLS_UPDATE_TIME = "callsUpdateTime"; //TEXT
        public static final String COLUMN_USER = "user"; //TEXT
    }

    /**
     * Profile table in User.db, where only userAccount, firstName and lastName are NOT NULL. city
     * and country have the same string values as JobsEntry's columns but live in a different
     * database.
     */
    public static final class UserEntry implements BaseColumns {
        public static final String TABLE_NAME = "UserProfile";

        public static final String COLUMN_ID = "id"; //INTEGER NOT NULL, pk
        public static final String COLUMN_USER_ACCOUNT = "userAccount"; //TEXT NOT NULL
        public static final String COLUMN_USER_FIRST_NAME = "firstName"; //TEXT NOT NULL
        public static final String COLUMN_USER_LAST_NAME = "lastName"; //TEXT NOT NULL
        public static final String COLUMN_USER_AFFILIATION = "affiliation"; //TEXT
        public static final String COLUMN_USER_DEPARTMENT = "department"; //TEXT
        public static final String COLUMN_USER_OCCUPATION = "occupation"; //TEXT
        public static final String COLUMN_USER_POSITION = "position"; //TEXT
        public static final String COLUMN_USER_RESEARCH_FIELD = "researchField"; //TEXT
        public static final String COLUMN_USER_INTEREST_CATEGORY = "interestCategory"; //TEXT
        public static final String COLUMN_USER_PHONE = "phone"; //TEXT
        public static final String COLUMN_USER_CITY = "city"; //TEXT
        public static final String COLUMN_USER_COUNTRY = "country"; //TEXT
        public static final String COLUMN_USER_RESERVED = "reserved"; //INTEGER
    }

    /**
     * Created by TagsHelper, in Tags.db.
     */
    public static final class TagsEntry implements BaseColumns {
        public static final String TABLE_NAME = "Tags";

        public static final String COLUMN_TAG_CONTENT = "tagContent";
        public static final String COLUMN_TAG_TYPE = "tagType";
        public static final String COLUMN_TAG_COUNT = "tagCount";
    }

    /**
     * Created by RegisteredHelper, in Registered.db.
     */
    public static final class RegisteredEntry implements BaseColumns {
        public static final String TABLE_NAME = "Registered";

        public static final String COLUMN_ID = "id";
        public static final String COLUMN_IS_REGISTERED = "isRegistered";
        public static final String COLUMN_USER_ID = "userId";
    }

    /**
     * Stored in Recommend.db. The CREATE statement there also makes recordDate and recordIndex NOT
     * NULL, which these type notes omit, so every insert must supply both.
     */
    public static final class RecommendRecordEntry implements BaseColumns {
        public static final String TABLE_NAME = "RecommendRecord";

        public static final String COLUMN_ID = "id"; //INTEGER
        public static final String COLUMN_RECORD_DATE = "recordDate"; //TEXT
        public static final String COLUMN_RECORD_INDEX = "recordIndex"; //INTEGER
    }
}
