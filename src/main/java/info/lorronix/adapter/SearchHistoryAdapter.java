/*
 * Lists past search strings from a cursor, one row per cursor row, showing the searchContent
 * column in the tag-style row layout. Each bind copies the text into the holder, and a tap passes
 * that text to the listener. swapCursor takes a new cursor and closes the one held before, and a
 * null cursor shows no rows.
 */
package info.lorronix.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import info.lorronix.R;

public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.SearchHistoryViewHolder> {

    private Cursor history;

    private final ListItemClickListener mOnClickListener;

    /**
     * The cursor may be null, which shows no rows until swapCursor supplies one.
     */
    public SearchHistoryAdapter(ListItemClickListener listener, Cursor cursor) {
        this.mOnClickListener = listener;
        this.history = cursor;
    }

    public interface ListItemClickListener {
        void onListItemClick(String content);
    }

    public class SearchHistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        /**
         * Set on each bind so a tap reports the text this row currently shows, not a position that
         * may have changed.
         */
        private String content;
        private TextView mSearchHistory;
        public SearchHistoryViewHolder(View itemView) {
            super(itemView);
            mSearchHistory = itemView.findViewById(R.id.search_tag);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            mOnClickListener.onListItemClick(content);
        }
    }

    @Override
    public SearchHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        LayoutInflater inflater = LayoutInflater.from(context);

        View tagsView = inflater.inflate(R.layout.item_tag_search, parent, false);

        return new SearchHistoryViewHolder(tagsView);
    }

    @Override
    public void onBindViewHolder(SearchHistoryViewHolder holder, int position) {
        // Moves the cursor onto this row; if it cannot get there the row keeps what it showed
        // before.
        if(!history.moveToPosition(position))
            return;

        String text = history.getString(history.getColumnIndex("searchContent"));
        holder.mSearchHistory.setText(text);
        holder.content = text;
    }

    @Override
    public int getItemCount() {
        // swapCursor(null) leaves no rows.
        return history == null ? 0 : history.getCount();
    }

    /**
     * Closes the previous cursor before replacing it, so callers must not use it afterwards. The
     * list is refreshed either way, null included.
     */
    public void swapCursor(Cursor cursor) {
        if(history != null)
            history.close();

        history = cursor;
        this.notifyDataSetChanged();
    }
}
