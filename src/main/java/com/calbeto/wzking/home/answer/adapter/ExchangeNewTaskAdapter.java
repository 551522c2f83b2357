/*
 * Shows novice-task rows whose description pulses continuously, and turns a tap into a rewarded
 * video whose reward is reported back. A tap passes three gates in order: the click throttle, the
 * task's daily limit flag, and a 120-second cooldown measured from the task's count_down
 * timestamp. Only then does it show a hint, report a click event and ask AdInitManager to play a
 * video. A valid reward result reports the task's ad type and id through RewardRequests, an
 * invalid one shows a skip toast, and setData replaces the task list and redraws all rows.
 */
package com.calbeto.wzking.home.answer.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.AdInitManager;
import app.dialog.ClickThrottle;
import app.dialog.CountDownFormatter;
import app.dialog.ImageLoader;
import app.dialog.RewardRequests;
import app.dialog.ToastUtils;
import app.dialog.TrackerReporter;

import com.calbeto.wzking.R;
import com.calbeto.wzking.home.answer.entity.ExchangeEntry;
import com.lannevel.box.BaseApplication;

import java.util.HashMap;
import java.util.List;

/**
 * 新手任务适配器
 */
public class ExchangeNewTaskAdapter extends RecyclerView.Adapter<ExchangeNewTaskAdapter.ViewHolder> {

    private Context context;
    private List<ExchangeEntry.DataBean.NoviceTaskBean> taskList;

    public ExchangeNewTaskAdapter(Context context, List<ExchangeEntry.DataBean.NoviceTaskBean> taskList) {
        this.context = context;
        this.taskList = taskList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.exchange_new_task_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final ExchangeEntry.DataBean.NoviceTaskBean task = taskList.get(position);
        if(task == null){
            return;
        }
        holder.descText.setText(task.getDesc());
        ImageLoader.load(holder.icon,task.getIcon());
        // Only the last row shows the extra background view. Other rows hide it explicitly so a
        // recycled view does not carry it over.
        if(position == taskList.size() - 1){
            holder.background.setVisibility(View.VISIBLE);
        }else{
            holder.background.setVisibility(View.GONE);
        }
        // Every bind starts an endless pulse of the description, scaling 1.0 to 1.1 and back over
        // 2000 ms per cycle, in place of the pulse of the holder's previous bind.
        if (holder.pulseAnimator != null) {
            // Cancelling first keeps one running pulse per holder; the stored set is replaced just
            // below.
            holder.pulseAnimator.cancel();
        }
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(holder.descLayout, "scaleX", 1.0f, 1.1f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(holder.descLayout,"scaleY", 1.0f, 1.1f, 1.0f);
        scaleX.setRepeatCount(ObjectAnimator.INFINITE);
        scaleY.setRepeatCount(ObjectAnimator.INFINITE);
        //组合动画
        AnimatorSet animatorSet = new AnimatorSet();
        // Duration and interpolator are set on the set, so they apply to both child animators,
        // which share the one target layout.
        animatorSet.setDuration(2000);//动画时间
        animatorSet.setInterpolator(new DecelerateInterpolator());//差值器
        animatorSet.play(scaleX).with(scaleY);
        animatorSet.start();
        holder.pulseAnimator = animatorSet;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ClickThrottle.checkDuplicate(v.getId())){
                    return;
                }
                // The limit flag is checked before the cooldown, so a limited task shows only the
                // limit toast.
                if(task.isIs_limit()){
                    ToastUtils.showToast(BaseApplication.getContext(),"今日已领10次，快去答题赢碎片吧",Toast.LENGTH_LONG);
                    return;
                }
                long now = System.currentTimeMillis();
                // count_down is taken as a millisecond timestamp, and count is the seconds left of
                // a 120-second wait. Claimed 30 s ago gives 120 - 30 = 90, so the tap stops with
                // 90 seconds formatted; claimed 200 s ago gives -80 and the tap goes on.
                int count = 120 - (int) ((now - task.getCount_down()) / 1000);
                // Only 1 to 119 seconds left blocks the tap. Zero, negative, or 120 and above all
                // fall through to the video.
                if(count < 120 && count > 0){
                    String hms = CountDownFormatter.format(count);
                    ToastUtils.showToast(BaseApplication.getContext(),hms + "后可再次领奖",Toast.LENGTH_LONG);
                    return;
                }
                Toast.makeText(BaseApplication.getContext(), "观看视频即可获得碎片奖励", Toast.LENGTH_LONG).show();
                TrackerReporter.reportEvent("b_click_novice_ad_reward",null);
                AdInitManager.getInstance().showVideo(new AdInitManager.AdVideoCallback() {
                    @Override
                    public void onVideoResult(String rewardName, boolean isRewardValid) {
                        // The server is told only on a valid reward. A skipped or invalid video
                        // ends with a toast and no report.
                        if (!isRewardValid) {
                            ToastUtils.showToast(BaseApplication.getContext(),"跳过视频,获取翻倍奖励失败",Toast.LENGTH_LONG);
                        } else {
                            //上报视频奖励
                            RewardRequests.reportVideoReward(task.getAd_type(),task.getId(),null);
                        }
                    }

                    @Override
                    public void onVideoShow(String rewardName) {
                        // Each time a video appears, an event is reported with dialogType set to
                        // oldDialog.
                        HashMap<String, String> map = new HashMap<>();
                        map.put("dialogType","oldDialog");
                        TrackerReporter.reportEvent("b_show_video",map);
                    }

                    @Override
                    public void onVideoClose(String rewardName) {

                    }

                    @Override
                    public void onVideoError(String rewardName) {

                    }
                }, AdInitManager.getPlacement(),null);
            }
        });
    }

    @Override
    public int getItemCount() {
        return taskList == null ? 0 : taskList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView descText;
        private View background;
        private LinearLayout descLayout;
        /**
         * Animation started by the latest bind, kept so the next bind of this holder can cancel
         * it.
         */
        private AnimatorSet pulseAnimator;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.img_item);
            descText = itemView.findViewById(R.id.tv_desc);
            background = itemView.findViewById(R.id.view_bg);
            descLayout = itemView.findViewById(R.id.lay_desc);
        }
    }

    /**
     * Callers pass the whole new list. Every row is rebound, which also restarts every pulse.
     */
    public void setData(List<ExchangeEntry.DataBean.NoviceTaskBean> taskList){
        this.taskList = taskList;
        notifyDataSetChanged();
    }
}
