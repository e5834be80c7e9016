/*
 * Lists one of three cursor-backed record sets, browsing history, saved jobs or saved calls,
 * chosen by the type passed to the constructor, with a footer row after the last record.
 * getItemCount and getItemViewType put the footer at the final position, onCreateViewHolder
 * inflates a layout per view type, and onBindViewHolder reads the selected cursor's row into the
 * holder. Each bind stores the article id and content type as view tags, and the holders' click
 * handlers read those tags back to call the listener. Only the cursor that matches the record type
 * is read.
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

public class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Scratch value written by each bind just before it is stored as the row's type tag; it
     * carries no meaning between binds.
     */
    private String contentType;

    private Cursor mBrowsingHistoryCursor;
    private Cursor mSavedJobsCursor;
    private Cursor mSavedCallsCursor;
    /**
     * Compared with BROWSING_HISTORY, SAVED_JOBS and SAVED_CALLS; any other value makes
     * getItemCount return 0, so the list is empty.
     */
    private int recordType;

    /**
     * View types returned by getItemViewType and matched in onCreateViewHolder; they only need to
     * differ from one another.
     */
    private final int TYPE_ITEM_BROWSING_RECORD = 1;
    private final int TYPE_ITEM_SAVED_RECORD = 2;
    private final int TYPE_FOOTER = 4;

    /**
     * Values the caller passes as the constructor's type; each selects which cursor supplies the
     * rows.
     */
    final int BROWSING_HISTORY = 0;
    final int SAVED_JOBS = 1;
    final int SAVED_CALLS = 2;

    private final ListItemClickListener mOnClickListener;

    public interface ListItemClickListener {
        void onListItemClick(long articleID, String type);
    }

    /**
     * The two cursors not selected by type are never read by this adapter.
     */
    public RecordAdapter(Cursor bhCursor, Cursor jsCursor, Cursor csCursor, int type, ListItemClickListener listener) {
        this.mBrowsingHistoryCursor = bhCursor;
        this.mSavedJobsCursor = jsCursor;
        this.mSavedCallsCursor = csCursor;
        this.recordType = type;
        this.mOnClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        LayoutInflater inflater = LayoutInflater.from(context);

        // getItemViewType returns -1 only for an unknown recordType, and then getItemCount is 0,
        // so no row is created and the null return below is not reached.
        if (viewType == TYPE_ITEM_SAVED_RECORD) {
            View savedRecordView = inflater.inflate(R.layout.item_record, parent, false);

            return new DsSavedRecordViewHolder(savedRecordView);

        } else if (viewType == TYPE_ITEM_BROWSING_RECORD) {

            View browsingRecordView = inflater.inflate(R.layout.item_all_type, parent, false);

            return new RecordAdapter.DsBrowsingRecordViewHolder(browsingRecordView);
        } else if (viewType == TYPE_FOOTER) {
            View footerView = inflater.inflate(R.layout.block_no_more, parent, false);
            return new FootViewHolder(footerView);
        } else
            return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FootViewHolder) {
            // the footer has no data to bind
        } else if (holder instanceof DsBrowsingRecordViewHolder) {
            DsBrowsingRecordViewHolder browsingViewHolder = (DsBrowsingRecordViewHolder) holder;
            long articleID;
            String title;
            String type;
            String date;
            String tags;
            switch (recordType) {
                case BROWSING_HISTORY:
                    // moveToPosition returns false for a position outside the cursor's rows; the
                    // method then returns and the holder keeps what it showed before.
                    if (!mBrowsingHistoryCursor.moveToPosition(position)) {
                        return;
                    }
                    articleID = mBrowsingHistoryCursor.getLong(mBrowsingHistoryCursor.getColumnIndex("articleID"));
                    title = mBrowsingHistoryCursor.getString(mBrowsingHistoryCursor.getColumnIndex("browsingTitle"));
                    type = mBrowsingHistoryCursor.getString(mBrowsingHistoryCursor.getColumnIndex("browsingType"));
                    // Set here so the type tag below holds this row's type: the stored type column
                    // for browsing rows, a fixed label for saved rows.
                    contentType = type;
                    date = mBrowsingHistoryCursor.getString(mBrowsingHistoryCursor.getColumnIndex("browsingDate"));
                    tags = mBrowsingHistoryCursor.getString(mBrowsingHistoryCursor.getColumnIndex("browsingTags"));
                    break;
                default:
                    return;
            }

            // A long passed to setTag is boxed to Long, which the click handlers cast back; the
            // tags move with the view through recycling and are overwritten on each bind.
            browsingViewHolder.itemView.setTag(R.id.content_article_id, articleID);
            browsingViewHolder.itemView.setTag(R.id.content_type, contentType);
            browsingViewHolder.mBrowsingTitle.setText(title);
            browsingViewHolder.mBrowsingType.setText(type);
            browsingViewHolder.mBrowsingTime.setText(date);
            // Joins comma-separated tags behind a label, e.g. "java,android,ui" becomes "Tags:
            // java | android | ui"; split drops trailing empty parts, so "a,b," gives "Tags: a |
            // b", and an empty string still yields one empty part, giving "Tags: ".
            String[] tagsArray = tags.split(",");
            String tagvalue = "";
            if(tagsArray.length > 0) {
                tagvalue = tagvalue + "Tags: " + tagsArray[0];
                for(int i = 1; i < tagsArray.length; i++) {
                    tagvalue = tagvalue + " | " + tagsArray[i];
                }
            }
            browsingViewHolder.mBrowsingTags.setText(tagvalue);
        } else if (holder instanceof DsSavedRecordViewHolder) {
            DsSavedRecordViewHolder savedViewHolder = (DsSavedRecordViewHolder) holder;
            long articleID;
            String title;
            String type;
            String date;
            String tags;
            switch (recordType) {
                case SAVED_JOBS:
                    if (!mSavedJobsCursor.moveToPosition(position)) {
                        return;
                    }
                    articleID = mSavedJobsCursor.getLong(mSavedJobsCursor.getColumnIndex("articleID"));
                    title = mSavedJobsCursor.getString(mSavedJobsCursor.getColumnIndex("jobsTitle"));
                    // Saved rows show a fixed type label instead of a cursor column.
                    type = "Jobs";
                    contentType = type;
                    date = mSavedJobsCursor.getString(mSavedJobsCursor.getColumnIndex("jobsSavingDate"));
                    tags = mSavedJobsCursor.getString(mSavedJobsCursor.getColumnIndex("jobsTags"));
                    break;
                case SAVED_CALLS:
                    if (!mSavedCallsCursor.moveToPosition(position)) {
                        return;
                    }
                    articleID = mSavedCallsCursor.getLong(mSavedCallsCursor.getColumnIndex("articleID"));
                    title = mSavedCallsCursor.getString(mSavedCallsCursor.getColumnIndex("callsTitle"));
                    type = "Calls";
                    contentType = type;
                    date = mSavedCallsCursor.getString(mSavedCallsCursor.getColumnIndex("callsSavingDate"));
                    tags = mSavedCallsCursor.getString(mSavedCallsCursor.getColumnIndex("callsTags"));
                    break;
                default:
                    return;
            }

            // Same tagging as the browsing branch, read back by DsSavedRecordViewHolder.onClick.
            savedViewHolder.itemView.setTag(R.id.content_article_id, articleID);
            savedViewHolder.itemView.setTag(R.id.content_type, contentType);
            savedViewHolder.mRecordTitle.setText(title);
            savedViewHolder.mRecordType.setText(type);
            savedViewHolder.mRecordTime.setText(date);
            // Same tag formatting as the browsing branch.
            String[] tagsArray = tags.split(",");
            String tagvalue = "";
            if(tagsArray.length > 0) {
                tagvalue = tagvalue + "Tags: " + tagsArray[0];
                for(int i = 1; i < tagsArray.length; i++) {
                    tagvalue = tagvalue + " | " + tagsArray[i];
                }
            }
            savedViewHolder.mRecordTags.setText(tagvalue);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer always takes the last position: with 3 saved jobs the count is 4, positions 0
        // to 2 are records and position 3 is the footer; with no rows the footer is the only item.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else if (recordType == BROWSING_HISTORY) {
            return TYPE_ITEM_BROWSING_RECORD;
        } else if (recordType == SAVED_JOBS || recordType == SAVED_CALLS) {
            return TYPE_ITEM_SAVED_RECORD;
        } else
            return -1;
    }

    @Override
    public int getItemCount() {
        switch (recordType) {
            case BROWSING_HISTORY:
                // Each count adds one for the footer row.
                return mBrowsingHistoryCursor.getCount() + 1;
            case SAVED_JOBS:
                return mSavedJobsCursor.getCount() + 1;
            case SAVED_CALLS:
                return mSavedCallsCursor.getCount() + 1;
            default:
                return 0;
        }
    }

    /**
     * Holds the block_no_more layout; it has no fields and no click handling.
     */
    private class FootViewHolder extends RecyclerView.ViewHolder {
        public FootViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class DsBrowsingRecordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mBrowsingTitle;
        TextView mBrowsingType;
        TextView mBrowsingTime;
        TextView mBrowsingTags;

        public DsBrowsingRecordViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mBrowsingTitle = itemView.findViewById(R.id.item_title);
            mBrowsingType = itemView.findViewById(R.id.item_type);
            mBrowsingTime = itemView.findViewById(R.id.item_time);
            mBrowsingTags = itemView.findViewById(R.id.item_tags);
        }

        /**
         * Reads the tags from the last bind rather than the adapter position, so it reports
         * whichever record this view currently shows.
         */
        @Override
        public void onClick(View view) {
            long articleID = (Long)itemView.getTag(R.id.content_article_id);
            String type = (String)itemView.getTag(R.id.content_type);
            mOnClickListener.onListItemClick(articleID, type);
        }
    }

    /**
     * Uses the item_record layout with record_* view ids, while the browsing holder reuses
     * item_all_type with item_* ids.
     */
    private class DsSavedRecordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mRecordTitle;
        TextView mRecordType;
        TextView mRecordTime;
        TextView mRecordTags;

        public DsSavedRecordViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mRecordTitle = itemView.findViewById(R.id.record_title);
            mRecordType = itemView.findViewById(R.id.record_type);
            mRecordTime = itemView.findViewById(R.id.record_time);
            mRecordTags = itemView.findViewById(R.id.record_tags);
        }

        @Override
        public void onClick(View view) {
            long articleID = (Long)itemView.getTag(R.id.content_article_id);
            String type = (String)itemView.getTag(R.id.content_type);
            mOnClickListener.onListItemClick(articleID, type);
        }
    }
}
