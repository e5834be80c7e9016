/*
 * Runs Google Custom Search queries from a typed term, a tapped history entry or a tapped preset
 * tag, and shows the hits in a paged list. Every trigger builds a customsearch/v1 request URL and
 * hands it to a new GoogleSearchAsyncTask, which downloads the body in the background and then
 * parses it, fills the result adapter and updates the shared paging fields startIndex and
 * totalResultsN. The First, Previous, Next and Last buttons read those fields to pick the next
 * offset. Button, history and tag searches are also saved through DataBaseManager, and the history
 * list is refreshed.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import info.lorronix.R;
import info.lorronix.adapter.SearchHistoryAdapter;
import info.lorronix.adapter.SearchResultAdapter;
import info.lorronix.adapter.SearchTagsAdapter;
import info.lorronix.manager.DataBaseManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the result adapter's click listener; a tapped row index is looked up in
 * itemsList to open that item's link.
 */
public class Search extends AppCompatActivity implements SearchResultAdapter.ListItemClickListener {

    /**
     * Holds the query text for the search button and for all four paging buttons, which re-read it
     * on each click; history and tag clicks write their term into it first.
     */
    private EditText mSearchText;

    private Button mSearchButton;
    private LinearLayout mSearchHistoryBlock;
    private RecyclerView mSearchHistoryRecycler;
    private SearchHistoryAdapter mSearchHistoryAdapter;
    private SearchTagsAdapter mSearchTagsAdapter;
    private RecyclerView mSearchTagsRecycler;

    private TextView mSearchResultText;
    private RecyclerView mSearchResultRecycler;
    private SearchResultAdapter mSearchResultAdapter;
    private TextView mSearchCount;
    private TextView mSearchTime;

    /**
     * Holds the last body or error text built by doInBackground; being static, it is shared by
     * every instance of the activity.
     */
    private static String result = null;
    /**
     * Items array of the latest response with hits; static and read by onListItemClick, so row
     * indices refer to the array last passed to swapData.
     */
    private static JSONArray itemsList;
    /**
     * Set from the background thread in doInBackground and compared with HTTP_OK there.
     */
    private Integer          responseCode    = null;
    private String           responseMessage = "";
    /**
     * 1-based offset of the first shown result, taken from queries.request[0].startIndex of each
     * response with hits and stepped by 10 by the paging buttons, one page of ten items.
     */
    private int startIndex;
    /**
     * Sent as the key and cx query parameters in every request URL.
     */
    private String key = "YOUR_API_KEY", cx = "YOUR_SEARCH_ENGINE_ID";
    /**
     * Custom Search address, from the system property lorronix.search when set.
     */
    private static String searchEndpoint() { return System.getProperty("lorronix.search", "https://www.googleapis.com/customsearch/v1"); }
    /**
     * Total hit count parsed from searchInformation.totalResults, at most the 100 results Custom
     * Search serves; it bounds the Next and Last buttons.
     */
    private int totalResultsN;

    private LinearLayout mSearchResultFoot;
    private ImageButton mSearchResultFirst;
    private ImageButton mSearchResultPrevious;
    private ImageButton mSearchResultNext;
    private ImageButton mSearchResultLast;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setContentView(R.layout.activity_search);

        mSearchText = findViewById(R.id.search_content_edit_text);

        mSearchHistoryBlock = findViewById(R.id.search_history_block);

        mSearchHistoryRecycler = findViewById(R.id.search_history_recycler);

        // Cursor of saved searches that feeds the history list; its count decides, further down,
        // whether the history block is shown.
        Cursor cursor = DataBaseManager.getAllSearchHistory();

