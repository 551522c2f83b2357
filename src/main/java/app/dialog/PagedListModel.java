/*
 * Holds the item list and paging settings for a list that loads a first page, refreshes and
 * appends next pages. Subclasses implement the loading steps; this base keeps the items, page
 * counters, loading flag and an atomic load state.
 */
package app.dialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 基于下拉刷新和上滑加载更多分页模型
 */
@SuppressWarnings("unused")
public abstract class PagedListModel<T> {
    /**
     * getItems returns this same list, so a caller's changes alter the model.
     */
    protected List<T> items = new ArrayList<>();
    public int pageIndex = 1;
    public int firstPage = 1;
    public int pageSize = 20;
    public boolean loading = false;
    /**
     * pageIndex and firstPage are separate plain fields, and setLoadState changes neither.
     */
    private final AtomicInteger loadState = new AtomicInteger(1);
    public PagedLoadListener listener;
    public boolean hasMore = true;

    /**
     * Package-private, so only subclasses in app.dialog can extend it.
     */
    PagedListModel() {
        setLoadState(1);
    }

    public final void setLoadState(int loadState) {
        this.loadState.getAndSet(loadState);
    }

    public int getLoadState() {
        return loadState.get();
    }

    public void setListener(PagedLoadListener listener) {
        this.listener = listener;
    }

    public int getItemCount() {
        return items.size();
    }

    public T getItem(int position) {
        // Throws IndexOutOfBoundsException for positions outside 0 to getItemCount() - 1.
        return items.get(position);
    }

    public List<T> getItems() {
        return items;
    }

    public abstract void onPageMerged(int loadType, int size, int itemCount);

    public abstract boolean isEmpty(Object item);

    public abstract void loadFirstPage(Object item);

    public abstract void refresh(Object item);

    public abstract void loadNextPage(Object item);

    public abstract void cancelLoad();
}
