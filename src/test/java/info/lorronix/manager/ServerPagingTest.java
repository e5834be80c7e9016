package info.lorronix.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import info.lorronix.StubServer;
import info.lorronix.entity.DataScienceCall;
import info.lorronix.entity.DataScienceNews;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Paging and tag lists as the app fetches them: NetworkManager builds the URL, the stand-in server
 * answers from stubs/data.json (news ids 1..10, newest highest; calls 1, 4 and 9 tagged
 * "Deep Learning"), JsonManager parses the reply.
 */
public class ServerPagingTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void moreNewsAreTheNextOlderThanLastId() throws Exception {
        ArrayList<DataScienceNews> newest = JsonManager.ParseNewsListFrom(
                NetworkManager.getResponseFromHttpUrl(NetworkManager.buildUrlForNewsQuery(3)));
        assertEquals(listOf(10, 9, 8), ids(newest));

        long lastId = newest.get(newest.size() - 1).getID();
        ArrayList<DataScienceNews> more = JsonManager.ParseNewsListFrom(
                NetworkManager.getResponseFromHttpUrl(NetworkManager.buildUrlForMoreNewsQuery(lastId, 3)));
        assertEquals(listOf(7, 6, 5), ids(more));
    }

    @Test
    public void moreCallsByTagMatchWholeTagsOnly() throws Exception {
        assertEquals(listOf(9, 4), ids(JsonManager.ParseCallListFrom(NetworkManager.getResponseFromHttpUrl(
                NetworkManager.buildUrlForMoreCallsQueryByTag(10, "Deep Learning", 2)))));
        assertEquals(listOf(1), ids(JsonManager.ParseCallListFrom(NetworkManager.getResponseFromHttpUrl(
                NetworkManager.buildUrlForMoreCallsQueryByTag(4, "Deep Learning", 2)))));
        // "Learning" is only part of "Deep Learning" and "Machine Learning"
        assertTrue(JsonManager.ParseCallListFrom(NetworkManager.getResponseFromHttpUrl(
                NetworkManager.buildUrlForMoreCallsQueryByTag(10, "Learning", 5))).isEmpty());
    }

    private static List<Long> ids(List<?> items) {
        List<Long> ids = new ArrayList<>();
        for (Object item : items) {
            ids.add(item instanceof DataScienceNews ? ((DataScienceNews) item).getID() : ((DataScienceCall) item).getID());
        }
        return ids;
    }

    private static List<Long> listOf(long... values) {
        List<Long> list = new ArrayList<>();
        for (long value : values) list.add(value);
        return list;
    }
}