        // Tapping a history entry runs that term again as a fresh search with no start parameter
        // and records it again with a new timestamp.
        SearchHistoryAdapter.ListItemClickListener listener = new SearchHistoryAdapter.ListItemClickListener(){
            @Override
            public void onListItemClick(String searchTerm) {
                mSearchText.setText(searchTerm);

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //hide a keyboard


                URL queryURL = null;

                // Spaces become plus signs, so a term such as "deep learning" is sent as
                // q=deep+learning.
                String requestURL = searchEndpoint() + "?q=" + searchTerm.replace(" ","+") + "&key=" + key + "&cx=" + cx + "&alt=json";

                try {
                    queryURL = new URL(requestURL);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }


                /************************************
                 *
                 * CALL to the Google Custom Search API
                 *
                 *************************************/
                new GoogleSearchAsyncTask().execute(queryURL);

                // The save comes after execute, so the request is already queued; swapping in a
                // fresh cursor makes the new entry show in the history list without rebuilding the
                // adapter.
                DataBaseManager.addNewSearchHistory(searchTerm,"All", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
                mSearchHistoryAdapter.swapCursor(DataBaseManager.getAllSearchHistory());
            }
        };

        mSearchHistoryAdapter = new SearchHistoryAdapter(listener,cursor);


        LinearLayoutManager layoutManager
                = new LinearLayoutManager(this);

        // Horizontal, so the history entries scroll sideways as a single row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        mSearchHistoryRecycler.setLayoutManager(layoutManager);
        mSearchHistoryRecycler.setAdapter(mSearchHistoryAdapter);

        // Decided here from the initial cursor; a search from the button or a tag shows it.
        if(cursor.getCount() == 0)
            mSearchHistoryBlock.setVisibility(View.GONE);
        else
            mSearchHistoryBlock.setVisibility(View.VISIBLE);

        mSearchTagsRecycler = findViewById(R.id.search_tag_recycler);

        LinearLayoutManager tagsLayoutManager
                = new LinearLayoutManager(this);

        tagsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        mSearchTagsRecycler.setLayoutManager(tagsLayoutManager);

        // Fixed preset queries; the 5 passed with them to SearchTagsAdapter matches this array's
        // length.
        String[] search_tags = {"Data Science", "High Performance", "Deep Learning", "Advanced Analytics", "Super Computing"};

        // Same flow as the history listener: fill the text box, search, then record the term and
        // refresh the history list.
        SearchTagsAdapter.ListItemClickListener tagsListener = new SearchTagsAdapter.ListItemClickListener(){
            @Override
            public void onListItemClick(String searchTerm) {
                mSearchText.setText(searchTerm);

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //hide a keyboard


                URL queryURL = null;

                String requestURL = searchEndpoint() + "?q=" + searchTerm.replace(" ","+") + "&key=" + key + "&cx=" + cx + "&alt=json";

                try {
                    queryURL = new URL(requestURL);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }


                /************************************
                 *
                 * CALL to the Google Custom Search API
                 *
                 *************************************/
                new GoogleSearchAsyncTask().execute(queryURL);

                DataBaseManager.addNewSearchHistory(searchTerm,"All", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
                mSearchHistoryAdapter.swapCursor(DataBaseManager.getAllSearchHistory());
                mSearchHistoryBlock.setVisibility(View.VISIBLE);
            }
        };

        mSearchTagsAdapter = new SearchTagsAdapter(tagsListener,search_tags,5);
        mSearchTagsRecycler.setAdapter(mSearchTagsAdapter);




        mSearchButton = findViewById(R.id.search_button);



        mSearchResultText = findViewById(R.id.search_result_text);
        mSearchResultRecycler = findViewById(R.id.search_result_recycler);

        LinearLayoutManager resultLayoutManager = new LinearLayoutManager(this);
        mSearchResultRecycler.setLayoutManager(resultLayoutManager);

        // The adapter gets fresh data later through swapData in onPostExecute.
        mSearchResultAdapter = new SearchResultAdapter(this,itemsList);
        mSearchResultRecycler.setAdapter(mSearchResultAdapter);

        mSearchCount = findViewById(R.id.search_result_count);
        mSearchTime = findViewById(R.id.search_result_time);


        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty box only shows an inline error on the text field; no request is sent
                // and nothing is saved.
                if(mSearchText.getText().length() == 0){
                    mSearchText.setError("Please at least enter something to search for.");
                }
                else {

                    String searchContent = mSearchText.getText().toString();
                    // onPreExecute makes this label visible and onPostExecute hides it again, so
                    // it serves as the loading message.
                    mSearchResultText.setText("Searching for : " + searchContent);


                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //hide a keyboard


                    URL queryURL = null;


                    // Has no start parameter, so paging starts over; startIndex is reset from the
                    // response.
                    String requestURL = searchEndpoint() + "?q=" + searchContent.replace(" ","+") + "&key=" + key + "&cx=" + cx + "&alt=json";

                    try {
                        queryURL = new URL(requestURL);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }




                    /************************************
                     *
                     * CALL to the Google Custom Search API
                     *
                     *************************************/
                    new GoogleSearchAsyncTask().execute(queryURL);

                    // Saves the box's text, read again after the request was queued, under the
                    // category "All" with a yyyy-MM-dd HH:mm:ss timestamp.
                    DataBaseManager.addNewSearchHistory(mSearchText.getText().toString(),"All", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
                    mSearchHistoryAdapter.swapCursor(DataBaseManager.getAllSearchHistory());
                    mSearchHistoryBlock.setVisibility(View.VISIBLE);
                }
            }
        });


        mSearchResultFoot = findViewById(R.id.search_result_foot);
        mSearchResultFirst = findViewById(R.id.search_result_first);
        mSearchResultPrevious = findViewById(R.id.search_result_previous);
        mSearchResultNext = findViewById(R.id.search_result_next);
        mSearchResultLast = findViewById(R.id.search_result_last);


