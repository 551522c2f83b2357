/*
 * Binds task entries into rows showing a title, a description and a button whose text comes from
 * the entry. Button taps are checked by ClickThrottle and then forwarded to a single
 * TaskClickListener. The callback carries no task or position, so the button in every row triggers
 * the same action.
 */
package com.calbeto.wzking.home.answer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ClickThrottle;

import com.calbeto.wzking.R;
import com.calbeto.wzking.home.answer.entity.ExchangeEntry;

import java.util.List;

public class ExchangeTaskAdapter extends RecyclerView.Adapter<ExchangeTaskAdapter.ViewHolder> {

    private Context context;
    /**
     * A null list makes getItemCount return 0. setTasks swaps the list and rebinds all rows.
     */
    private List<ExchangeEntry.DataBean.FragmentTaskBean> tasks;
    private TaskClickListener clickListener;

    public ExchangeTaskAdapter(Context context, List<ExchangeEntry.DataBean.FragmentTaskBean> tasks) {
        this.context = context;
        this.tasks = tasks;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.exchange_task_item, parent, false);
        return new ExchangeTaskAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ExchangeEntry.DataBean.FragmentTaskBean fragmentTaskBean = tasks.get(position);
        if (null != fragmentTaskBean) {

            holder.titleText.setText(fragmentTaskBean.getTitle());
            holder.descText.setText(fragmentTaskBean.getDesc());
            holder.rewardText.setText(fragmentTaskBean.getBtn());

            // Only the button gets the listener, not the whole row. clickListener is read at tap
            // time, so it can be set after binding. With no listener set, the tap does nothing.
            holder.rewardText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps that ClickThrottle reports as duplicates for this view id are ignored.
                    if (ClickThrottle.checkDuplicate(v.getId())){
                        return;
                    }

                    if (clickListener != null) {
                        clickListener.onTaskButtonClick();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (tasks == null) {
            return 0;
        }
        return tasks.size();
    }

    public void setTasks(List<ExchangeEntry.DataBean.FragmentTaskBean> tasks) {
        this.tasks = tasks;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView descText;
        private TextView rewardText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_title);
            descText = itemView.findViewById(R.id.tv_desc);
            rewardText = itemView.findViewById(R.id.tv_reward);
        }
    }

    /**
     * Receives button taps from any row; no argument says which task was tapped.
     */
    public interface TaskClickListener {
        void onTaskButtonClick();
    }

    public void setClickListener(TaskClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
