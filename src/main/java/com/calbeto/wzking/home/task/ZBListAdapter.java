/*
 * Adapter over a PagedListModel of ZbTaskListBean items. Each row shows the award, name, logo and
 * desc, plus a status icon and a new badge. BaseRecyclerViewAdapter calls onCreateHolder and
 * onBindHolder; binding takes the item at the position from listModel and passes it to
 * ViewHolder.bind with this adapter. Taps on the action button are filtered by status: two
 * statuses only show a toast, and the rest go to TaskItemHandler.onZbAllTaskItemClick.
 */
package com.calbeto.wzking.home.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.TaskItemHandler;
import app.dialog.PagedListModel;
import app.dialog.ViewUtils;
import app.dialog.ToastUtils;
import com.lannevel.box.BaseApplication;
import app.dialog.ImageLoader;

import com.calbeto.wzking.R;
import com.calbeto.wzking.home.task.entity.ZBTaskEntry;
import com.lannevel.box.base.baseadapter.BaseRecyclerViewAdapter;
import com.lannevel.box.base.baseadapter.BaseViewHolder;

import java.util.List;
import java.util.Objects;

public class ZBListAdapter extends BaseRecyclerViewAdapter<ZBListAdapter.ViewHolder> {

    public ZBListAdapter(Context context, PagedListModel listModel) {
        super(context, listModel);
    }



    @Override
    public int getViewType(int type) {
        // Every row uses the same single view type.
        return 0;
    }


    @Override
    public BaseViewHolder<ZBTaskEntry.DataBean.ZbTaskDataBean.ZbTaskListBean> onCreateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.tast_new_item, parent, false);
        return new ZBListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindHolder(BaseViewHolder viewHolder, int position) {
        if (listModel != null) {
            // With no model or no items nothing is bound, and the row keeps its recycled contents.
            List<ZBTaskEntry.DataBean.ZbTaskDataBean.ZbTaskListBean> children = listModel.getItems();
            if (children != null) {
                viewHolder.bind(children.get(position), position, this);
            }
        }
    }

    public class ViewHolder extends BaseViewHolder<ZBTaskEntry.DataBean.ZbTaskDataBean.ZbTaskListBean> {

        private TextView rewardText;
        private TextView titleText;
        private TextView descText;
        private ImageView headImage;
        private ImageView actionButton;
        private ImageView newBadge;
        private View divider;


        public ViewHolder(View itemView) {
            super(itemView);
            rewardText = itemView.findViewById(R.id.tv_reward_num);
            titleText = itemView.findViewById(R.id.tv_task_title);
            actionButton = itemView.findViewById(R.id.ib_task_btn);
            descText = itemView.findViewById(R.id.tv_task_desc);
            headImage = itemView.findViewById(R.id.img_head);
            divider = itemView.findViewById(R.id.view_line);
            newBadge = itemView.findViewById(R.id.img_new);

            ViewUtils.setBackgroundResourceSafely(itemView, R.drawable.ripple_bg_task);


        }

        @Override
        public void bind(final ZBTaskEntry.DataBean.ZbTaskDataBean.ZbTaskListBean item, final int position, RecyclerView.Adapter adapter) {
            if (item != null) {
                // Shows the award followed by the commission word, so an award of 5 shows as 5佣金.
                rewardText.setText(item.getAward() + "佣金");
                titleText.setText(item.getName());
                ImageLoader.load(headImage, item.getLogo());
                descText.setText(item.getDesc());


                // Statuses 0 to 4 each pick a button drawable; any other status keeps the drawable
                // from the row this holder showed before.
                switch (item.getStatus()) {
                    case 0:
                        actionButton.setImageResource(R.drawable.icon_task_btn_mt);
                        break;
                    case 1:
                        actionButton.setImageResource(R.drawable.icon_task_btn_wc);
                        break;
                    case 2:
                        actionButton.setImageResource(R.drawable.icon_task_btn_sc);
                        break;
                    case 3:
                        actionButton.setImageResource(R.drawable.icon_task_btn_sh);
                        break;
                    case 4:
                        actionButton.setImageResource(R.drawable.icon_task_btn_lq);
                        break;
                }
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Status 3 gets a long toast that the task is under review, status 0 one
                        // that it is done until tomorrow; only other statuses reach
                        // TaskItemHandler.
                        if (item.getStatus() == 3) {
                            ToastUtils.showToast(BaseApplication.getContext(), "任务审核中，请稍后", Toast.LENGTH_LONG);
                        } else if (item.getStatus() == 0) {
                            ToastUtils.showToast(BaseApplication.getContext(), "任务已完成了，请明天再来", Toast.LENGTH_LONG);
                        } else {
                            TaskItemHandler.onZbAllTaskItemClick(ZBListAdapter.this.context, item);
                        }
                    }
                });

                // Compares against the model's item count, so only the final row hides its
                // divider.
                if (position == ZBListAdapter.this.listModel.getItemCount() - 1) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
                // Objects.equals keeps a null tag_type from throwing; only the exact value "new"
                // shows the badge.
                if (Objects.equals(item.getTag_type(), "new")) {
                    newBadge.setVisibility(View.VISIBLE);
                } else {
                    newBadge.setVisibility(View.GONE);
                }

            }
        }
    }
}
