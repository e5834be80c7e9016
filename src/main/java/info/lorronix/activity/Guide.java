/*
 * Hosts a left drawer menu whose seven rows each swap one content fragment into the same frame. It
 * also creates the database helpers and the options menu that opens the recommend and search
 * screens. onCreate binds the drawer, wires every row to one click listener, creates the helpers,
 * may start a background request for an id, and then adds the home fragment. A click on a
 * different row clears all row highlights and hides every fragment created so far in one
 * transaction. It then adds or shows the chosen fragment, so each fragment is built once and kept
 * afterwards. currentSelectItem remembers the chosen row, so repeat clicks on it do nothing.
 */
package info.lorronix.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import info.lorronix.R;
import info.lorronix.database.DataHelper;
import info.lorronix.database.RecommendHelper;
import info.lorronix.database.RecordHelper;
import info.lorronix.database.RegisteredHelper;
import info.lorronix.database.TagsHelper;
import info.lorronix.database.UserHelper;
import info.lorronix.fragment.AboutUsFragment;
import info.lorronix.fragment.ActivitiesFragment;
import info.lorronix.fragment.EducationFragment;
import info.lorronix.fragment.MainFragment;
import info.lorronix.fragment.OverviewFragment;
import info.lorronix.fragment.ResourcesFragment;
import info.lorronix.fragment.ScientistsFragment;
import info.lorronix.manager.DataBaseManager;
import info.lorronix.manager.NetworkManager;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Guide activity page which choose the channels user wants
 */
public class Guide extends AppCompatActivity {
    // database helpers
    public static DataHelper dataHelper;
    public static RecordHelper recordHelper;
    public static UserHelper userHelper;
    public static RecommendHelper recommendHelper;
    public static TagsHelper tagsHelper;
    public static RegisteredHelper registeredHelper;
    //user's choice, only select currentSelectItem
    private int currentSelectItem = R.id.left_home;
    /**
     * Found first in onCreate, because both the drawerListener callback and the row click listener
     * open or close the drawer through this field.
     */
    private DrawerLayout mDrawerLayout;
    //fragment corresponding to left menu
    private MainFragment mMainFragment;
    private OverviewFragment mOverviewFragment;
    private ActivitiesFragment mActivitiesFragment;
    private EducationFragment mEducationFragment;
    private ResourcesFragment mResourcesFragment;
    private ScientistsFragment mScientistFragment;
    private AboutUsFragment mAboutUsFragment;
    //left menu
    private RelativeLayout mLeftHome;
    private RelativeLayout mLeftOverview;
    private RelativeLayout mLeftActivities;
    private RelativeLayout mLeftEducation;
    private RelativeLayout mLeftResources;
    private RelativeLayout mLeftScientists;
    private RelativeLayout mLeftAboutUs;

