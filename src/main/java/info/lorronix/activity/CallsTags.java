/*
 * Lists the locally stored data science calls for one tag, which arrives as the intent's
 * EXTRA_TEXT, in a vertical list whose items open CallDisplay. Swipe-to-refresh and scrolling both
 * ask the server for five more calls after the adapter's lastId. GetMoreTagsCallsTask writes the
 * parsed calls into the local database in the background, then swaps in a fresh database cursor
 * for the tag, so the list always shows database rows rather than the raw response.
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
import info.lorronix.adapter.CallsAdapter;
import info.lorronix.entity.DataScienceCall;
import info.lorronix.manager.DataBaseManager;
import info.lorronix.manager.JsonManager;
import info.lorronix.manager.NetworkManager;
import info.lorronix.utility.EndlessRecyclerOnScrollListener;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

/*
 * The activity for displaying data science calls base on tags.
 */
public class CallsTags  extends AppCompatActivity {

    private RecyclerView mCallsTagsRecycler;
    private CallsAdapter mCallsTagsAdapter;
    private SwipeRefreshLayout mCallsTagsRefresher;

    /**
     * The tag whose calls are shown; it serves both as the local query key and as the server query
     * parameter.
     */
    private String tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calls_tags);

        // Retrieve query tag and display data
        Intent intent = getIntent();
        mCallsTagsRefresher = findViewById(R.id.calls_tags_refresher);
        mCallsTagsRecycler = findViewById(R.id.calls_tags_recycler);

        if (intent.hasExtra(Intent.EXTRA_TEXT)) {
            tag = intent.getStringExtra(Intent.EXTRA_TEXT);

            // Set up recyclerView
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            mCallsTagsRecycler.setLayoutManager(layoutManager);

            // initialize adapter
            mCallsTagsAdapter = new CallsAdapter(this,
                    new CallsAdapter.ListItemClickListener() {
                        @Override
                        public void onListItemClick(long id) {
                            Intent intent = new Intent(CallsTags.this, CallDisplay.class);
                            // Sent as a string because CallDisplay reads EXTRA_TEXT back with
                            // Integer.parseInt.
                            intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(id));
                            startActivity(intent);
                        }
                    },
                    DataBaseManager.getCallsWithTag(tag)
            );

            mCallsTagsRecycler.setAdapter(mCallsTagsAdapter);
        }

        // Set up refresher
        mCallsTagsRefresher.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Few calls locally, request more from server
                if (mCallsTagsAdapter.getItemCount() < 6) {
                    mCallsTagsAdapter.setLoadState(mCallsTagsAdapter.LOADING);
                    URL tagQueryUrl = NetworkManager.buildUrlForMoreCallsQueryByTag(mCallsTagsAdapter.lastId, tag, 5);
                    new GetMoreTagsCallsTask().execute(tagQueryUrl);
                } else { // Has data, update adapter
                    mCallsTagsAdapter.swapCursor(DataBaseManager.getCallsWithTag(tag));
                }

                // Stop the animation of refresher
                mCallsTagsRefresher.setRefreshing(false);
            }
        });

        mCallsTagsRecycler.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // Set state
                mCallsTagsAdapter.setLoadState(mCallsTagsAdapter.LOADING);

                // Request more calls with this tag
                URL tagQueryUrl = NetworkManager.buildUrlForMoreCallsQueryByTag(mCallsTagsAdapter.lastId, tag, 5);
                // The same request the refresh path makes: the loading state is set first, then
                // five calls after lastId are asked for.
                new GetMoreTagsCallsTask().execute(tagQueryUrl);
            }
        });
    }

    /*
     * AsyncTask class for querying new data science calls base on tags then display it.
     */
    public class GetMoreTagsCallsTask extends AsyncTask<URL, Void, String> {

        @Override
        protected String doInBackground(URL... params) {
            String rtnResult;
            URL tagCallUrl = params[0];
            try {
                // On IOException nothing is stored, but onPostExecute still runs and re-reads the
                // database.
                rtnResult = NetworkManager.getResponseFromHttpUrl(tagCallUrl);

                // A null or empty response skips parsing, and no rows are added.
                if (rtnResult != null && !rtnResult.equals("")) {
                    ArrayList<DataScienceCall> callList = JsonManager.ParseCallListFrom(rtnResult);

                    for (int i = 0; i < callList.size(); ++i) {
                        DataBaseManager.addDSSourceCalls(callList.get(i));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread after the inserts, so the new cursor includes every call
            // just stored for this tag.
            mCallsTagsAdapter.swapCursor(DataBaseManager.getCallsWithTag(tag));
        }
    }
}
