/*
 * Robolectric tests that open the job, call and news detail screens with an item id in EXTRA_TEXT,
 * then check what each shows, which tags it counts, what its pause writes to the saved and
 * browsing-history tables, and which tag lists its tags open. Items come either from rows stored
 * beforehand, which show at once, or from the local server StubServer starts, which the tests must
 * wait for. The After hook drains background tasks so no download from one test posts into the
 * next.
 */
package info.lorronix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import info.lorronix.R;
import info.lorronix.StubServer;
import info.lorronix.database.DataHelper;
import info.lorronix.database.RecommendHelper;
import info.lorronix.database.RecordHelper;
import info.lorronix.database.RegisteredHelper;
import info.lorronix.database.TagsHelper;
import info.lorronix.database.UserHelper;
import info.lorronix.entity.DataScienceCall;
import info.lorronix.entity.DataScienceJob;
import info.lorronix.entity.DataScienceNews;
import info.lorronix.manager.DataBaseManager;
import info.lorronix.manager.NetworkManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The detail screens (job, call, news) and the lists by tag they open, against the stand-in
 * (stubs/data.json: news, jobs and calls 1..10), then the rules they rest on. Each test starts with
 * empty databases and an unregistered user, as Guide leaves them.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    /**
     * Application context for the database helpers and the intents; set again in every setUp.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        // Only the first call in the JVM launches the server and points lorronix.server at it;
        // later calls return the saved address at once.
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // Guide's static helpers are replaced with ones bound to this test's application before
        // DataBaseManager.initial runs.
        Guide.dataHelper = new DataHelper(app);
        Guide.recordHelper = new RecordHelper(app);
        Guide.userHelper = new UserHelper(app);
        Guide.recommendHelper = new RecommendHelper(app);
        Guide.tagsHelper = new TagsHelper(app);
        Guide.registeredHelper = new RegisteredHelper(app);
        DataBaseManager.initial();
        // Default unregistered id; a test that reads recommendations back sets its own id, since
        // one server process serves every test in the JVM.
        DataBaseManager.setUnRegisteredId(1, 0, "9400");
    }

    @After
    public void finishBackgroundTasks() throws Exception {
        // Waits for every AsyncTask queued so far and idles the main looper, so a download started
        // in this test cannot land in the next one's screens.
        StubServer.finishTasks();
    }

    @Test
    public void jobNotStoredComesFromServerAndIsSavedThenUnsavedOnPause() throws Exception {
        // A separate id keeps this user's recommendation list to what this test records.
        DataBaseManager.setUnRegisteredId(1, 0, "9401");
        ActivityController<JobDisplay> controller = open(JobDisplay.class, "4");
        JobDisplay display = controller.get();
        WebView content = display.findViewById(R.id.jobs_display_content);
        // Header and body both come from the server for an unstored job, so the wait covers both
        // before anything is asserted.
        StubServer.waitFor(() -> shadowOf(content).getLastLoadDataWithBaseURL() != null
                && text(display, R.id.jobs_display_title).length() > 0);
        assertEquals("Research Fellow in NLP", text(display, R.id.jobs_display_title));
        assertEquals("University of the North", text(display, R.id.jobs_display_source));
        assertEquals("Edinburgh United Kingdom", text(display, R.id.jobs_display_location));
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.startsWith("<h3>Research Fellow in NLP"));
        // Opening the job alone counted each of its two tags once.
        assertEquals("NLP=1,Deep Learning=1,", tags(DataBaseManager.getAllClickedJobsTags()));
        // the open was reported: job 4 now leads this user's job recommendations
        JSONObject recommended = new JSONObject(NetworkManager.getResponseFromHttpUrl(
                NetworkManager.buildUrlForRecommendsQuery("0", "9401", "9401", "Jobs", 0)));
        assertEquals(4, recommended.getJSONArray("items").getJSONObject(0).getInt("id"));

        display.findViewById(R.id.jobs_display_share).performClick();
        // Share starts a chooser; the intent carrying the text is nested in it as EXTRA_INTENT.
        Intent chooser = shadowOf(display).getNextStartedActivity();
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://example.org/jobs/4", shared.getStringExtra(Intent.EXTRA_TEXT));

        // The save toggle takes effect only on pause: one click and then a pause store the job and
        // add one history row.
        display.findViewById(R.id.jobs_display_save).performClick();
        controller.pause();
        assertEquals("4:Research Fellow in NLP:NLP,Deep Learning", firstSaved(DataBaseManager.getAllSavedJobs(), "jobs"));
        // A job saved on this visit is recorded with rating 5, against -1 for a call unsaved on
        // its visit below.
        assertEquals("Jobs:Research Fellow in NLP:5", history());

        // A second toggle and pause remove the saved row, and the pause adds a second history row
        // instead of updating the first.
        controller.resume();
        display.findViewById(R.id.jobs_display_save).performClick();
        controller.pause();
        assertEquals(0, count(DataBaseManager::getAllSavedJobs));
        assertEquals(2, count(DataBaseManager::getAllBrowsingHistory));
    }

    @Test
    public void storedJobTagOpensJobsTagsWhichLoadsOlderJobsWithTheTagOnRefresh() throws Exception {
        // Storing job 9 first lets the screen show its header from the local row with no wait.
        DataBaseManager.addDSSourceJobs(job(9, "Stored lecturer", "Education,Statistics"));
        JobDisplay display = open(JobDisplay.class, "9").get();
        assertEquals("Stored lecturer", text(display, R.id.jobs_display_title));

        // Position 1 is the second entry of "Education,Statistics".
        Intent intent = clickTag(display, R.id.job_display_tags_recycler, 1);
        assertEquals(JobsTags.class.getName(), intent.getComponent().getClassName());
        assertEquals("Statistics", intent.getStringExtra(Intent.EXTRA_TEXT));

        JobsTags tags = Robolectric.buildActivity(JobsTags.class, intent).setup().get();
        RecyclerView list = tags.findViewById(R.id.jobs_tags_recycler);
        StubServer.waitFor(() -> list.getChildCount() > 0);
        assertEquals(2, list.getAdapter().getItemCount());
        // Refresh asks for older jobs with the tag; the wait ends only when two more have been
        // appended to the first two.
        refresh(tags.findViewById(R.id.jobs_tags_refresher));
        // jobs 5 and 1 are the older ones tagged Statistics
        StubServer.waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(3, count(() -> DataBaseManager.getJobsWithTag("Statistics")));
    }

    @Test
    public void savedCallShowsStoredHeaderAndServerBodyAndIsUnsavedOnPause() throws Exception {
        DataBaseManager.addDSSourceCalls(call(3, "Stored conference", "Open Data,Big Data"));
        // The saved row's date differs from the stored call's submission date, and the deadline
        // shown follows the stored call.
        DataBaseManager.addNewSavedCall(3, "Stored conference", "Open Data,Big Data", "2026-12-01");
        ActivityController<CallDisplay> controller = open(CallDisplay.class, "3");
        CallDisplay display = controller.get();
        // Header fields come from the stored row at once, while the body below still has to come
        // from the server.
        assertEquals("Stored conference", text(display, R.id.calls_display_title));
        assertEquals("2026-12-13", text(display, R.id.calls_display_deadline));
        assertEquals("Open Data=1,Big Data=1,", tags(DataBaseManager.getAllClickedCallsTags()));
        WebView content = display.findViewById(R.id.calls_display_content);
        StubServer.waitFor(() -> shadowOf(content).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.startsWith("<h3>Conference on Open Government Data"));

        // The call starts saved, so this click toggles it off and the pause removes the row.
        display.findViewById(R.id.calls_display_save).performClick();
        controller.pause();
        assertEquals(0, count(DataBaseManager::getAllSavedCalls));
        assertEquals("Calls:Stored conference:-1", history());
    }

    @Test
    public void callTagOpensCallsTagsWhichLoadsOlderCallsWithTheTagOnRefresh() throws Exception {
        DataBaseManager.addDSSourceCalls(call(7, "Stored challenge", "Visualization,Open Data"));
        CallDisplay display = open(CallDisplay.class, "7").get();
        // Position 1 is "Open Data", the second entry of "Visualization,Open Data".
        Intent intent = clickTag(display, R.id.call_display_tags_recycler, 1);
        assertEquals(CallsTags.class.getName(), intent.getComponent().getClassName());
        assertEquals("Open Data", intent.getStringExtra(Intent.EXTRA_TEXT));

        CallsTags tags = Robolectric.buildActivity(CallsTags.class, intent).setup().get();
        RecyclerView list = tags.findViewById(R.id.calls_tags_recycler);
        StubServer.waitFor(() -> list.getChildCount() > 0);
        assertEquals(2, list.getAdapter().getItemCount());
        refresh(tags.findViewById(R.id.calls_tags_refresher));
        // call 3 is the older one tagged Open Data
        StubServer.waitFor(() -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void newsFromServerOpensItsSourceAndATagOpensNewsTags() throws Exception {
        // Nothing is stored for news 4, so the title appears only once the server answers.
        NewsDisplay display = open(NewsDisplay.class, "4").get();
        StubServer.waitFor(() -> text(display, R.id.news_display_title).length() > 0);
        assertEquals("Language models learn to cite their sources", text(display, R.id.news_display_title));
        assertEquals("2026-12-11", text(display, R.id.news_display_date));
        assertEquals("Raj Patel, AI Review", text(display, R.id.news_display_source));
        assertEquals("NLP=1,Deep Learning=1,", tags(DataBaseManager.getAllClickedNewsTags()));

        // Clicking the source line starts an activity whose data is the article's web address.
        display.findViewById(R.id.news_display_source).performClick();
        assertEquals("https://example.org/news/citing-models",
                shadowOf(display).getNextStartedActivity().getDataString());

        Intent intent = clickTag(display, R.id.news_display_tags_recycler, 1);
        assertEquals(NewsTags.class.getName(), intent.getComponent().getClassName());
        // Stored before the tag list is built, so the local news table already holds an article
        // with the clicked tag.
        DataBaseManager.addDSSourceNews(news(9, "Deep Learning,Health"));
        NewsTags tags = Robolectric.buildActivity(NewsTags.class, intent).setup().get();
        RecyclerView list = tags.findViewById(R.id.news_tags_recycler);
        StubServer.waitFor(() -> list.getChildCount() > 0);
        assertEquals(2, list.getAdapter().getItemCount());
        refresh(tags.findViewById(R.id.news_tags_refresher));
        // news 4 and 1 are the older ones tagged Deep Learning
        StubServer.waitFor(() -> list.getAdapter().getItemCount() == 4);

        // The started news screen gets the clicked row's id as text, here "4".
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("4", shadowOf(tags).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    // ---- rules the jobs rest on ----

    @Test
    public void pauseChangesTheSavedListOnlyAfterAToggleAndAddsAHistoryRowEachTime() throws Exception {
        DataBaseManager.addDSSourceJobs(job(2, "Saved engineer", "Machine Learning"));
        // Job 2 is saved before it is opened.
        DataBaseManager.addNewSavedJob(2, "Saved engineer", "Machine Learning", "2020-01-01");
        ActivityController<JobDisplay> saved = open(JobDisplay.class, "2");
        // Two pauses with no click in between leave the saved row as it was.
        saved.pause().resume().pause();
        assertEquals("2:Saved engineer:Machine Learning", firstSaved(DataBaseManager.getAllSavedJobs(), "jobs"));

        DataBaseManager.addDSSourceJobs(job(3, "Unsaved engineer", "Big Data"));
        // Opening and pausing an unsaved job with no click adds no saved row.
        open(JobDisplay.class, "3").pause();
        assertEquals(1, count(DataBaseManager::getAllSavedJobs));
        // History still grows by one row per pause: two for job 2 and one for job 3.
        assertEquals(3, count(DataBaseManager::getAllBrowsingHistory));
    }

    @Test
    public void aCallReturnedToIsUnsavedAndRecordedWithItsOwnTitleAndLength() throws Exception {
        DataBaseManager.addDSSourceCalls(call(3, "Stored conference", "Open Data,Big Data"));
        DataBaseManager.addNewSavedCall(3, "Stored conference", "Open Data,Big Data", "2026-12-01");
        DataBaseManager.addDSSourceCalls(call(7, "Stored challenge", "Visualization,Open Data"));
        ActivityController<CallDisplay> first = open(CallDisplay.class, "3");
        // The body length is read from what the WebView loaded, the same value the history row is
        // expected to carry.
        int firstLength = loadedLength(first.get(), R.id.calls_display_content);
        first.pause();
        ActivityController<CallDisplay> second = open(CallDisplay.class, "7");
        int secondLength = loadedLength(second.get(), R.id.calls_display_content);
        second.pause();
        // Coming back to the first screen after another was shown must record call 3's own title
        // and length, not those of call 7.
        first.resume();
        first.get().findViewById(R.id.calls_display_save).performClick();
        first.pause();
        assertEquals(0, count(DataBaseManager::getAllSavedCalls));
        // Sorted rows: two for call 3, one per pause, then one for call 7.
        assertEquals(Arrays.asList("3:Stored conference:" + firstLength, "3:Stored conference:" + firstLength,
                "7:Stored challenge:" + secondLength), historyRows());
    }

    @Test
    public void aJobLeftBeforeItsDetailsArriveRecordsNotThePreviousJobsLength() throws Exception {
        ActivityController<JobDisplay> first = open(JobDisplay.class, "4");
        int firstLength = loadedLength(first.get(), R.id.jobs_display_content);
        // The first screen is fully torn down before the second opens, so only its recorded length
        // can leak into the second.
        first.pause().stop().destroy();
        DataBaseManager.addDSSourceJobs(job(9, "Stored lecturer", "Education,Statistics"));
        String server = System.getProperty("lorronix.server");
        // Pointing the server at port 1 makes job 9's details request fail, so its body never
        // arrives.
        System.setProperty("lorronix.server", "http://localhost:1/");
        try {
            open(JobDisplay.class, "9").pause();
        } finally {
            // Restored in finally so a failing assertion cannot leave later tests pointed at the
            // unreachable address.
            System.setProperty("lorronix.server", server);
        }
        // 1 is the length of the placeholder that stands for a body not downloaded yet
        assertEquals(Arrays.asList("4:Research Fellow in NLP:" + firstLength, "9:Stored lecturer:1"), historyRows());
    }

    @Test
    public void shareSaysStillDownloadingWhileTheDetailsAreMissing() throws Exception {
        DataBaseManager.addDSSourceCalls(call(5, "Stored symposium", "Big Data"));
        String server = System.getProperty("lorronix.server");
        System.setProperty("lorronix.server", "http://localhost:1/");
        try {
            CallDisplay display = open(CallDisplay.class, "5").get();
            // Drains the failed download first, so the click below happens after the task has
            // given up.
            finishBackgroundTasks();
            display.findViewById(R.id.calls_display_share).performClick();
            assertEquals("Still downloading, please wait.", ShadowToast.getTextOfLatestToast());
            // No chooser starts while the body is missing.
            assertNull(shadowOf(display).getNextStartedActivity());
        } finally {
            System.setProperty("lorronix.server", server);
        }
    }

    @Test
    public void addTagCountsEachTagPerType() {
        DataBaseManager.addTag("NLP", "Job");
        // Repeating a tag under the same type raises its count instead of adding a row; the same
        // tag under another type is counted apart.
        DataBaseManager.addTag("NLP", "Job");
        DataBaseManager.addTag("NLP", "News");
        DataBaseManager.addTag("Health", "Job");
        assertEquals("NLP=2,Health=1,", tags(DataBaseManager.getAllClickedJobsTags()));
        assertEquals("NLP=1,", tags(DataBaseManager.getAllClickedNewsTags()));
    }

    // ---- helpers ----

    private <T extends Activity> ActivityController<T> open(Class<T> screen, String id) {
        // Each detail screen takes the item id as a string in EXTRA_TEXT; setup runs the activity
        // through create, start and resume.
        return Robolectric.buildActivity(screen, new Intent(app, screen).putExtra(Intent.EXTRA_TEXT, id)).setup();
    }

    /** Clicks the tag at position in the tags row once it is laid out; returns the started intent. */
    private static Intent clickTag(Activity display, int listId, int position) throws Exception {
        RecyclerView row = display.findViewById(listId);
        // Rows are bound after layout, so waiting for the holder keeps the click from landing on
        // null.
        StubServer.waitFor(() -> row.findViewHolderForAdapterPosition(position) != null);
        row.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(display).getNextStartedActivity();
    }

    /** Runs the refresh listener as a pull-down would. */
    static void refresh(SwipeRefreshLayout refresher) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private field mListener; reading it by
        // reflection calls onRefresh with no gesture, and a library without that field throws
        // NoSuchFieldException here.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresher)).onRefresh();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** "content=count," for each row of a Tags cursor, in its order. */
    private static String tags(Cursor cursor) {
        StringBuilder out = new StringBuilder();
        while (cursor.moveToNext()) {
            out.append(cursor.getString(cursor.getColumnIndex("tagContent"))).append('=')
                    .append(cursor.getInt(cursor.getColumnIndex("tagCount"))).append(',');
        }
        // Closed after reading, so callers can pass a fresh query straight in.
        cursor.close();
        return out.toString();
    }

    /** "articleID:title:tags" of the first saved row, for prefix "jobs" or "calls". */
    private static String firstSaved(Cursor cursor, String prefix) {
        // Fails unless exactly one row is saved, so a row left by an earlier toggle shows up here.
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        // Column names are built from the prefix: "jobs" reads jobsTitle and jobsTags.
        String row = cursor.getLong(cursor.getColumnIndex("articleID")) + ":"
                + cursor.getString(cursor.getColumnIndex(prefix + "Title")) + ":"
                + cursor.getString(cursor.getColumnIndex(prefix + "Tags"));
        cursor.close();
        return row;
    }

    /** "type:title:rating" of the only browsing-history row. */
    private static String history() {
        Cursor cursor = DataBaseManager.getAllBrowsingHistory();
        // Exactly one row is required, so each pause must add a row rather than update one.
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        String row = cursor.getString(cursor.getColumnIndex("browsingType")) + ":"
                + cursor.getString(cursor.getColumnIndex("browsingTitle")) + ":"
                + cursor.getInt(cursor.getColumnIndex("browsingRating"));
        cursor.close();
        return row;
    }

    /** "articleID:title:content length" of each browsing-history row, sorted. */
    private static List<String> historyRows() {
        List<String> rows = new ArrayList<>();
        Cursor cursor = DataBaseManager.getAllBrowsingHistory();
        while (cursor.moveToNext()) {
            rows.add(cursor.getLong(cursor.getColumnIndex("articleID")) + ":"
                    + cursor.getString(cursor.getColumnIndex("browsingTitle")) + ":"
                    + cursor.getLong(cursor.getColumnIndex("browsingContentLength")));
        }
        cursor.close();
        // Sorting frees the comparison from the table's row order; the id leads each string, so
        // call 3's rows come before call 7's.
        Collections.sort(rows);
        return rows;
    }

    /** Waits until the WebView has loaded the downloaded body; returns the body's length. */
    private static int loadedLength(Activity display, int id) throws Exception {
        WebView content = display.findViewById(id);
        StubServer.waitFor(() -> shadowOf(content).getLastLoadDataWithBaseURL() != null);
        // The length of the loaded HTML string, not of the raw server reply.
        return shadowOf(content).getLastLoadDataWithBaseURL().data.length();
    }

    /**
     * Counts and closes in one step, so tests can pass a method reference without leaking cursors.
     */
    private static int count(Callable<Cursor> query) throws Exception {
        Cursor cursor = query.call();
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private static DataScienceJob job(long id, String title, String tags) {
        DataScienceJob job = new DataScienceJob();
        job.setID(id);
        job.setTitle(title);
        job.setTags(tags);
        // City, country and employer are fixed, so only id, title and tags vary between stored
        // jobs.
        job.setCity("Auckland");
        job.setCountry("New Zealand");
        job.setEmployer("Kauri University");
        job.setPubDate("2026-12-16");
        return job;
    }

    private static DataScienceCall call(long id, String title, String tags) {
        DataScienceCall call = new DataScienceCall();
        call.setID(id);
        call.setTitle(title);
        call.setTags(tags);
        // City and both date fields are fixed, so only id, title and tags vary between stored
        // calls.
        call.setCity("Lisbon");
        call.setDates("10-12 Mar 2027");
        call.setSubmissionDate("2026-12-13");
        return call;
    }

    private static DataScienceNews news(long id, String tags) {
        DataScienceNews news = new DataScienceNews();
        news.setID(id);
        // The title is built from the id: news(9, ...) is titled "Stored news 9".
        news.setTitle("Stored news " + id);
        news.setPubDate("2026-12-16");
        news.setAuthor("Lena Hart");
        news.setSource("Science Now");
        news.setSourceUrl("https://example.org/news/" + id);
        news.setTags(tags);
        // Content is left unset, so stored articles carry only this summary.
        news.setShortDesc("Stored.");
        return news;
    }
}