    /**
     * make sure the left menu open
     */
    private MainDrawerListener drawerListener = new MainDrawerListener() {
        // Handed to every MainFragment built here, so the home fragment can open the drawer
        // through this callback without holding the DrawerLayout itself.
        @Override
        public void open() {
            // Uses the same gravity value that the row click listener passes to closeDrawer, so
            // both act on the same drawer.
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No saved fragments are restored: this onCreate builds the home fragment and the fields
        // that track the shown page afresh, so a recreated Guide starts on home like a new one.
        super.onCreate(null);
        setContentView(R.layout.activity_guide);

        // The drawer and the menu rows must be bound before anything can open or close the drawer
        // or highlight a row.
        mDrawerLayout = findViewById(R.id.drawer_layout);
        initLeftMenu();
        setTitle();
        // setDataBase runs before getID because getID reads its cursors through DataBaseManager,
        // which setDataBase sets up after creating the helpers.
        setDataBase();
        getID();

        // Only the home fragment is created eagerly. changeFragment relies on mMainFragment being
        // non-null here, so picking home later shows this instance instead of adding a second
        // copy.
        mMainFragment = new MainFragment(drawerListener);
        getSupportFragmentManager().beginTransaction().add(R.id.content_frame, mMainFragment).commit();//show home page in default
    }

    /**
     * inital left menu
     */
    private void initLeftMenu() {
        // Each row is cast to RelativeLayout, so the layout must use that type for these ids or
        // the cast throws.
        mLeftHome = findViewById(R.id.left_home);
        mLeftOverview = findViewById(R.id.left_overview);
        mLeftActivities = findViewById(R.id.left_activities);
        mLeftEducation = findViewById(R.id.left_education);
        mLeftResources = findViewById(R.id.left_resources);
        mLeftScientists = findViewById(R.id.left_scientists);
        mLeftAboutUs = findViewById(R.id.left_about_us);

        // All seven rows share one listener, which tells them apart by view id.
        mLeftHome.setOnClickListener(onLeftMenuClickListener);
        mLeftOverview.setOnClickListener(onLeftMenuClickListener);
        mLeftActivities.setOnClickListener(onLeftMenuClickListener);
        mLeftEducation.setOnClickListener(onLeftMenuClickListener);
        mLeftResources.setOnClickListener(onLeftMenuClickListener);
        mLeftScientists.setOnClickListener(onLeftMenuClickListener);
        mLeftAboutUs.setOnClickListener(onLeftMenuClickListener);

        // Home starts highlighted to match the initial value of currentSelectItem and the fragment
        // added in onCreate.
        mLeftHome.setSelected(true);
    }

    /**
     * left menu onclick listener
     */
    private View.OnClickListener onLeftMenuClickListener = new View.OnClickListener() {
        // A click on the row that is already current is ignored, so no transaction is built and
        // the drawer stays open.
        @Override
        public void onClick(View v) {
            // wheather new fragment has been choiced
            if (currentSelectItem != v.getId()) {
                currentSelectItem = v.getId();
                // Clearing all seven highlights first means exactly one row is selected after the
                // switch below.
                noItemSelect();

                // change content fragment
                changeFragment(v.getId());

                // left menu change style
                switch (v.getId()) {
                    case R.id.left_home:
                        mLeftHome.setSelected(true);
                        break;
                    case R.id.left_overview:
                        mLeftOverview.setSelected(true);
                        break;
                    case R.id.left_activities:
                        mLeftActivities.setSelected(true);
                        break;
                    case R.id.left_education:
                        mLeftEducation.setSelected(true);
                        break;
                    case R.id.left_resources:
                        mLeftResources.setSelected(true);
                        break;
                    case R.id.left_scientists:
                        mLeftScientists.setSelected(true);
                        break;
                    case R.id.left_about_us:
                        mLeftAboutUs.setSelected(true);
                        break;
                    default:
                        break;
                }

                // close left menu
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            }
        }
    };

    /**
     * @param id which fragment
     */
    private void changeFragment(int id) {
        // All hides and the single add or show go into one transaction, so the swap is applied
        // together when committed.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        //clean all fragment
        hideFragments(transaction);

        // change fragment
        if (id == R.id.left_home) {
            // A null field means this screen was never opened. It is created and added once; later
            // visits only show the kept instance, so its view state survives switching.
            if (mMainFragment == null) {
                // Gets the same drawerListener as the instance built in onCreate.
                mMainFragment = new MainFragment(drawerListener);
                transaction.add(R.id.content_frame, mMainFragment);
            } else {
                transaction.show(mMainFragment);
            }
        } else if (id == R.id.left_overview) {
            if (mOverviewFragment == null) {
                mOverviewFragment = new OverviewFragment();
                transaction.add(R.id.content_frame, mOverviewFragment);
            } else {
                transaction.show(mOverviewFragment);
            }
        } else if (id == R.id.left_activities) {
            if (mActivitiesFragment == null) {
                mActivitiesFragment = new ActivitiesFragment();
                transaction.add(R.id.content_frame, mActivitiesFragment);
            } else {
                transaction.show(mActivitiesFragment);
            }
        } else if (id == R.id.left_education) {
            if (mEducationFragment == null) {
                mEducationFragment = new EducationFragment();
                transaction.add(R.id.content_frame, mEducationFragment);
            } else {
                transaction.show(mEducationFragment);
            }
        } else if (id == R.id.left_resources) {
            if (mResourcesFragment == null) {
                mResourcesFragment = new ResourcesFragment();
                transaction.add(R.id.content_frame, mResourcesFragment);
            } else {
                transaction.show(mResourcesFragment);

            }
        } else if (id == R.id.left_scientists) {
            if (mScientistFragment == null) {
                mScientistFragment = new ScientistsFragment();
                transaction.add(R.id.content_frame, mScientistFragment);
            } else {
                transaction.show(mScientistFragment);
            }
        } else if (id == R.id.left_about_us) {
            if (mAboutUsFragment == null) {
                mAboutUsFragment = new AboutUsFragment();
                transaction.add(R.id.content_frame, mAboutUsFragment);
            } else {
                transaction.show(mAboutUsFragment);
            }
        }
        // commit even if the state is already saved, avoid unexpected error
        transaction.commitAllowingStateLoss();
    }

    /**
     * @param transaction transaction in which every created fragment is hidden
     */
    private void hideFragments(FragmentTransaction transaction) {
        // Only fragments already created are hidden; a null one was never added, so there is
        // nothing to hide.
        if (mMainFragment != null) {
            transaction.hide(mMainFragment);
        }
        if (mOverviewFragment != null) {
            transaction.hide(mOverviewFragment);
        }
        if (mActivitiesFragment != null) {
            transaction.hide(mActivitiesFragment);
        }
        if (mEducationFragment != null) {
            transaction.hide(mEducationFragment);
        }
        if (mResourcesFragment != null) {
            transaction.hide(mResourcesFragment);
        }
        if (mScientistFragment != null) {
            transaction.hide(mScientistFragment);
        }
        if (mAboutUsFragment != null) {
            transaction.hide(mAboutUsFragment);
        }
    }

    /**
     * remove style of all items in left meum
     */
    private void noItemSelect() {
        // Called from the click listener before the chosen row is set, so only the newly chosen
        // row ends up selected.
        mLeftHome.setSelected(false);
        mLeftOverview.setSelected(false);
        mLeftActivities.setSelected(false);
        mLeftEducation.setSelected(false);
        mLeftResources.setSelected(false);
        mLeftScientists.setSelected(false);
        mLeftAboutUs.setSelected(false);
    }

    /**
     * set title
     */
    private void setTitle() {
        // getSupportActionBar is used without a null check, so the activity theme must provide an
        // action bar.
        getSupportActionBar().setTitle(R.string.welcome_title);
    }

    /**
     * inital the database helpers
     */
    private void setDataBase() {
        // The helpers are public static and reassigned on every onCreate, so they always hold the
        // ones built with the latest Guide as their context.
        dataHelper = new DataHelper(this);
        recordHelper = new RecordHelper(this);
        userHelper = new UserHelper(this);
        recommendHelper = new RecommendHelper(this);
        tagsHelper = new TagsHelper(this);
        registeredHelper = new RegisteredHelper(this);
        // DataBaseManager.initial() is called only after all six helpers are assigned.
        DataBaseManager.initial();
    }

    /**
     * Inflates the options menu
     *
     * @param menu The options menu in which you inflate the menu
     * @return true Return true so Android shows options menu items
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The discover menu supplies the recommend and search items handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.discover, menu);
        return true;
    }

    /**
     * @param item menu items
     * @return Boolean Return true to display the item as the selected item
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item starts its screen and returns true; any other item falls through to
        // the default handling.
        switch (item.getItemId()) {
            case R.id.menu_recommend:
                startActivity(new Intent(this, Recommend.class));
                return true;
            case R.id.menu_search:
                startActivity(new Intent(this, Search.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Requests an id for an unregistered user when neither user information nor an
     * unregistered id is stored yet
     */
    private void getID() {
        // Both cursors are closed at the end whatever the outcome, so no cursor stays open after
        // this check.
        Cursor cursor = DataBaseManager.getUserInformation();
        Cursor unRegisteredCursor = DataBaseManager.getUnRegisteredId();
        // The request is made only when neither a stored user nor a stored unregistered id exists,
        // or the stored id is the "-1" of a failed request. Once a real id is stored, later
        // launches skip it.
        if (cursor.getCount() == 0 && (!unRegisteredCursor.moveToFirst()
                || "-1".equals(unRegisteredCursor.getString(unRegisteredCursor.getColumnIndex("userId"))))) {
            // The task runs off the main thread and writes its result in onPostExecute, so the id
            // is not stored yet when this method returns.
            new IDTask().execute();
        }
        cursor.close();
        unRegisteredCursor.close();
    }

    /**
     * This task gets an id from the server and stores it in the database as the unregistered user id.
     */
    private class IDTask extends AsyncTask<Void, Void, String> {
        // Class for calling API in background thread and get the id
        @Override
        protected String doInBackground(Void... voids) {
            // "-1" indicates there is problem with get the results from the API
            String id = "-1";
            // Any IOException or JSONException below leaves id at "-1".
            URL idUrl = NetworkManager.buildUrlForUnregisteredIdQuery();
            try {
                String results = NetworkManager.getResponseFromHttpUrl(idUrl);
                JSONObject jsonObject = new JSONObject(results);
                // The value under msg is turned into text with String.valueOf, so a numeric id
                // such as 42 becomes "42".
                id = String.valueOf(jsonObject.get("msg"));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return id;
        }

        /**
         * Runs on the main thread and stores the returned text as is, including "-1" when the
         * request or parsing failed; getID asks again on the next launch then.
         */
        @Override
        protected void onPostExecute(String id) {
            // store the id as the unregistered user id
            DataBaseManager.setUnRegisteredId(1, 0, id);
        }
    }

    /**
     * Lets a fragment ask the hosting activity to open its drawer; Guide's implementation is the
     * drawerListener field.
     */
    public interface MainDrawerListener {
        void open();
    }
}
