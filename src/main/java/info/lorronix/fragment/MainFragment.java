/*
 * Hosts a five-page screen whose pages are swapped by a bottom navigation bar: home with a view
 * flipper and two popular news items, news, jobs and calls lists, and a profile page. Each list
 * page reads its rows from DataBaseManager tables and fills them through AsyncTask subclasses that
 * fetch from NetworkManager URLs, parse with JsonManager and insert the results, then swap a fresh
 * cursor into the page's adapter. A stored per-table date decides whether a page does a first
 * load, a dated catch-up or nothing. The views must be bound in onCreateView before any page
 * method runs, because every page method and task touches those fields. The public static news
 * fields are shared between acquireNewsDetails and NewsQueryTask.
 */
package info.lorronix.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import info.lorronix.R;
import info.lorronix.activity.CallDisplay;
import info.lorronix.activity.Guide;
import info.lorronix.activity.JobDisplay;
import info.lorronix.activity.Login;
import info.lorronix.activity.PopularNewsDisplay;
import info.lorronix.activity.Record;
import info.lorronix.adapter.CallsAdapter;
import info.lorronix.adapter.JobsAdapter;
import info.lorronix.adapter.NewsAdapter;
import info.lorronix.entity.DataScienceCall;
import info.lorronix.entity.DataScienceJob;
import info.lorronix.entity.DataScienceNews;
import info.lorronix.manager.DataBaseManager;
import info.lorronix.manager.JsonManager;
import info.lorronix.manager.NetworkManager;
import info.lorronix.utility.EndlessRecyclerOnScrollListener;

import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every page's state lives in instance fields that are reassigned on each visit, so only the
 * latest adapter and listeners for a page are live.
 */
public class MainFragment extends Fragment{

    /**
     * The single heading shared by all pages; each page method rewrites its text, and tapping it
     * opens the drawer.
     */
    private TextView mTextMessage;
    /**
     * Rebuilt by each page method before being set on the heading, so it only ever holds the
     * latest page's styled title.
     */
    private SpannableString messageText;

    /**
     * Shown while a load task runs, always paired with bodyLayout being hidden, and reversed in
     * the task's onPostExecute.
     */
    private ProgressBar progressBar;
    /**
     * The four swipe containers are shown or hidden together by the page methods, so exactly one
     * of the five pages is visible after each switch.
     */
    private SwipeRefreshLayout mHomePage, mNewsPage, mJobsPage, mCallsPage;
    private LinearLayout mMePage;
    private ViewFlipper mDisplayViewFlipper;
    private RecyclerView mNewsRecycler, mJobsRecycler, mCallsRecycler;
    private NewsAdapter mNewsAdapter;
    private JobsAdapter mJobsAdapter;
    private CallsAdapter mCallsAdapter;
    private ImageView mMePageImg;
    private TextView mPopularNewsTitle1, mPopularNewsTitle2, mPopularNewsAbstract1, mPopularNewsAbstract2, mContactFacebook, mContactTwitter;
    private TextView mMePageContact, mMePageCache, mMePageUpgrade, mMePageLogOut, mMePageHistory, mMePageCalls, mMePageJobs;
    private ConstraintLayout bodyLayout;

    private Dialog cacheDialog, contactDialog, upgradeDialog;
    private View cacheView, contactView, upgradeView;
    private CheckBox clearNews, clearJobs, clearCalls;
    private Button clearButton, cancelButton;

    private ProgressBar upgradeProgress;
    private LinearLayout upgradeBlock, upgradeButtons;
    private TextView extraInfo, currentVersion, latestVersion, upgradeInfo, upgradeNow, cancelUpgrade;

    /**
     * Details of the most recently looked-up article, written either synchronously by
     * acquireNewsDetails or later by NewsQueryTask; each lookup overwrites all of them.
     */
    public static String newsTitle, newsDate, newsSource, newsSourceUrl;
    /**
     * The popular news ids are read inside the title click listeners only when a title is tapped,
     * so a tap always sends whatever the last refresh stored.
     */
    private static long newsArticleID, popularNewsId1, popularNewsId2;
    public static String[] newsTags;
    /**
     * Written on the background thread by GetUpgradeInfoTask and read when the upgrade button is
     * tapped; it stays null until a successful upgrade query.
     */
    public static String upgradeUrl;

    /**
     * Page sizes for both the first load and each further page requested on scroll; all three
     * lists use the same value of 6.
     */
    private static final int CALLS_PAGE_LOAD_ITEMS = 6;
    private static final int NEWS_PAGE_LOAD_ITEMS = 6;
    private static final int JOBS_PAGE_LOAD_ITEMS = 6;

    /**
     * Stays null when the fragment is built through the no-argument constructor, in which case
     * tapping the heading does nothing.
     */
    private Guide.MainDrawerListener drawerListener;

    /**
     * The framework re-creates fragments through this constructor, so a re-created instance has no
     * drawer listener.
     */
    public MainFragment(){ }

