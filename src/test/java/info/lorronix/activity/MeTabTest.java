/*
 * Robolectric tests of the Me tab in Guide's bottom navigation: signing in through Login, logging
 * out, the history and saved lists shown by Record, the clear-cache dialog, and the contact and
 * upgrade dialogs. StubServer is started once for the whole class, while each test gets a fresh
 * Guide. Most tests seed DataBaseManager directly with a profile, history, saved items or cached
 * rows, then read what the screens show. Started activities are only recorded, so openLogin and
 * openRecord build the next screen from the queued intent. drainStarted empties that queue, so the
 * next intent read is the one from the click under test.
 */
package info.lorronix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import info.lorronix.R;
import info.lorronix.StubServer;
import info.lorronix.entity.DataScienceCall;
import info.lorronix.entity.DataScienceJob;
import info.lorronix.entity.DataScienceNews;
import info.lorronix.entity.DataScienceUser;
import info.lorronix.manager.DataBaseManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Me tab of Guide's MainFragment against the stand-in server (account ada@example.org /
 * lovelace, Ada Byron; latest version 0.3.1 against the app's 0.3.0).
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    /**
     * Rebuilt before every test, so no test sees another test's activity state.
     */
    private Guide guide;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class; every test talks to the same server.
        StubServer.start();
    }

    @Before
    public void openGuide() {
        guide = Robolectric.buildActivity(Guide.class).setup().get();
    }

    @Test
    public void noProfileOpensLogin() {
        selectMe();
        // With no stored profile, selecting Me starts Login instead of showing a profile.
        assertEquals(Login.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInStoresProfileAndMeShowsName() throws Exception {
        Login login = openLogin("ada@example.org", "lovelace");
        // The sign-in reply is handled on a background task, so this polls until Login finishes
        // itself.
        StubServer.waitFor(login::isFinishing);
        // Exactly one stored profile row after a successful sign-in.
        assertEquals(1, DataBaseManager.getUserInformation().getCount());
        selectMe();
        // The tab's heading then shows the signed-in user's name.
        assertEquals("Ada Byron", message());
    }

    @Test
    public void wrongPasswordShowsMessageAndStoresNothing() throws Exception {
        Login login = openLogin("ada@example.org", "wrong");
        // Polls until the failure toast appears, since the reply comes back asynchronously.
        StubServer.waitFor(() -> "Wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        // On failure Login stays open.
        assertFalse(login.isFinishing());
        assertEquals(0, DataBaseManager.getUserInformation().getCount());
    }

    @Test
    public void emptyFieldsAreMarkedWithoutRequest() throws Exception {
        // openLogin has already clicked sign in with an empty account, so the field error is
        // checked straight away, with no wait.
        Login login = openLogin("", "lovelace");
        EditText account = login.findViewById(R.id.login_account);
        EditText password = login.findViewById(R.id.login_password);
        assertNotNull(account.getError());
        account.setText("ada@example.org");
        password.setText("");
        login.findViewById(R.id.login_button).performClick();
        assertNotNull(password.getError());
        // A request sent for either would have been answered "fail" with a toast before this one.
        password.setText("lovelace");
        login.findViewById(R.id.login_button).performClick();
        StubServer.waitFor(login::isFinishing);
        // Only one toast was shown in all, the one from the final sign-in.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void logOutRemovesProfile() {
        selectMe();
        // Logging out with no profile stored only shows a toast.
        click(R.id.me_log_out_button);
        assertEquals("Please sign in first!", ShadowToast.getTextOfLatestToast());

        // The profile is stored directly, without going through Login, just as a successful
        // sign-in would leave it.
        storeProfile();
        selectMe();
        assertEquals("Ada Byron", message());
        click(R.id.me_log_out_button);
        assertEquals(0, DataBaseManager.getUserInformation().getCount());
        // After logout the heading falls back to the plain tab title.
        assertEquals("Me", message());
    }

    @Test
    public void historyListsBrowsedRowsAndOpensTheirScreens() {
        // The second-added entry (id 4, Calls) is expected at row 0 and the first-added (id 3,
        // Jobs) at row 1; the type column decides which display screen a row opens.
        DataBaseManager.addNewBrowsingHistory(3, "Jobs", "Data Engineering,Big Data", "Data Engineer", "2026-12-10", "Null", -1, 5, 100);
        DataBaseManager.addNewBrowsingHistory(4, "Calls", "NLP", "NLP for Low-Resource Languages", "2026-12-11", "Null", -1, 5, 100);
        Record record = openRecord(R.id.me_history_button, "history");
        assertEquals("NLP for Low-Resource Languages", rowText(record, 0, R.id.item_title));
        assertOpens(record, 0, CallDisplay.class, "4");
        assertOpens(record, 1, JobDisplay.class, "3");
    }

    @Test
    public void savedJobsListJobsAndOpenJobDisplay() {
        DataBaseManager.addNewSavedJob(3, "Data Engineer", "Data Engineering,Big Data", "2026-12-10");
        Record record = openRecord(R.id.me_jobs_button, "jobs");
        assertEquals("Data Engineer", rowText(record, 0, R.id.record_title));
        // Tags stored comma-separated, "Data Engineering,Big Data", are shown as "Tags: " followed
        // by the tags joined with " | ".
        assertEquals("Tags: Data Engineering | Big Data", rowText(record, 0, R.id.record_tags));
        assertOpens(record, 0, JobDisplay.class, "3");
    }

    @Test
    public void savedCallsListCallsAndOpenCallDisplay() {
        DataBaseManager.addNewSavedJob(3, "Data Engineer", "Big Data", "2026-12-10");
        DataBaseManager.addNewSavedCall(4, "NLP for Low-Resource Languages", "NLP", "2026-12-11");
        Record record = openRecord(R.id.me_calls_button, "calls");
        assertEquals(2, ((RecyclerView) record.findViewById(R.id.record_recycler)).getAdapter().getItemCount());
        assertEquals("NLP for Low-Resource Languages", rowText(record, 0, R.id.record_title));
        assertOpens(record, 0, CallDisplay.class, "4");
    }

    @Test
    public void clearCacheEmptiesOnlyCheckedTables() {
        // One row is put in each of the three cached tables, so clearing only jobs can be told
        // apart from clearing everything.
        DataScienceNews news = new DataScienceNews();
        news.setID(1);
        news.setTitle("n");
        DataBaseManager.addDSSourceNews(news);
        DataScienceJob job = new DataScienceJob();
        job.setID(1);
        job.setTitle("j");
        DataBaseManager.addDSSourceJobs(job);
        DataScienceCall call = new DataScienceCall();
        call.setID(1);
        call.setTitle("c");
        DataBaseManager.addDSSourceCalls(call);

        selectMe();
        click(R.id.me_cache_button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.clear_jobs)).setChecked(true);
        dialog.findViewById(R.id.cache_clear_button).performClick();

        assertEquals(1, DataBaseManager.getAllNews().getCount());
        assertEquals(0, DataBaseManager.getAllJobs().getCount());
        assertEquals(1, DataBaseManager.getAllCalls().getCount());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void contactShowsItsDialog() {
        selectMe();
        click(R.id.me_contact_button);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void upgradeDialogShowsLatestVersionAndOpensItsLink() throws Exception {
        selectMe();
        click(R.id.me_check_upgrade);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView latest = dialog.findViewById(R.id.latest_version);
        // The latest version is fetched in the background, so this polls until its text is filled
        // in.
        StubServer.waitFor(() -> "0.3.1".equals(latest.getText().toString()));
        assertEquals("0.3.0", ((TextView) dialog.findViewById(R.id.current_version)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.upgrade_buttons).getVisibility());

        // Earlier recorded intents are dropped, so the next one read is the view intent started by
        // the download button.
        drainStarted();
        dialog.findViewById(R.id.get_upgrade).performClick();
        Intent upgrade = shadowOf(guide).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, upgrade.getAction());
        // The view intent's data is the download link for the latest version.
        assertEquals("https://example.org/lorronix/lorronix-0.3.1.apk", upgrade.getDataString());
    }

    /**
     * Setting the selected item id goes through the navigation view's listener, as a tap on the Me
     * item would.
     */
    private void selectMe() {
        ((BottomNavigationView) guide.findViewById(R.id.guide)).setSelectedItemId(R.id.guide_me);
    }

    private void click(int id) {
        guide.findViewById(id).performClick();
    }

    private String message() {
        return ((TextView) guide.findViewById(R.id.message)).getText().toString();
    }

    private void drainStarted() {
        // getNextStartedActivity removes each intent it returns, so this loop empties the queue.
        while (shadowOf(guide).getNextStartedActivity() != null) { }
    }

    private void storeProfile() {
        // Stores a user straight through DataBaseManager, with the fields the Me tab's heading
        // reads.
        DataScienceUser user = new DataScienceUser();
        user.setId(7);
        user.setUserName("ada@example.org");
        user.setFirstName("Ada");
        user.setLastName("Byron");
        DataBaseManager.setUserInformation(user);
    }

    /** Opens Login the way the Me tab does, fills the fields and presses sign in. */
    private Login openLogin(String account, String password) {
        selectMe();
        // This relies on no profile being stored, so that selecting Me starts Login; Login is then
        // built from that intent.
        Intent intent = shadowOf(guide).getNextStartedActivity();
        Login login = Robolectric.buildActivity(Login.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    private Record openRecord(int button, String kind) {
        selectMe();
        // Drains the queue so that the intent read after the click is the one that starts Record.
        drainStarted();
        click(button);
        Intent intent = shadowOf(guide).getNextStartedActivity();
        assertEquals(Record.class.getName(), intent.getComponent().getClassName());
        // EXTRA_TEXT carries which list Record shows.
        assertEquals(kind, intent.getStringExtra(Intent.EXTRA_TEXT));
        Record record = Robolectric.buildActivity(Record.class, intent).setup().get();
        // Idling lets the list lay out its rows, so row() finds view holders.
        shadowOf(Looper.getMainLooper()).idle();
        return record;
    }

    private static View row(Record record, int position) {
        RecyclerView list = record.findViewById(R.id.record_recycler);
        // Only rows that are already laid out have a holder; any other position gives null, and
        // the itemView read then throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(Record record, int position, int id) {
        return ((TextView) row(record, position).findViewById(id)).getText().toString();
    }

    private static void assertOpens(Record record, int position, Class<?> screen, String articleId) {
        row(record, position).performClick();
        // The display screen is started by Record, not Guide, so Record's queue is the one that is
        // read.
        Intent intent = shadowOf(record).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The article id is passed as a string in EXTRA_TEXT.
        assertEquals(articleId, intent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
