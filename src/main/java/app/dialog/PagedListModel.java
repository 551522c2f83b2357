package app.dialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 基于下拉刷新和上滑加载更多分页模型
 */
@SuppressWarnings("unused")
public abstract class PagedListModel<T> {
    protected List<T> items = new ArrayList<>();
    public int pageIndex = 1;
    public int firstPage = 1;
    public int pageSize = 20;
    public boolean loading = false;
    /**
     * pageIndex and firstPage are separate plain fields, and setPage changes neither.
     */
    private final AtomicInteger page = new AtomicInteger(1);
    public PagedLoadListener listener;
    public boolean hasMore = true;

    PagedListModel() {
        setPage(1);
    }

    /**
     * Final because the constructor calls it; an override would run before subclass fields are
     * set.
     */
    public final void setPage(int page) {
        this.page.getAndSet(page);
    }

    public int getPage() {
        return page.get();
    }

    public void setListener(PagedLoadListener listener) {
        this.listener = listener;
    }

    public int getItemCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * Returns the live list, so changes made by callers affect the model.
     */
    public List<T> getItems() {
        return items;
    }

    public abstract void loadData(int from, int index, int pageSize);

    public abstract boolean containsItem(Object item);

    public abstract void addItem(Object item);

    public abstract void removeItem(Object item);

    public abstract void updateItem(Object item);

    public abstract void clearItems();
}
