package info.lorronix.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import info.lorronix.R;

/**
 * Cursor-backed list of jobs with one extra footer row after the last job, used as a load-more
 * indicator.
 */
public class JobsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int TYPE_ITEM = 1;
    private final int TYPE_FOOTER = 2;

    /**
     * Load states for setLoadState; the field starts at 2, which is LOADING_COMPLETE.
     */
    public final int LOADING = 1;
    public final int LOADING_COMPLETE = 2;
    public final int LOADING_END = 3;
    // Current load state
    private int loadState = LOADING_COMPLETE;
    /**
     * Smallest articleID seen in any bind so far, or -1 before the first bind; it only ever moves
     * downward.
     */
    public long lastId = -1;

    private Context mContext;
    // Handles clicks on list items
    final private ListItemClickListener mOnClickListener;
    // Jobs cursor to send the job data to the view holder
    private Cursor mJobsCursor;

    public JobsAdapter(Context context, ListItemClickListener listener, Cursor cursor) {
        mContext = context;
        mOnClickListener = listener;
        mJobsCursor = cursor;
    }

    @Override
    // Inflate the correct list item design (item_job) and create it view holder
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_ITEM) {
            Context context = viewGroup.getContext();
            View view = LayoutInflater.from(context).inflate(R.layout.item_job, viewGroup, false);
            return new DsJobsViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.block_pull_to_load_more, viewGroup, false);
            return new FootViewHolder(view);
        }
        // Only TYPE_ITEM and TYPE_FOOTER are produced by getItemViewType, so this branch is not
        // reached.
        return null;
    }

    @Override
    // Binds the data to the list item (called on by the view holder)
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FootViewHolder) {
            FootViewHolder footViewHolder = (FootViewHolder) holder;
            // Complete keeps the footer's space with INVISIBLE; end collapses it with GONE. Any
            // other state value leaves the last visibility as it was.
            switch (loadState) {
                case LOADING:
                    footViewHolder.pbLoading.setVisibility(View.VISIBLE);
                    footViewHolder.tvLoading.setVisibility(View.VISIBLE);
                    break;
                case LOADING_COMPLETE:
                    footViewHolder.pbLoading.setVisibility(View.INVISIBLE);
                    footViewHolder.tvLoading.setVisibility(View.INVISIBLE);
                    break;
                case LOADING_END:
                    footViewHolder.pbLoading.setVisibility(View.GONE);
                    footViewHolder.tvLoading.setVisibility(View.GONE);
                    break;
            }
        } else if (holder instanceof DsJobsViewHolder) {
            DsJobsViewHolder viewHolder = (DsJobsViewHolder) holder;

            // Values for columns in mJobsCursor
            long articleId = 0;
            String title = "";
            String source = "";
            String city = "";
            String country = "";
            String pubDate = "";
            String tags = "";

            // Check if the position value is inside the bounds of the jobs cursor
            if (!mJobsCursor.moveToPosition(position)) {
                // If not then return immediately
                return;
            }

            // Get the necessary values from the jobs cursor
            articleId = mJobsCursor.getLong(mJobsCursor.getColumnIndex("articleID"));
            title = mJobsCursor.getString(mJobsCursor.getColumnIndex("title"));
            pubDate = mJobsCursor.getString(mJobsCursor.getColumnIndex("pubDate"));
            // The employer column is shown in the source field.
            source = mJobsCursor.getString(mJobsCursor.getColumnIndex("employer"));
            tags = mJobsCursor.getString(mJobsCursor.getColumnIndex("tags"));
            city = mJobsCursor.getString(mJobsCursor.getColumnIndex("city"));
            country = mJobsCursor.getString(mJobsCursor.getColumnIndex("country"));

            // Check and update the lastId
            if (lastId == -1) {
                // Only rows that have actually been bound count, so lastId reflects what has been
                // scrolled into view, not the whole cursor.
                lastId = articleId;
            } else if (articleId < lastId) {
                lastId = articleId;
            }

            // Set the values of the view holder from the cursor columns
            viewHolder.itemView.setTag(articleId);

            viewHolder.mJobsTitle.setText(title);
            viewHolder.mJobsDate.setText(pubDate);
            viewHolder.mJobsSource.setText(source);
            // The comma is always inserted, so empty parts still show, for example ", Germany".
            viewHolder.mJobsLoc.setText(city + ", " + country);

            // Get the tags in an array
            String[] tagArray = tags.split(",");
            tags = "";
            if (tagArray.length > 0) {
                // Create a long string with all the tags separated by " | "
                tags = "Tags: " + tagArray[0];
                for (int i = 1; i < tagArray.length; i++) {
                    tags += " | " + tagArray[i];
                }
            }
            viewHolder.mJobsTags.setText(tags);
        }
    }

    @Override
    // Returns the number of items to display in the list
    public int getItemCount() {
        // Plus one for the footer row, so the list has one row even when the cursor is empty.
        return (mJobsCursor == null ? 0 : mJobsCursor.getCount()) + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the very last position is the footer; all earlier positions map one to one onto
        // cursor rows.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;

        }
    }

    /**
     * Swaps the cursor used by this adapter once the query is finished.
     */
    public void swapCursor(Cursor cursor) {
        // Always close the previous mCursor first
        if (mJobsCursor != null) mJobsCursor.close();
        // The previous cursor is closed before the new one is stored, so the caller must not use
        // it afterwards. Passing null leaves only the footer, and the list is refreshed either way.
        mJobsCursor = cursor;
        this.notifyDataSetChanged();
    }

    /**
     * Changes the state of the load more footer to indicate to the user to reload for
     * more articles.
     */
    public void setLoadState(int loadState) {
        this.loadState = loadState;
        // Refreshes the whole list, not just the footer, so every visible row rebinds and may
        // update lastId again.
        notifyDataSetChanged();
    }

    /**
     * Footer view, to show the load more item on bottom of the list.
     */
    private class FootViewHolder extends RecyclerView.ViewHolder {

        ProgressBar pbLoading;
        TextView tvLoading;

        FootViewHolder(View view) {
            super(view);
            pbLoading = view.findViewById(R.id.pb_loading);
            tvLoading = view.findViewById(R.id.tv_loading);
        }
    }

    // Interface to handle clicks in the ds jobs list
    public interface ListItemClickListener {
        void onListItemClick(long articleId);
    }

    // ViewHolder to display each job item
    public class DsJobsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        // Fields to display different components of the job item
        private TextView mJobsTitle;
        private TextView mJobsSource;
        private TextView mJobsDate;
        private TextView mJobsLoc;
        private TextView mJobsTags;

        // Reference to data
        public DsJobsViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            mJobsSource = itemView.findViewById(R.id.job_source);
            mJobsDate = itemView.findViewById(R.id.job_date);
            mJobsLoc = itemView.findViewById(R.id.job_location);
            mJobsTitle = itemView.findViewById(R.id.job_title);
            mJobsTags = itemView.findViewById(R.id.job_tags);
        }

        @Override
        public void onClick(View v) {
            // The tag is the articleID boxed as a Long in onBindViewHolder; the row must have been
            // bound before it is clicked.
            long articleId = (Long) itemView.getTag();
            mOnClickListener.onListItemClick(articleId);
        }
    }
}
