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
import info.lorronix.adapter.CallTagsAdapter;
import info.lorronix.manager.DataBaseManager;
import info.lorronix.manager.NetworkManager;

import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Activity for displaying single data science call.
 */
public class CallDisplay extends AppCompatActivity {

    // ID of the displayed call
    private long articleID;

    // Bool for if the article is saved by user
    private boolean isLiked = false;
    /**
     * Whether this call is in the saved list; setToolBarButton sets it from the database on create.
     */
    private boolean wasSaved;

    // Recording time data
    private long startTime;

    // String variables for record purpose
    private String mCallsContentString = " ";
    private String mCallsTitleString;
    private String mCallsDeadlineString;
    private String mCallsTagsString;
    /**
     * The share button compares against this single-space sentinel to detect that the detail
     * download has not finished.
     */
    private String sourceUrl = " ";

    // UI variables for retrieving data and setting their state
    private TextView mCallsTitle;
    private TextView mCallsDeadline;
    private TextView mCallsSave;
    private TextView mCallsShare;

    private WebView mCallsContent;
    private CallTagsAdapter mCallsTagsAdapter;
    private RecyclerView mCallsDisplayTags;

    /*
     * For keep track for user history
     */
    public static class RecordCallsTagsTask extends AsyncTask<Void, Void, Void> {

        private long articleId;
        private int isRegistered;
        private int userId;

