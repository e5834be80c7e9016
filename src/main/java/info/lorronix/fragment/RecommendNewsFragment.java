/*
 * Shows news recommendations fetched from the server, requesting more when the list is scrolled to
 * its end or pulled to refresh. Setup finds the caller's identity, either a registered id or an
 * unregistered one, and picks the starting index from a local record kept per day, then starts
 * NewsRecommendTask. The task snapshots its inputs, runs the request off the main thread, and on a
 * good response stores the returned index in that record and passes the items to the adapter.
 * Every later request reads its index back from the database, so that record carries progress from
 * one load to the next.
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

public class RecommendNewsFragment extends Fragment {

    private SwipeRefreshLayout mNewsRecommendBlock;
    private RecyclerView mNewsRecommendRecycler;
    private ProgressBar mNewsRecommendProgress;
    private RecommendAdapter mNewsRecommendAdapter;
    private JSONArray mRecommendItems;

    /**
     * Only one of the two ids is loaded; the other keeps 0, and isRegistered becomes 1 only when a
     * user row exists.
     */
    private int isRegistered = 0, unRegisteredId = 0;
    private int userId, index;
    /**
     * yyyy-MM-dd text for today, written into the record here and again by each finished task.
     */
    private String currentDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_recommend_news, null);
        mNewsRecommendBlock = rootView.findViewById(R.id.news_recommend);
        mNewsRecommendRecycler = rootView.findViewById(R.id.recommend_recycler_news);
        mNewsRecommendProgress = rootView.findViewById(R.id.progress_bar_news);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mNewsRecommendRecycler.setLayoutManager(layoutManager);

        RecommendAdapter.ListItemClickListener clickListener = new RecommendAdapter.ListItemClickListener() {

            @Override
            public void onListItemClick(int clickedItemId, String dataType) {
                // The branch follows the item's own type string rather than this tab, sending the
                // id as a string in EXTRA_TEXT; any other type is ignored.
                if (dataType.equals("News")) {
                    Context context = getContext();
                    Intent intent = new Intent(context, NewsDisplay.class);
                    intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(clickedItemId));
                    startActivity(intent);
                } else if (dataType.equals("Job")) {
                    Context context = getContext();
                    Intent intent = new Intent(context, JobDisplay.class);
                    intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(clickedItemId));
                    startActivity(intent);
                } else if (dataType.equals("Call")){
                    Context context = getContext();
                    Intent intent = new Intent(context, CallDisplay.class);
                    intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(clickedItemId));
                    startActivity(intent);
                }
            }
        };

        // The adapter starts with a null array because no response has arrived yet; swapData
        // supplies the first items.
        mNewsRecommendAdapter = new RecommendAdapter(clickListener, mRecommendItems);
        mNewsRecommendRecycler.setAdapter(mNewsRecommendAdapter);
        mNewsRecommendRecycler.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // The database value is used instead of the index field because the last
                // successful task saved the server's newest index there.
                Cursor indexCursor = DataBaseManager.getNewsRecommendRecord();
                indexCursor.moveToFirst();
                index = indexCursor.getInt(indexCursor.getColumnIndex("recordIndex"));
                indexCursor.close();
                new NewsRecommendTask(userId, isRegistered, unRegisteredId, index).execute();
            }
        });

        mNewsRecommendBlock.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                Cursor indexCursor = DataBaseManager.getNewsRecommendRecord();
                indexCursor.moveToFirst();
                index = indexCursor.getInt(indexCursor.getColumnIndex("recordIndex"));
                new NewsRecommendTask(userId, isRegistered, unRegisteredId, index).execute();
                indexCursor.close();
                // The refresh spinner stops immediately; loading progress appears through the
                // task's progress bar.
                mNewsRecommendBlock.setRefreshing(false);
            }
        });

        Cursor userInformationCursor = DataBaseManager.getUserInformation();

        // An empty user table means an unregistered session, so the id comes from a separate
        // unregistered record.
        if (userInformationCursor.getCount() == 0) {
            Cursor unRegisteredIdCursor = DataBaseManager.getUnRegisteredId();
            unRegisteredIdCursor.moveToFirst();
            unRegisteredId = unRegisteredIdCursor.getInt(unRegisteredIdCursor.getColumnIndex("userId"));
            unRegisteredIdCursor.close();
        } else {
            isRegistered = 1;
            userInformationCursor.moveToFirst();
            userId = userInformationCursor.getInt(userInformationCursor.getColumnIndex("id"));
        }
        userInformationCursor.close();

        // Only the calendar day is kept, so any two calls on the same day produce equal strings.
        currentDate = (new SimpleDateFormat("yyyy-MM-dd")).format(new Date(System.currentTimeMillis()));
        Cursor newsRecordCursor = DataBaseManager.getNewsRecommendRecord();

        // A missing record, or one dated before today, starts at index 0 with today's date; a
        // record dated today keeps its stored index, e.g. 40, for the first request.
        if (newsRecordCursor.getCount() == 0) {
            DataBaseManager.addRecommendRecord(0, currentDate, 0);
            index = 0;
        } else {
            newsRecordCursor.moveToFirst();
            String recommendDate = newsRecordCursor.getString(newsRecordCursor.getColumnIndex("recordDate"));
            if (!recommendDate.equals(currentDate)) {
                DataBaseManager.updateRecommendRecord(0, currentDate, 0);
                index = 0;
            } else {
                index = newsRecordCursor.getInt(newsRecordCursor.getColumnIndex("recordIndex"));
            }
        }
        newsRecordCursor.close();
        new NewsRecommendTask(userId, isRegistered, unRegisteredId, index).execute();

        return rootView;
    }

    /**
     * Holds its own copies of the request values, shadowing the fragment's fields, so a task
     * already running is unaffected by later changes to them.
     */
    public class NewsRecommendTask extends AsyncTask<Void, Void, String> {

        private int isRegistered = 0, unRegisteredId = 0;
        private int userId, index;

        public NewsRecommendTask(int userId, int isRegistered, int unRegisteredId, int index){
            this.userId = userId;
            this.isRegistered = isRegistered;
            this.unRegisteredId = unRegisteredId;
            this.index = index;
        }

        @Override
        protected void onPreExecute() {
            mNewsRecommendProgress.setVisibility(View.VISIBLE);
            mNewsRecommendRecycler.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Sends the registration flag, both ids (one of them 0), the "News" type and the
            // snapshot index.
            URL getUrl = NetworkManager.buildUrlForRecommendsQuery(String.valueOf(isRegistered), String.valueOf(userId), String.valueOf(unRegisteredId), "News", index);
            String result = null;
            try {
                result = NetworkManager.getResponseFromHttpUrl(getUrl);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            mNewsRecommendProgress.setVisibility(View.GONE);
            mNewsRecommendRecycler.setVisibility(View.VISIBLE);
            // The request failed, nothing to show
            if (result == null) {
                return;
            }
            try {
                JSONObject response = new JSONObject(result);
                // The returned "code" becomes the stored index for the next request. A parse
                // failure on "code" changes nothing, but one on "items" leaves the record already
                // updated and the old list in place.
                int recordIndex = response.getInt("code");
                DataBaseManager.updateRecommendRecord(0, currentDate, recordIndex);
                mRecommendItems = new JSONArray(response.getString("items"));
                mNewsRecommendAdapter.swapData(mRecommendItems);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }
}
