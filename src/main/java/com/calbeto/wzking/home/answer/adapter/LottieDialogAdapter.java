/*
 * Shows a list of box icons, each row holding an image loaded through ImageLoader from the entry's
 * icon value and a description line. The list comes only through the constructor, and the adapter
 * offers no setter for replacing it.
 */
package com.calbeto.wzking.home.answer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ImageLoader;

import com.calbeto.wzking.R;
import com.calbeto.wzking.home.answer.entity.LottieEntry;

import java.util.List;

public class LottieDialogAdapter extends RecyclerView.Adapter<LottieDialogAdapter.ViewHolder> {

    private Context context;
    private List<LottieEntry.DataBean.LuckyListBean.LuckyBoxIconBean> dataList;

    public LottieDialogAdapter(Context context, List<LottieEntry.DataBean.LuckyListBean.LuckyBoxIconBean> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(context).inflate(R.layout.lottie_item, parent, false);
        return new LottieDialogAdapter.ViewHolder(itemView);

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView titleView;

        public ViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.lottie_img);
            titleView = itemView.findViewById(R.id.lottie_title);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        LottieEntry.DataBean.LuckyListBean.LuckyBoxIconBean bean = dataList.get(position);
        // A null entry returns early and leaves the recycled row's previous image and text.
        if (bean == null) {
            return;
        }
        ImageLoader.load(holder.iconView, bean.getIcon());
        holder.titleView.setText(bean.getDesc());

    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so no rows are bound.
        return dataList == null ? 0 : dataList.size();
    }
}
