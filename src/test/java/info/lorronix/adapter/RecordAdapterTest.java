/*
 * Builds RecordAdapter over a two-row and an empty cursor and checks that the record type argument
 * picks which of the three cursors is counted. The count is that cursor's rows plus a single
 * footer, and each position reports its own view type.
 */
package info.lorronix.adapter;

import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Record types 0 (history), 1 (saved jobs), 2 (saved calls): rows of the chosen cursor plus one
 * footer; view types 1 history row, 2 saved row, 4 footer.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordAdapterTest {

    @Test
    public void rowsOfTheChosenCursorThenOneFooter() {
        MatrixCursor two = new MatrixCursor(new String[]{"articleID"});
        two.addRow(new Object[]{1});
        two.addRow(new Object[]{2});
        MatrixCursor none = new MatrixCursor(new String[]{"articleID"});

        RecordAdapter history = new RecordAdapter(two, none, none, 0, null);
        assertEquals(3, history.getItemCount());
        assertEquals(1, history.getItemViewType(1));
        assertEquals(4, history.getItemViewType(2));

        RecordAdapter jobs = new RecordAdapter(none, two, none, 1, null);
        assertEquals(3, jobs.getItemCount());
        assertEquals(2, jobs.getItemViewType(0));

        // With type 2 the third cursor is the empty one, so the two-row cursors passed first are
        // ignored and the footer at position 0 is the only item.
        RecordAdapter calls = new RecordAdapter(two, two, none, 2, null);
        assertEquals(1, calls.getItemCount());
        assertEquals(4, calls.getItemViewType(0));
    }
}
