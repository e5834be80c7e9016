/*
 * Drives the Guide activity through Robolectric and checks what the home fragment and the news,
 * jobs and calls tabs show, store and open. StubServer is started before each test and its
 * background tasks are finished after it. Tab tests go through showTab, which selects a bottom
 * navigation item and waits for the first page. They read the DataBaseManager tables through
 * count, so the stored rows can be compared with the adapter's items. The last tests call
 * JsonManager, DataBaseManager and the adapters directly.
 */
package info.lorronix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import info.lorronix.R;
import info.lorronix.StubServer;
import info.lorronix.activity.CallDisplay;
import info.lorronix.activity.Guide;
import info.lorronix.activity.JobDisplay;
import info.lorronix.activity.PopularNewsDisplay;
import info.lorronix.adapter.CallsAdapter;
import info.lorronix.adapter.JobsAdapter;
import info.lorronix.adapter.NewsAdapter;
import info.lorronix.entity.DataScienceNews;
import info.lorronix.manager.DataBaseManager;
import info.lorronix.manager.JsonManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The jobs of the home fragment through Guide against the stand-in (stubs/data.json: news, jobs and
 * calls with ids 1..10, newest highest; popular news 101..104), then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class MainFragmentTest {

    /**
     * Rebuilt for every test by startGuide through setup (create, start, resume), once StubServer
     * has started.
     */
    private Guide guide;

    /**
     * StubServer has to run before the activity is built, because the headline test waits on text
     * that loads with no action after setup.
     */
    @Before
    public void startGuide() throws Exception {
        StubServer.start();
        guide = Robolectric.buildActivity(Guide.class).setup().get();
    }

    /**
     * Finishing queued tasks after each test means background work started by one test is done
     * before the next test's setup.
     */
    @After
    public void finishBackgroundTasks() throws Exception {
        StubServer.finishTasks();
    }

    @Test
    public void homeHeadlinesShowPopularNewsAndOpenTheArticle() throws Exception {
        TextView title1 = guide.findViewById(R.id.home_page_popular_news_title1);
        // The title stays empty until the popular-news reply is shown, so the test waits for any
        // text before comparing.
        StubServer.waitFor(() -> title1.getText().length() > 0);
        assertEquals("Teaching statistics with real data", title1.getText().toString());
        assertEquals("The people behind open data portals",
                ((TextView) guide.findViewById(R.id.home_page_popular_news_title2)).getText().toString());

        title1.performClick();
        Intent intent = shadowOf(guide).getNextStartedActivity();
        assertEquals(PopularNewsDisplay.class.getName(), intent.getComponent().getClassName());
        // 104 is the highest popular-news id, so it belongs to the first headline; the id is
        // passed as a string in EXTRA_TEXT.
        assertEquals("104", intent.getStringExtra(Intent.EXTRA_TEXT));

        // Building the display from the captured intent shows that the id alone is enough to bring
        // up the title and the HTML body.
        PopularNewsDisplay display = Robolectric.buildActivity(PopularNewsDisplay.class, intent).setup().get();
        assertEquals("Teaching statistics with real data",
                ((TextView) display.findViewById(R.id.popular_news_display_title)).getText().toString());
        WebView content = display.findViewById(R.id.popular_news_display_content);
        // The body is given to the WebView as HTML data with a base URL, and it starts with the
        // title as a heading.
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.startsWith("<h2>Teaching statistics"));
    }

    @Test
    public void newsTabLoadsTheNewestSixThenOlderOnesAtTheEnd() throws Exception {
        // The three tab tests differ only in the bottom item, the page, the list and the table the
        // tab fills.
        loadsFirstPageThenMore(R.id.guide_news, R.id.news_page, R.id.news_page_recycler, DataBaseManager::getAllNews);
    }

    @Test
    public void jobsTabLoadsTheNewestSixThenOlderOnesAtTheEnd() throws Exception {
        loadsFirstPageThenMore(R.id.guide_jobs, R.id.jobs_page, R.id.jobs_page_recycler, DataBaseManager::getAllJobs);
    }

    @Test
    public void callsTabLoadsTheNewestSixThenOlderOnesAtTheEnd() throws Exception {
        loadsFirstPageThenMore(R.id.guide_calls, R.id.calls_page, R.id.calls_page_recycler, DataBaseManager::getAllCalls);
    }

    @Test
    public void jobRowOpensJobDisplay() throws Exception {
        // openFirstRow returns the class of the started activity; each row opens with the id of
        // the newest row, 10.
        assertEquals(JobDisplay.class.getName(), openFirstRow(R.id.guide_jobs, R.id.jobs_page_recycler));
    }

    @Test
    public void callRowOpensCallDisplay() throws Exception {
        assertEquals(CallDisplay.class.getName(), openFirstRow(R.id.guide_calls, R.id.calls_page_recycler));
    }

    @Test
    public void newsRowOpensItsSourceLink() throws Exception {
        RecyclerView list = showTab(R.id.guide_news, R.id.news_page_recycler);
        // The first row is the newest news item; it starts an ACTION_VIEW intent instead of an app
        // screen.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(guide).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/news/streaming", intent.getDataString());

        // a row no longer stored (the news cache was cleared) opens its own link once the server answers
        DataBaseManager.removeAllNews();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // peekNextStartedActivity looks without consuming, so the getNextStartedActivity call that
        // follows still returns the intent.
        StubServer.waitFor(() -> shadowOf(guide).peekNextStartedActivity() != null);
        assertEquals("https://example.org/news/gnn-drugs", shadowOf(guide).getNextStartedActivity().getDataString());
    }

    @Test
    public void newsTabVisitedAgainAsksForMoreOnceAtTheEnd() throws Exception {
        // Going home and then back to news sets the tab up a second time; the test checks that the
        // end-of-list scroll still starts exactly one background task, not one for each visit.
        RecyclerView list = showTab(R.id.guide_news, R.id.news_page_recycler);
        ((BottomNavigationView) guide.findViewById(R.id.guide)).setSelectedItemId(R.id.guide_home);
        showTab(R.id.guide_news, R.id.news_page_recycler);
        // Finishing tasks before the counting executor is installed keeps the loads from both
        // visits out of the count.
        StubServer.finishTasks();
        AtomicInteger started = new AtomicInteger();
        // Every AsyncTask run from here on is counted and then handed to the serial executor, so
        // it still runs.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            started.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(task);
        });
        list.scrollBy(0, 100000);
        // 11 items means 10 news rows plus the footer, so the second page has arrived.
        StubServer.waitFor(() -> list.getAdapter().getItemCount() == 11);
        assertEquals(1, started.get());
    }

    @Test
    public void newsTabFetchesWhatCameOutSinceTheLastUpdateOncePerDay() throws Exception {
        // One stored item plus a stored news date: the tab should then ask only for news from that
        // date on, so the table ends at 1 + 4 = 5 rows.
        DataScienceNews stored = new DataScienceNews();
        stored.setID(1);
        stored.setTitle("stored");
        stored.setTags("");
        DataBaseManager.addDSSourceNews(stored);
        DataBaseManager.updateInformation("2026-12-14", null, null, null);
        BottomNavigationView navigation = guide.findViewById(R.id.guide);

        // a request that fails keeps the date, so the next visit asks for the same range again
        StubServer.finishTasks();
        // lorronix.server is pointed at an address where the request fails. The finally resets it
        // to the value StubServer.start returns, so the rest of this test and later tests reach
        // StubServer again.
        System.setProperty("lorronix.server", "http://localhost:1/");
        try {
            navigation.setSelectedItemId(R.id.guide_news);
            StubServer.finishTasks();
        } finally {
            System.setProperty("lorronix.server", StubServer.start());
        }
        assertEquals("2026-12-14", newsUpdateTime());

        // Leaving and entering the tab again starts the retry, which now succeeds.
        navigation.setSelectedItemId(R.id.guide_home);
        navigation.setSelectedItemId(R.id.guide_news);
        // news 7..10 are dated from 2026-12-14 on
        StubServer.waitFor(() -> count(DataBaseManager::getAllNews) == 5);
        // After the successful fetch the stored date becomes today's, in the same yyyy-MM-dd form
        // it was set in.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), newsUpdateTime());
    }

    @Test
    public void newsTabWithNewsFromATagPageButNoDateLoadsTheNewestSix() throws Exception {
        // a tag page stores news before the news tab has ever stored a date
        DataScienceNews fromTag = new DataScienceNews();
        // Id 3 is not among the newest six (10..5), so those six are added beside it: 1 + 6 = 7
        // rows.
        fromTag.setID(3);
        fromTag.setTitle("from a tag");
        fromTag.setTags("");
        DataBaseManager.addDSSourceNews(fromTag);

        ((BottomNavigationView) guide.findViewById(R.id.guide)).setSelectedItemId(R.id.guide_news);

        StubServer.waitFor(() -> count(DataBaseManager::getAllNews) == 7);
        // With no stored date the tab loads the first page, then records today as the news date.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), newsUpdateTime());
    }

    /**
     * Reads newsUpdateTime from the first row; updateInformationKeepsOneRowAndTheOtherDates checks
     * that the table holds only one row.
     */
    private static String newsUpdateTime() {
        Cursor info = DataBaseManager.getUpdateInformation();
        info.moveToFirst();
        String date = info.getString(info.getColumnIndex("newsUpdateTime"));
        info.close();
        return date;
    }

    @Test
    public void facebookAndTwitterRowsOpenTheirPages() {
        // Each contact row starts a view intent; the second must use that app's own URI scheme,
        // checked by prefix only.
        guide.findViewById(R.id.contact_facebook).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(guide).getNextStartedActivity().getAction());
        guide.findViewById(R.id.contact_twitter).performClick();
        assertTrue(shadowOf(guide).getNextStartedActivity().getDataString().startsWith("twitter://"));
    }

    /**
     * The table must start empty. Selecting the tab shows its page over the home page and stores
     * the first six rows, and a scroll far past the end fetches the rest.
     */
    private void loadsFirstPageThenMore(int tab, int page, int listId, Callable<Cursor> table) throws Exception {
        assertEquals(0, count(table));
        RecyclerView list = showTab(tab, listId);
        assertEquals(View.VISIBLE, guide.findViewById(page).getVisibility());
        assertEquals(View.INVISIBLE, guide.findViewById(R.id.home_page).getVisibility());
        assertEquals(6, count(table));

        // Scrolling far more than the list's height reaches the end, which asks for the next page.
        list.scrollBy(0, 100000);
        // the six shown are 10..5, so the next page holds the four older than 5
        StubServer.waitFor(() -> count(table) == 10);
        // 11 = the ten stored rows plus the footer, so the new page is both stored and listed.
        StubServer.waitFor(() -> list.getAdapter().getItemCount() == 11);
    }

    /**
     * Clicks the first row, checks that the started activity receives id 10, the newest, as a
     * string extra, and returns its class name for the caller to compare.
     */
    private String openFirstRow(int tab, int listId) throws Exception {
        RecyclerView list = showTab(tab, listId);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(guide).getNextStartedActivity();
        assertEquals("10", intent.getStringExtra(Intent.EXTRA_TEXT));
        return intent.getComponent().getClassName();
    }

    /** Selects the bottom tab and waits until its first load is listed (6 rows and the footer). */
    private RecyclerView showTab(int tab, int listId) throws Exception {
        ((BottomNavigationView) guide.findViewById(R.id.guide)).setSelectedItemId(tab);
        RecyclerView list = guide.findViewById(listId);
        // getChildCount > 0 also waits for rows to be laid out, so
        // findViewHolderForAdapterPosition finds a holder for the callers' clicks.
        StubServer.waitFor(() -> list.getAdapter().getItemCount() == 7 && list.getChildCount() > 0);
        return list;
    }

    /**
     * Runs a DataBaseManager query, counts its rows and closes the cursor. Callable lets callers
     * pass method references such as DataBaseManager::getAllNews.
     */
    private static int count(Callable<Cursor> query) throws Exception {
        Cursor cursor = query.call();
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    // ---- rules the jobs rest on ----

    @Test
    public void parsersStopAtAnItemWithAMissingFieldAndKeepTheEarlierOnes() throws Exception {
        // Item 2 lacks one field each time, so parsing stops there and only item 1 comes back.
        // Naming an absent field ("none") leaves all three items, and a non-JSON reply gives an
        // empty list rather than an exception.
        assertEquals(1, JsonManager.ParseNewsListFrom(reply("shortDesc",
                "title", "pubDate", "author", "source", "sourceUrl", "tags", "shortDesc")).size());
        assertEquals(1, JsonManager.ParsePopularNewsListFrom(reply("content",
                "title", "pubDate", "source", "sourceUrl", "shortDesc", "content")).size());
        assertEquals(1, JsonManager.ParseJobListFrom(reply("employer",
                "title", "tags", "city", "country", "employer", "pubDate")).size());
        assertEquals(1, JsonManager.ParseCallListFrom(reply("id",
                "title", "tags", "city", "dates", "submissionDate")).size());
        assertEquals(3, JsonManager.ParseCallListFrom(reply("none",
                "title", "tags", "city", "dates", "submissionDate")).size());
        assertTrue(JsonManager.ParseJobListFrom("<html>Bad gateway</html>").isEmpty());
    }

    /** {"items":[...]} with items 1, 2 and 3 carrying every field, except that item 2 lacks {@code missing}. */
    private static String reply(String missing, String... fields) throws Exception {
        JSONArray items = new JSONArray();
        for (int id = 1; id <= 3; id++) {
            JSONObject item = new JSONObject().put("id", id);
            for (String field : fields) item.put(field, field + id);
            // Each value is the field name plus the item id, for example title1. Removing an
            // absent key leaves the item whole. id can be removed too, since it is put before the
            // fields.
            if (id == 2) item.remove(missing);
            items.put(item);
        }
        return new JSONObject().put("items", items).toString();
    }

    @Test
    public void updateInformationKeepsOneRowAndTheOtherDates() {
        // Each call passes null for the values it leaves alone. The last news value must win, and
        // the user set by the first call must survive later calls that pass null for it.
        DataBaseManager.updateInformation("2026-12-01", null, null, "7");
        DataBaseManager.updateInformation(null, "2026-12-02", null, null);
        DataBaseManager.updateInformation(null, null, "2026-12-03", null);
        DataBaseManager.updateInformation("2026-12-04", null, null, null);

        Cursor info = DataBaseManager.getUpdateInformation();
        assertEquals(1, info.getCount());
        info.moveToFirst();
        assertEquals("2026-12-04", info.getString(info.getColumnIndex("newsUpdateTime")));
        assertEquals("2026-12-02", info.getString(info.getColumnIndex("jobsUpdateTime")));
        assertEquals("2026-12-03", info.getString(info.getColumnIndex("callsUpdateTime")));
        assertEquals("7", info.getString(info.getColumnIndex("user")));
        info.close();
    }

    @Test
    public void adaptersKeepTheSmallestBoundIdAndCallsShowTheDeadline() {
        // Guide serves as the Context so the adapters can inflate their row layouts.
        Context context = guide;
        FrameLayout parent = new FrameLayout(context);
        NewsAdapter news = new NewsAdapter(context, null, rows());
        JobsAdapter jobs = new JobsAdapter(context, null, rows());
        CallsAdapter calls = new CallsAdapter(context, null, rows());
        RecyclerView.Adapter<?>[] adapters = {news, jobs, calls};
        View[] callRows = new View[3];
        // The raw adapter type lets onBindViewHolder accept the holder that onCreateViewHolder
        // returned, whatever holder class each adapter uses.
        for (RecyclerView.Adapter adapter : adapters) {
            for (int position = 0; position < 3; position++) {
                RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
                adapter.onBindViewHolder(holder, position);
                if (adapter == calls) callRows[position] = holder.itemView;
            }
        }
        // Ids are bound in the order 5, 2, 8, and lastId ends at 2, the smallest, not the last one
        // bound (8).
        assertEquals(2, news.lastId);
        assertEquals(2, jobs.lastId);
        assertEquals(2, calls.lastId);

        // A well-formed submission date is split into a label line, a day-and-month line and a
        // year line. An unparsable one such as soon leaves both date lines empty.
        assertEquals("Deadline\n15 Mar\n2018", text(callRows[0], R.id.call_deadline));
        assertEquals("Deadline\n\n", text(callRows[1], R.id.call_deadline));
        // City and dates are joined by a bar inside brackets, and the field is empty when both are
        // empty; comma-separated tags are joined by a bar after Tags.
        assertEquals("[Vienna | 3-4 Feb 2027]", text(callRows[0], R.id.calls_city_and_dates));
        assertEquals("", text(callRows[1], R.id.calls_city_and_dates));
        assertEquals("Tags: NLP | Health", text(callRows[0], R.id.call_tags));
    }

    /** Rows with ids 5, 2, 8 in that order, with every column the three adapters read. */
    private static Cursor rows() {
        // The ids are out of order, so the smallest-id rule can be told apart from first-bound or
        // last-bound.
        MatrixCursor cursor = new MatrixCursor(new String[]{"articleID", "title", "pubDate", "source", "shortDesc",
                "tags", "employer", "city", "country", "dates", "submissionDate"});
        cursor.addRow(new Object[]{5, "t5", "2018-03-01", "s", "d", "NLP,Health", "e", "Vienna", "AT", "3-4 Feb 2027", "2018-03-15"});
        cursor.addRow(new Object[]{2, "t2", "2018-02-01", "s", "d", "NLP", "e", "", "AT", "", "soon"});
        cursor.addRow(new Object[]{8, "t8", "2018-04-01", "s", "d", "NLP", "e", "Lyon", "FR", "", "2018-12-01"});
        return cursor;
    }

    private static String text(View row, int id) {
        // Reads the text of one view in a bound row.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
