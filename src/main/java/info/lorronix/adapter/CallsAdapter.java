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
 * Cursor-backed list of calls with one extra footer row after the last call, used as a load-more
 * indicator.
 */
public class CallsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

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

    private String[] months = {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
    private Context mContext;
    // Handles clicks on list items
    final private ListItemClickListener mOnClickListener;
    // Calls cursor to send the call data to the view holder
    private Cursor mCallsCursor;

    public CallsAdapter(Context context, ListItemClickListener listener, Cursor cursor) {
        mContext = context;
        mOnClickListener = listener;
        mCallsCursor = cursor;
    }

    @Override
    // Inflate the correct list item design (item_call) and create it view holder
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_ITEM) {
            Context context = viewGroup.getContext();
            View view = LayoutInflater.from(context).inflate(R.layout.item_call, viewGroup, false);
            return new DsCallsViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.block_pull_to_load_more, viewGroup, false);
            return new FootViewHolder(view);
        }
        // Only TYPE_ITEM and TYPE_FOOTER are produced by getItemViewType, so this branch is not
        // reached.
        return null;
    }

    // Displays the data at the specified position of the list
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
        } else if (holder instanceof DsCallsViewHolder) {
            DsCallsViewHolder viewHolder = (DsCallsViewHolder) holder;

            long articleId = 0;
            String title = "";
            String submissionDate = "";
            String city = "";
            String dates = "";
            String tags = "";

            // Check if the position value is inside the bounds of the calls cursor
            if (!mCallsCursor.moveToPosition(position)) {
                // If not then return immediately
                return;
            }

            // Get the necessary values from the calls cursor
            articleId = mCallsCursor.getLong(mCallsCursor.getColumnIndex("articleID"));
            title = mCallsCursor.getString(mCallsCursor.getColumnIndex("title"));
            submissionDate = mCallsCursor.getString(mCallsCursor.getColumnIndex("submissionDate"));
            city = mCallsCursor.getString(mCallsCursor.getColumnIndex("city"));
            dates = mCallsCursor.getString(mCallsCursor.getColumnIndex("dates"));
            tags = mCallsCursor.getString(mCallsCursor.getColumnIndex("tags"));

            // Only rows that have actually been bound count, so lastId reflects what has been
            // scrolled into view, not the whole cursor.
            if (lastId == -1) {
                lastId = articleId;
            } else if (articleId < lastId) {
                lastId = articleId;
            }

            // Set the values of the view holder from the cursor columns
            viewHolder.itemView.setTag(articleId);

            viewHolder.mCallsTitle.setText(title);
            // A date in year-month-day form, such as "2018-03-15", becomes "Deadline\n15
            // Mar\n2018". A month outside 1 to 12 throws, and a non-numeric month throws
            // NumberFormatException.
            String[] dateSplit = submissionDate.split("-");
            if (dateSplit.length == 3) {
                int month = Integer.parseInt(dateSplit[1]);
                submissionDate = "Deadline\n" + dateSplit[2] + " " + months[month - 1] + "\n" + dateSplit[0];
                viewHolder.mCallsDeadline.setText(submissionDate);
            } else {
                viewHolder.mCallsDeadline.setText("Deadline\n\n");
            }

            // The brackets are skipped only when both city and dates are empty. With one of them
            // empty, the text still shows as "[Paris | ]".
            if (city.equals("") && dates.equals(""))
                viewHolder.mCallsCityAndDates.setText("");
            else
                viewHolder.mCallsCityAndDates.setText("[" + city + " | " + dates + "]");

            // Get the tags in an array
            String[] tagsArray = tags.split(",");
            tags = "";
            if (tagsArray.length > 0) {
                // Create a long string with all the tags separated by " | "
                tags = "Tags: " + tagsArray[0];
                for (int i = 1; i < tagsArray.length; i++) {
                    tags += " | " + tagsArray[i];
                }
            }
            viewHolder.mCallsTags.setText(tags);

        }
    }

    @Override
    // Returns the number of items to display in the list
    public int getItemCount() {
        // Plus one for the footer row, so the list has one row even when the cursor is empty.
        return (mCallsCursor == null ? 0 : mCallsCursor.getCount()) + 1;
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
        if (mCallsCursor != null) mCallsCursor.close();
        // The previous cursor is closed before the new one is stored, so the caller must not use
        // it afterwards. Passing null leaves only the footer, and the list is refreshed either way.
        mCallsCursor = cursor;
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

    // Interface to handle clicks in the ds calls list
    public interface ListItemClickListener {
        void onListItemClick(long articleId);
    }

    // ViewHolder to display each call item
    public class DsCallsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        // All the data components of the article item to be displayed to the user
        TextView mCallsTitle;
        TextView mCallsDeadline;
        TextView mCallsCityAndDates;
        TextView mCallsTags;

        public DsCallsViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            // Get references to all the text fields in the view holder
            mCallsTitle = itemView.findViewById(R.id.call_title);
            mCallsDeadline = itemView.findViewById(R.id.call_deadline);
            mCallsCityAndDates = itemView.findViewById(R.id.calls_city_and_dates);
            mCallsTags = itemView.findViewById(R.id.call_tags);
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
