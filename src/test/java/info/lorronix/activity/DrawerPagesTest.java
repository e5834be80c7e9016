/*
 * Robolectric tests that drive Guide's drawer rows and check which fragments the support fragment
 * manager holds and shows, and that the pages those rows lead to reach their WebView. Each test
 * starts StubServer and builds a fully set-up Guide in setUp. The @After method waits out
 * background work before the next test starts. clickRow clicks a row and idles the main looper so
 * the fragment transaction has run before any assertion. only() fails when a fragment class is
 * missing or present twice, which lets the tests prove a page is reused rather than added again.
 */
package info.lorronix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;

import info.lorronix.R;
import info.lorronix.StubServer;
import info.lorronix.fragment.MainFragment;
import info.lorronix.fragment.OverviewFragment;
import info.lorronix.fragment.ResourcesFragment;


import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The drawer rows of Guide and the pages they show, against the stand-in (stubs/data.json pages). */
@RunWith(RobolectricTestRunner.class)
public class DrawerPagesTest {

    /**
     * Built fresh in setUp for every test and read by the click and lookup helpers.
     */
    private Guide guide;

    @Before
    public void setUp() throws Exception {
        // The server is started before the activity is built, because Guide's start-up asks it for
        // data, as the unregistered id in GuideTest shows.
        StubServer.start();
        guide = Robolectric.buildActivity(Guide.class).setup().get();
    }

    @After
    public void finishBackgroundTasks() throws Exception {
        StubServer.finishTasks();
    }

    @Test
    public void rowsSwapPagesAndKeepEachOne() {
        // The home fragment is captured first so that a later assertSame can show the home row
        // brings back this same instance rather than a new one.
        MainFragment home = only(MainFragment.class);
        // the heading opens the drawer; computeScroll moves it as a frame would once the slide is over
        DrawerLayout drawer = guide.findViewById(R.id.drawer_layout);
        guide.findViewById(R.id.message).performClick();
        // Advancing the main looper's clock by a second lets the drawer's delayed, posted work run
        // before computeScroll settles it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        assertTrue(drawer.isDrawerVisible(GravityCompat.START));
        clickRow(R.id.left_overview);
        OverviewFragment overview = only(OverviewFragment.class);
        assertTrue(overview.isVisible());
        // Switching pages hides the home fragment rather than removing it, so it stays in the
        // manager and keeps its state.
        assertTrue(home.isHidden());
        assertTrue(guide.findViewById(R.id.left_overview).isSelected());

        clickRow(R.id.left_home);
        // only() would also fail here if the click had added a second MainFragment, so this proves
        // that instance is reused.
        assertSame(home, only(MainFragment.class));
        assertFalse(home.isHidden());
        assertTrue(overview.isHidden());
        // The overview row's selected state follows the page shown, and it is cleared once home is
        // shown again.
        assertFalse(guide.findViewById(R.id.left_overview).isSelected());

        clickRow(R.id.left_overview);
        assertSame(overview, only(OverviewFragment.class));
        assertFalse(overview.isHidden());
    }

    @Test
    public void overviewRowOpensWebDisplayWithThatPage() throws Exception {
        // The row is clicked without opening the drawer, since performClick calls the row's
        // listener either way.
        clickRow(R.id.left_overview);
        guide.findViewById(R.id.overview_data_science).performClick();
        // Robolectric records started activities instead of launching them, so the intent is taken
        // from the queue and WebDisplay is built from it by hand.
        Intent intent = shadowOf(guide).getNextStartedActivity();
        assertEquals(WebDisplay.class.getName(), intent.getComponent().getClassName());
        assertEquals("DataScienceOverview", intent.getStringExtra(Intent.EXTRA_TEXT));

        // Built from the very same intent so that WebDisplay reads the page key from EXTRA_TEXT
        // just as it would on a real start.
        WebDisplay display = Robolectric.buildActivity(WebDisplay.class, intent).setup().get();
        assertPageShown((WebView) display.findViewById(R.id.display_web), "<h1>Data Science Overview</h1>");
    }

    @Test
    public void resourcesRowShowsTheResourcesPage() throws Exception {
        clickRow(R.id.left_resources);
        assertTrue(only(ResourcesFragment.class).isVisible());
        assertPageShown((WebView) guide.findViewById(R.id.resources_web), "<h1>Resources</h1>");
    }

    private void clickRow(int id) {
        guide.findViewById(id).performClick();
        // Idling runs the work the click posted, including the fragment transaction, before the
        // caller asserts on fragments.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The one fragment of that class in Guide's fragment manager. */
    private <T extends Fragment> T only(Class<T> type) {
        T found = null;
        // getFragments includes hidden fragments, so a page that was only hidden is still found.
        for (Fragment fragment : guide.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                // A second match fails at once, naming the fragment class.
                assertTrue("a second " + type.getSimpleName(), found == null);
                found = type.cast(fragment);
            }
        }
        assertTrue("no " + type.getSimpleName(), found != null);
        return found;
    }

    private static void assertPageShown(WebView web, String heading) throws Exception {
        ShadowWebView shadow = shadowOf(web);
        // The page content arrives from a background fetch, so this polls until the WebView has
        // received data, then checks that it begins with the heading.
        StubServer.waitFor(() -> shadow.getLastLoadDataWithBaseURL() != null);
        assertTrue(shadow.getLastLoadDataWithBaseURL().data.startsWith(heading));
    }
}
