/*
 * Shows detail rows from an exchange entry, each with a title and an HTML-formatted description.
 * Titles that contain a font tag are parsed as HTML and drawn smaller than plain titles. setData
 * replaces the list and rebinds every row.
 */
package com.calbeto.wzking.home.answer.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calbeto.wzking.R;
import com.calbeto.wzking.home.answer.entity.ExchangeEntry;

import java.util.List;

public class LevelDescAdapter extends RecyclerView.Adapter<LevelDescAdapter.ViewHolder> {

    private Context context;
    private List<ExchangeEntry.DataBean.DetailsListBean> dataList;

    public LevelDescAdapter(Context context, List<ExchangeEntry.DataBean.DetailsListBean> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(context).inflate(R.layout.level_desc_adapter, parent, false);
        return new LevelDescAdapter.ViewHolder(itemView);

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView countView;

        public ViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.title);
            countView = itemView.findViewById(R.id.count);

        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        ExchangeEntry.DataBean.DetailsListBean bean = dataList.get(position);
        // A null entry returns early and leaves the recycled row's earlier text in place.
        if (bean == null) {
            return;
        }

        // An empty or null name skips the title entirely, so a recycled holder keeps the previous
        // row's title and size.
        if (!TextUtils.isEmpty(bean.getName())) {
            // The font-tag test decides both parsing and size: 12 sp for HTML titles and 13 sp for
            // plain ones.
            if (bean.getName().contains("<font")) {
                holder.titleView.setText(Html.fromHtml(bean.getName()));
                holder.titleView.setTextSize(12.0f);
            } else {
                holder.titleView.setText(bean.getName());
                holder.titleView.setTextSize(13.0f);
            }
        }
        // The description is always parsed as HTML, whatever it contains, unlike the title.
        holder.countView.setText(Html.fromHtml(bean.getDesc()));

    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so no rows are bound.
        return dataList == null ? 0 : dataList.size();
    }

    public void setData(List<ExchangeEntry.DataBean.DetailsListBean> data) {
        this.dataList = data;
        notifyDataSetChanged();
    }
}
