/*
 * Binds a list of cash tasks to rows that show the reward amount followed by 元, the task name, and
 * a button image chosen by the task's status code. A tap on the button shows a long "under review"
 * toast when the status is 3; any other status passes the context and task to TaskItemHandler. The
 * adapter keeps the caller's list by reference, so changes to that list appear after the caller
 * notifies the adapter.
 */
package com.calbeto.wzking.home.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannevel.box.BaseApplication;
import app.dialog.TaskItemHandler;
import app.dialog.ToastUtils;

import com.calbeto.wzking.R;
import com.calbeto.wzking.home.task.entity.TaskEntity;

import java.util.List;

public class CashTaskAdapter extends RecyclerView.Adapter{


	private Context context;
	private List<TaskEntity.ZbTaskDataBean.ZbTaskListBean> tasks;

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

		// This cast holds because createHolder returns this class's ViewHolder for every view
		// type.
		bindHolder((ViewHolder) viewHolder, position);
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

		return createHolder(viewGroup, viewType);
	}

	public CashTaskAdapter(Context context, List<TaskEntity.ZbTaskDataBean.ZbTaskListBean> tasks){

		this.context = context;
		this.tasks = tasks;
	}

	public ViewHolder createHolder(@NonNull ViewGroup viewGroup, int viewType){

		View view = LayoutInflater.from(context).inflate(R.layout.tast_cash_item, viewGroup, false);
		return new ViewHolder(view);
	}

	public void bindHolder(ViewHolder holder, int position) {

		TaskEntity.ZbTaskDataBean.ZbTaskListBean task = tasks.get(position);
		if(task != null) {
			holder.rewardView.setText(task.getAward() + "元");
			holder.titleView.setText(task.getName());

			// Status codes 1 to 4 each pick a button drawable. Any other value sets no image.
			switch (task.getStatus()) {
				case 1:
					holder.buttonView.setImageResource(R.drawable.icon_zb_btn_wc);
					break;
				case 2:
					holder.buttonView.setImageResource(R.drawable.icon_zb_btn_sc);
					break;
				case 3: // 已提审
					holder.buttonView.setImageResource(R.drawable.icon_zb_btn_sh);
					break;
				case 4:
					holder.buttonView.setImageResource(R.drawable.icon_zb_btn_lq);
					break;
			}

			holder.buttonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The status is read when the tap happens, from the same task object, so a
					// status changed on the bean after binding takes effect without a rebind.
					if(task.getStatus() == 3) {
						ToastUtils.showToast(BaseApplication.getContext(), "任务审核中，请稍后", Toast.LENGTH_LONG);
						return;
					}
					TaskItemHandler.onZbTaskItemClick(context, task);
				}
			});
		}
	}

	@Override
	public int getItemCount() {

		// A null task list counts as empty, so no rows are shown.
		return tasks==null ? 0 : tasks.size();
	}


	public class ViewHolder extends RecyclerView.ViewHolder{

		private TextView rewardView;
		private TextView titleView;
		private ImageView buttonView;

		public ViewHolder(@NonNull View itemView) {
			super(itemView);

			rewardView = itemView.findViewById(R.id.tv_reward_num);
			titleView = itemView.findViewById(R.id.tv_task_title);
			buttonView = itemView.findViewById(R.id.ib_task_btn);
		}
	}

}
