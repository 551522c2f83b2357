/*
 * Shows a plain list of other rewards, each row only an icon loaded by URL and a description; rows
 * have no click handling. setData replaces the list and redraws every row.
 */
package com.calbeto.wzking.home.answer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ImageLoader;

import com.calbeto.wzking.R;
import com.calbeto.wzking.home.answer.entity.ExchangeEntry;

import java.util.List;

/**
 * 其他奖励
 */
public class ExchangeOtherRewardAdapter extends RecyclerView.Adapter<ExchangeOtherRewardAdapter.ViewHolder> {

    private Context context;
    /**
     * Held by reference. A null list reports zero rows, and a null entry leaves its row unbound,
     * so it keeps whatever a recycled view last showed.
     */
    private List<ExchangeEntry.DataBean.PostExchangeBean> rewardList;

    public ExchangeOtherRewardAdapter(Context context, List<ExchangeEntry.DataBean.PostExchangeBean> rewardList) {
        this.rewardList = rewardList;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.exchange_other_reward_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ExchangeEntry.DataBean.PostExchangeBean reward = rewardList.get(position);
        if(reward == null){
            return;
        }
        ImageLoader.load(holder.icon,reward.getIcon());
        // The description text fills the title view; no other fields of the bean are read.
        holder.titleText.setText(reward.getDesc());
    }

    @Override
    public int getItemCount() {
        return rewardList == null ? 0 : rewardList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView titleText;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.img_head);
            titleText = itemView.findViewById(R.id.tv_title);
        }
    }

    public void setData(List<ExchangeEntry.DataBean.PostExchangeBean> rewardList){
        this.rewardList = rewardList;
        notifyDataSetChanged();
    }
}
