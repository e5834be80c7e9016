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
 * Cursor-backed list of news articles with one extra footer row after the last article, used as a
 * load-more indicator.
 */
public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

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
    // News cursor to send the news data to the view holder
    private Cursor mNewsCursor;

    public NewsAdapter(Context context, ListItemClickListener listener, Cursor cursor) {
        mOnClickListener = listener;
        mNewsCursor = cursor;
        mContext = context;
    }

    @Override
    // Inflate the correct list item design (item_news) and create it view holder
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_ITEM) {
            Context context = viewGroup.getContext();
            View view = LayoutInflater.from(context).inflate(R.layout.item_news, viewGroup, false);
            return new DsNewsViewHolder(view);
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
        } else if (holder instanceof DsNewsViewHolder) {
            DsNewsViewHolder viewHolder = (DsNewsViewHolder) holder;

            long articleId = 0;
            String title = "";
            String pubDate = "";
            String source = "";
            String shortDesc = "";
            String tags = "";

            // Check if the position value is inside the bounds of the news cursor
            if (!mNewsCursor.moveToPosition(position)) {
                // If not then return immediately
                return;
            }

            // Get the necessary values from the news cursor
            articleId = mNewsCursor.getLong(mNewsCursor.getColumnIndex("articleID"));
            title = mNewsCursor.getString(mNewsCursor.getColumnIndex("title"));
            pubDate = mNewsCursor.getString(mNewsCursor.getColumnIndex("pubDate"));
            source = mNewsCursor.getString(mNewsCursor.getColumnIndex("source"));
            shortDesc = mNewsCursor.getString(mNewsCursor.getColumnIndex("shortDesc"));
            tags = mNewsCursor.getString(mNewsCursor.getColumnIndex("tags"));

            // Set the values of the view holder from the cursor columns
            viewHolder.itemView.setTag(articleId);
            // Only rows that have actually been bound count, so lastId reflects what has been
            // scrolled into view, not the whole cursor.
            if (lastId == -1) {
                lastId = articleId;
            } else if (articleId < lastId) {
                lastId = articleId;
            }

            viewHolder.mNewsTitle.setText(title);
            viewHolder.mNewsDate.setText(pubDate);
            viewHolder.mNewsSource.setText(source);
            viewHolder.mNewsAbstract.setText(shortDesc);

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
            viewHolder.mNewsTags.setText(tags);
        }
    }

    @Override
    // Returns the number of items to display in the list
    public int getItemCount() {
        // Plus one for the footer row, so the list has one row even when the cursor is empty.
        return (mNewsCursor == null ? 0 : mNewsCursor.getCount()) + 1;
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
        if (mNewsCursor != null) mNewsCursor.close();
        // The previous cursor is closed before the new one is stored, so the caller must not use
        // it afterwards. Passing null leaves only the footer, and the list is refreshed either way.
        mNewsCursor = cursor;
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

    // Interface to handle clicks in the ds news list
    public interface ListItemClickListener {
        void onListItemClick(long articleId);
    }

    // ViewHolder to display each article item
    public class DsNewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        // All the data components of the article item to be displayed to the user
        TextView mNewsTitle;
        TextView mNewsDate;
        TextView mNewsSource;
        TextView mNewsAbstract;
        TextView mNewsTags;

        public DsNewsViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            // Get references to all the text fields in the view holder
            mNewsTitle = itemView.findViewById(R.id.news_title);
            mNewsDate = itemView.findViewById(R.id.news_date);
            mNewsSource = itemView.findViewById(R.id.news_source);
            mNewsAbstract = itemView.findViewById(R.id.news_abstract);
            mNewsTags = itemView.findViewById(R.id.news_tags);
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
