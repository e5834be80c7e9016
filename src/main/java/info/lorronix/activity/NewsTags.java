/*
 * Lists the locally stored news items that carry the tag passed as text in EXTRA_TEXT, and fetches
 * more from the server five at a time. The RecyclerView adapter reads a database cursor for the
 * tag. Pull-to-refresh with fewer than six rows, or scrolling to the end, starts
 * GetMoreTagsNewsTask with a URL built from the adapter's lastId and the tag. That task stores
 * each parsed item in the database off the UI thread, then swaps in a fresh cursor for the tag, so
 * the list always mirrors the database. Tapping a row opens NewsDisplay for that item's id.
 */
package info.lorronix.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import info.lorronix.R;
import info.lorronix.adapter.NewsAdapter;
import info.lorronix.entity.DataScienceNews;
import info.lorronix.manager.DataBaseManager;
import info.lorronix.manager.JsonManager;
import info.lorronix.manager.NetworkManager;
import info.lorronix.utility.EndlessRecyclerOnScrollListener;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

/*
 * The activity for displaying data science news base on tags.
 */
public class NewsTags extends AppCompatActivity {

    private RecyclerView mNewsTagsRecycler;
    private NewsAdapter mNewsTagsAdapter;
    private SwipeRefreshLayout mNewsTagsRefresher;

    /**
     * Set once in onCreate from the intent; the refresh listener, the scroll listener and the task
     * all query this same tag.
     */
    private String tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_tags);

        // Retrieve query tag and display data
        Intent intent = getIntent();
        mNewsTagsRefresher = findViewById(R.id.news_tags_refresher);
        mNewsTagsRecycler = findViewById(R.id.news_tags_recycler);

        if (intent.hasExtra(Intent.EXTRA_TEXT)) {
            tag = intent.getStringExtra(Intent.EXTRA_TEXT);

            // Set up recyclerView
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            mNewsTagsRecycler.setLayoutManager(layoutManager);

            // initialize adapter
            mNewsTagsAdapter = new NewsAdapter(this,
                    new NewsAdapter.ListItemClickListener() {
                        @Override
                        public void onListItemClick(long id) {
                            // The id is sent as text, so id 7 reaches NewsDisplay as "7", which
                            // parses it back to a number.
                            Intent intent = new Intent(NewsTags.this, NewsDisplay.class);
                            intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(id));
                            startActivity(intent);
                        }
                    },
                    DataBaseManager.getNewsWithTag(tag)
            );

            mNewsTagsRecycler.setAdapter(mNewsTagsAdapter);
        }

        // Set up refresher
        mNewsTagsRefresher.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Few news locally, request more from server
                if (mNewsTagsAdapter.getItemCount() < 6) {
                    // The adapter is put in its LOADING state before the request is sent.
                    mNewsTagsAdapter.setLoadState(mNewsTagsAdapter.LOADING);
                    // Paging continues after the adapter's lastId, five news items at a time
                    URL tagQueryUrl = NetworkManager.buildUrlForMoreNewsQueryByTag(mNewsTagsAdapter.lastId, tag, 5);
                    new GetMoreTagsNewsTask().execute(tagQueryUrl);
                } else { // Has data, update adapter
                    mNewsTagsAdapter.swapCursor(DataBaseManager.getNewsWithTag(tag));
                }

                // Stop the animation of refresher
                mNewsTagsRefresher.setRefreshing(false);
            }
        });

        // Scrolling further sends the same request as a refresh with few rows, for the next five
        // items after lastId, whatever the row count.
        mNewsTagsRecycler.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // Set state
                mNewsTagsAdapter.setLoadState(mNewsTagsAdapter.LOADING);

                // Request more news with this tag
                URL tagQueryUrl = NetworkManager.buildUrlForMoreNewsQueryByTag(mNewsTagsAdapter.lastId, tag, 5);
                new GetMoreTagsNewsTask().execute(tagQueryUrl);
            }
        });
    }

    /*
     * AsyncTask class for querying new data science news base on tags then display it.
     */
    public class GetMoreTagsNewsTask extends AsyncTask<URL, Void, String> {

        /**
         * Runs off the UI thread and uses only the first URL; it returns null on every path, so
         * onPostExecute reads the database instead of the result.
         */
        @Override
        protected String doInBackground(URL... params) {
            String rtnResult;
            URL tagNewsUrl = params[0];
            try {
                rtnResult = NetworkManager.getResponseFromHttpUrl(tagNewsUrl);

                // A null or empty response skips parsing and leaves the database unchanged.
                if (rtnResult != null && !rtnResult.equals("")) {
                    // Each news item is stored locally before the list is read again
                    ArrayList<DataScienceNews> newsList = JsonManager.ParseNewsListFrom(rtnResult);

                    for (int i = 0; i < newsList.size(); ++i) {
                        DataBaseManager.addDSSourceNews(newsList.get(i));
                    }
                }
            } catch (IOException e) {
                // A failed request is printed and dropped; onPostExecute still runs.
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread after every request, failed or not.
         */
        @Override
        protected void onPostExecute(String s) {
            // Requerying picks up the items just stored, so new rows appear after the existing
            // ones.
            mNewsTagsAdapter.swapCursor(DataBaseManager.getNewsWithTag(tag));
        }
    }
}
