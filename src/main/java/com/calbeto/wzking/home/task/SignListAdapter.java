/*
 * Binds a row of sign-in entries into RecyclerView items, one item per SignInListBean, each
 * showing a reward, an icon and a time text. onBindViewHolder picks the text color from the item's
 * status. It also draws a left and a right connector bar: their visibility depends on the item's
 * position, and their color depends on the item's own status and the next item's status, so
 * adjacent bars join into one line. The list is held by reference, and its size drives both
 * getItemCount and the first/last checks.
 */
package com.calbeto.wzking.home.task;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ImageLoader;

import com.calbeto.wzking.R;
import com.calbeto.wzking.home.task.entity.TaskEntity;

import java.util.List;

/**
 * Description: 签到列表adater
 */
public class SignListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null, in which case getItemCount reports 0 and binding returns at once.
     */
    private List<TaskEntity.SignInListBean> signInList;
    private Context context;

    public SignListAdapter(Context context, List<TaskEntity.SignInListBean> signInList) {
        this.signInList = signInList;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.sign_item_layout, parent, false);
        return new SignItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (signInList == null) {
            return;
        }
        TaskEntity.SignInListBean signInListBean = signInList.get(position);
        if (signInListBean == null) {
            return;
        }
        SignItemHolder itemHolder = (SignItemHolder) holder;
        // The reward is prefixed with a plus sign, so a reward of 10 reads "+10".
        itemHolder.rewardText.setText("+" + signInListBean.getReward());

        ImageLoader.load(itemHolder.signIcon, signInListBean.getIcon());

        itemHolder.descText.setText(signInListBean.getTime());

        // Both branches set visibility because holders are recycled and must not keep a previous
        // item's state. The last item shows the tip icon in place of its reward text; with five
        // items, position 4 takes this branch.
        if (position == signInList.size() - 1) {
            itemHolder.lastTipsIcon.setVisibility(View.VISIBLE);
            itemHolder.rewardText.setVisibility(View.GONE);
        } else {
            itemHolder.lastTipsIcon.setVisibility(View.GONE);
            itemHolder.rewardText.setVisibility(View.VISIBLE);
        }


        // Statuses -2 and -1 share the disabled color and 1 gets the in-progress color. Any other
        // value, including 0, gets the enabled color. The reward and description texts always take
        // the same color.
        if (signInListBean.getStatus() == -2 || signInListBean.getStatus() == -1) {
            ColorStateList colorStateList = context.getResources().getColorStateList(R.color.sign_reward_disable);
            itemHolder.rewardText.setTextColor(colorStateList);
            itemHolder.descText.setTextColor(colorStateList);
        } else if (signInListBean.getStatus() == 1) {
            ColorStateList colorStateList = context.getResources().getColorStateList(R.color.sign_rewarding);
            itemHolder.rewardText.setTextColor(colorStateList);
            itemHolder.descText.setTextColor(colorStateList);
        } else {
            ColorStateList colorStateList = context.getResources().getColorStateList(R.color.sign_reward_enable);
            itemHolder.rewardText.setTextColor(colorStateList);
            itemHolder.descText.setTextColor(colorStateList);
        }

        // The first item has no bar on its left and the last has none on its right, so with three
        // items only the middle one shows both.
        itemHolder.leftBg.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        itemHolder.rightBg.setVisibility(position == signInList.size() - 1 ? View.GONE : View.VISIBLE);

        // 右侧连接条的颜色取决于下一项的状态
        int nextPosition = position + 1;
        // Skipped for the last item, whose right bar is hidden anyway. The right bar of item i and
        // the left bar of item i+1 both take task_daily_bg exactly when item i+1 has status -1, so
        // the joint between them is drawn in one color.
        if (nextPosition < signInList.size()) {
            TaskEntity.SignInListBean signInListNextBean = signInList.get(nextPosition);
            if (signInListNextBean != null && signInListNextBean.getStatus() == -1) {
                itemHolder.rightBg.setBackgroundColor(context.getResources().getColor(R.color.task_daily_bg));
            } else {
                itemHolder.rightBg.setBackgroundColor(context.getResources().getColor(R.color.task_daily_receive_bg));
            }
        }
        // Uses the item's own status, which matches the color the previous item chose for its
        // right bar.
        if (signInListBean.getStatus() == -1) {
            itemHolder.leftBg.setBackgroundColor(context.getResources().getColor(R.color.task_daily_bg));
        } else {
            itemHolder.leftBg.setBackgroundColor(context.getResources().getColor(R.color.task_daily_receive_bg));
        }
    }

    @Override
    public int getItemCount() {
        return signInList == null ? 0 : signInList.size();
    }

    /**
     * Looks up the views once from sign_item_layout so binding does not repeat findViewById.
     * leftBg and rightBg are TextViews, but this adapter only sets their visibility and background
     * color.
     */
    public final class SignItemHolder extends RecyclerView.ViewHolder {

        public TextView rewardText;
        public TextView leftBg;
        public TextView rightBg;
        public ImageView lastTipsIcon;
        public ImageView signIcon;
        public TextView descText;

        public SignItemHolder(View view) {
            super(view);
            rewardText = view.findViewById(R.id.tv_daily_reward_num);

            leftBg = view.findViewById(R.id.tv_left_bg);
            rightBg = view.findViewById(R.id.tv_right_bg);

            lastTipsIcon = view.findViewById(R.id.tv_last_tips);
            signIcon = view.findViewById(R.id.iv_sign_icon);
            descText = view.findViewById(R.id.tv_sign_desc);
        }
    }

}
