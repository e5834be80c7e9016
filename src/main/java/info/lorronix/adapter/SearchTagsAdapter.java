/*
 * Shows a fixed array of tag strings as tappable rows, with the row count taken from the size
 * argument instead of the array's length. Each bind stores the row's tag on its holder, and a tap
 * passes that tag to the listener.
 */
package info.lorronix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import info.lorronix.R;

public class SearchTagsAdapter extends RecyclerView.Adapter<SearchTagsAdapter.SearchTagsViewHolder> {

    private String[] tagsList;
    /**
     * Must not exceed tagsList.length, since positions 0 to size-1 index the array directly; size
     * 3 with 5 tags shows only the first 3.
     */
    private int size;

    private final ListItemClickListener mOnClickListener;

    public SearchTagsAdapter(ListItemClickListener listener, String[] list, int size) {
        this.mOnClickListener = listener;
        this.tagsList = list;
        this.size = size;
    }

    public interface ListItemClickListener {
        void onListItemClick(String tag);
    }

    public class SearchTagsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        /**
         * Copied at bind time so a tap reports the tag shown on this row.
         */
        private String tag;
        private TextView mSearchTag;
        public SearchTagsViewHolder(View itemView) {
            super(itemView);
            mSearchTag = itemView.findViewById(R.id.search_tag);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            mOnClickListener.onListItemClick(tag);
        }
    }

    @Override
    public SearchTagsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        LayoutInflater inflater = LayoutInflater.from(context);

        View tagsView = inflater.inflate(R.layout.item_tag_search, parent, false);

        return new SearchTagsAdapter.SearchTagsViewHolder(tagsView);
    }

    @Override
    public void onBindViewHolder(SearchTagsViewHolder holder, int position) {
        holder.mSearchTag.setText(tagsList[position]);
        holder.tag = tagsList[position];
    }

    @Override
    public int getItemCount() {
        return size;
    }

}
