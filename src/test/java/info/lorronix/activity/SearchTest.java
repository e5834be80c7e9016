/*
 * Robolectric tests of the Search screen, reached through Guide's menu, against StubServer's
 * Custom Search endpoint and, in one test, a local HttpServer. The app takes that endpoint from
 * the "lorronix.search" system property. Tests that point it elsewhere reset it in finally to
 * StubServer.start() plus "customsearch/v1", so start() also yields the server's base address.
 * type only fills the box, and click clicks and idles the main looper. shown and secondPageShown
 * poll through StubServer.waitFor until the list holds the expected rows, and onlyHistoryEntry
 * reads the recorded search through DataBaseManager.
 */
package info.lorronix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import info.lorronix.R;
import info.lorronix.StubServer;
import info.lorronix.manager.DataBaseManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Guide's Search screen against the stand-in Custom Search (stubs/data.json: "data" matches all 20
 * entries, so two pages of 10; "deep learning" matches 1).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Built in setUp from the intent that Guide's search menu item started.
     */
    private Search search;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        Guide guide = Robolectric.buildActivity(Guide.class).setup().get();
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(guide).clickMenuItem(R.id.menu_search));
        Intent intent = shadowOf(guide).getNextStartedActivity();
        assertEquals(Search.class.getName(), intent.getComponent().getClassName());
        // Built from Guide's intent so that Search receives the same extras as on a real start.
        search = Robolectric.buildActivity(Search.class, intent).setup().get();
        // Robolectric reports only the focus it is told; each search hides the focused view's keyboard
        shadowOf(search).setCurrentFocus(search.findViewById(R.id.search_content_edit_text));
    }

    @After
    public void finishBackgroundTasks() throws Exception {
        StubServer.finishTasks();
    }

    @Test
    public void typedQueryShowsResultsPagesAndOpensALink() throws Exception {
        type("data");
        click(R.id.search_button);
        // The first page of the 20 matches holds 10 rows.
        RecyclerView results = shown(10);
        assertEquals("About 20 results. ", text(R.id.search_result_count));
        // The time comes from the server, so only its shape is checked: a decimal number of
        // seconds in parentheses.
        assertTrue(text(R.id.search_result_time).matches("\\([0-9.]+ seconds\\)"));
        assertEquals("www.example.org", ((TextView) results.getChildAt(0).findViewById(R.id.search_result_item_link)).getText().toString());
        // The typed query is recorded once in the search history.
        assertEquals("data", onlyHistoryEntry());

        click(R.id.search_result_next);
        // Next moves on to results 11 to 20.
        results = secondPageShown();

        // A browser activity is registered for this exact view intent, so the package manager has
        // an activity that resolves the link when the row is clicked.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://eng.example.com/patterns"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, browser);
        results.getChildAt(0).performClick();
        // Clicking the row starts the view intent for that result's link.
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://eng.example.com/patterns", opened.getDataString());
    }

    @Test
    public void emptyQueryShowsTheFieldErrorAndSearchesNothing() {
        type("");
        click(R.id.search_button);
        assertNotNull(((EditText) search.findViewById(R.id.search_content_edit_text)).getError());
        // No history entry is written, which shows that no search ran.
        assertNull(onlyHistoryEntry());
    }

    @Test
    public void pagingStopsAtTheFirstAndLastPage() throws Exception {
        type("data");
        click(R.id.search_button);
        shown(10);
        // On page 1, previous only shows a toast.
        click(R.id.search_result_previous);
        assertEquals("This is already the first page!", ShadowToast.getTextOfLatestToast());
        // 20 results: the last page is the one from 11, not an empty one from 21
        click(R.id.search_result_last);
        secondPageShown();
        click(R.id.search_result_next);
        assertEquals("This is already the last page!", ShadowToast.getTextOfLatestToast());
        // First returns to a full page of 10 rows.
        click(R.id.search_result_first);
        shown(10);
    }

    @Test
    public void searchWithoutNetworkShowsTheError() throws Exception {
        searchAt("http://localhost:1/customsearch/v1", "data"); // nothing listens there
        // The error text is shown in the results' place.
        assertTrue(search.findViewById(R.id.search_result_text).isShown());
        assertTrue(text(R.id.search_result_text).startsWith("Http ERROR response"));
    }

    @Test
    public void errorOrEmptyPageReplacesTheOldResults() throws Exception {
        type("data");
        click(R.id.search_button);
        RecyclerView results = shown(10);
        // an address the stand-in does not serve answers 404, as a bad key or a spent quota answers an error
        searchAt(StubServer.start() + "customsearch/v0", "data");
        assertTrue(text(R.id.search_result_text).startsWith("Http ERROR response Not Found"));
        assertTrue(search.findViewById(R.id.search_result_text).isShown());
        // The old result list and its paging footer are both hidden.
        assertFalse(results.isShown());
        assertFalse(search.findViewById(R.id.search_result_foot).isShown());

        // Searching again at the normal address brings back a full first page.
        click(R.id.search_button);
        shown(10);
        // the box edited before paging: "deep learning" has no second page, so that reply holds no items
        type("deep learning");
        click(R.id.search_result_next);
        StubServer.finishTasks();
        // The empty reply clears the adapter instead of leaving page one's rows in place.
        assertEquals(0, results.getAdapter().getItemCount());
        assertFalse(search.findViewById(R.id.search_result_foot).isShown());
    }

    @Test
    public void commonTermPagesWithinTheHundredResultsServed() throws Exception {
        // Custom Search reports billions of hits for a common term but serves only the first 100
        AtomicReference<String> start = new AtomicReference<>();
        // Port 0 lets the system pick a free port, which is read back through
        // getAddress().getPort().
        HttpServer web = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        web.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            // replaceAll keeps everything after "start=", so this assumes start is the last query
            // parameter; "q=data&start=91" gives "91", and no start parameter gives "1".
            start.set(query.contains("start=") ? query.replaceAll(".*start=", "") : "1");
            // The reply echoes the requested start index and holds a single item.
            byte[] reply = ("{\"searchInformation\":{\"searchTime\":\"0.2\",\"totalResults\":\"25270000000\"},"
                    + "\"queries\":{\"request\":[{\"startIndex\":" + start.get() + "}]},"
                    + "\"items\":[{\"title\":\"t\",\"snippet\":\"s\",\"displayLink\":\"d\"}]}").getBytes("UTF-8");
            // The declared length matches the byte array, so the body is sent complete.
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        web.start();
        System.setProperty("lorronix.search", "http://localhost:" + web.getAddress().getPort() + "/");
        try {
            type("data");
            click(R.id.search_button);
            StubServer.finishTasks();
            // The total is shown just as the server reported it.
            assertEquals("About 25270000000 results. ", text(R.id.search_result_count));
            click(R.id.search_result_last);
            StubServer.finishTasks();
            // With 100 results served at 10 a page, the last page starts at 100 − 10 + 1 = 91; in
            // pagingStopsAtTheFirstAndLastPage, 20 results give 20 − 10 + 1 = 11.
            assertEquals("91", start.get());
        } finally {
            // The endpoint is restored before the server is stopped, even when an assertion fails.
            System.setProperty("lorronix.search", StubServer.start() + "customsearch/v1");
            web.stop(0);
        }
    }

    @Test
    public void presetTagSearchesAndIsRecorded() throws Exception {
        RecyclerView tags = (RecyclerView) search.findViewById(R.id.search_tag_recycler);
        // The third tag row is clicked, so this waits for at least three rows.
        StubServer.waitFor(() -> tags.getChildCount() > 2);
        tags.getChildAt(2).performClick();
        // A preset tag runs its search directly, with no click on the search button.
        shown(1);
        // The tag's text is also placed in the search box.
        assertEquals("Deep Learning", text(R.id.search_content_edit_text));
        assertEquals("About 1 results. ", text(R.id.search_result_count));
        assertEquals("Deep Learning", onlyHistoryEntry());
    }

    private void type(String query) {
        EditText field = (EditText) search.findViewById(R.id.search_content_edit_text);
        // Only the text is set; the search itself runs through a separate click.
        field.setText(query);
    }

    private void click(int id) {
        search.findViewById(id).performClick();
        // Idling runs the work the click posted before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Searches at another Custom Search address, then points the app back at the stand-in. */
    private void searchAt(String endpoint, String query) throws Exception {
        // The property is changed only around the click, and restored in finally even if the click
        // throws.
        System.setProperty("lorronix.search", endpoint);
        try {
            type(query);
            click(R.id.search_button);
        } finally {
            System.setProperty("lorronix.search", StubServer.start() + "customsearch/v1");
        }
        // Waits for the request the click started, which was sent to the other address.
        StubServer.finishTasks();
    }

    private String text(int id) {
        return ((TextView) search.findViewById(id)).getText().toString();
    }

    /** Waits until the list shows results 11 to 20, the first of them "Data Engineering Patterns". */
    private RecyclerView secondPageShown() throws Exception {
        // Both pages hold 10 rows, so the row count alone cannot tell them apart; the first title
        // does.
        RecyclerView results = shown(10);
        StubServer.waitFor(() -> ((TextView) results.getChildAt(0).findViewById(R.id.search_result_item_title))
                .getText().toString().equals("Data Engineering Patterns"));
        return results;
    }

    /** Waits until the result list shows that many rows. */
    private RecyclerView shown(int rows) throws Exception {
        RecyclerView results = (RecyclerView) search.findViewById(R.id.search_result_recycler);
        // isShown also requires the list and its parents to be visible, and a child count above
        // zero means rows are laid out.
        StubServer.waitFor(() -> results.isShown() && results.getAdapter().getItemCount() == rows
                && results.getChildCount() > 0);
        return results;
    }

    /** The one search recorded in the history, or null when none is. */
    private static String onlyHistoryEntry() {
        Cursor history = DataBaseManager.getAllSearchHistory();
        try {
            // More than one history row fails the test, so a duplicate recording is caught.
            assertTrue(history.getCount() <= 1);
            return history.moveToFirst() ? history.getString(history.getColumnIndex("searchContent")) : null;
        } finally {
            history.close();
        }
    }
}
