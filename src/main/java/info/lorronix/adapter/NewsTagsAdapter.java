package info.lorronix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import info.lorronix.R;

/**
 * Adapter that shows one tag per row from a fixed string array and reports the clicked tag text,
 * not its index, to the listener.
 */
public class NewsTagsAdapter extends RecyclerView.Adapter<NewsTagsAdapter.NewsTagsViewHolder>{

    // Number of items in the list
    private int size;
    // Handles clicks on list items
    final private ListItemClickListener mOnClickListener;
    // Tags list to be shown in rows
    private String[] tagsList;

    /**
     * cnt sets the row count independently of the array; a cnt larger than tagsList.length makes
     * binding throw ArrayIndexOutOfBoundsException.
     */
    public NewsTagsAdapter(ListItemClickListener listener, String[] tagsList, int cnt) {
        mOnClickListener = listener;
        this.tagsList = tagsList;
        size = cnt;
    }

    @Override
    // Inflate the correct list item design (item_tag) and create it view holder
    public NewsTagsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_tag, viewGroup, false);
        return new NewsTagsViewHolder(view);
    }

    @Override
    // Binds the data to the list item (called on by the view holder)
    public void onBindViewHolder(NewsTagsViewHolder newsTagsViewHolder, int i) {
        // Display the tag
        newsTagsViewHolder.mNewsTag.setText(tagsList[i]);
        // The holder keeps the bound tag so a click reports the text of the row it currently
        // shows, even after the holder is recycled.
        newsTagsViewHolder.tag = tagsList[i];
    }

    @Override
    // Returns the number of items in the tags list
    public int getItemCount() {
        return size;
    }

    // Interface to handle clicks in the tags list
    public interface ListItemClickListener {
        void onListItemClick(String tag);
    }

    // ViewHolder to display each tags item
    public class NewsTagsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        // Field to display the tag
        private TextView mNewsTag;
        private String tag;

        // Reference to data
        public NewsTagsViewHolder(View itemView) {
            super(itemView);

            mNewsTag = itemView.findViewById(R.id.item_tag);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Before the first bind, tag is still null and a click would pass null.
            mOnClickListener.onListItemClick(tag);
        }
    }
}
