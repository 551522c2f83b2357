/*
 * Calls onLoadMore when scrolling comes to rest with the adapter's last item visible, so a
 * subclass can fetch the next page. Each scroll-state change reads the layout manager again and
 * caches it, then compares its last visible position with the item count.
 */
package app.dialog;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private LinearLayoutManager linearLayoutManager;
    private StaggeredGridLayoutManager staggeredLayoutManager;
    private int[] lastPositions;
    private int lastVisiblePosition, itemCount;
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // LinearLayoutManager is tested first, so its subclasses such as GridLayoutManager land
        // here. A cached manager is never cleared.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager)
            linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        else if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            staggeredLayoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
            lastPositions = staggeredLayoutManager.findLastVisibleItemPositions(null);
        }

        int visibleItemCount = recyclerView.getChildCount();
        if (linearLayoutManager != null) {
            itemCount = linearLayoutManager.getItemCount();
            lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
        } else if (staggeredLayoutManager != null) {
            itemCount = staggeredLayoutManager.getItemCount();
            // Only span 0 counts here: in a 20-item staggered list, that span must show item 19.
            lastVisiblePosition = lastPositions[0];
        }

        // Child views must exist because with an empty list both sides can be -1. The idle check
        // keeps it from firing during a fling.
        if (visibleItemCount > 0
                && (itemCount - 1) == lastVisiblePosition
                && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            onLoadMore();
        }
    }
    public abstract void onLoadMore();
}
