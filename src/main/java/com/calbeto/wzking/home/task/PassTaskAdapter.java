/*
 * Lays out a header row and two lists in one adapter position space: position 0 is the header when
 * gfTasks is not empty, the next gfTasks.size() positions are share-out tasks, and the rest index
 * into tasks. headerCount and getTask do this mapping, and getItemViewType, getItemCount and
 * onBindViewHolder all rely on it. Both lists share one row layout, one status-to-image rule and
 * one click rule.
 */
package com.calbeto.wzking.home.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.TaskItemHandler;

import com.calbeto.wzking.R;
import com.calbeto.wzking.home.task.entity.TaskEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Pass (cg) task list of the task tab. The share-out (gf) tasks set by setGfTaskData come first
 * under a header with the next level, then the pass tasks of the list given to the constructor,
 * which the fragment refills in place. A row's button follows its status: 0 to do, 1 to claim,
 * anything else done. Rows of type win, guafen and go_extract go to TaskItemHandler; other rows
 * (the questionnaire task) go to the OnTaskClickListener.
 */
public class PassTaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType and matched in onCreateViewHolder.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_TASK = 1;

    public interface OnTaskClickListener {
        void onTaskClick(View view, TaskEntity.CgTaskListBean bean);
    }

    private final Context context;
    /**
     * Held by reference, not copied, so the owner's in-place changes show after a notify; null
     * counts as empty in getItemCount.
     */
    private final List<TaskEntity.CgTaskListBean> tasks;
    /**
     * A copy refilled by setGfTaskData, so later changes to the caller's list do not reach the
     * adapter.
     */
    private final List<TaskEntity.CgTaskListBean> gfTasks = new ArrayList<>();
    private String nextLevel = "";
    private OnTaskClickListener onTaskClickListener;

    public PassTaskAdapter(Context context, List<TaskEntity.CgTaskListBean> tasks) {
        this.context = context;
        this.tasks = tasks;
    }

    public void setOnTaskClickListener(OnTaskClickListener listener) {
        this.onTaskClickListener = listener;
    }

    /**
     * Replaces the share-out tasks and the next level shown over them; the caller notifies.
     */
    public void setGfTaskData(String nextLevel, List<TaskEntity.CgTaskListBean> gfTaskList) {
        this.nextLevel = nextLevel;
        // Clearing first means a null list removes every share-out row and, with them, the header.
        gfTasks.clear();
        if (gfTaskList != null) {
            gfTasks.addAll(gfTaskList);
        }
    }

    private int headerCount() {
        // The header exists only while there is at least one share-out task.
        return gfTasks.isEmpty() ? 0 : 1;
    }

    /**
     * Maps a task position to its bean; e.g. with a header and 2 share-out tasks, position 1 gives
     * gfTasks[0] and position 3 gives tasks[0]. It is only called for task rows, never for the
     * header position.
     */
    private TaskEntity.CgTaskListBean getTask(int position) {
        int index = position - headerCount();
        if (index < gfTasks.size()) {
            return gfTasks.get(index);
        }
        return tasks.get(index - gfTasks.size());
    }

    @Override
    public int getItemViewType(int position) {
        return position < headerCount() ? TYPE_HEADER : TYPE_TASK;
    }

    @Override
    public int getItemCount() {
        // e.g. 2 share-out tasks and 5 pass tasks give 1 + 2 + 5 = 8 rows; no share-out tasks and
        // 5 pass tasks give 5.
        return headerCount() + gfTasks.size() + (tasks == null ? 0 : tasks.size());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.view_task_header, parent, false));
        }
        return new TaskHolder(inflater.inflate(R.layout.view_task_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The header shows the level number inside fixed text, e.g. a nextLevel of 3 gives
        // 下一关：第3关.
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).titleView.setText("下一关：第" + nextLevel + "关");
            return;
        }
        final TaskHolder taskHolder = (TaskHolder) holder;
        final TaskEntity.CgTaskListBean bean = getTask(position);
        if (bean == null) {
            return;
        }
        taskHolder.titleView.setText(bean.getName());
        taskHolder.rewardView.setText(bean.getAward());
        // Status 2 or above, and any negative value, fall through to the done image.
        switch (bean.getStatus()) {
            case 0:
                taskHolder.buttonView.setImageResource(R.drawable.icon_task_btn_wc);
                break;
            case 1:
                taskHolder.buttonView.setImageResource(R.drawable.icon_task_btn_lq);
                break;
            default:
                taskHolder.buttonView.setImageResource(R.drawable.icon_task_btn_mt);
                break;
        }
        // The last row drops its divider; views are reused, so the others must set it visible
        // again.
        taskHolder.dividerView.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
        taskHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String type = bean.getType();
                // The type is read when the row is tapped; with no listener set, a row of another
                // type does nothing.
                if ("win".equals(type) || "guafen".equals(type) || "go_extract".equals(type)) {
                    TaskItemHandler.onCgTaskItemClick(context, bean);
                } else if (onTaskClickListener != null) {
                    onTaskClickListener.onTaskClick(v, bean);
                }
            }
        });
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView titleView;

        HeaderHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.view_task_header);
        }
    }

    static class TaskHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView rewardView;
        final ImageView buttonView;
        final View dividerView;

        TaskHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.view_task_title);
            rewardView = itemView.findViewById(R.id.view_task_reward);
            buttonView = itemView.findViewById(R.id.view_task_button);
            dividerView = itemView.findViewById(R.id.view_task_divider);
        }
    }
}
