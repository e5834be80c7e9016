/*
 * Lists tag statistics from a cursor, one row per cursor row, showing the tagType, tagContent and
 * tagCount columns as text. It has no click handling and no method to replace the cursor, so the
 * cursor given to the constructor is read for the adapter's whole life.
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

public class TagsDisplayAdapter extends RecyclerView.Adapter<TagsDisplayAdapter.TagsViewHolder>{

    /**
     * Must be non-null, because getItemCount calls getCount on it directly.
     */
    private Cursor mTagsCursor;

    public TagsDisplayAdapter(Cursor c) {
        this.mTagsCursor = c;
    }

    public class TagsViewHolder extends RecyclerView.ViewHolder {
        private TextView type;
        private TextView content;
        private TextView count;
        public TagsViewHolder(View itemView) {
            super(itemView);
            type = itemView.findViewById(R.id.tag_type);
            content = itemView.findViewById(R.id.tag_content);
            count = itemView.findViewById(R.id.tag_count);
        }
    }

    @Override
    public TagsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        LayoutInflater inflater = LayoutInflater.from(context);

        View tagsView = inflater.inflate(R.layout.item_tag_display, parent, false);

        return new TagsDisplayAdapter.TagsViewHolder(tagsView);
    }

    @Override
    public void onBindViewHolder(TagsViewHolder holder, int position) {
        // Moves the cursor onto this row; a position it cannot reach leaves the row's text as it
        // was.
        if(!mTagsCursor.moveToPosition(position))
            return;

        holder.type.setText(mTagsCursor.getString(mTagsCursor.getColumnIndex("tagType")));
        holder.content.setText(mTagsCursor.getString(mTagsCursor.getColumnIndex("tagContent")));
        // The count is read with getString, so it is shown as the cursor's text form of the stored
        // value.
        holder.count.setText(mTagsCursor.getString(mTagsCursor.getColumnIndex("tagCount")));
    }

    @Override
    public int getItemCount() {
        return mTagsCursor.getCount();
    }
}