    /**
     * The lint suppression allows a fragment constructor with arguments; the listener passed here
     * is lost whenever the system re-creates the fragment.
     */
    @SuppressLint("ValidFragment")
    public MainFragment(Guide.MainDrawerListener drawerListener){
        this.drawerListener = drawerListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        // Inflated with no parent, so the returned view is unattached and the framework attaches
        // it itself.
        View parent = inflater.inflate(R.layout.fragment_main, null);

        progressBar = parent.findViewById(R.id.progress_bar);
        bodyLayout = parent.findViewById(R.id.body);
        mTextMessage = parent.findViewById(R.id.message);
        mHomePage = parent.findViewById(R.id.home_page);
        mNewsPage = parent.findViewById(R.id.news_page);
        mJobsPage = parent.findViewById(R.id.jobs_page);
        mCallsPage = parent.findViewById(R.id.calls_page);
        mMePage = parent.findViewById(R.id.me_page);
        mMePageImg = parent.findViewById(R.id.me_headline_img);
        mDisplayViewFlipper = parent.findViewById(R.id.vf_display_window);
        mPopularNewsTitle1 = parent.findViewById(R.id.home_page_popular_news_title1);
        mPopularNewsTitle2 = parent.findViewById(R.id.home_page_popular_news_title2);
        mPopularNewsAbstract1 = parent.findViewById(R.id.home_page_popular_news_abstract1);
        mPopularNewsAbstract2 = parent.findViewById(R.id.home_page_popular_news_abstract2);
        mContactFacebook = parent.findViewById(R.id.contact_facebook);
        mContactTwitter = parent.findViewById(R.id.contact_twitter);
        mNewsRecycler = parent.findViewById(R.id.news_page_recycler);
        mJobsRecycler = parent.findViewById(R.id.jobs_page_recycler);
        mCallsRecycler = parent.findViewById(R.id.calls_page_recycler);
        mMePageContact = parent.findViewById(R.id.me_contact_button);
        mMePageCache = parent.findViewById(R.id.me_cache_button);
        mMePageUpgrade = parent.findViewById(R.id.me_check_upgrade);
        mMePageLogOut = parent.findViewById(R.id.me_log_out_button);
        mMePageHistory = parent.findViewById(R.id.me_history_button);
        mMePageCalls = parent.findViewById(R.id.me_calls_button);
        mMePageJobs = parent.findViewById(R.id.me_jobs_button);

        // The home page is the starting page, so creating the view also starts the popular news
        // fetch.
        setHomePage();

        BottomNavigationView navigation = parent.findViewById(R.id.guide);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // The heading opens Guide's drawer through the listener handed in by Guide.
        mTextMessage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if(drawerListener != null) drawerListener.open();
            }
        });

        return parent;
    }

    /**
     * Each recognised item switches pages and returns true so the bar marks it selected; an
     * unknown id returns false and the selection does not move.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener(){

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item){
            switch(item.getItemId()){
                case R.id.guide_home:
                    setHomePage();
                    return true;
                case R.id.guide_news:
                    setNewsPage();
                    return true;
                case R.id.guide_jobs:
                    setJobsPage();
                    return true;
                case R.id.guide_calls:
                    setCallsPage();
                    return true;
                case R.id.guide_me:
                    setMePage();
                    return true;
            }
            return false;
        }

    };

    /**
     * Sets the heading, shows only the home container, starts the flipper, reloads popular news
     * and re-registers its click and refresh listeners on every visit.
     */
    private void setHomePage(){
        messageText = new SpannableString(getString(R.string.home_message));
        // Each span colours one character at offsets 0, 4 and 13, so the home_message string must
        // be at least 14 characters or setSpan throws.
        messageText.setSpan(new ForegroundColorSpan(Color.parseColor("#EF6C00")), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        messageText.setSpan(new ForegroundColorSpan(Color.parseColor("#EF6C00")), 4, 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        messageText.setSpan(new ForegroundColorSpan(Color.parseColor("#EF6C00")), 13, 14, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        mTextMessage.setText(messageText);
        mHomePage.setVisibility(View.VISIBLE);
        mNewsPage.setVisibility(View.INVISIBLE);
        mJobsPage.setVisibility(View.INVISIBLE);
        mCallsPage.setVisibility(View.INVISIBLE);
        mMePage.setVisibility(View.INVISIBLE);
        // The header image belongs to the profile page and is hidden on every other page.
        mMePageImg.setVisibility(View.INVISIBLE);
        // This is undone almost at once, because setPopularNews runs the task whose onPreExecute
        // shows the bar again on this thread.
        progressBar.setVisibility(View.GONE);

        setHeadlines();

        setImageFlipper();

        setPopularNews();

        // A swipe reruns the fetch and stops the swipe spinner at once; the task's own progress
        // bar covers the load that follows.
        mHomePage.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh(){
                setPopularNews();
                mHomePage.setRefreshing(false);
            }
        });

        // Tries the app link first; any exception, including no handling activity, falls back to
        // the web page, and a second failure is only logged.
        mContactFacebook.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                try{
                    Intent fbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
                    startActivity(fbIntent);
                }catch(Exception e){
                    try{
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplegroup")));
                    }catch(Exception e1){
                        e1.printStackTrace();
                    }
                }
            }
        });

        // Only ActivityNotFoundException triggers the web fallback here; any other exception from
        // the first attempt leaves this handler.
        mContactTwitter.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                try{
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=0000000000")));
                }catch(ActivityNotFoundException e){
                    try{
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + "ExampleGroup")));
                    }catch(Exception e1){
                        e1.printStackTrace();
                    }
                }
            }
        });

    }

    private void setHeadlines(){
        messageText = new SpannableString(getString(R.string.home_message));
        messageText.setSpan(new ForegroundColorSpan(Color.parseColor("#EF6C00")), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        messageText.setSpan(new ForegroundColorSpan(Color.parseColor("#EF6C00")), 4, 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        messageText.setSpan(new ForegroundColorSpan(Color.parseColor("#EF6C00")), 13, 14, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        mTextMessage.setText(messageText);
    }

    private void setImageFlipper(){
        // Starts automatic cycling through the flipper's child views; it is called again on each
        // return to the home page.
        mDisplayViewFlipper.startFlipping();
    }

    private void setPopularNews(){
        // The table is emptied before the fetch, so if the fetch fails fewer than two rows remain
        // and onPostExecute leaves the views as they were.
        DataBaseManager.removeAllPopularNews();
        new PopularNewsUpdateTask().execute();
    }

    /**
     * Fetches the popular news list into its table in the background, then fills the two home page
     * slots from the table.
     */
    public class PopularNewsUpdateTask extends AsyncTask<Void, Void, String>{

        @Override
        protected void onPreExecute(){
            // Runs on the UI thread inside execute, before doInBackground starts, so the body is
            // hidden for the whole load.
            progressBar.setVisibility(View.VISIBLE);
            bodyLayout.setVisibility(View.INVISIBLE);
        }

        @Override
        protected String doInBackground(Void... objects){


            // A single request; an IOException is logged and nothing is inserted, but
            // onPostExecute still runs.
            URL popularNewsRequestUrl = NetworkManager.buildUrlForPopularNewsQuery();

            try{
                String popularNewsResult = NetworkManager.getResponseFromHttpUrl(popularNewsRequestUrl);

                ArrayList<DataScienceNews> popularNewsList = JsonManager.ParsePopularNewsListFrom(popularNewsResult);

                // Each parsed item is inserted in list order; the display later depends on the
                // order getAllPopularNews returns.
                for(int i = 0; i < popularNewsList.size(); i++){
                    DataBaseManager.addDSSourcePopularNews(popularNewsList.get(i));
                }

            }catch(IOException ioException){
                ioException.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s){

            // Restores the body whether or not the fetch succeeded.
            progressBar.setVisibility(View.GONE);
            bodyLayout.setVisibility(View.VISIBLE);

            // The slots are filled from what was stored, not from the parsed list, so they show
            // exactly the table's contents.
            Cursor popularNews = DataBaseManager.getAllPopularNews();

            // Both slots are filled only with two or more rows; with zero or one row the views
            // keep their earlier text and listeners, and rows after the second are ignored.
            if(popularNews.getCount() >= 2){

                popularNews.moveToFirst();
                String title1 = popularNews.getString(popularNews.getColumnIndex("title"));
                // setFlags replaces all of the paint's flags with the underline flag alone.
                mPopularNewsTitle1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                mPopularNewsTitle1.setText(title1);
                // Kept in a static field read at tap time, then passed to PopularNewsDisplay as a
                // string extra; an id of 42 is sent as "42".
                popularNewsId1 = popularNews.getLong(popularNews.getColumnIndex("articleID"));
                mPopularNewsTitle1.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view){
                        Context context = view.getContext();
                        Intent intent = new Intent(context, PopularNewsDisplay.class);
                        intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(popularNewsId1));
                        startActivity(intent);
                    }
                });

                String abs1 = popularNews.getString(popularNews.getColumnIndex("shortDesc"));
                mPopularNewsAbstract1.setText(abs1);

                // Moves to the second row, which the count check above guarantees exists.
                popularNews.moveToNext();
                String title2 = popularNews.getString(popularNews.getColumnIndex("title"));
                mPopularNewsTitle2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                mPopularNewsTitle2.setText(title2);
                popularNewsId2 = popularNews.getLong(popularNews.getColumnIndex("articleID"));
                mPopularNewsTitle2.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view){
                        Context context = view.getContext();
                        Intent intent = new Intent(context, PopularNewsDisplay.class);
                        intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(popularNewsId2));
                        startActivity(intent);
                    }
                });

                String abs2 = popularNews.getString(popularNews.getColumnIndex("shortDesc"));
                mPopularNewsAbstract2.setText(abs2);

            }
            // Closed on every path, after the needed strings have been copied out.
            popularNews.close();

        }

    }

    /**
     * Shows the news list from the local table, sets paging and refresh, then decides whether to
     * fetch from the network using the stored news date.
     */
    private void setNewsPage(){

        messageText = new SpannableString(getString(R.string.news_message));
        // Same colouring scheme as the home heading but with a two-character span at offsets 4 to
        // 6; the string must be at least 14 characters.
        messageText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.textOrange)), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        messageText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.textOrange)), 4, 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        messageText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.textOrange)), 13, 14, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        mTextMessage.setText(messageText);

        mHomePage.setVisibility(View.INVISIBLE);
        mNewsPage.setVisibility(View.VISIBLE);
        mJobsPage.setVisibility(View.INVISIBLE);
        mCallsPage.setVisibility(View.INVISIBLE);
        mMePage.setVisibility(View.INVISIBLE);
        mMePageImg.setVisibility(View.INVISIBLE);

        // Each visit to this page builds a new layout manager and adapter. The refresh listener is
        // set again and the scroll listener replaced on every visit.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mNewsRecycler.setLayoutManager(layoutManager);

        // The adapter starts from whatever is stored, so cached news shows immediately while any
        // fetch below is running.
        mNewsAdapter = new NewsAdapter(MainFragment.this.getContext(), new NewsAdapter.ListItemClickListener(){
            @Override
            public void onListItemClick(long id){
                // acquireNewsDetails fills the static news fields synchronously only when the
                // article is already stored, and the page is opened here. Otherwise it starts
                // NewsQueryTask, which opens the page once the article has been fetched.
                if(!acquireNewsDetails(id)) return;
                try{
                    // A null URL makes Uri.parse throw, and that, like a missing browser, is
                    // caught and logged.
                    Uri webpage = Uri.parse(newsSourceUrl);
                    Intent web = new Intent(Intent.ACTION_VIEW, webpage);
                    startActivity(web);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }, DataBaseManager.getAllNews());

        mNewsRecycler.setAdapter(mNewsAdapter);

        // A swipe only re-reads the local table; it does not contact the network.
        mNewsPage.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh(){
                mNewsAdapter.swapCursor(DataBaseManager.getAllNews());
                mNewsPage.setRefreshing(false);
            }
        });

        // Earlier listeners are removed first, so repeated visits do not stack listeners that
        // would each request the next page.
        mNewsRecycler.clearOnScrollListeners();
        mNewsRecycler.addOnScrollListener(new EndlessRecyclerOnScrollListener(){
            @Override
            public void onLoadMore(){
                mNewsAdapter.setLoadState(mNewsAdapter.LOADING);
                // Paging continues after the adapter's lastId. LOADING is set first so the
                // adapter can show its loading state while GetMoreNewsTask runs.
                URL getMoreNewsUrl = NetworkManager.buildUrlForMoreNewsQuery(mNewsAdapter.lastId, NEWS_PAGE_LOAD_ITEMS);
                new GetMoreNewsTask().execute(getMoreNewsUrl);
            }
        });

        Date d = new Date();
        // Uses the device's default locale and time zone, so the day boundary follows the device
        // clock.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");

        String today = f.format(d);

        // An empty news table triggers a full first load of NEWS_PAGE_LOAD_ITEMS items. Otherwise,
        // only news between the stored newsUpdateTime and today is requested, once per calendar day
        // unless the request fails, because both dates are "yyyy-MM-dd" strings compared for
        // equality and NewsUpdateTask stores today only when its request succeeds.
        Cursor allNews = DataBaseManager.getAllNews();
        if(allNews.getCount() == 0){
            new InitNewsUpdateTask().execute();
            // The news date is stored at once rather than after the task, but if the load fails
            // the table stays empty and the next visit retries, because the empty check comes
            // first.
            DataBaseManager.updateInformation(today, null, null, null);
        }else{
            Cursor info = DataBaseManager.getUpdateInformation();
            // A tag page can store news before any date is; with no stored date the first load
            // runs as for an empty table.
            String lastNewsUpdate = info.moveToFirst() ? info.getString(info.getColumnIndex("newsUpdateTime")) : null;

            if(lastNewsUpdate == null){
                new InitNewsUpdateTask().execute();
                DataBaseManager.updateInformation(today, null, null, null);
            }else if(!today.equals(lastNewsUpdate)){
                // Passes the stored date as the start of the range and today as its end, in that
                // order, matching NewsUpdateTask's argument order.
                new NewsUpdateTask().execute(lastNewsUpdate, today);
            }

            // Closed only here, inside the branch where it was opened.
            info.close();
        }
        allNews.close();

    }

    /**
     * First load for an empty news table: requests the first page of items and inserts them,
     * hiding the body meanwhile.
     */
    public class InitNewsUpdateTask extends AsyncTask<Void, Void, String>{

        @Override
        protected void onPreExecute(){
            progressBar.setVisibility(View.VISIBLE);
            bodyLayout.setVisibility(View.INVISIBLE);
        }

        @Override
        protected String doInBackground(Void... objects){

            // Asks for NEWS_PAGE_LOAD_ITEMS items, so a first load stores up to 6 articles.
            URL newsRequestUrl = NetworkManager.buildUrlForNewsQuery(NEWS_PAGE_LOAD_ITEMS);

            try{
                String newsResult = NetworkManager.getResponseFromHttpUrl(newsRequestUrl);

                ArrayList<DataScienceNews> newsList = JsonManager.ParseNewsListFrom(newsResult);

                for(int i = 0; i < newsList.size(); i++){
                    DataBaseManager.addDSSourceNews(newsList.get(i));
                }

            }catch(IOException ioException){
                ioException.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s){
            progressBar.setVisibility(View.GONE);
            bodyLayout.setVisibility(View.VISIBLE);
            // A fresh cursor is swapped in after the inserts, so the list shows the new rows even
            // if the request failed and nothing changed.
            mNewsAdapter.swapCursor(DataBaseManager.getAllNews());
        }

    }

    /**
     * Fetches news published between two "yyyy-MM-dd" dates given as start then end.
     */
    public class NewsUpdateTask extends AsyncTask<String, Void, String>{

        @Override
        protected void onPreExecute(){
            progressBar.setVisibility(View.VISIBLE);
            bodyLayout.setVisibility(View.INVISIBLE);
        }

        @Override
        protected String doInBackground(String... strings){

            // strings[0] is the stored last update date and strings[1] is today, as passed by
            // setNewsPage.
            URL newsRequestUrl = NetworkManager.buildUrlForNewsQueryByDate(strings[0], strings[1]);

            try{
                String newsResult = NetworkManager.getResponseFromHttpUrl(newsRequestUrl);

                ArrayList<DataScienceNews> newsList = JsonManager.ParseNewsListFrom(newsResult);

                for(int i = 0; i < newsList.size(); i++){
                    DataBaseManager.addDSSourceNews(newsList.get(i));
                }
                // The end of the range is stored by onPostExecute only when this request succeeds.
                return strings[1];

            }catch(IOException ioException){
                ioException.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s){
            // Only a successful fetch advances the stored news date, so a failed one is retried on
            // the next visit the same day.
            if(s != null) DataBaseManager.updateInformation(s, null, null, null);
            mNewsAdapter.swapCursor(DataBaseManager.getAllNews());
            progressBar.setVisibility(View.GONE);
            bodyLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Loads the next page after the adapter's lastId; it has no onPreExecute, so the body stays
     * visible during scrolling loads.
     */
    public class GetMoreNewsTask extends AsyncTask<URL, Void, String>{

        @Override
        protected String doInBackground(URL... urls){

            URL getMoreNewsUrl = urls[0];

            try{
                String newsResult = NetworkManager.getResponseFromHttpUrl(getMoreNewsUrl);

                // A null or empty body is skipped rather than parsed, so an empty page inserts
                // nothing.
                if(newsResult != null && !newsResult.equals("")){

                    ArrayList<DataScienceNews> newsList = JsonManager.ParseNewsListFrom(newsResult);

                    for(int i = 0; i < newsList.size(); i++){
                        DataBaseManager.addDSSourceNews(newsList.get(i));
                    }
                }

            }catch(IOException ioException){
                ioException.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s){
            // A fresh cursor is swapped in even when nothing was added.
            mNewsAdapter.swapCursor(DataBaseManager.getAllNews());
        }

    }

    /**
     * Mirrors setNewsPage for jobs, with JobDisplay opened on a tap and jobsUpdateTime as the
     * stored date.
     */
    private void setJobsPage(){

        messageText = new SpannableString(getString(R.string.jobs_message));
        messageText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.textOrange)), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        messageText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.textOrange)), 4, 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        messageText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.textOrange)), 13, 14, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        mTextMessage.setText(messageText);

        mHomePage.setVisibility(View.INVISIBLE);
        mNewsPage.setVisibility(View.INVISIBLE);
        mJobsPage.setVisibility(View.VISIBLE);
        mCallsPage.setVisibility(View.INVISIBLE);
        mMePage.setVisibility(View.INVISIBLE);
        mMePageImg.setVisibility(View.INVISIBLE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mJobsRecycler.setLayoutManager(layoutManager);

        mJobsAdapter = new JobsAdapter(MainFragment.this.getContext(), new JobsAdapter.ListItemClickListener(){
            @Override
            public void onListItemClick(long id){
                Context context = MainFragment.this.getContext();
                Class destinationClass = JobDisplay.class;
                Intent intent = new Intent(context, destinationClass);
                // The id is sent as a string extra, so JobDisplay receives "7" for id 7.
                intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(id));
                startActivity(intent);
            }
        }, DataBaseManager.getAllJobs());

        mJobsRecycler.setAdapter(mJobsAdapter);

        // As with news, a swipe only re-reads the local jobs table.
        mJobsPage.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh(){
                mJobsAdapter.swapCursor(DataBaseManager.getAllJobs());
                mJobsPage.setRefreshing(false);
            }
        });

        // Removed first so a return to this page keeps only one paging listener.
        mJobsRecycler.clearOnScrollListeners();
        mJobsRecycler.addOnScrollListener(new EndlessRecyclerOnScrollListener(){
            @Override
            public void onLoadMore(){
                // The loading state is set before the request so the adapter can show it while
                // GetMoreJobsTask runs.
                mJobsAdapter.setLoadState(mJobsAdapter.LOADING);
                URL getMoreJobsUrl = NetworkManager.buildUrlForMoreJobsQuery(mJobsAdapter.lastId, JOBS_PAGE_LOAD_ITEMS);
                new GetMoreJobsTask().execute(getMoreJobsUrl);
            }
        });

        Date d = new Date();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");

        String today = f.format(d);

        // This follows the same rule as the news page: first load when the jobs table is empty,
        // otherwise fetch the range from jobsUpdateTime to today once a day. On the first load the
        // date is stored before the task finishes; the end of a range only once it is fetched.
        Cursor allJobs = DataBaseManager.getAllJobs();
        if(allJobs.getCount() == 0){
            new InitJobsUpdateTask().execute();
            // The first-load date is stored in the jobs slot, which is the second argument.
            DataBaseManager.updateInformation(null, today, null, null);
        }else{
            Cursor info = DataBaseManager.getUpdateInformation();
            String lastJobsUpdate = info.moveToFirst() ? info.getString(info.getColumnIndex("jobsUpdateTime")) : null;

            if(lastJobsUpdate == null){
                new InitJobsUpdateTask().execute();
                DataBaseManager.updateInformation(null, today, null, null);
            }else if(!today.equals(lastJobsUpdate)){
                // Range start is the stored date and the end is today, the order JobsUpdateTask
                // reads them in.
                new JobsUpdateTask().execute(lastJobsUpdate, today);
            }

            info.close();
        }
        allJobs.close();

    }

    /**
     * First load for an empty jobs table, fetching JOBS_PAGE_LOAD_ITEMS items.
     */
    public class InitJobsUpdateTask extends AsyncTask<Void, Void, String>{

        @Override
        protected void onPreExecute(){
            progressBar.setVisibility(View.VISIBLE);
            bodyLayout.setVisibility(View.INVISIBLE);
        }

        @Override
        protected String doInBackground(Void... objects){

            URL jobsRequestUrl = NetworkManager.buildUrlForJobsQuery(JOBS_PAGE_LOAD_ITEMS);

            try{
                String jobsResult = NetworkManager.getResponseFromHttpUrl(jobsRequestUrl);

                ArrayList<DataScienceJob> jobsList = JsonManager.ParseJobListFrom(jobsResult);

                for(int i = 0; i < jobsList.size(); i++){
                    DataBaseManager.addDSSourceJobs(jobsList.get(i));
                }

            }catch(IOException ioException){
                ioException.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s){
            mJobsAdapter.swapCursor(DataBaseManager.getAllJobs());
            progressBar.setVisibility(View.GONE);
            bodyLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Fetches jobs between two dates and returns the end date only when the request succeeds.
     */
    public class JobsUpdateTask extends AsyncTask<String, Void, String>{

        @Override
        protected void onPreExecute(){
            progressBar.setVisibility(View.VISIBLE);
            bodyLayout.setVisibility(View.INVISIBLE);
        }

        @Override
        protected String doInBackground(String... strings){

            URL jobsRequestUrl = NetworkManager.buildUrlForJobsQueryByDate(strings[0], strings[1]);

            try{
                String jobsResult = NetworkManager.getResponseFromHttpUrl(jobsRequestUrl);

                ArrayList<DataScienceJob> jobsList = JsonManager.ParseJobListFrom(jobsResult);

                for(int i = 0; i < jobsList.size(); i++){
                    DataBaseManager.addDSSourceJobs(jobsList.get(i));
                }
                // The end of the range is stored by onPostExecute only when this request succeeds.
                return strings[1];

            }catch(IOException ioException){
                ioException.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s){
            // A null result leaves the stored jobs date unchanged, so the range is requested again
            // next time.
            if(s != null) DataBaseManager.updateInformation(null, s, null, null);
            mJobsAdapter.swapCursor(DataBaseManager.getAllJobs());
            progressBar.setVisibility(View.GONE);
            bodyLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Appends the next page of jobs after the adapter's lastId without showing the progress
     * overlay.
     */
    public class GetMoreJobsTask extends AsyncTask<URL, Void, String>{

        @Override
        protected String doInBackground(URL... urls){

            URL getMoreJobsUrl = urls[0];

            try{
                String jobsResult = NetworkManager.getResponseFromHttpUrl(getMoreJobsUrl);

                // An empty or null body inserts nothing, and the cursor is still refreshed
                // afterwards.
                if(jobsResult != null && !jobsResult.equals("")){

                    ArrayList<DataScienceJob> jobsList = JsonManager.ParseJobListFrom(jobsResult);

                    for(int i = 0; i < jobsList.size(); i++){
                        DataBaseManager.addDSSourceJobs(jobsList.get(i));
                    }
                }

            }catch(IOException ioException){
                ioException.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s){
            mJobsAdapter.swapCursor(DataBaseManager.getAllJobs());
        }

    }

    /**
     * Mirrors setNewsPage for calls, with CallDisplay opened on a tap and callsUpdateTime as the
     * stored date.
     */
    private void setCallsPage(){

        messageText = new SpannableString(getString(R.string.calls_message));
        messageText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.textOrange)), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        messageText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.textOrange)), 4, 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        messageText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.textOrange)), 13, 14, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        mTextMessage.setText(messageText);

        mHomePage.setVisibility(View.INVISIBLE);
        mNewsPage.setVisibility(View.INVISIBLE);
        mJobsPage.setVisibility(View.INVISIBLE);
        mCallsPage.setVisibility(View.VISIBLE);
        mMePage.setVisibility(View.INVISIBLE);
        mMePageImg.setVisibility(View.INVISIBLE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mCallsRecycler.setLayoutManager(layoutManager);

        mCallsAdapter = new CallsAdapter(MainFragment.this.getContext(), new CallsAdapter.ListItemClickListener(){
            @Override
            public void onListItemClick(long id){
                Context context = MainFragment.this.getContext();
                Class destinationClass = CallDisplay.class;
                Intent intent = new Intent(context, destinationClass);
                // The tapped id goes to CallDisplay as a string extra.
                intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(id));
                startActivity(intent);
            }
        }, DataBaseManager.getAllCalls());

        mCallsRecycler.setAdapter(mCallsAdapter);

        mCallsPage.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh(){
                mCallsAdapter.swapCursor(DataBaseManager.getAllCalls());
                mCallsPage.setRefreshing(false);
            }
        });

        // Clearing first keeps one paging listener however many times the page is visited.
        mCallsRecycler.clearOnScrollListeners();
        mCallsRecycler.addOnScrollListener(new EndlessRecyclerOnScrollListener(){
            @Override
            public void onLoadMore(){
                // The loading state is set before GetMoreCallsTask starts.
                mCallsAdapter.setLoadState(mCallsAdapter.LOADING);
                URL getMoreCallsUrl = NetworkManager.buildUrlForMoreCallsQuery(mCallsAdapter.lastId, CALLS_PAGE_LOAD_ITEMS);
                new GetMoreCallsTask().execute(getMoreCallsUrl);
            }
        });

        Date d = new Date();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");

        String today = f.format(d);

        // This follows the same rule as the news page: first load when the calls table is empty,
        // otherwise fetch the range from callsUpdateTime to today once a day. On the first load the
        // date is stored before the task finishes; the end of a range only once it is fetched.
        Cursor allCalls = DataBaseManager.getAllCalls();
        if(allCalls.getCount() == 0){
            new InitCallsUpdateTask().execute();
            // The first-load date is stored in the calls slot, the third argument.
            DataBaseManager.updateInformation(null, null, today, null);
        }else{
            Cursor info = DataBaseManager.getUpdateInformation();
            String lastCallsUpdate = info.moveToFirst() ? info.getString(info.getColumnIndex("callsUpdateTime")) : null;

            if(lastCallsUpdate == null){
                new InitCallsUpdateTask().execute();
                DataBaseManager.updateInformation(null, null, today, null);
            }else if(!today.equals(lastCallsUpdate)){
                // Stored date then today, matching the order CallsUpdateTask reads.
                new CallsUpdateTask().execute(lastCallsUpdate, today);
            }

            info.close();
        }
        allCalls.close();

    }

    /**
     * First load for an empty calls table, fetching CALLS_PAGE_LOAD_ITEMS items.
     */
    public class InitCallsUpdateTask extends AsyncTask<Void, Void, String>{

        @Override
        protected void onPreExecute(){
            progressBar.setVisibility(View.VISIBLE);
            bodyLayout.setVisibility(View.INVISIBLE);
        }

        @Override
        protected String doInBackground(Void... objects){

            URL callsRequestUrl = NetworkManager.buildUrlForCallsQuery(CALLS_PAGE_LOAD_ITEMS);

            try{
                String callsResult = NetworkManager.getResponseFromHttpUrl(callsRequestUrl);

                ArrayList<DataScienceCall> callsList = JsonManager.ParseCallListFrom(callsResult);

                for(int i = 0; i < callsList.size(); i++){
                    DataBaseManager.addDSSourceCalls(callsList.get(i));
                }

            }catch(IOException ioException){
                ioException.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s){
            mCallsAdapter.swapCursor(DataBaseManager.getAllCalls());
            progressBar.setVisibility(View.GONE);
            bodyLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Fetches calls between two dates; the end date is returned only on success.
     */
    public class CallsUpdateTask extends AsyncTask<String, Void, String>{

        @Override
        protected void onPreExecute(){
            progressBar.setVisibility(View.VISIBLE);
            bodyLayout.setVisibility(View.INVISIBLE);
        }

        @Override
        protected String doInBackground(String... strings){

            URL callsRequestUrl = NetworkManager.buildUrlForCallsQueryByDate(strings[0], strings[1]);

            try{
                String callsResult = NetworkManager.getResponseFromHttpUrl(callsRequestUrl);

                ArrayList<DataScienceCall> callsList = JsonManager.ParseCallListFrom(callsResult);

                for(int i = 0; i < callsList.size(); i++){
                    DataBaseManager.addDSSourceCalls(callsList.get(i));
                }
                // The end of the range is stored by onPostExecute only when this request succeeds.
                return strings[1];

            }catch(IOException ioException){
                ioException.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s){
            // Only success advances the stored calls date.
            if(s != null) DataBaseManager.updateInformation(null, null, s, null);
            mCallsAdapter.swapCursor(DataBaseManager.getAllCalls());
            progressBar.setVisibility(View.GONE);
            bodyLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Appends the next page of calls without showing the progress overlay.
     */
    public class GetMoreCallsTask extends AsyncTask<URL, Void, String>{

        @Override
        protected String doInBackground(URL... urls){

            URL getMoreCallsUrl = urls[0];

            try{
                String callsResult = NetworkManager.getResponseFromHttpUrl(getMoreCallsUrl);

                if(callsResult != null && !callsResult.equals("")){

                    ArrayList<DataScienceCall> callsList = JsonManager.ParseCallListFrom(callsResult);

                    for(int i = 0; i < callsList.size(); i++){
                        DataBaseManager.addDSSourceCalls(callsList.get(i));
                    }
                }

            }catch(IOException ioException){
                ioException.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s){
            mCallsAdapter.swapCursor(DataBaseManager.getAllCalls());
        }

    }

    /**
     * Shows the profile page, puts the stored user's name in the heading or opens Login, and
     * re-registers every button listener on each visit.
     */
    private void setMePage(){

        mTextMessage.setText(R.string.me_message);

        mHomePage.setVisibility(View.INVISIBLE);
        mNewsPage.setVisibility(View.INVISIBLE);
        mJobsPage.setVisibility(View.INVISIBLE);
        mCallsPage.setVisibility(View.INVISIBLE);
        mMePage.setVisibility(View.VISIBLE);
        mMePageImg.setVisibility(View.VISIBLE);

        Cursor profile = DataBaseManager.getUserInformation();
        // With no stored profile, Login is started but the method continues, so the buttons below
        // are still wired.
        if(profile.getCount() == 0){
            Context context = getContext();
            Class destinationClass = Login.class;
            Intent intentToLogin = new Intent(context, destinationClass);
            startActivity(intentToLogin);
        }else{
            profile.moveToFirst();
            String first = profile.getString(profile.getColumnIndex("firstName"));
            String last = profile.getString(profile.getColumnIndex("lastName"));
            // The heading shows the first and last name separated by one space, replacing
            // me_message.
            mTextMessage.setText(first + " " + last);
        }
        profile.close();

        mMePageContact.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                showContactDialog();
            }
        });

        mMePageUpgrade.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                showUpgradeDialog();
            }
        });

        mMePageLogOut.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Reads the profile again at tap time, since a login may have happened since the
                // page was shown.
                Cursor info = DataBaseManager.getUserInformation();
                if(info.getCount() == 0) Toast.makeText(getContext(), "Please sign in first!", Toast.LENGTH_LONG).show();
                else {
                    DataBaseManager.removeUserInformation();
                    // Resets the heading to the fixed text only if the profile page is still
                    // showing.
                    if(mMePage.getVisibility() == View.VISIBLE) mTextMessage.setText("Me");
                    Toast.makeText(getContext(), "Successfully log out!", Toast.LENGTH_LONG).show();
                }
                info.close();
            }
        });

        mMePageCache.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                showCacheDialog();
            }
        });

        // All three record buttons open Record, choosing its list with the extra "history",
        // "calls" or "jobs".
        mMePageHistory.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Context context = getContext();
                Class destinationClass = Record.class;
                Intent intentToDisplayRecord = new Intent(context, destinationClass);
                intentToDisplayRecord.putExtra(Intent.EXTRA_TEXT, "history");
                startActivity(intentToDisplayRecord);
            }
        });

        mMePageCalls.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Context context = getContext();
                Class destinationClass = Record.class;
                Intent intentToDisplayRecord = new Intent(context, destinationClass);
                intentToDisplayRecord.putExtra(Intent.EXTRA_TEXT, "calls");
                startActivity(intentToDisplayRecord);
            }
        });

        mMePageJobs.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Context context = getContext();
                Class destinationClass = Record.class;
                Intent intentToDisplayRecord = new Intent(context, destinationClass);
                intentToDisplayRecord.putExtra(Intent.EXTRA_TEXT, "jobs");
                startActivity(intentToDisplayRecord);
            }
        });

    }

    /**
     * Builds a new dialog on each open; each ticked box empties one local table, and an emptied
     * table makes its page do a first load on the next visit.
     */
    private void showCacheDialog(){
        cacheDialog = new Dialog(getContext(), R.style.CacheDialogStyle);
        cacheView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_cache_clear, null);

        clearNews = cacheView.findViewById(R.id.clear_news);
        clearJobs = cacheView.findViewById(R.id.clear_jobs);
        clearCalls = cacheView.findViewById(R.id.clear_calls);
        clearButton = cacheView.findViewById(R.id.cache_clear_button);
        cancelButton = cacheView.findViewById(R.id.cancel_button);

        clearButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                if(clearNews.isChecked()) DataBaseManager.removeAllNews();
                if(clearJobs.isChecked()) DataBaseManager.removeAllJobs();
                if(clearCalls.isChecked()) DataBaseManager.removeAllCalls();
                // The toast and dismiss happen even when no box is ticked.
                Toast.makeText(getContext(), "Clear Finished!", Toast.LENGTH_LONG).show();
                cacheDialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                cacheDialog.dismiss();
            }
        });

        // The display size is read to size the dialog relative to the screen.
        WindowManager m = getActivity().getWindowManager();
        Display d = m.getDefaultDisplay();

        // The content is set before the window is adjusted, and the attributes are applied before
        // show.
        cacheDialog.setContentView(cacheView);
        Window dialogWindow = cacheDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // With centre gravity this shifts the dialog 20 pixels along y from its centred position.
        lp.y = 20;
        // The product is truncated by the cast: a 1080-pixel display gives 864, and 1081 gives
        // 864.8, stored as 864.
        lp.width = (int) (d.getWidth() * 0.8);

        dialogWindow.setAttributes(lp);
        cacheDialog.show();
    }

    /**
     * Shows a fresh contact dialog centred and offset by 20 pixels on y; it wires no listeners, so
     * its width comes from the style.
     */
    private void showContactDialog(){
        contactDialog = new Dialog(getContext(), R.style.ContactDialogStyle);
        contactView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_contact, null);
        contactDialog.setContentView(contactView);

        Window dialogWindow = contactDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 20;

        dialogWindow.setAttributes(lp);
        contactDialog.show();
    }

    /**
     * Binds the dialog's views into fields before starting GetUpgradeInfoTask, whose callbacks use
     * those fields, so they must be assigned before execute.
     */
    private void showUpgradeDialog(){
        upgradeDialog = new Dialog(getContext(), R.style.ContactDialogStyle);
        upgradeView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_upgrade, null);

        upgradeDialog.setContentView(upgradeView);

        upgradeProgress = upgradeView.findViewById(R.id.upgrade_progress);
        upgradeBlock = upgradeView.findViewById(R.id.upgrade_block);
        currentVersion = upgradeView.findViewById(R.id.current_version);
        latestVersion = upgradeView.findViewById(R.id.latest_version);
        upgradeInfo = upgradeView.findViewById(R.id.upgrade_info);
        upgradeButtons = upgradeView.findViewById(R.id.upgrade_buttons);
        upgradeNow = upgradeView.findViewById(R.id.get_upgrade);
        cancelUpgrade = upgradeView.findViewById(R.id.cancel_upgrade);

        upgradeNow.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                try{
                    // upgradeUrl is null until a successful query, and then Uri.parse throws; that
                    // is caught and logged, and the dialog is dismissed either way.
                    Uri webpage = Uri.parse(upgradeUrl);
                    Intent upgrade = new Intent(Intent.ACTION_VIEW, webpage);
                    startActivity(upgrade);
                }catch(Exception e){
                    e.printStackTrace();
                }
                upgradeDialog.dismiss();
            }
        });

        cancelUpgrade.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                upgradeDialog.dismiss();
            }
        });

        // Found before the task starts because onPreExecute hides it.
        extraInfo = upgradeView.findViewById(R.id.extra_info);

        Window dialogWindow = upgradeDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 20;

        dialogWindow.setAttributes(lp);
        upgradeDialog.show();

        // Started after show, so the dialog is on screen with its spinner while the query runs.
        new GetUpgradeInfoTask().execute();

    }

    // Result is "status;versions[;info;date;url;compat]": 0 = unavailable, 1 = up to date, 2 = upgrade available
    private class GetUpgradeInfoTask extends AsyncTask<Void, Void, String>{

        @Override
        protected void onPreExecute(){
            // Shows only the spinner until the result arrives, hiding both the details block and
            // the message line.
            upgradeProgress.setVisibility(View.VISIBLE);
            upgradeBlock.setVisibility(View.GONE);
            extraInfo.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(Void... objects){
            URL upgradeInfoRequestUrl = NetworkManager.buildUrlForUpgradeQuery();

            try{
                String upgradeInfoResult = NetworkManager.getResponseFromHttpUrl(upgradeInfoRequestUrl);

                JSONObject upgradeInfoObject = new JSONObject(upgradeInfoResult);
                // The code field is compared as a string; any value other than "ok" returns the
                // unavailable result "0;-".
                if(String.valueOf(upgradeInfoObject.get("code")).equals("ok")){
                    JSONObject responseUpgradeInfo = new JSONObject(String.valueOf(upgradeInfoObject.get("object")));
                    int versionCode = Integer.parseInt(String.valueOf(responseUpgradeInfo.get("versionCode")));
                    String versionName = String.valueOf(responseUpgradeInfo.get("versionName"));
                    String upgradeDate = String.valueOf(responseUpgradeInfo.get("upgradeDate"));
                    String upgradeInfo = String.valueOf(responseUpgradeInfo.get("upgradeInfo"));
                    // Stored in the static field before the version comparison, so it is set even
                    // when no upgrade is offered.
                    upgradeUrl = String.valueOf(responseUpgradeInfo.get("upgradeUrl"));
                    String lastCompatVersion = String.valueOf(responseUpgradeInfo.get("lastCompatVersion"));

                    // A versionCode of 30 or less gives "1;0.3.0"; 31 with versionName "0.4.0"
                    // gives "2;0.3.0-0.4.0;" followed by the info, date, url and compat fields
                    // joined with semicolons.
                    if(30 >= versionCode) return "1;0.3.0";
                    else return "2;0.3.0-" + versionName + ";" + upgradeInfo + ";" + upgradeDate + ";" + upgradeUrl + ";" + lastCompatVersion;
                }else{
                    return "0;-";
                }

            }catch(IOException ioException){
                ioException.printStackTrace();
            }catch(JSONException e){
                e.printStackTrace();
            }

            // Reached only after a caught exception, giving the same unavailable result as a
            // non-ok code.
            return "0;-";
        }

        @Override
        protected void onPostExecute(String s){
            upgradeProgress.setVisibility(View.GONE);
            // "0;-" splits to ["0", "-"] and "1;0.3.0" to ["1", "0.3.0"], so index 1 always
            // exists.
            String[] res = s.split(";");

            if(res[0].equals("0")){
                extraInfo.setVisibility(View.VISIBLE);
                extraInfo.setText("Upgrade Information Unavailable");
            }else if(res[0].equals("1")){
                upgradeBlock.setVisibility(View.VISIBLE);
                upgradeInfo.setText("This is already the latest version.");
                // Both version lines show the same string when already up to date.
                currentVersion.setText(res[1]);
                latestVersion.setText(res[1]);
                // Buttons are hidden only for up to date; for status 2 they keep their layout
                // visibility.
                upgradeButtons.setVisibility(View.GONE);
                extraInfo.setVisibility(View.GONE);
            }else if(res[0].equals("2")){
                upgradeBlock.setVisibility(View.VISIBLE);
                upgradeInfo.setText(res[2]);
                // "0.3.0-0.4.0" splits to ["0.3.0", "0.4.0"], giving the current and latest
                // versions.
                String[] versions = res[1].split("-");
                currentVersion.setText(versions[0]);
                latestVersion.setText(versions[1]);
                extraInfo.setVisibility(View.GONE);
            }

        }

    }

    /**
     * This method fills the static news fields from the local table, or starts a network lookup
     * when the id is not stored. It returns whether the id was stored.
     */
    private boolean acquireNewsDetails(long id){

        // Looks up the id in the local news table first.
        Cursor detail = DataBaseManager.getNewsDetailByID(id);

        if(detail.getCount() > 0){
            detail.moveToFirst();

            newsArticleID = detail.getLong(detail.getColumnIndex("articleID"));
            newsTitle = detail.getString(detail.getColumnIndex("title"));
            newsDate = detail.getString(detail.getColumnIndex("pubDate"));
            // Author and source are joined with a comma and space, as "A, B".
            newsSource = detail.getString(detail.getColumnIndex("author")) + ", " + detail.getString(detail.getColumnIndex("source"));
            newsSourceUrl = detail.getString(detail.getColumnIndex("sourceUrl"));
            // Tags are stored as one comma-separated string; "a,b" yields two tags, each recorded
            // through addTag with the kind "News".
            newsTags = detail.getString(detail.getColumnIndex("tags")).split(",");

            for(int i = 0; i < newsTags.length; i++){
                DataBaseManager.addTag(newsTags[i], "News");
            }

        }else{
            // The context is passed so the task can open the page after this method has returned.
            new NewsQueryTask(id, getContext()).execute();
        }

        // The count is read before the cursor is closed, since the cursor cannot be used after
        // close.
        boolean stored = detail.getCount() > 0;
        detail.close();
        return stored;
    }

    /**
     * This class is static, writes the shared static news fields and opens the article's page. It
     * holds no reference to the fragment or its views, only the context that starts the page.
     */
    public static class NewsQueryTask extends AsyncTask<Void, Void, String>{

        /**
         * The article id to fetch, fixed at construction.
         */
        private long id;
        /**
         * Used only to start the viewing activity once the article arrives.
         */
        private Context context;

        public NewsQueryTask(long id, Context context){
            this.id = id;
            this.context = context;
        }

        @Override
        protected String doInBackground(Void... objects){

            URL newsRequestUrl = NetworkManager.buildUrlForNewsQueryByID(id);

            try{
                // Returns the raw body; parsing and the static field writes happen on the UI
                // thread in onPostExecute.
                return NetworkManager.getResponseFromHttpUrl(newsRequestUrl);
            }catch(IOException ioException){
                ioException.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s){

            // A failed request yields null, and nothing is filled or opened.
            if(s == null) return;

            try{
                JSONObject result = new JSONObject(s);
                // Only an "ok" response fills the fields and opens the page; any other code leaves
                // the previous values in place.
                if(String.valueOf(result.get("code")).equals("ok")){
                    JSONObject newsObject = new JSONObject(result.getString("object"));
                    newsArticleID = newsObject.getLong("id");
                    newsTitle = newsObject.getString("title");
                    newsDate = newsObject.getString("pubDate");
                    newsSource = newsObject.getString("author") + ", " + newsObject.getString("source");
                    newsSourceUrl = newsObject.getString("sourceUrl");
                    // Tags are split here as in acquireNewsDetails, but they are not passed to
                    // addTag.
                    newsTags = newsObject.getString("tags").split(",");
                    // The fields are written before the page is started, so they already describe
                    // this article when it opens.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(newsSourceUrl)));
                }

            }catch(JSONException | ActivityNotFoundException e){
                e.printStackTrace();
            }

        }

    }

}
