/*
 * Feeds the two-column grid of earning types on the task page from the task_list part of the
 * reply. Each cell shows an icon, name and desc, and the last cell hides its divider. Taps are
 * routed by position, not by item: the first cell reports one event and opens its url in
 * X5WebViewDLActivity with the name as title. Every other cell reports a different event and opens
 * ZBListActivity.
 */
package com.calbeto.wzking.home.task;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.TrackerReporter;
import app.dialog.ImageLoader;

import com.calbeto.wzking.R;
import com.calbeto.wzking.home.task.entity.TaskEntityNew;
import com.lannevel.box.x5Webview.X5WebViewDLActivity;

import java.util.List;

public class TaskTypeAdapter extends RecyclerView.Adapter {


    private Context context;
    /**
     * The whole list is replaced by setTaskList; if it is null the grid is empty.
     */
    private List<TaskEntityNew.DataBean.TaskListBean> taskList;


    class TaskTypeViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameView;
        private TextView cashView;
        private View divider;

        public TaskTypeViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.task_item_img);
            nameView = itemView.findViewById(R.id.task_item_title);
            cashView = itemView.findViewById(R.id.task_item_cash);
            divider = itemView.findViewById(R.id.view_line);


        }

    }


    public TaskTypeAdapter(Context context, List<TaskEntityNew.DataBean.TaskListBean> list) {
        this.context = context;
        taskList = list;
    }

    /**
     * Called from onCreateViewHolder; inflates one grid cell without attaching it.
     */
    public TaskTypeViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.task_type_item, parent, false);
        return new TaskTypeViewHolder(view);
    }

    public void bindItemViewHolder(TaskTypeViewHolder holder, int position) {
        // A null entry leaves the recycled cell with its earlier contents and click listener.
        TaskEntityNew.DataBean.TaskListBean taskListBean = taskList.get(position);
        if (taskListBean != null) {
            ImageLoader.load(holder.iconView, taskListBean.getIcon());
            holder.cashView.setText(taskListBean.getDesc());
            holder.nameView.setText(taskListBean.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routing depends only on the position, so reordering the list changes which
                    // cell opens the web page.
                    if (position == 0) {
                        TrackerReporter.reportEvent("u_click_dl_task", null);
                        X5WebViewDLActivity.startWebViewActivity(context, taskListBean.getUrl(), new X5WebViewDLActivity.IntentConfigurer() {
                            @Override
                            public void configure(Intent intent) {
                                intent.putExtra("title", taskListBean.getName());
                            }
                        });
                    } else {
                        TrackerReporter.reportEvent("u_click_zb_task", null);
                        context.startActivity(new Intent(context,ZBListActivity.class));
                    }
                }
            });
            // Both branches set the divider because recycled cells may carry either state; only
            // the last cell hides it.
            if (position == (taskList.size()-1)) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }


        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((TaskTypeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return taskList == null ? 0 : taskList.size();
    }

    public void setTaskList(List<TaskEntityNew.DataBean.TaskListBean> list) {
        taskList = list;
        notifyDataSetChanged();
    }
}
