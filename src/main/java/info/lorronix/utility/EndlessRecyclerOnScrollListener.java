package info.lorronix.utility;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore when the list is scrolled up to its last row.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int itemCount = manager.getItemCount();
        // Only a scroll towards the end counts, so laying the list out does not load more.
        if (dy > 0 && itemCount > 0 && manager.findLastVisibleItemPosition() == itemCount - 1) {
            onLoadMore();
        }
    }

    public abstract void onLoadMore();
}
