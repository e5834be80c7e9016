/*
 * Shows search results held in a JSON array, one object per row, with its title, snippet and
 * display link. A tap reports the row's adapter position, so the listener has to map that index
 * onto the same results it supplied. swapData replaces the array and redraws every row, and a null
 * array shows none.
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

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Indexed by adapter position in onBindViewHolder; null counts as empty in getItemCount.
     */
    private JSONArray mSearchResultItems;

    private final ListItemClickListener mOnClickListener;

    public interface ListItemClickListener {
        /**
         * Receives an index into the array being shown, not a value from the JSON.
         */
        void onListItemClick(int indexClicked);
    }

    public SearchResultAdapter(ListItemClickListener listener, JSONArray jsonArray) {
        mOnClickListener = listener;
        mSearchResultItems = jsonArray;
    }

    public class DsSearchResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mSearchResultTitle;
        TextView mSearchResultSnippet;
        TextView mSearchResultLink;

        public DsSearchResultViewHolder(View itemView) {
            super(itemView);
            mSearchResultTitle = itemView.findViewById(R.id.search_result_item_title);
            mSearchResultSnippet = itemView.findViewById(R.id.search_result_item_snippet);
            mSearchResultLink = itemView.findViewById(R.id.search_result_item_link);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Can be RecyclerView.NO_POSITION (-1) if the tap lands while the data has changed and
            // the layout is not yet updated.
            int clickedPosition = getAdapterPosition();
            mOnClickListener.onListItemClick(clickedPosition);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        LayoutInflater inflater = LayoutInflater.from(context);

        View searchResultView = inflater.inflate(R.layout.item_search_result, parent, false);

        return new SearchResultAdapter.DsSearchResultViewHolder(searchResultView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DsSearchResultViewHolder searchResultViewHolder = (DsSearchResultViewHolder) holder;
        try {
            // getJSONObject throws if this element is not an object; the catch logs it and leaves
            // the row's text as it was.
            JSONObject resultContent = mSearchResultItems.getJSONObject(position);
            // optString accepts values of any JSON type; a missing key gives empty text, so a
            // recycled row never keeps a previous result's text.
            String title = resultContent.optString("title");
            String snippet = resultContent.optString("snippet");
            String link = resultContent.optString("displayLink");

            searchResultViewHolder.mSearchResultTitle.setText(title);
            searchResultViewHolder.mSearchResultSnippet.setText(snippet);
            searchResultViewHolder.mSearchResultLink.setText(link);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        if (mSearchResultItems == null) {
            return 0;
        }
        return mSearchResultItems.length();
    }

    /**
     * Keeps the passed array itself, not a copy, and rebinds every row; positions from later taps
     * refer to this new array.
     */
    public void swapData(JSONArray searchResultData) {
        this.mSearchResultItems = searchResultData;
        notifyDataSetChanged();
    }
}
