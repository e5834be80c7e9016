/*
 * Shows one job's details for an article id passed as EXTRA_TEXT, reports the view to the server
 * and times how long the page stays in the foreground. onCreate resolves the current user id and
 * starts a tag-recording request. It fills the header from the local database or from the API,
 * then starts a second download for the HTML body and the apply and source urls. The save button
 * only flips isLiked; onPause compares it with wasSaved to add or remove the saved entry. onPause
 * also writes a browsing-history row using the time measured since onResume. Job values land in
 * fields of this screen shared by its tasks and by onPause.
 */
package info.lorronix.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import info.lorronix.R;
import info.lorronix.adapter.JobTagsAdapter;
import info.lorronix.manager.DataBaseManager;
import info.lorronix.manager.NetworkManager;

import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The job detail page of clicking one job item in the job list
 * This activity also records the browsing history and the saved jobs
 */
public class JobDisplay extends AppCompatActivity {
    //all utils need for display the detail job activity
    private JobTagsAdapter mJobTagsAdapter;

    /**
     * These fields hold this screen's job values. The tasks and onPause read them.
     */
    public String jobsTagsString;
    public String jobsDate;
    public String jobsTitle;
    public String jobsLocation;
    /**
     * A single space means the value has not been downloaded yet; the share button checks
     * sourceUrl against it.
     */
    public String applyUrl = " ";
    public String sourceUrl = " ";
    /**
     * Keeps its single-space placeholder, which has a length of 1, until JobsDetailsQueryTask
     * stores the HTML body.
     */
    public String jobsContent = " ";
    private RecyclerView mJobsDisplayTags;
    private WebView mJobsContent;
    private TextView mJobsTitle;
    private TextView mJobsLocation;
    private TextView mJobsDate;
    private TextView mJobsSource;
    /**
     * Assigned in displayJobDetails, so it is null until that method has run.
     */
    private TextView mSaveTextView;
    private TextView mShareTextView;
    // when user click the save buttion, set is liked to value
    private boolean isLiked = false;
    // whether the job is already stored in the saved list
    private boolean wasSaved = false;
    /**
     * Set in onResume and read in onPause to measure the time spent in the foreground.
     */
    private long startTime;
    /**
     * Stays 0 when the intent carries no EXTRA_TEXT.
     */
    private long articleID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_display);
        applyUrl = " ";
        sourceUrl = " ";
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            // add a back button if this activity has a parent specified in the AndroidManifest
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        mJobsDisplayTags = findViewById(R.id.job_display_tags_recycler);
        mJobsSource = findViewById(R.id.jobs_display_source);
        mJobsDate = findViewById(R.id.jobs_display_date);
        mJobsTitle = findViewById(R.id.jobs_display_title);
        mJobsLocation = findViewById(R.id.jobs_display_location);
        mJobsContent = findViewById(R.id.jobs_display_content);

        // get article id from intent
        Intent intent = getIntent();
        // Without EXTRA_TEXT no details are loaded, no listeners are set and no user id is looked
        // up.
        if (intent.hasExtra(Intent.EXTRA_TEXT)) {
            // The id arrives as a string and is parsed as an int before widening to long. A
            // non-numeric value throws NumberFormatException.
            articleID = Integer.parseInt(intent.getStringExtra(Intent.EXTRA_TEXT));
            // find the user id and whether the user is registered
            int isRegistered;
            int userId;
            Cursor cursor = DataBaseManager.getUserInformation();
            // No stored user means an unregistered visitor: the id comes from the userId column of
            // the unregistered-id row and isRegistered is 0. Otherwise the id column of the user
            // row is used with isRegistered 1.
            if (cursor.getCount() == 0) {
                isRegistered = 0;
                Cursor unRegisteredCursor = DataBaseManager.getUnRegisteredId();
                unRegisteredCursor.moveToFirst();
                userId = unRegisteredCursor.getInt(unRegisteredCursor.getColumnIndex("userId"));
                unRegisteredCursor.close();
            } else {
                isRegistered = 1;
                cursor.moveToFirst();
                userId = cursor.getInt(cursor.getColumnIndex("id"));
            }
            cursor.close();
            // The recording request runs in the background and does not wait for the details to
            // load.
            new RecordJobsTagsTask(userId, isRegistered, articleID).execute();
            // display job details
            displayJobDetails(articleID);

            // show the save icon according to whether the job is already saved
            if (!DataBaseManager.isJobLiked(articleID)) {
                // displayJobDetails must run before this block because it assigns mSaveTextView,
                // which sets the star icon here. isLiked and wasSaved start equal, so onPause
                // leaves the saved list alone unless the user toggles the button.
                isLiked = false;
                wasSaved = false;
                // Bounds are set explicitly because setCompoundDrawables, unlike the
                // intrinsic-bounds variant, uses the drawable's own bounds as they are.
                Drawable drawable = getResources().getDrawable(R.drawable.ic_star_border_white_24dp);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mSaveTextView.setCompoundDrawables(drawable, null, null, null);
            } else {
                isLiked = true;
                wasSaved = true;
                Drawable drawable = getResources().getDrawable(R.drawable.ic_star_white_24dp);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mSaveTextView.setCompoundDrawables(drawable, null, null, null);
            }
        }
    }

    /**
     * Only use the duration between this start point and the end point(on pause) for record the spend time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Reset on every resume, so each resume-to-pause span is timed on its own.
        startTime = System.currentTimeMillis();
    }

    /**
     * Records the browsing history when the activity is paused and updates the saved list
     * according to the user's choice.
     * Calculate spend time by using start point of onresume - end point of onpause
     */
    @Override
    protected void onPause() {
        // Formatted with the pattern yyyy-MM-dd in the device's default locale and time zone.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
        // check if user save this article
        int code = -1;
        // The interaction code is -1 unless the job is saved at pause time, in which case it is 5.
        if (isLiked) {
            code = 5;
        }
        // Integer division drops the remainder: resumed at 10,000 ms and paused at 75,500 ms gives
        // 65 seconds.
        long spentTime = (System.currentTimeMillis() - startTime) / 1000;
        // Length of the downloaded HTML body, or 1 while jobsContent still holds the single-space
        // placeholder.
        long length = jobsContent.length();
        // A history row is added on every pause, so leaving and returning adds one row per
        // foreground span.
        DataBaseManager.addNewBrowsingHistory(articleID, "Jobs", jobsTagsString, jobsTitle, date, "Null", code, spentTime, length);
        // save the job only if it was not saved before
        if (isLiked && !wasSaved) {
            // wasSaved is updated so a later pause does not add the same job again.
            wasSaved = true;
            DataBaseManager.addNewSavedJob(articleID, jobsTitle, jobsTagsString, date);
        }
        // check if user dislike this article, remove it from the saved list
        if (!isLiked && wasSaved) {
            wasSaved = false;
            DataBaseManager.removeSavedJob(articleID);
        }
        super.onPause();
    }

    /***
     * Displays the job details stored in the database, or queries them from the API when missing.
     * Also sets up the save and share buttons and downloads the job content.
     * @param id Unique selected article id
     */
    private void displayJobDetails(long id) {
        // query data from dataHelper
        Cursor cursor = DataBaseManager.getJobsDetailByID(id);
        // if failed, get it from the api
        if (cursor.getCount() > 0) {
            // Only the first row is used, and columns are looked up by name.
            cursor.moveToFirst();
            String sources = cursor.getString(cursor.getColumnIndex("employer"));
            mJobsSource.setText(sources);

            jobsDate = cursor.getString(cursor.getColumnIndex("pubDate"));
            mJobsDate.setText(jobsDate);

            jobsTitle = cursor.getString(cursor.getColumnIndex("title"));
            mJobsTitle.setText(jobsTitle);

            // City and country are joined with one space, so city Paris and country France give
            // "Paris France".
            jobsLocation = cursor.getString(cursor.getColumnIndex("city")) + " " +
                    cursor.getString(cursor.getColumnIndex("country"));
            mJobsLocation.setText(jobsLocation);

            jobsTagsString = cursor.getString(cursor.getColumnIndex("tags"));
            // Tags are stored as one comma-separated text, so "python,sql" splits into two tags.
            // An empty string still yields one empty tag.
            String[] jobsTags = jobsTagsString.split(",");
            // record to tagshelper
            for (int i = 0; i < jobsTags.length; i++) {
                // Each tag is recorded with the type Job, the same type passed to the server in
                // RecordJobsTagsTask.
                DataBaseManager.addTag(jobsTags[i], "Job");
            }
            // display jobs tags
            mJobTagsAdapter = new JobTagsAdapter(new JobTagsAdapter.ListItemClickListener() {
                // Tapping a tag opens JobsTags with that tag as EXTRA_TEXT.
                @Override
                public void onListItemClick(String tag) {
                    // Jump to another activity which can show the tags clicked
                    Intent intent = new Intent(JobDisplay.this, JobsTags.class);
                    intent.putExtra(Intent.EXTRA_TEXT, tag);
                    startActivity(intent);
                }
            }, jobsTags, jobsTags.length);
            // Tags are laid out in a single horizontal row.
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mJobsDisplayTags.setLayoutManager(layoutManager);
            mJobsDisplayTags.setAdapter(mJobTagsAdapter);
        } else {
            // When the job is not in the local database, JobsQueryTask fills the header and tags
            // later.
            new JobsQueryTask(id).execute();
        }
        cursor.close();
        // deal with the save and share btn
        mSaveTextView = findViewById(R.id.jobs_display_save);
        mShareTextView = findViewById(R.id.jobs_display_share);
        // The button only changes isLiked, the icon and a toast; the database write waits until
        // onPause.
        mSaveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLiked) {
                    isLiked = false;
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_star_border_white_24dp);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mSaveTextView.setCompoundDrawables(drawable, null, null, null);

                    Toast.makeText(JobDisplay.this, "Successfully removed from saved list!", Toast.LENGTH_LONG).show();
                } else {
                    isLiked = true;
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_star_white_24dp);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mSaveTextView.setCompoundDrawables(drawable, null, null, null);

                    Toast.makeText(JobDisplay.this, "Successfully saved!", Toast.LENGTH_LONG).show();
                }
            }
        });
        // set share button
        mShareTextView.setOnClickListener(new View.OnClickListener() {
            // the source url is not available until the job details have been downloaded
            @Override
            public void onClick(View v) {
                // Compares against the single-space placeholder set in onCreate, which
                // JobsDetailsQueryTask replaces.
                if (sourceUrl.equals(" ")) {
                    Toast.makeText(JobDisplay.this, "Still downloading, please wait.", Toast.LENGTH_LONG).show();
                } else {
                    // Shares only the source url as plain text through the system chooser.
                    ShareCompat.IntentBuilder
                            .from(JobDisplay.this)
                            .setType("text/plain")
                            .setChooserTitle("Data Science Job")
                            .setText(sourceUrl)
                            .startChooser();
                }
            }
        });
        // This download runs in both branches above, so the body and urls are fetched even when
        // the header came from the database.
        URL id_url = NetworkManager.buildUrlForJobsDetailsQuery(id);
        new JobsDetailsQueryTask().execute(id_url);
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
        int id = item.getItemId();
        // android.R.id.home is the id of the up button enabled on the action bar in onCreate.
        if (id == android.R.id.home) {
            // finish the activity
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Queries the job by its id from the API and displays its details and tags,
     * used when the job is not stored in the database.
     */
    public class JobsQueryTask extends AsyncTask<Void, Void, String> {
        private long id;

        public JobsQueryTask(long id) {
            this.id = id;
        }

        @Override
        protected String doInBackground(Void... voids) {
            URL jobUrl = NetworkManager.buildUrlForJobsQueryByID(id);
            // A single space stands for failure, and onPostExecute skips it.
            String results = " ";
            try {
                results = NetworkManager.getResponseFromHttpUrl(jobUrl);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return results;
        }

        @Override
        protected void onPostExecute(String s) {
            // parse the job from the response and display it
            if (s != null && !s.equals(" ")) {
                try {
                    JSONObject object = new JSONObject(s);
                    // The job sits under the key object; its value is turned into text and parsed
                    // again as its own JSONObject.
                    JSONObject job = new JSONObject(String.valueOf(object.get("object")));
                    // Any missing key throws JSONException, which stops the remaining views from
                    // being filled but keeps those already set.
                    mJobsSource.setText(job.getString("employer"));

                    jobsDate = job.getString("pubDate");
                    mJobsDate.setText(jobsDate);

                    jobsTitle = job.getString("title");
                    mJobsTitle.setText(jobsTitle);

                    jobsLocation = job.getString("city") + " " + job.getString("country");
                    mJobsLocation.setText(jobsLocation);

                    // Same tag handling as the database branch of displayJobDetails, including
                    // recording each tag locally.
                    jobsTagsString = job.getString("tags");
                    String[] jobsTags = jobsTagsString.split(",");
                    // record to tagshelper
                    for (int i = 0; i < jobsTags.length; i++) {
                        DataBaseManager.addTag(jobsTags[i], "Job");
                    }
                    // display jobs tags
                    mJobTagsAdapter = new JobTagsAdapter(new JobTagsAdapter.ListItemClickListener() {
                        @Override
                        public void onListItemClick(String tag) {
                            // Jump to another activity which can show the tags clicked
                            Intent intent = new Intent(JobDisplay.this, JobsTags.class);
                            intent.putExtra(Intent.EXTRA_TEXT, tag);
                            startActivity(intent);
                        }
                    }, jobsTags, jobsTags.length);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(JobDisplay.this);
                    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    mJobsDisplayTags.setLayoutManager(layoutManager);
                    mJobsDisplayTags.setAdapter(mJobTagsAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * This is another RecordTagTasks used only for jobs
     */
    public static class RecordJobsTagsTask extends AsyncTask<Void, Void, Void> {
        /**
         * Being static, the task holds no reference to the activity, only these three values.
         */
        private long articleId;
        private int isRegistered;
        private int userId;

        /**
         * isRegistered is 1 for a stored user and 0 for an unregistered id, as chosen in onCreate.
         */
        public RecordJobsTagsTask(int userId, int isRegistered, long articleId) {
            this.userId = userId;
            this.isRegistered = isRegistered;
            this.articleId = articleId;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // All four values are sent as strings with the fixed type Job. The response is read
            // and discarded, and failures are only printed.
            URL record = NetworkManager.buildUrlForRecordTags(String.valueOf(isRegistered),
                    String.valueOf(userId), "Job", String.valueOf(articleId));
            try {
                NetworkManager.getResponseFromHttpUrl(record);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /***
     * Downloads the job details, keeps the content and urls, and shows the content
     * in the current activity page
     */
    public class JobsDetailsQueryTask extends AsyncTask<URL, Void, String> {
        @Override
        protected String doInBackground(URL... urls) {
            // Only the first url passed to execute is used.
            URL dataUrl = urls[0];
            String data;
            try {
                data = NetworkManager.getResponseFromHttpUrl(dataUrl);
            } catch (IOException e) {
                e.printStackTrace();
                // A failed request yields the single-space marker that onPostExecute skips, so the
                // fields keep their placeholders.
                data = " ";
            }
            return data;
        }

        @Override
        protected void onPostExecute(String s) {
            // parse the content and urls, then show the content
            if (s != null && !s.equals(" ")) {
                try {
                    JSONObject object = new JSONObject(s);
                    JSONObject job = new JSONObject(String.valueOf(object.get("object")));
                    // content, applyUrl and sourceUrl are stored in fields; setting
                    // sourceUrl here is what lets the share button work.
                    jobsContent = String.valueOf(job.get("content"));
                    applyUrl = String.valueOf(job.get("applyUrl"));
                    sourceUrl = String.valueOf(job.get("sourceUrl"));
                    // With a null base url, relative links in the HTML have no page to resolve
                    // against.
                    mJobsContent.loadDataWithBaseURL(null, jobsContent, "text/html", "utf-8", null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
