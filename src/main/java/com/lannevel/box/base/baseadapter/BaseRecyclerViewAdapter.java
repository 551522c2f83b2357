/*
 * Adapts a PagedListModel to a RecyclerView. Each of RecyclerView's view-type, create and bind
 * callbacks is forwarded to an abstract method that a subclass fills in, and the item count comes
 * straight from the model.
 */
package com.lannevel.box.base.baseadapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.PagedListModel;

/**
 * RecyclerView adapter over the items of a PagedListModel.
 */
public abstract class BaseRecyclerViewAdapter<VH extends BaseViewHolder> extends RecyclerView.Adapter<BaseViewHolder> {

    protected Context context;
    protected PagedListModel listModel;

    public BaseRecyclerViewAdapter(Context context, PagedListModel listModel) {
        this.context = context;
        this.listModel = listModel;
    }

    /**
     * The value returned here for a position is the viewType later handed to onCreateHolder.
     */
    public abstract int getViewType(int position);

    public abstract BaseViewHolder onCreateHolder(ViewGroup parent, int viewType);

    public abstract void onBindHolder(BaseViewHolder viewHolder, int position);

    @Override
    public int getItemViewType(int position) {
        return getViewType(position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        onBindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null model gives 0 rows, so the list shows empty instead of throwing.
        return listModel == null ? 0 : listModel.getItemCount();
    }
}
