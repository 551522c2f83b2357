/*
 * Builds the daily task screen. Position 0 is always a sign-in row, and each later position p
 * shows dailyTasks[p-1]. That row is a make-money row when the task's type is "duoliang" and a
 * progress row otherwise. getItemCount adds one for the sign-in row, and every bind and type
 * lookup subtracts it again. Sign-in data arrives separately through setSignData and is copied
 * into the sign holder's nested horizontal list on bind. Sign-in and daily-task clicks go to
 * TaskItemHandler; the make-money button calls the listener given to setMakeListener.
 */
package com.calbeto.wzking.home.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ImageLoader;
import app.dialog.Logger;
import app.dialog.TaskItemHandler;

import com.calbeto.wzking.R;
import com.calbeto.wzking.home.task.entity.TaskEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc: 每日任务
 *
 */
public class DailyTaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns these view types, and onCreateViewHolder uses them to pick the
     * layout and holder class.
     */
    private static final int TYPE_SIGN = 0;
    private static final int TYPE_DAILY = 1;
    private static final int TYPE_MAKE_MONEY = 2;

    private Context context;
    private List<TaskEntity.DailyTaskListBean> dailyTasks;
    private List<TaskEntity.SignInListBean> signInList;
    private String signIconUrl;
    private String signTitle;

    /**
     * This listener is set through setMakeListener and called when a make-money row's button is
     * tapped.
     */
    private MakeMoneyListener makeListener = null;

    public interface MakeMoneyListener{

        void onMakeClick();
    }

    public void setMakeListener(MakeMoneyListener listener) {
        makeListener = listener;
    }

    public DailyTaskAdapter(Context context, List<TaskEntity.DailyTaskListBean> taskList) {

        this.context = context;
        this.dailyTasks = taskList;
    }

    /**
     * The sign data is only stored here. Row 0 shows it after the caller notifies the adapter and
     * the row is rebound.
     */
    public void setSignData(String title, String iconUrl, List<TaskEntity.SignInListBean> signList) {

        this.signInList = signList;
        this.signIconUrl = iconUrl;
        this.signTitle = title;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = null;
        RecyclerView.ViewHolder holder = null;

        // If the adapter was built with a null context, the parent's context is used. Holders
        // created afterwards read this field for their inflaters and nested adapters.
        if(context == null) {
            context = parent.getContext();
        }

        // Any view type other than sign-in or make-money, including TYPE_DAILY, gets the regular
        // task layout and holder.
        if(viewType == TYPE_SIGN) {
            view = LayoutInflater.from(context).inflate(R.layout.daily_sign_item, parent, false);
            holder = new SignHolder(view);
        }
        else if(viewType == TYPE_MAKE_MONEY) {

            view = LayoutInflater.from(context).inflate(R.layout.task_item_type_make, parent, false);
            holder = new MakeHolder(view);
        }
        else {
            view = LayoutInflater.from(context).inflate(R.layout.task_item_type_1, parent, false);
            holder = new ViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Row 0 is chosen by position, not by view type. Any exception thrown while binding is
        // caught and logged at debug level, so it does not crash the list.
        try {

        // 签到
        if(position == 0) {

            bindSignHolder(holder);
        }
        else if(getItemViewType(position) == TYPE_MAKE_MONEY){

            bindMakeHolder(holder, position);
        }
        else { // 任务栏

            bindDailyTask(holder, position);
        }

        } catch (Exception ex){
            Logger.debug("DailyTaskAdapter", "DailyTaskAdapter error=" + ex.getMessage());
        }
    }

    /***
     * bind 签到
     * @param holder
     */
    private void bindSignHolder(@NonNull RecyclerView.ViewHolder holder) {

        // Until setSignData supplies a list, the sign-in row is not bound.
        if(signInList == null)
            return;

        SignHolder signHolder = (SignHolder)holder;
        signHolder.titleView.setText(signTitle);
        ImageLoader.load(signHolder.rewardButton, signIconUrl);

        // The holder's own list is cleared and refilled, not replaced, because the nested
        // SignListAdapter was built around that same list instance.
        signHolder.signItems.clear();
        signHolder.signItems.addAll(signInList);
        signHolder.signAdapter.notifyDataSetChanged();

        // 跳转签到详细页面
        signHolder.rewardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The click passes the adapter's current signInList field, not the holder's copy
                // of it.
                TaskItemHandler.onSignInClick(context, signInList);
            }
        });
    }

    /**
     * bind 每日任务
     * @param holder
     * @param position
     */
    private void bindDailyTask(@NonNull RecyclerView.ViewHolder holder, int position) {

        if(dailyTasks == null)
            return;

        final ViewHolder dailyHolder = (ViewHolder)holder;

        // position-1 skips the sign-in row: adapter position 1 maps to dailyTasks[0], position 2
        // to dailyTasks[1], and so on.
        final TaskEntity.DailyTaskListBean task = dailyTasks.get(position-1);
        // 任务标题
        dailyHolder.titleView.setText(task.getDesc());
        dailyHolder.rewardText.setText("x" + task.getReward());

        ImageLoader.load(dailyHolder.button, task.getIcon(), R.drawable.not_complete);
        dailyHolder.progressText.setText(task.getFishing_num() + "");
        dailyHolder.progressTotalText.setText(("/" + task.getTotal_num()));

        // 显示进度
        dailyHolder.progressBar.setMax(task.getTotal_num());
        // Progress is capped at the total. For example, with fishing_num 7 and total_num 5 the bar
        // shows 5 of 5, while the texts still read 7 and /5.
        dailyHolder.progressBar.setProgress(task.getFishing_num() > task.getTotal_num() ? task.getTotal_num() : task.getFishing_num());

        dailyHolder.coinIcon.setBackgroundResource(R.drawable.task_daily_coin_icon);
        dailyHolder.button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                TaskItemHandler.onDailyTaskItemClick(context, task);
            }
        });
    }

    /***
     * bind 多良挣钱
     * @param holder
     * @param position
     */
    private void bindMakeHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if(dailyTasks == null)
            return;

        MakeHolder makeHolder = (MakeHolder)holder;
        final TaskEntity.DailyTaskListBean task = dailyTasks.get(position-1);
        makeHolder.titleView.setText(task.getTitle());
        makeHolder.descView.setText(task.getDesc());
        ImageLoader.load(makeHolder.buttonView, "", R.drawable.task_make_money);
        makeHolder.buttonView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                makeListener.onMakeClick();
            }
        });
    }

    @Override
    public int getItemCount() {

        // One extra row is added for sign-in, so three tasks give four rows. A null task list
        // leaves only the sign-in row.
        return dailyTasks == null ? 1 : dailyTasks.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {

        if(position == 0) {
            return TYPE_SIGN;
        }
        else {

            // Only the exact type string "duoliang" selects the make-money row; any other type
            // falls through to TYPE_DAILY.
            if(dailyTasks.get(position-1).getType().equals("duoliang")) {

                return TYPE_MAKE_MONEY;
            }
        }

        return TYPE_DAILY;
    }

    /***
     * 多良挣钱 Holder
     */
    public final class MakeHolder extends RecyclerView.ViewHolder{

        public TextView titleView;
        public TextView descView;
        public ImageView buttonView;

        public MakeHolder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_task_title);
            descView = itemView.findViewById(R.id.tv_task_desc);
            buttonView = itemView.findViewById(R.id.ib_task_btn);
        }
    }

    /***
     * 签到 Holder
     */
    public final class SignHolder extends RecyclerView.ViewHolder{

        public ImageView coinIcon;
        public TextView titleView;
        public ImageView rewardButton;
        public RecyclerView signRecycler;
        public SignListAdapter signAdapter;
        public List<TaskEntity.SignInListBean> signItems;

        public SignHolder(@NonNull View itemView) {
            super(itemView);

            rewardButton = itemView.findViewById(R.id.iv_get_reward);
            titleView = itemView.findViewById(R.id.tv_sign_title);
            signRecycler = itemView.findViewById(R.id.sign_recycler);

            coinIcon = itemView.findViewById(R.id.iv_coin_icon);
            signItems = new ArrayList<>();
            // This inner class reads the outer adapter's context, which onCreateViewHolder has
            // already filled in from the parent if it was null. The sign items scroll
            // horizontally.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            signRecycler.setLayoutManager(linearLayoutManager);
            // The nested adapter wraps signItems, the same list instance that bindSignHolder
            // clears and refills.
            signAdapter = new SignListAdapter(context, signItems);
            signRecycler.setAdapter(signAdapter);
        }
    }

    /***
     * 任务 Holder
     */
    public final class ViewHolder extends RecyclerView.ViewHolder{

        public ProgressBar progressBar;
        public ImageView coinIcon;
        public ImageView button;
        public TextView rewardText;
        public TextView titleView;
        public TextView progressText;
        public TextView progressTotalText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            button = itemView.findViewById(R.id.ib_task_btn);
            progressText = itemView.findViewById(R.id.tv_progress);
            progressTotalText = itemView.findViewById(R.id.tv_progress_all);
            titleView = itemView.findViewById(R.id.tv_task_title);
            rewardText = itemView.findViewById(R.id.tv_reward_num);

            coinIcon = itemView.findViewById(R.id.iv_coin_icon);
            progressBar = itemView.findViewById(R.id.task_progress);
        }
    }

}
