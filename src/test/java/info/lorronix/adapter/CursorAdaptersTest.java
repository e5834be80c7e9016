/*
 * Checks how JobsAdapter and SearchHistoryAdapter, each built over a one-row MatrixCursor, handle
 * swapCursor(null). A registered observer must see onChanged. The item count must then be one for
 * the jobs list, whose footer stays, and zero for the history list.
 */
package info.lorronix.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * swapCursor(null), as a loader reset passes it: the list empties (jobs keep their footer) and is
 * refreshed.
 */
@RunWith(RobolectricTestRunner.class)
public class CursorAdaptersTest {

    @Test
    public void swappingInNullEmptiesAndRefreshesTheList() {
        // One row under the only column this test needs; the other constructor arguments are null,
        // since nothing here creates or binds views.
        MatrixCursor jobs = new MatrixCursor(new String[]{"_id"});
        jobs.addRow(new Object[]{1});
        JobsAdapter jobsAdapter = new JobsAdapter(null, null, jobs);
        boolean[] jobsChanged = observe(jobsAdapter);
        jobsAdapter.swapCursor(null);
        assertTrue(jobsChanged[0]);
        assertEquals(1, jobsAdapter.getItemCount());

        MatrixCursor history = new MatrixCursor(new String[]{"searchContent"});
        history.addRow(new Object[]{"data"});
        SearchHistoryAdapter historyAdapter = new SearchHistoryAdapter(null, history);
        boolean[] historyChanged = observe(historyAdapter);
        historyAdapter.swapCursor(null);
        assertTrue(historyChanged[0]);
        assertEquals(0, historyAdapter.getItemCount());
    }

    /**
     * Registers an observer whose onChanged sets the flag. The one-element array lets the
     * anonymous class write a value the caller reads after the swap, because captured locals must
     * be effectively final.
     */
    private static boolean[] observe(RecyclerView.Adapter<?> adapter) {
        boolean[] changed = {false};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changed[0] = true;
            }
        });
        return changed;
    }
}
