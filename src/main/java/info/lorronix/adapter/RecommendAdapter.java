/*
 * Shows a JSON array of recommended items as RecyclerView rows, one object per position, filling
 * title, type, tags and date text from that object's keys. Each bind also stores the object's id
 * and type on the row's holder, and a tap on the row hands that pair to the listener given at
 * construction. swapData replaces the array and redraws every row, and a null array shows no rows.
 */
package info.lorronix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import info.lorronix.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read by position in onBindViewHolder and getItemCount; null is allowed and counts as empty.
     */
    private JSONArray mRecommendItems;

    private final ListItemClickListener mOnClickListener;

    /**
     * Receives the id and type stored by the most recent bind of the tapped row, not values read
     * at tap time.
     */
    public interface ListItemClickListener {
        void onListItemClick(int id, String type);
    }

    public RecommendAdapter(ListItemClickListener listener, JSONArray jsonArray) {
        mOnClickListener = listener;
        mRecommendItems = jsonArray;
    }

    public class RecommendViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Written by onBindViewHolder, so they follow the row through recycling and always match
         * the text currently shown.
         */
        int id;
        String type;
        TextView mRecommendTitle;
        TextView mRecommendType;
        TextView mRecommendTime;
        TextView mRecommendTags;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            mRecommendTitle = itemView.findViewById(R.id.item_title);
            mRecommendType = itemView.findViewById(R.id.item_type);
            mRecommendTime = itemView.findViewById(R.id.item_time);
            mRecommendTags = itemView.findViewById(R.id.item_tags);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A key missing from this row's JSON gives id 0 or an empty type, never an earlier
            // bind's values.
            mOnClickListener.onListItemClick(id, type);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        LayoutInflater inflater = LayoutInflater.from(context);

        // attachToRoot is false because RecyclerView adds the view itself; the parent is passed
        // only so the layout's parameters apply.
        View recommendView = inflater.inflate(R.layout.item_all_type, parent, false);

        return new RecommendViewHolder(recommendView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecommendViewHolder recommendViewHolder = (RecommendViewHolder) holder;
        // A missing or mistyped key gives empty text (id 0), so the row never keeps the text of
        // its previous use and the list does not fail.
        try {
            // getJSONObject throws if the element at this position is not an object; the catch
            // below then logs it and leaves the holder's text and values as they were.
            JSONObject recommendContent = mRecommendItems.getJSONObject(position);
            // optInt gives 0 unless "id" is numeric or a string that parses as a number.
            int recommendId = recommendContent.optInt("id");
            String recommendType = recommendContent.optString("type");
            String recommendTitle = recommendContent.optString("title");
            String recommendTags = recommendContent.optString("tags");
            String recommendTime = recommendContent.optString("date");

            recommendViewHolder.mRecommendTitle.setText(recommendTitle);
            recommendViewHolder.mRecommendType.setText(recommendType);
            recommendViewHolder.mRecommendTags.setText(recommendTags);
            recommendViewHolder.mRecommendTime.setText(recommendTime);
            recommendViewHolder.id = recommendId;
            recommendViewHolder.type = recommendType;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        if (mRecommendItems == null) {
            return 0;
        }
        return mRecommendItems.length();
    }

    /**
     * Keeps the passed array itself rather than a copy and rebinds every row; null empties the
     * list.
     */
    public void swapData(JSONArray recommendData) {
        this.mRecommendItems = recommendData;
        notifyDataSetChanged();
    }
}
