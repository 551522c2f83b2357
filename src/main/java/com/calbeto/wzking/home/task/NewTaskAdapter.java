/*
 * Binds the selected tasks of a task entity into rows of view_task_item. Each bind fills the text,
 * hides the description or logo when it is empty, picks the button image from the status and
 * attaches a click listener that acts on the task captured at bind time. The list is held by
 * reference and only read here, so a change needs setData followed by a notify from the caller.
 */
package com.calbeto.wzking.home.task;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ImageLoader;
import app.dialog.TaskItemHandler;
import app.dialog.ToastUtils;

import com.calbeto.wzking.R;
import com.calbeto.wzking.home.task.entity.TaskEntityNew;
import com.lannevel.box.BaseApplication;

import java.util.List;

/**
 * Selected (jingxuan) tasks of the make-money screen: logo, name, description, cash reward and a
 * button that follows the status as on the cash task list (0 done for today, 1 to do, 2 upload,
 * 3 in review, 4 claim). Taps on rows in review or done only explain; the rest go to
 * TaskItemHandler.
 */
public class NewTaskAdapter extends RecyclerView.Adapter<NewTaskAdapter.ViewHolder> {

    private final Context context;
    /**
     * May be null, which counts as an empty list; not final so setData can swap it.
     */
    private List<TaskEntityNew.DataBean.TaskInfoJingxuanBean> tasks;

    public NewTaskAdapter(Context context, List<TaskEntityNew.DataBean.TaskInfoJingxuanBean> tasks) {
        this.context = context;
        this.tasks = tasks;
    }

    /**
     * Replaces the list; the caller notifies.
     */
    public void setData(List<TaskEntityNew.DataBean.TaskInfoJingxuanBean> tasks) {
        this.tasks = tasks;
    }

    @Override
    public int getItemCount() {
        return tasks == null ? 0 : tasks.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.view_task_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A null entry is skipped, leaving the row as it was last bound.
        final TaskEntityNew.DataBean.TaskInfoJingxuanBean task = tasks.get(position);
        if (task == null) {
            return;
        }
        holder.titleView.setText(task.getName());
        // Appends the yuan sign to the award, e.g. an award of 0.5 shows as 0.5元.
        holder.rewardView.setText(task.getAward() + "元");
        // Visibility is set in both branches because rows are recycled; setting only one would
        // carry a hidden description or logo over from an earlier task.
        if (TextUtils.isEmpty(task.getDesc())) {
            holder.descView.setVisibility(View.GONE);
        } else {
            holder.descView.setVisibility(View.VISIBLE);
            holder.descView.setText(task.getDesc());
        }
        if (TextUtils.isEmpty(task.getLogo())) {
            holder.logoView.setVisibility(View.GONE);
        } else {
            holder.logoView.setVisibility(View.VISIBLE);
            ImageLoader.load(holder.logoView, task.getLogo());
        }
        // Status 4 and any value not listed fall through to the claim image.
        switch (task.getStatus()) {
            case 0:
                holder.buttonView.setImageResource(R.drawable.icon_task_btn_mt);
                break;
            case 1:
                holder.buttonView.setImageResource(R.drawable.icon_task_btn_wc);
                break;
            case 2:
                holder.buttonView.setImageResource(R.drawable.icon_task_btn_sc);
                break;
            case 3:
                holder.buttonView.setImageResource(R.drawable.icon_task_btn_sh);
                break;
            default:
                holder.buttonView.setImageResource(R.drawable.icon_task_btn_lq);
                break;
        }
        // The last row drops its divider; other rows set it visible again because views are
        // reused.
        holder.dividerView.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is read at tap time from the captured task object, so a change to
                // that object after binding takes effect without a rebind.
                if (task.getStatus() == 3) {
                    ToastUtils.showToast(BaseApplication.getContext(), "任务审核中，请稍后", Toast.LENGTH_LONG);
                } else if (task.getStatus() == 0) {
                    ToastUtils.showToast(BaseApplication.getContext(), "任务已完成了，请明天再来", Toast.LENGTH_LONG);
                } else {
                    // Statuses 1, 2, 4 and any other value reach the handler together with the
                    // adapter's context.
                    TaskItemHandler.onJingxuanTaskItemClick(context, task);
                }
            }
        });
    }

    /**
     * Finds the row views once per inflated layout, so each bind reuses them.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView logoView;
        final TextView titleView;
        final TextView descView;
        final TextView rewardView;
        final ImageView buttonView;
        final View dividerView;

        ViewHolder(View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.view_task_logo);
            titleView = itemView.findViewById(R.id.view_task_title);
            descView = itemView.findViewById(R.id.view_task_desc);
            rewardView = itemView.findViewById(R.id.view_task_reward);
            buttonView = itemView.findViewById(R.id.view_task_button);
            dividerView = itemView.findViewById(R.id.view_task_divider);
        }
    }
}
