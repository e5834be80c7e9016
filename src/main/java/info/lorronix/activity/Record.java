package info.lorronix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import info.lorronix.R;
import info.lorronix.adapter.RecordAdapter;
import info.lorronix.manager.DataBaseManager;

/**
 * Lists the browsing history, the saved jobs or the saved calls, chosen by EXTRA_TEXT "history",
 * "jobs" or "calls"; a row opens the job or call it records.
 */
public class Record extends AppCompatActivity {

    private RecyclerView mRecordRecycler;
    private RecordAdapter mRecordAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        mRecordRecycler = findViewById(R.id.record_recycler);
        mRecordRecycler.setLayoutManager(new LinearLayoutManager(this));

        String kind = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        String title;
        // Record types of RecordAdapter: 0 browsing history, 1 saved jobs, 2 saved calls.
        if ("jobs".equals(kind)) {
            title = "Saved Jobs";
            mRecordAdapter = new RecordAdapter(null, DataBaseManager.getAllSavedJobs(), null, 1, mClickListener);
        } else if ("calls".equals(kind)) {
            title = "Saved Calls";
            mRecordAdapter = new RecordAdapter(null, null, DataBaseManager.getAllSavedCalls(), 2, mClickListener);
        } else {
            title = "History";
            mRecordAdapter = new RecordAdapter(DataBaseManager.getAllBrowsingHistory(), null, null, 0, mClickListener);
        }
        mRecordRecycler.setAdapter(mRecordAdapter);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(title);
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Rows carry the type "Jobs" or "Calls" (as JobDisplay and CallDisplay record them); the id
     * is passed on as text.
     */
    private RecordAdapter.ListItemClickListener mClickListener = new RecordAdapter.ListItemClickListener() {
        @Override
        public void onListItemClick(long articleID, String type) {
            Intent intent;
            if ("Jobs".equals(type)) {
                intent = new Intent(Record.this, JobDisplay.class);
            } else if ("Calls".equals(type)) {
                intent = new Intent(Record.this, CallDisplay.class);
            } else {
                return;
            }
            intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(articleID));
            startActivity(intent);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
