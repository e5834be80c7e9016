/*
 * Shows one popular news article stored by the home page, for an article id passed as EXTRA_TEXT:
 * its title, date and source, and its HTML content in a WebView.
 */
package info.lorronix.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import info.lorronix.R;
import info.lorronix.manager.DataBaseManager;

/**
 * The detail page of a popular news headline on the home page
 */
public class PopularNewsDisplay extends AppCompatActivity {
    private TextView mPopularNewsTitle;
    private TextView mPopularNewsDate;
    private TextView mPopularNewsSource;
    private WebView mPopularNewsContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popular_news_display);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            // add a back button to return to the home page
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        mPopularNewsTitle = findViewById(R.id.popular_news_display_title);
        mPopularNewsDate = findViewById(R.id.popular_news_display_date);
        mPopularNewsSource = findViewById(R.id.popular_news_display_source);
        mPopularNewsContent = findViewById(R.id.popular_news_display_content);

        // get article id from intent
        Intent intent = getIntent();
        if (intent.hasExtra(Intent.EXTRA_TEXT)) {
            long articleID = Long.parseLong(intent.getStringExtra(Intent.EXTRA_TEXT));
            displayPopularNews(articleID);
        }
    }

    /**
     * Displays the popular news article stored in the database by the home page
     * @param id Unique selected article id
     */
    private void displayPopularNews(long id) {
        Cursor cursor = DataBaseManager.getPopularNewsByID(id);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            mPopularNewsTitle.setText(cursor.getString(cursor.getColumnIndex("title")));
            mPopularNewsDate.setText(cursor.getString(cursor.getColumnIndex("pubDate")));
            mPopularNewsSource.setText(cursor.getString(cursor.getColumnIndex("source")));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            mPopularNewsContent.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
        cursor.close();
    }

    /**
     * Handles the toolbar's up button click back to its parent activity.
     *
     * @param item The menu item that was selected.
     * @return boolean Return false to allow normal menu processing to
     * proceed, true to consume it here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
