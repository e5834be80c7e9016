/*
 * Lists the locally stored jobs that carry the tag passed as text in EXTRA_TEXT, and fetches more
 * from the server five at a time. The RecyclerView adapter is built over a database cursor for
 * that tag. Pull-to-refresh with fewer than six rows, or scrolling to the end, starts
 * GetMoreTagsJobsTask with a URL built from the adapter's lastId and the tag. The task writes each
 * parsed job to the database off the UI thread, then swaps in a fresh cursor for the tag, so the
 * list shows only what the database holds. Tapping a row opens JobDisplay for that job's id.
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
import info.lorronix.adapter.JobsAdapter;
import info.lorronix.entity.DataScienceJob;
import info.lorronix.manager.DataBaseManager;
import info.lorronix.manager.JsonManager;
import info.lorronix.manager.NetworkManager;
import info.lorronix.utility.EndlessRecyclerOnScrollListener;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

/*
 * The activity for displaying data science jobs base on tags.
 */
public class JobsTags extends AppCompatActivity {

    private RecyclerView mJobsTagsRecycler;
    private JobsAdapter mJobsTagsAdapter;
    private SwipeRefreshLayout mJobsTagsRefresher;

    /**
     * Set once in onCreate from the intent; the refresh listener, the scroll listener and the task
     * all read it, so every query uses the same tag.
     */
    private String tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jobs_tags);

        // Retrieve query tag and display data
        Intent intent = getIntent();
        mJobsTagsRefresher = findViewById(R.id.jobs_tags_refresher);
        mJobsTagsRecycler = findViewById(R.id.jobs_tags_recycler);

        if (intent.hasExtra(Intent.EXTRA_TEXT)) {
            tag = intent.getStringExtra(Intent.EXTRA_TEXT);

            // Set up recyclerView
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            mJobsTagsRecycler.setLayoutManager(layoutManager);

            // initialize adapter
            mJobsTagsAdapter = new JobsAdapter(this,
                    new JobsAdapter.ListItemClickListener() {
                        @Override
                        public void onListItemClick(long id) {
                            // The id is sent as text, so id 42 arrives in JobDisplay as "42".
                            Intent intent = new Intent(JobsTags.this, JobDisplay.class);
                            intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(id));
                            startActivity(intent);
                        }
                    },
                    DataBaseManager.getJobsWithTag(tag)
            );

            mJobsTagsRecycler.setAdapter(mJobsTagsAdapter);
        }

        // Set up refresher
        mJobsTagsRefresher.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Few jobs locally, request more from server
                if (mJobsTagsAdapter.getItemCount() < 6) {
                    // The adapter is put in its LOADING state before the request is sent.
                    mJobsTagsAdapter.setLoadState(mJobsTagsAdapter.LOADING);
                    // Paging continues after the adapter's lastId, five jobs at a time
                    URL tagQueryUrl = NetworkManager.buildUrlForMoreJobsQueryByTag(mJobsTagsAdapter.lastId, tag, 5);
                    new GetMoreTagsJobsTask().execute(tagQueryUrl);
                } else { // Has data, update adapter
                    mJobsTagsAdapter.swapCursor(DataBaseManager.getJobsWithTag(tag));
                }

                // Stop the animation of refresher
                mJobsTagsRefresher.setRefreshing(false);
            }
        });

        // Scrolling further sends the same request as a refresh with few rows, for the next five
        // jobs after lastId, whatever the row count.
        mJobsTagsRecycler.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // Set state
                mJobsTagsAdapter.setLoadState(mJobsTagsAdapter.LOADING);

                // Request more jobs with this tag
                URL tagQueryUrl = NetworkManager.buildUrlForMoreJobsQueryByTag(mJobsTagsAdapter.lastId, tag, 5);
                new GetMoreTagsJobsTask().execute(tagQueryUrl);
            }
        });
    }

    /*
     * AsyncTask class for querying new data science jobs base on tags then display it.
     */
    public class GetMoreTagsJobsTask extends AsyncTask<URL, Void, String> {

        /**
         * Runs off the UI thread and uses only the first URL; it returns null on every path, so
         * onPostExecute gets nothing from it and reads the database instead.
         */
        @Override
        protected String doInBackground(URL... params) {
            String rtnResult;
            URL tagJobUrl = params[0];
            try {
                rtnResult = NetworkManager.getResponseFromHttpUrl(tagJobUrl);

                // A null or empty response skips parsing, so the database stays as it was.
                if (rtnResult != null && !rtnResult.equals("")) {
                    // Each job is stored locally before the list is read again
                    ArrayList<DataScienceJob> jobList = JsonManager.ParseJobListFrom(rtnResult);

                    for (int i = 0; i < jobList.size(); ++i) {
                        DataBaseManager.addDSSourceJobs(jobList.get(i));
                    }
                }
            } catch (IOException e) {
                // A failed request is printed and dropped; onPostExecute still runs and re-reads
                // the same rows.
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread after every request, failed or not.
         */
        @Override
        protected void onPostExecute(String s) {
            // Requerying the tag picks up the jobs just stored by doInBackground.
            mJobsTagsAdapter.swapCursor(DataBaseManager.getJobsWithTag(tag));
        }
    }
}
