package info.lorronix.manager;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Builds the request URLs for the app's server and downloads replies. The server address is read
 * from the system property lorronix.server on every call, http://localhost:8750/ by default.
 */
public class NetworkManager {

    private static final String DEFAULT_SERVER = "http://localhost:8750/";

    /**
     * Joins the server address, the path and the query pairs (key, value, key, value, ...); the
     * values are URL-encoded. Returns null when the result is not a valid URL.
     */
    private static URL buildUrl(String path, String... query) {
        Uri.Builder builder = Uri.parse(System.getProperty("lorronix.server", DEFAULT_SERVER)).buildUpon()
                .appendEncodedPath(path);
        for (int i = 0; i + 1 < query.length; i += 2) {
            builder.appendQueryParameter(query[i], query[i + 1]);
        }
        try {
            return new URL(builder.build().toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }

    // The newest n items
    public static URL buildUrlForNewsQuery(int n) { return buildUrl("news", "n", String.valueOf(n)); }

    public static URL buildUrlForJobsQuery(int n) { return buildUrl("jobs", "n", String.valueOf(n)); }

    public static URL buildUrlForCallsQuery(int n) { return buildUrl("calls", "n", String.valueOf(n)); }

    // Items dated from..to inclusive, dates as yyyy-MM-dd
    public static URL buildUrlForNewsQueryByDate(String from, String to) { return buildUrl("news", "from", from, "to", to); }

    public static URL buildUrlForJobsQueryByDate(String from, String to) { return buildUrl("jobs", "from", from, "to", to); }

    public static URL buildUrlForCallsQueryByDate(String from, String to) { return buildUrl("calls", "from", from, "to", to); }

    // The next n items older than lastId
    public static URL buildUrlForMoreNewsQuery(long lastId, int n) {
        return buildUrl("news", "lastId", String.valueOf(lastId), "n", String.valueOf(n));
    }

    public static URL buildUrlForMoreJobsQuery(long lastId, int n) {
        return buildUrl("jobs", "lastId", String.valueOf(lastId), "n", String.valueOf(n));
    }

    public static URL buildUrlForMoreCallsQuery(long lastId, int n) {
        return buildUrl("calls", "lastId", String.valueOf(lastId), "n", String.valueOf(n));
    }

    // The next n items older than lastId that carry the tag
    public static URL buildUrlForMoreNewsQueryByTag(long lastId, String tag, int n) {
        return buildUrl("news", "lastId", String.valueOf(lastId), "tag", tag, "n", String.valueOf(n));
    }

    public static URL buildUrlForMoreJobsQueryByTag(long lastId, String tag, int n) {
        return buildUrl("jobs", "lastId", String.valueOf(lastId), "tag", tag, "n", String.valueOf(n));
    }

    public static URL buildUrlForMoreCallsQueryByTag(long lastId, String tag, int n) {
        return buildUrl("calls", "lastId", String.valueOf(lastId), "tag", tag, "n", String.valueOf(n));
    }

    public static URL buildUrlForPopularNewsQuery() { return buildUrl("news/popular"); }

    // One item by its id
    public static URL buildUrlForNewsQueryByID(long id) { return buildUrl("news/item", "id", String.valueOf(id)); }

    public static URL buildUrlForJobsQueryByID(long id) { return buildUrl("jobs/item", "id", String.valueOf(id)); }

    public static URL buildUrlForCallsQueryByID(long id) { return buildUrl("calls/item", "id", String.valueOf(id)); }

    // Content and links of one item
    public static URL buildUrlForJobsDetailsQuery(long id) { return buildUrl("jobs/details", "id", String.valueOf(id)); }

    public static URL buildUrlForCallsDetailsQuery(long id) { return buildUrl("calls/details", "id", String.valueOf(id)); }

    // An HTML page by its key
    public static URL buildUrlForOtherInformationQuery(String key) { return buildUrl("page", "key", key); }

    public static URL buildUrlForActivitiesQuery() { return buildUrl("page", "key", "activities"); }

    public static URL buildUrlForUnregisteredIdQuery() { return buildUrl("user/newId"); }

    // Records that the user opened the article
    public static URL buildUrlForRecordTags(String isRegistered, String userId, String type, String articleId) {
        return buildUrl("user/record", "isRegistered", isRegistered, "userId", userId, "type", type, "articleId", articleId);
    }

    // A page of recommended items of the type, starting at index
    public static URL buildUrlForRecommendsQuery(String isRegistered, String userId, String unRegisteredId, String type, int index) {
        return buildUrl("recommend", "isRegistered", isRegistered, "userId", userId,
                "unRegisteredId", unRegisteredId, "type", type, "index", String.valueOf(index));
    }

    public static URL buildUrlForUpgradeQuery() { return buildUrl("upgrade"); }

    public static URL buildUrlForSignInQuery(String account, String password) {
        return buildUrl("user/signIn", "account", account, "password", password);
    }

    /**
     * Returns the whole reply body as text; a reply other than 2xx throws an IOException.
     */
    public static String getResponseFromHttpUrl(URL url) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        try {
            InputStream in = urlConnection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            return body.toString("UTF-8");
        } finally {
            urlConnection.disconnect();
        }
    }
}
