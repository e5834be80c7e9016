package info.lorronix.manager;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import info.lorronix.activity.Guide;
import info.lorronix.database.DataHelper;
import info.lorronix.database.RecommendHelper;
import info.lorronix.database.RecordHelper;
import info.lorronix.database.RegisteredHelper;
import info.lorronix.database.TagsHelper;
import info.lorronix.database.UserHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The single UpdateInformation row: a null argument keeps the stored column, the user's too. */
@RunWith(RobolectricTestRunner.class)
public class DataBaseManagerTest {

    @Test
    public void updateInformationKeepsOrReplacesTheStoredUser() {
        Context app = RuntimeEnvironment.getApplication();
        Guide.dataHelper = new DataHelper(app);
        Guide.recordHelper = new RecordHelper(app);
        Guide.userHelper = new UserHelper(app);
        Guide.recommendHelper = new RecommendHelper(app);
        Guide.tagsHelper = new TagsHelper(app);
        Guide.registeredHelper = new RegisteredHelper(app);
        DataBaseManager.initial();

        DataBaseManager.updateInformation("2026-12-01", "2026-12-01", "2026-12-01", "7");
        DataBaseManager.updateInformation("2026-12-18", null, null, null);
        assertEquals("2026-12-18 2026-12-01 7", stored());

        DataBaseManager.updateInformation(null, null, null, "8");
        assertEquals("2026-12-18 2026-12-01 8", stored());
    }

    private static String stored() {
        Cursor cursor = DataBaseManager.getUpdateInformation();
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        String row = cursor.getString(cursor.getColumnIndex("newsUpdateTime")) + " "
                + cursor.getString(cursor.getColumnIndex("jobsUpdateTime")) + " "
                + cursor.getString(cursor.getColumnIndex("user"));
        cursor.close();
        return row;
    }
}
