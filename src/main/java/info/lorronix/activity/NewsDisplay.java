/*
 * Shows one news item whose id arrives as text in EXTRA_TEXT. displayNewsDetails reads it from the
 * local database, and when there is no row it starts NewsQueryTask to fetch it from the server.
 * Both paths end in showNews, which fills the views, sets the source URL used by the source click,
 * records each tag with the type "News" and lists the tags in a horizontal row. Tapping a tag
 * opens NewsTags for it, and the up button closes the screen.
 */
package info.lorronix.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import info.lorronix.R;
import info.lorronix.adapter.NewsTagsAdapter;
import info.lorronix.manager.DataBaseManager;
import info.lorronix.manager.NetworkManager;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Activity for displaying one data science news item, from the local database or the server.
 * The source line opens the article's source page.
 */
public class NewsDisplay extends AppCompatActivity {

    // Stays null until the news item is shown
    private String newsSourceUrl;

    private TextView mNewsTitle;
    private TextView mNewsDate;
    private TextView mNewsSource;
    private TextView mNewsAbstract;
    private RecyclerView mNewsDisplayTags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_display);

        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setHomeButtonEnabled(true);
            actionbar.setDisplayHomeAsUpEnabled(true);
        }

        mNewsTitle = findViewById(R.id.news_display_title);
        mNewsDate = findViewById(R.id.news_display_date);
        mNewsSource = findViewById(R.id.news_display_source);
        mNewsAbstract = findViewById(R.id.news_display_abstract);
        mNewsDisplayTags = findViewById(R.id.news_display_tags_recycler);

        // Open the source page in the browser
        mNewsSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newsSourceUrl != null) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(newsSourceUrl)));
                }
            }
        });

        Intent intent = getIntent();
        if (intent.hasExtra(Intent.EXTRA_TEXT)) {
            // The text id is parsed back to a number: "42" becomes 42.
            displayNewsDetails(Long.parseLong(intent.getStringExtra(Intent.EXTRA_TEXT)));
        }
    }

    /*
     * Show the news item stored locally, or query it from the server when it is not stored.
     */
    private void displayNewsDetails(long id) {
        // The cursor is closed at the end on both paths, including when the row is missing.
        Cursor detail = DataBaseManager.getNewsDetailByID(id);
        if (detail.getCount() > 0) {
            detail.moveToFirst();
            // Author and source are joined with ", ", so author X and source Y show as "X, Y".
            showNews(detail.getString(detail.getColumnIndex("title")),
                    detail.getString(detail.getColumnIndex("pubDate")),
                    detail.getString(detail.getColumnIndex("author")) + ", " + detail.getString(detail.getColumnIndex("source")),
                    detail.getString(detail.getColumnIndex("sourceUrl")),
                    detail.getString(detail.getColumnIndex("tags")),
                    detail.getString(detail.getColumnIndex("shortDesc")));
        } else {
            // The task runs asynchronously; the cursor below is closed straight away because the
            // task does not use it.
            new NewsQueryTask(id).execute();
        }
        detail.close();
    }

    /*
     * Fill the views, record each tag with the "News" type and list the tags; a tag opens NewsTags.
     */
    private void showNews(String title, String date, String source, String sourceUrl, String tagsString, String shortDesc) {
        mNewsTitle.setText(title);
        mNewsDate.setText(date);
        mNewsSource.setText(source);
        mNewsAbstract.setText(shortDesc);
        newsSourceUrl = sourceUrl;

        // Tags are split on commas and not trimmed: "ml,ai" gives "ml" and "ai", while "ml, ai"
        // gives "ml" and " ai".
        String[] tags = tagsString.split(",");
        for (int i = 0; i < tags.length; i++) {
            // Runs each time the item is shown, whether it came from the database or the server.
            DataBaseManager.addTag(tags[i], "News");
        }

        // The adapter gets the tag array and its length; a tap passes the tag's text to NewsTags.
        NewsTagsAdapter tagsAdapter = new NewsTagsAdapter(new NewsTagsAdapter.ListItemClickListener() {
            @Override
            public void onListItemClick(String tag) {
                Intent tagIntent = new Intent(NewsDisplay.this, NewsTags.class);
                tagIntent.putExtra(Intent.EXTRA_TEXT, tag);
                startActivity(tagIntent);
            }
        }, tags, tags.length);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Tags scroll sideways in one row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mNewsDisplayTags.setLayoutManager(layoutManager);
        mNewsDisplayTags.setAdapter(tagsAdapter);
    }

    // Set up up button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button closes this screen and returns to the one below it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
     * AsyncTask class for retrieving the news item from the server if it doesn't exist locally.
     */
    public class NewsQueryTask extends AsyncTask<Void, Void, String> {

        /**
         * The id to fetch, fixed when the task is created.
         */
        private long id;

        public NewsQueryTask(long id) {
            this.id = id;
        }

        @Override
        protected String doInBackground(Void... params) {
            URL newsRequestUrl = NetworkManager.buildUrlForNewsQueryByID(id);
            try {
                // The raw response is returned; an IOException is printed and null is returned.
                return NetworkManager.getResponseFromHttpUrl(newsRequestUrl);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // With no response the views stay empty and the source click does nothing.
            if (s == null) return;
            try {
                JSONObject result = new JSONObject(s);
                // Only a "code" of "ok" shows the item; any other reply leaves the screen as it
                // was.
                if (String.valueOf(result.get("code")).equals("ok")) {
                    JSONObject news = new JSONObject(result.getString("object"));
                    // Only the tags are written locally here; the item itself is shown straight
                    // from the response.
                    showNews(news.getString("title"),
                            news.getString("pubDate"),
                            news.getString("author") + ", " + news.getString("source"),
                            news.getString("sourceUrl"),
                            news.getString("tags"),
                            news.getString("shortDesc"));
                }
            } catch (JSONException e) {
                // Unreadable JSON or a missing field is printed and the screen stays empty.
                e.printStackTrace();
            }
        }
    }
}