        // Runs the current box text again with no start parameter; startIndex is set to 1 at once,
        // and a response with hits then overwrites it with its reported value.
        mSearchResultFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A startIndex of 1 means page one is already shown, so only a toast is raised.
                if(startIndex == 1)
                    Toast.makeText(Search.this,"This is already the first page!", Toast.LENGTH_LONG).show();
                else{
                    String searchContent = mSearchText.getText().toString();
                    mSearchResultText.setText("Searching for : " + searchContent);


                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //hide a keyboard


                    URL queryURL = null;


                    String requestURL = searchEndpoint() + "?q=" + searchContent.replace(" ","+") + "&key=" + key + "&cx=" + cx + "&alt=json";

                    try {
                        queryURL = new URL(requestURL);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }




                    /************************************
                     *
                     * CALL to the Google Custom Search API
                     *
                     *************************************/
                    new GoogleSearchAsyncTask().execute(queryURL);

                    startIndex = 1;
                }
            }
        });
        mSearchResultPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(startIndex == 1)
                    Toast.makeText(Search.this,"This is already the first page!", Toast.LENGTH_LONG).show();
                else {
                    // Goes back one page of ten: from startIndex 21 the request asks for start=11.
                    // The check above stops at page one while startIndex stays on 1, 11, 21 and so
                    // on.
                    startIndex = startIndex - 10;
                    String searchContent = mSearchText.getText().toString();
                    mSearchResultText.setText("Searching for : " + searchContent);


                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //hide a keyboard


                    URL queryURL = null;


                    // The box text is read again, so text edited before paging is searched at the
                    // shifted offset.
                    String requestURL = searchEndpoint() + "?q=" + searchContent.replace(" ","+") + "&key=" + key + "&cx=" + cx + "&alt=json" + "&start=" + String.valueOf(startIndex);

                    try {
                        queryURL = new URL(requestURL);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }




                    /************************************
                     *
                     * CALL to the Google Custom Search API
                     *
                     *************************************/
                    new GoogleSearchAsyncTask().execute(queryURL);
                }
            }
        });
        mSearchResultNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refuses when the next page would begin past the total: with startIndex 11 and
                // totalResultsN 25, 21 is not above 25, so start=21 is requested; from 21, 31 is
                // above 25 and a toast is shown.
                if(startIndex + 10 > totalResultsN)
                    Toast.makeText(Search.this,"This is already the last page!", Toast.LENGTH_LONG).show();
                else {

                    // startIndex changes before the request is sent; only a response with hits
                    // replaces it with the reported value, and zero hits reset it to 1.
                    startIndex = startIndex + 10;
                    String searchContent = mSearchText.getText().toString();
                    mSearchResultText.setText("Searching for : " + searchContent);


                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //hide a keyboard


                    URL queryURL = null;

                    String requestURL = searchEndpoint() + "?q=" + searchContent.replace(" ","+") + "&key=" + key + "&cx=" + cx + "&alt=json" + "&start=" + String.valueOf(startIndex);

                    try {
                        queryURL = new URL(requestURL);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }




                    /************************************
                     *
                     * CALL to the Google Custom Search API
                     *
                     *************************************/
                    new GoogleSearchAsyncTask().execute(queryURL);
                }
            }
        });
        mSearchResultLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same bound as Next, so Last is refused when the final page is already
                // shown.
                if(startIndex + 10 > totalResultsN)
                    Toast.makeText(Search.this,"This is already the last page!", Toast.LENGTH_LONG).show();
                else {

                    // Integer division finds the block of ten holding the last result:
                    // totalResultsN 25 gives q 2 and startIndex 21, and 20 gives startIndex 11.
                    int q = (totalResultsN - 1) / 10;

                    startIndex = (q * 10) + 1;
                    String searchContent = mSearchText.getText().toString();
                    mSearchResultText.setText("Searching for : " + searchContent);


                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //hide a keyboard


                    URL queryURL = null;

                    String requestURL = searchEndpoint() + "?q=" + searchContent.replace(" ","+") + "&key=" + key + "&cx=" + cx + "&alt=json" + "&start=" + String.valueOf(startIndex);

                    try {
                        queryURL = new URL(requestURL);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }




                    /************************************
                     *
                     * CALL to the Google Custom Search API
                     *
                     *************************************/
                    new GoogleSearchAsyncTask().execute(queryURL);
                }
            }
        });

    }


    @Override
    public void onListItemClick(int clickedItemIndex) {

        try {
            // The row index is used directly on the static itemsList to read that item's "link"
            // field; a missing field or index ends in a printed JSONException and nothing opens.
            openWebPage(String.valueOf(itemsList.getJSONObject(clickedItemIndex).get("link")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The action-bar home button enabled in onCreate closes this activity.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inner class, so it can update this activity's views and paging fields directly; each search
     * creates a new task because an AsyncTask instance runs only once.
     */
    private class GoogleSearchAsyncTask extends AsyncTask<URL, Integer, String> {

        // runs in UI prior to the background processing
        protected void onPreExecute() {


            // Runs on the UI thread before the download, showing the "Searching for" label and
            // hiding the list and the paging footer until results arrive.
            mSearchResultText.setVisibility(View.VISIBLE);
            mSearchResultRecycler.setVisibility(View.GONE);
            mSearchResultFoot.setVisibility(View.GONE);
        }


        // the code what you would like to run in background
        protected String doInBackground( URL... urls ) {

            // Only the first URL passed to execute is used.
            URL url = urls[0];

            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) url.openConnection();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // The status code and message are read before the body; any code other than 200
                // skips reading and returns an error sentence instead of JSON.
                responseCode = connection.getResponseCode();
                responseMessage = connection.getResponseMessage();
            } catch (IOException e) {
                e.printStackTrace();
                // No response (no network): -1, HttpURLConnection's "no code", takes the error branch.
                responseCode = -1;
                responseMessage = e.getMessage();
            }

            try {
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String            line;
                    // Reads the body line by line and joins the lines with newlines, then
                    // disconnects before returning the text.
                    BufferedReader br=new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    while ((line=br.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    br.close();
                    connection.disconnect();

                    result = sb.toString();

                } else {
                    // This text is not JSON, so the parse in onPostExecute throws and the text is
                    // shown in place of the list.
                    result = "Http ERROR response " + responseMessage + "\nMake sure to replace in code your own Google API key and Search Engine ID";
                    connection.disconnect();
                }
                return result;
            } catch (IOException e) {
                e.printStackTrace();
                connection.disconnect();
            }
            // Reached when reading the body throws; the null is skipped by onPostExecute.
            return null;
        }

        // the code to be executed after the background process is complete
        protected void onPostExecute( String result ) {



            // Runs on the UI thread. The list and footer are shown again before parsing, even when
            // the result is null; a result that cannot be parsed hides them again.
            mSearchResultText.setVisibility(View.GONE);
            mSearchResultRecycler.setVisibility(View.VISIBLE);
            mSearchResultFoot.setVisibility(View.VISIBLE);

            if ( result != null && ! result.equals("")) {
                try {
                    JSONObject mainJSONObject = new JSONObject(result);

                    // searchInformation is parsed again from its string form; searchTime and
                    // totalResults are read as strings so they are shown exactly as sent.
                    JSONObject searchInformation = new JSONObject(String.valueOf(mainJSONObject.get("searchInformation")));
                    String searchTime = searchInformation.getString("searchTime");
                    String totalResults = searchInformation.getString("totalResults");

                    // Custom Search serves only the first 100 results (start up to 91), and a common
                    // term reports billions, past int; Next and Last stay within those served.
                    totalResultsN = (int) Math.min(Long.parseLong(totalResults), 100);
                    mSearchCount.setText("About " + totalResults + " results. ");
                    mSearchTime.setText("(" + searchTime + " seconds)");

                    // With zero hits, or a page without items, the list is cleared, the footer is
                    // hidden again and startIndex goes back to 1.
                    if(totalResultsN == 0 || !mainJSONObject.has("items")) {

                        mSearchResultAdapter.swapData(null);


                        mSearchResultFoot.setVisibility(View.GONE);
                        startIndex = 1;
                    }
                    else {

                        // Stored in the static itemsList, so later row clicks index the same array
                        // the adapter shows.
                        itemsList = new JSONArray(String.valueOf(mainJSONObject.get("items")));

                        mSearchResultAdapter.swapData(itemsList);

                        // Reads the offset actually served from queries.request[0].startIndex, for
                        // example 11 for the second page; it becomes the base for the next paging
                        // click.
                        JSONObject queries = new JSONObject(String.valueOf(mainJSONObject.get("queries")));
                        JSONArray request = new JSONArray(String.valueOf(queries.get("request")));
                        JSONObject object = new JSONObject(String.valueOf(request.get(0)));

                        startIndex = object.getInt("startIndex");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // An error text from doInBackground is shown in place of the list and footer.
                    mSearchResultText.setText(result);
                    mSearchResultText.setVisibility(View.VISIBLE);
                    mSearchResultRecycler.setVisibility(View.GONE);
                    mSearchResultFoot.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Opens url in another app through an implicit ACTION_VIEW intent.
     */
    public void openWebPage(String url) {
        Uri webpage = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);

        // The activity is started only when something resolves the intent, which avoids
        // ActivityNotFoundException; otherwise the tap does nothing.
        if(intent.resolveActivity(getPackageManager()) != null)
            startActivity(intent);
    }


}
