package info.lorronix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import info.lorronix.R;
import info.lorronix.StubServer;
import info.lorronix.manager.DataBaseManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Guide's Recommend screen against the stand-in (news 1..10; with nothing opened yet it ranks
 * newest first, 10 a page, and answers the next index as "code", 0 after the last page).
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

    private Guide guide;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        guide = Robolectric.buildActivity(Guide.class).setup().get();
        // the tabs identify this device by the unregistered id that Guide asks for on first start
        StubServer.waitFor(() -> count(DataBaseManager.getUnRegisteredId()) == 1);
    }

    @After
    public void finishBackgroundTasks() throws Exception {
        StubServer.finishTasks();
    }

    @Test
    public void menuOpensTabsWhoseNewsRowsOpenNewsDisplay() throws Exception {
        assertTrue(shadowOf(guide).clickMenuItem(R.id.menu_recommend));
        Intent intent = shadowOf(guide).getNextStartedActivity();
        assertEquals(Recommend.class.getName(), intent.getComponent().getClassName());

        Recommend recommend = Robolectric.buildActivity(Recommend.class, intent).setup().get();
        TabLayout tabs = (TabLayout) recommend.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Jobs", tabs.getTabAt(1).getText());
        RecyclerView news = shownList(recommend, R.id.recommend_recycler_news, 10);
        assertEquals("News", ((TextView) news.getChildAt(0).findViewById(R.id.item_type)).getText().toString());

        news.getChildAt(0).performClick();
        Intent open = shadowOf(recommend).getNextStartedActivity();
        assertEquals(NewsDisplay.class.getName(), open.getComponent().getClassName());
        assertEquals("10", open.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void recommendIndexRestartsEachDayAndAfterTheLastPage() throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        DataBaseManager.addRecommendRecord(0, "2000-01-01", 40);

        // a record of another day restarts at 0: the first page reaches the last news, so the next index is 0
        RecyclerView news = shownList(open(), R.id.recommend_recycler_news, 10);
        assertEquals("10", id(news.getChildAt(0)));
        assertRecord(today, 0);

        // the same day resumes from the stored index: the last page, the 3 oldest news after index 7
        DataBaseManager.updateRecommendRecord(0, today, 7);
        Recommend recommend = open();
        news = shownList(recommend, R.id.recommend_recycler_news, 3);
        assertEquals("3", id(news.getChildAt(0)));
        assertRecord(today, 0);

        // a refresh after the last page shows the first page again
        DetailScreensTest.refresh(recommend.findViewById(R.id.news_recommend));
        news = shownList(recommend, R.id.recommend_recycler_news, 10);
        assertEquals("10", id(news.getChildAt(0)));
    }

    @Test
    public void tabsListAgainWhenTheirViewIsBuiltAgain() throws Exception {
        Recommend recommend = open();
        shownList(recommend, R.id.recommend_recycler_news, 10);
        StubServer.finishTasks();
        // as on coming back to the screen: the fragment stays, its view is built again
        FragmentManager manager = recommend.getSupportFragmentManager();
        Fragment tabs = manager.findFragmentById(R.id.recommend_frame);
        manager.beginTransaction().detach(tabs).commitNow();
        manager.beginTransaction().attach(tabs).commitNow();
        shownList(recommend, R.id.recommend_recycler_news, 10);
    }

    private static Recommend open() {
        return Robolectric.buildActivity(Recommend.class).setup().get();
    }

    private static RecyclerView shownList(Recommend recommend, int id, int rows) throws Exception {
        RecyclerView list = (RecyclerView) recommend.findViewById(id);
        StubServer.waitFor(() -> list.getAdapter().getItemCount() == rows && list.getChildCount() > 0);
        return list;
    }

    /** The id that a row's click reports, read through the click it starts. */
    private static String id(android.view.View row) {
        row.performClick();
        Recommend recommend = (Recommend) row.getContext();
        return shadowOf(recommend).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
    }

    private static void assertRecord(String date, int index) {
        Cursor record = DataBaseManager.getNewsRecommendRecord();
        record.moveToFirst();
        assertEquals(date, record.getString(record.getColumnIndex("recordDate")));
        assertEquals(index, record.getInt(record.getColumnIndex("recordIndex")));
        record.close();
    }

    private static int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
