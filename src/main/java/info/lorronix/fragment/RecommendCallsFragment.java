/*
 * Shows server recommendations of kind "Calls" in a RecyclerView, fetched one page at a time. It
 * identifies the user from the local database (a registered user id, or a stored unregistered id),
 * and keeps a per-day record whose index says which page to ask for next. Each CallsRecommendTask
 * sends that index, then saves the server's returned "code" as the new index and hands "items" to
 * the adapter. Initial load, swipe-to-refresh and scrolling to the end all start the same task
 * after reading the index back from the record. Item clicks route by type to the news, job or call
 * detail screen.
 */
package info.lorronix.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import info.lorronix.R;
import info.lorronix.activity.CallDisplay;
import info.lorronix.activity.JobDisplay;
import info.lorronix.activity.NewsDisplay;
import info.lorronix.adapter.RecommendAdapter;
import info.lorronix.manager.DataBaseManager;
import info.lorronix.manager.NetworkManager;
import info.lorronix.utility.EndlessRecyclerOnScrollListener;

import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendCallsFragment extends Fragment {

    private SwipeRefreshLayout mCallsRecommendBlock;
    private RecyclerView mCallsRecommendRecycler;
    private ProgressBar mCallsRecommendProgress;
    private JSONArray mRecommendItems;
    private RecommendAdapter mCallsRecommendAdapter;
    /**
     * isRegistered is 1 when a user row exists, else 0; userId is set only for a registered user
     * and unRegisteredId only otherwise, so the unused one stays 0.
     */
    private int isRegistered = 0, unRegisteredId = 0, userId, index;
    /**
     * Day key in yyyy-MM-dd form; the saved record is valid only while its date equals this.
     */
    private String currentDate;

    public RecommendCallsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_recommend_calls, null);
        mCallsRecommendBlock = fragmentView.findViewById(R.id.calls_recommend);
        mCallsRecommendRecycler = fragmentView.findViewById(R.id.recommend_recycler_calls);
        mCallsRecommendProgress = fragmentView.findViewById(R.id.progress_bar_calls);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mCallsRecommendRecycler.setLayoutManager(layoutManager);
        // mRecommendItems is still null when the adapter is first built; data only arrives through
        // swapData after a task finishes.
        mCallsRecommendAdapter = new RecommendAdapter(new RecommendAdapter.ListItemClickListener() {
            @Override
            public void onListItemClick(int pid, String type) {
                // Only "News", "Job" and "Call" open a screen; any other type is ignored. The id
                // is sent as a decimal string.
                if (type.equals("News")) {
                    Context context = RecommendCallsFragment.this.getContext();
                    Intent intent = new Intent(context, NewsDisplay.class);
                    intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(pid));
                    startActivity(intent);
                } else if (type.equals("Job")) {
                    Context context = RecommendCallsFragment.this.getContext();
                    Intent intent = new Intent(context, JobDisplay.class);
                    intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(pid));
                    startActivity(intent);
                } else if (type.equals("Call")) {
                    Context context = RecommendCallsFragment.this.getContext();
                    Intent intent = new Intent(context, CallDisplay.class);
                    intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(pid));
                    startActivity(intent);
                }
            }
        }, mRecommendItems);

        mCallsRecommendRecycler.setAdapter(mCallsRecommendAdapter);

        mCallsRecommendRecycler.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // Reads the index from the database, not the field, because the last task stored
                // the server's new index there.
                Cursor record = DataBaseManager.getCallsRecommendRecord();
                // The record row exists by now, since onCreateView creates it before any scroll
                // can happen.
                record.moveToFirst();
                index = record.getInt(record.getColumnIndex("recordIndex"));
                record.close();
                new CallsRecommendTask(userId, isRegistered, unRegisteredId, index).execute();
            }
        });

        mCallsRecommendBlock.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Cursor record = DataBaseManager.getCallsRecommendRecord();
                record.moveToFirst();
                index = record.getInt(record.getColumnIndex("recordIndex"));
                // The task copies index in its constructor, so closing the cursor after starting
                // it does no harm.
                new CallsRecommendTask(userId, isRegistered, unRegisteredId, index).execute();
                record.close();
                // The refresh spinner stops at once; loading is shown by the task's own progress
                // bar instead.
                mCallsRecommendBlock.setRefreshing(false);
            }
        });

        Cursor cursor = DataBaseManager.getUserInformation();
        // No user row means an unregistered user; the stored unregistered id identifies them to
        // the server.
        if (cursor.getCount() == 0) {
            Cursor unRegisteredIdCursor = DataBaseManager.getUnRegisteredId();
            unRegisteredIdCursor.moveToFirst();
            unRegisteredId = unRegisteredIdCursor.getInt(unRegisteredIdCursor.getColumnIndex("userId"));
            unRegisteredIdCursor.close();
        } else {
            isRegistered = 1;
            cursor.moveToFirst();
            userId = cursor.getInt(cursor.getColumnIndex("id"));
        }
        cursor.close();

        // Formats in the device's default time zone, so the day boundary follows local time.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        currentDate = formatter.format(new Date(System.currentTimeMillis()));
        Cursor record = DataBaseManager.getCallsRecommendRecord();
        // First visit: create the record with index 0. The same 2 is passed at every record call
        // in this class.
        if (record.getCount() == 0) {
            DataBaseManager.addRecommendRecord(2, currentDate, 0);
            index = 0;
        } else {
            record.moveToFirst();
            String recordDate = record.getString(record.getColumnIndex("recordDate"));
            // A record from an earlier day is reset, e.g. stored date differs from currentDate, so
            // index becomes 0 and paging restarts; the same day resumes from the saved index.
            if (!recordDate.equals(currentDate)) {
                DataBaseManager.updateRecommendRecord(2, currentDate, 0);
                index = 0;
            } else {
                index = record.getInt(record.getColumnIndex("recordIndex"));
            }
        }
        record.close();

        // Initial load, using the identity and index settled above.
        new CallsRecommendTask(userId, isRegistered, unRegisteredId, index).execute();
        return fragmentView;
    }

    /**
     * Inner class so it can reach the fragment's views and currentDate. Its fields shadow the
     * fragment's and are fixed at construction, so later changes to the fragment's fields do not
     * affect a running task.
     */
    public class CallsRecommendTask extends AsyncTask<Void, Void, String> {

        private int userId;
        private int isRegistered;
        private int unRegisteredId;
        private int index;

        public CallsRecommendTask(int userId, int isRegistered, int unRegisteredId, int index) {
            this.userId = userId;
            this.isRegistered = isRegistered;
            this.unRegisteredId = unRegisteredId;
            this.index = index;
        }

        @Override
        protected void onPreExecute() {
            // The list is hidden while a page loads and shown again in onPostExecute, even on
            // failure.
            mCallsRecommendProgress.setVisibility(View.VISIBLE);
            mCallsRecommendRecycler.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(Void... params) {
            // All three identity values are sent, including the unused 0 one; the server is
            // expected to choose by isRegistered.
            URL getRecommendsURL = NetworkManager.buildUrlForRecommendsQuery(String.valueOf(isRegistered), String.valueOf(userId), String.valueOf(unRegisteredId), "Calls", index);
            String recommendResponse = null;
            try {
                recommendResponse = NetworkManager.getResponseFromHttpUrl(getRecommendsURL);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return recommendResponse;
        }

        @Override
        protected void onPostExecute(String recommendResponse) {
            mCallsRecommendProgress.setVisibility(View.GONE);
            mCallsRecommendRecycler.setVisibility(View.VISIBLE);
            // A failed request yields no response to parse
            if (recommendResponse == null) {
                return;
            }
            try {
                JSONObject resultJSON = new JSONObject(recommendResponse);
                // The server's "code" becomes the stored index, which the next refresh or
                // load-more reads back.
                int recordIndex = resultJSON.getInt("code");
                // The index is saved before "items" is parsed, so malformed items still advance
                // the index while the list stays unchanged.
                DataBaseManager.updateRecommendRecord(2, currentDate, recordIndex);
                mRecommendItems = new JSONArray(resultJSON.getString("items"));
                mCallsRecommendAdapter.swapData(mRecommendItems);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
