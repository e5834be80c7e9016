/*
 * Robolectric tests of what Guide does when it starts: the home fragment and drawer selection it
 * shows, the six static database helpers it sets, and the unregistered id it fetches from
 * StubServer and stores through DataBaseManager. They also check what survives when the activity
 * is recreated. The failure case points the "lorronix.server" system property at a port where
 * nothing listens, and restores it in finally. finishBackgroundTasks runs after every test, and
 * some tests also call it directly to wait for the fetch that setup started.
 */
package info.lorronix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;

import info.lorronix.R;
import info.lorronix.StubServer;
import info.lorronix.fragment.MainFragment;
import info.lorronix.manager.DataBaseManager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @Before
    public void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void startsOnHomePageWithTheSixDatabaseHelpers() {
        Guide guide = Robolectric.buildActivity(Guide.class).setup().get();

        // Only the fragment in content_frame is checked here, and it must be the home page.
        assertTrue(guide.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MainFragment);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.home_page).getVisibility());
        assertEquals(View.INVISIBLE, guide.findViewById(R.id.news_page).getVisibility());
        assertTrue(guide.findViewById(R.id.left_home).isSelected());
        // The helpers are static fields, so they are checked on the class rather than on the
        // instance.
        assertNotNull(Guide.dataHelper);
        assertNotNull(Guide.recordHelper);
        assertNotNull(Guide.userHelper);
        assertNotNull(Guide.recommendHelper);
        assertNotNull(Guide.tagsHelper);
        assertNotNull(Guide.registeredHelper);
    }

    @Test
    public void storesTheServersUnregisteredIdOnFirstStartOnly() throws Exception {
        Robolectric.buildActivity(Guide.class).setup();
        // The id is stored by a background task, so this polls until a row appears.
        StubServer.waitFor(() -> unRegisteredId() != null);
        String first = unRegisteredId();
        // parseInt also fails the test when the stored id is not numeric.
        assertTrue(Integer.parseInt(first) > 0);

        // A second start on the same database must leave the first stored id unchanged once its
        // background work has finished.
        Robolectric.buildActivity(Guide.class).setup();
        finishBackgroundTasks();

        assertEquals(first, unRegisteredId());
    }

    @Test
    public void asksForTheIdAgainAfterAFailedFirstStart() throws Exception {
        String server = System.getProperty("lorronix.server");
        // Nothing listens on port 1, so the id request from this start fails.
        System.setProperty("lorronix.server", "http://localhost:1/");
        try {
            Robolectric.buildActivity(Guide.class).setup();
            finishBackgroundTasks();
        } finally {
            // Restoring in finally keeps later tests from being aimed at the dead address even if
            // setup throws.
            System.setProperty("lorronix.server", server);
        }
        // A failed request stores "-1"; the next start, with the server reachable again, must
        // replace it with a positive id.
        assertEquals("-1", unRegisteredId());

        Robolectric.buildActivity(Guide.class).setup();
        finishBackgroundTasks();

        assertTrue(Integer.parseInt(unRegisteredId()) > 0);
    }

    @Test
    public void recreatedAfterADrawerPageShowsOnlyTheHomePage() {
        ActivityController<Guide> controller = Robolectric.buildActivity(Guide.class).setup();
        // The overview row is clicked before recreation, so a restored drawer page would show up
        // as a second fragment.
        controller.get().findViewById(R.id.left_overview).performClick();

        Guide guide = controller.recreate().get();

        List<Fragment> fragments = guide.getSupportFragmentManager().getFragments();
        // Exactly one fragment after recreation: the overview page is not restored and the home
        // page is not duplicated.
        assertEquals(1, fragments.size());
        assertTrue(fragments.get(0) instanceof MainFragment);
        assertTrue(guide.findViewById(R.id.left_home).isSelected());
        assertFalse(guide.findViewById(R.id.left_overview).isSelected());
    }

    /** userId of the single Registered row, or null while none is stored. */
    private static String unRegisteredId() {
        // The cursor is closed in finally, even when the count assertion fails.
        Cursor cursor = DataBaseManager.getUnRegisteredId();
        try {
            // More than one Registered row would mean the id was stored twice.
            assertTrue(cursor.getCount() <= 1);
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("userId")) : null;
        } finally {
            cursor.close();
        }
    }

    @After
    public void finishBackgroundTasks() throws Exception {
        StubServer.finishTasks();
    }
}