        public RecordCallsTagsTask(int userId, int isRegistered, long articleId) {
            this.userId = userId;
            this.isRegistered = isRegistered;
            this.articleId = articleId;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Both the registration flag and the user id are sent as strings; "Call" selects which
            // content type the server records.
            URL url = NetworkManager.buildUrlForRecordTags(String.valueOf(isRegistered), String.valueOf(userId), "Call", String.valueOf(articleId));
            try {
                NetworkManager.getResponseFromHttpUrl(url);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /*
     * Get display's details and display them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_display);

        ActionBar actionbar = getSupportActionBar();
        if(actionbar != null) {
            actionbar.setHomeButtonEnabled(true);
            actionbar.setDisplayHomeAsUpEnabled(true);
        }

        sourceUrl = " ";

        mCallsTitle = findViewById(R.id.calls_display_title);
        mCallsDeadline = findViewById(R.id.calls_display_deadline);
        mCallsContent = findViewById(R.id.calls_display_content);
        mCallsDisplayTags = findViewById(R.id.call_display_tags_recycler);

        Intent intent = getIntent();
        if (intent.hasExtra(Intent.EXTRA_TEXT)) {
            // The id arrives as a decimal string; a non-numeric extra throws
            // NumberFormatException, and values beyond int range fail even though the field is a
            // long.
            articleID = Integer.parseInt(intent.getStringExtra(Intent.EXTRA_TEXT));

            Cursor userChecker = DataBaseManager.getUserInformation();
            int isRegistered;
            int userId;
            // With no registered user row, the local unregistered id is used instead; that cursor
            // is assumed to have a row, since moveToFirst is not checked.
            if (userChecker.getCount() == 0) { // Unregistered user
                Cursor unRegisteredIdCursor = DataBaseManager.getUnRegisteredId();
                unRegisteredIdCursor.moveToFirst();
                isRegistered = 0;
                userId = unRegisteredIdCursor.getInt(unRegisteredIdCursor.getColumnIndex("userId"));
                unRegisteredIdCursor.close();
            } else { // Registered user
                userChecker.moveToFirst();
                isRegistered = 1;
                userId = userChecker.getInt(userChecker.getColumnIndex("id"));
            }
            userChecker.close();

            // For record user click history
            new RecordCallsTagsTask(userId, isRegistered, articleID).execute();

            // Skipped entirely when the extra is missing, so the screen stays empty and articleID
            // stays 0 for onPause.
            displayCallsDetail(articleID);
            setToolBarButton();
        }
    }

    /*
     * Record the start time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Reset on every resume so each onPause measures only the latest visible stretch, not time
        // since creation.
        startTime = System.currentTimeMillis();
    }

    /*
     * Record the duration of user browsing this article and all associated information.
     * Also, if the article is saved and not saved before, keep a record into saved database.
     * If user unsaved previously recorded saved article, delete their information from local database.
     */
    @Override
    protected void onPause() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String accessTime = df.format(new Date(System.currentTimeMillis()));
        // Whole seconds, truncated; for example 2500 ms shown records a duration of 2.
        long duration = (System.currentTimeMillis() - startTime) / 1000;
        // Counts characters of the HTML string, not words.
        long contentLength = mCallsContentString.length();

        // Keep track of the data and store into history table
        DataBaseManager.addNewBrowsingHistory(articleID,
                "Calls",
                mCallsTagsString,
                mCallsTitleString,
                accessTime,
                "Null",
                -1,
                duration,
                contentLength);

        // If like is on while it hasn't been saved to the database, insert it
        if (isLiked && !wasSaved) {
            // The flag is updated before the database call so a second pause without a toggle does
            // not insert twice.
            wasSaved = true;
            DataBaseManager.addNewSavedCall(articleID, mCallsTitleString, mCallsTagsString, accessTime);
        }

        // If before it was saved but now it is unliked, remove from database
        if (!isLiked && wasSaved) {
            // Symmetric with the insert: only a previously saved call is removed, so toggling on
            // and off before any pause touches nothing.
            wasSaved = false;
            DataBaseManager.removeSavedCall(articleID);
        }

        super.onPause();
    }

    /*
     * Show data science call details from the local database or the server,
     * construct adapter for tags, and retrieve the source content.
     */
    private void displayCallsDetail(long id) {

        Cursor showingCall = DataBaseManager.getCallsDetailByID(id);
        String[] tags;

        // First try retrieve from local database, if there is no data locally,
        // actively retrieve the data
        if (showingCall.getCount() > 0) { // Local database has this call, ready to use.
            showingCall.moveToFirst();

            // Get title
            mCallsTitleString = showingCall.getString(showingCall.getColumnIndex("title"));
            mCallsTitle.setText(mCallsTitleString);

            // Get deadline
            mCallsDeadlineString = showingCall.getString(showingCall.getColumnIndex("submissionDate"));
            mCallsDeadline.setText(mCallsDeadlineString);

            //Get tags
            mCallsTagsString = showingCall.getString(showingCall.getColumnIndex("tags"));
            // Tags are comma separated with no trimming, so spaces after commas stay part of each
            // tag.
            tags = mCallsTagsString.split(",");
            for (int i = 0; i < tags.length; ++i) {
                // Every tag is registered with type "Call" each time the call is shown.
                DataBaseManager.addTag(tags[i], "Call");
            }

            CallTagsAdapter.ListItemClickListener clickListener = new CallTagsAdapter.ListItemClickListener() {
                @Override
                public void onListItemClick(String tag) {
                    Intent tagIntent = new Intent(CallDisplay.this, CallsTags.class);
                    tagIntent.putExtra(Intent.EXTRA_TEXT, tag);
                    startActivity(tagIntent);
                }
            };

            // Initialize adapter
            mCallsTagsAdapter = new CallTagsAdapter(clickListener, tags, tags.length);

            // Set up recycler
            LinearLayoutManager layoutManager
                    = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mCallsDisplayTags.setLayoutManager(layoutManager);
            mCallsDisplayTags.setAdapter(mCallsTagsAdapter);
        } else { // Not exist locally, retrieve from online
            // The remote path fills title, deadline and tags later in CallsQueryTask; until then
            // those strings stay null.
            new CallsQueryTask(id).execute();
        }
        showingCall.close();

        // Retrieve source content
        URL reqCallsDetailsUrl = NetworkManager.buildUrlForCallsDetailsQuery(articleID);
        new CallsDetailsQueryTask().execute(reqCallsDetailsUrl);

    }


    /*
     * This method initializes the save button and share button functionality and
     * appearance.
     */
    private void setToolBarButton() {
        // Set up save button
        mCallsSave = findViewById(R.id.calls_display_save);
        mCallsShare = findViewById(R.id.calls_display_share);

        // Setting listeners
        mCallsSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flips the in-memory flag and icon; the database change waits until onPause
                // compares it with wasSaved.
                if (isLiked) {
                    isLiked = false;
                    // The drawable needs explicit bounds, or setCompoundDrawables would draw
                    // nothing.
                    Drawable drawableStarBorder = getResources().getDrawable(R.drawable.ic_star_border_white_24dp);
                    drawableStarBorder.setBounds(0,
                            0,
                            drawableStarBorder.getMinimumWidth(),
                            drawableStarBorder.getMinimumHeight());
                    mCallsSave.setCompoundDrawables(drawableStarBorder, null, null, null);

                    Toast.makeText(CallDisplay.this,
                            "Successfully removed from saved list!",
                            Toast.LENGTH_LONG).show();
                } else {
                    isLiked = true;
                    Drawable drawableStar = getResources().getDrawable(R.drawable.ic_star_white_24dp);
                    drawableStar.setBounds(0,
                            0,
                            drawableStar.getMinimumWidth(),
                            drawableStar.getMinimumHeight());
                    mCallsSave.setCompoundDrawables(drawableStar, null, null, null);

                    Toast.makeText(CallDisplay.this, "Successfully saved!", Toast.LENGTH_LONG).show();
                }
            }
        });

        mCallsShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link exists only after CallsDetailsQueryTask has parsed the response.
                if (sourceUrl.equals(" ")) {
                    Toast.makeText(CallDisplay.this,
                            "Still downloading, please wait.",
                            Toast.LENGTH_LONG).show();
                } else {
                    ShareCompat.IntentBuilder.from(CallDisplay.this)
                            .setType("text/plain")
                            .setChooserTitle("Data Science Call")
                            .setText(sourceUrl)
                            .startChooser();
                }
            }
        });

        // Check if the call is saved in the local database.
        boolean exist = DataBaseManager.isCallLiked(articleID);

        // Set up bool and button state
        if (!exist) {
            isLiked = false;
            wasSaved = false;

            // Set the save button appearance
            Drawable drawableStarBorder = getResources().getDrawable(R.drawable.ic_star_border_white_24dp);
            drawableStarBorder.setBounds(0,
                    0,
                    drawableStarBorder.getMinimumWidth(),
                    drawableStarBorder.getMinimumHeight());
            mCallsSave.setCompoundDrawables(drawableStarBorder, null, null, null);
        } else {
            isLiked = true;
            wasSaved = true;

            // Set the save button appearance
            Drawable drawableStar = getResources().getDrawable(R.drawable.ic_star_white_24dp);
            drawableStar.setBounds(0, 0, drawableStar.getMinimumWidth(), drawableStar.getMinimumHeight());
            mCallsSave.setCompoundDrawables(drawableStar, null, null, null);
        }
    }

    // Set up up button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
     * AsyncTask class for retrieving source content from server.
     */
    public class CallsDetailsQueryTask extends AsyncTask<URL, Void, String> {

        @Override
        protected String doInBackground(URL... params) {
            URL detailResponseUrl = params[0];
            String detailsResult;

            try {
                detailsResult = NetworkManager.getResponseFromHttpUrl(detailResponseUrl);
            } catch (IOException e) {
                e.printStackTrace();
                // On failure a single space is returned; it passes the non-empty check and then
                // fails JSON parsing, so the page simply stays blank.
                detailsResult = " ";
            }
            return detailsResult;
        }

        @Override
        protected void onPostExecute(String articlesQueryResults) {
            // A missing key throws and stops here: content is read first, so it is stored even
            // when sourceUrl is missing, but then sourceUrl and the page stay as they were.
            if (articlesQueryResults != null && !articlesQueryResults.equals("")) {

                try {
                    JSONObject dataJsonObject = new JSONObject(articlesQueryResults);
                    // The "object" value is turned into a string and parsed again, so it may come
                    // back either as a nested object or as a JSON string.
                    JSONObject object = new JSONObject(String.valueOf(dataJsonObject.get("object")));

                    // Get the contend of the document and display
                    mCallsContentString = String.valueOf(object.get("content"));
                    sourceUrl = String.valueOf(object.get("sourceUrl"));
                    // A null base URL means relative links in the HTML are not resolved against
                    // the source site.
                    mCallsContent.loadDataWithBaseURL(null,
                            mCallsContentString,
                            "text/html",
                            "utf-8",
                            null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*
     * AsyncTask class for retrieving the call from server if it doesn't exist locally.
     */
    public class CallsQueryTask extends AsyncTask<Void, Void, String> {

        private long id;

        public CallsQueryTask(long id) {
            this.id = id;
        }

        @Override
        protected String doInBackground(Void... params) {
            URL callsRequestUrl = NetworkManager.buildUrlForCallsQueryByID(id);

            String callsResult;

            try {
                callsResult = NetworkManager.getResponseFromHttpUrl(callsRequestUrl);
            } catch (IOException e) {
                e.printStackTrace();
                // Same single-space fallback as the detail task; it ends in a JSONException and
                // leaves the fields unchanged.
                callsResult = " ";
            }
            return callsResult;
        }

        @Override
        protected void onPostExecute(String callsQueryResults) {
            if (callsQueryResults != null && !callsQueryResults.equals("")) {

                try {
                    JSONObject dataJsonObject = new JSONObject(callsQueryResults);
                    JSONObject object = new JSONObject(String.valueOf(dataJsonObject.get("object")));

                    mCallsTitleString = object.getString("title");
                    mCallsTitle.setText(mCallsTitleString);

                    mCallsDeadlineString = object.getString("submissionDate");
                    mCallsDeadline.setText(mCallsDeadlineString);

                    mCallsTagsString = object.getString("tags");
                    // Parsed the same way as the local path so the tag list and adapter match
                    // whichever source supplied them.
                    String[] tags = mCallsTagsString.split(",");
                    for (int i = 0; i < tags.length; ++i) {
                        DataBaseManager.addTag(tags[i], "Call");
                    }

                    CallTagsAdapter.ListItemClickListener clickListener = new CallTagsAdapter.ListItemClickListener() {
                        @Override
                        public void onListItemClick(String tag) {
                            Intent tagIntent = new Intent(CallDisplay.this, CallsTags.class);
                            tagIntent.putExtra(Intent.EXTRA_TEXT, tag);
                            startActivity(tagIntent);
                        }
                    };

                    mCallsTagsAdapter = new CallTagsAdapter(clickListener, tags, tags.length);


                    LinearLayoutManager layoutManager
                            = new LinearLayoutManager(CallDisplay.this);
                    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    mCallsDisplayTags.setLayoutManager(layoutManager);
                    mCallsDisplayTags.setAdapter(mCallsTagsAdapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
