/*
 * Lists lucky-box reward rows in a RecyclerView, one row per LuckyListBean from the list passed to
 * the constructor. Each bind loads the box icon, renders the top and bottom descriptions as HTML
 * and colours the button by its button_status. A click on a status-2 button notifies the public
 * listener field, which callers assign directly, and then opens DailyLottieActivity from the
 * activity held by ActivityHolder. Other statuses do nothing on click.
 */
package com.calbeto.wzking.home.answer.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ActivityHolder;
import app.dialog.ImageLoader;
import app.dialog.Logger;

import com.calbeto.wzking.R;
import com.calbeto.wzking.home.answer.DailyLottieActivity;
import com.calbeto.wzking.home.answer.entity.LottieEntry;

import java.util.List;

public class BoxRewardItemAdapter extends RecyclerView.Adapter<BoxRewardItemAdapter.ViewHolder> {

    private Context context;
    /**
     * Kept by reference, not copied. A null list makes getItemCount report zero rows, while a null
     * entry makes its row skip binding and keep whatever its recycled views last showed.
     */
    private List<LottieEntry.DataBean.LuckyListBean> rewardList;
    /**
     * Public and without a setter, so callers assign it directly. Left null, a status-2 click
     * still opens the lottery screen, but no one is told.
     */
    public BoxRewardClickListener listener;

    public BoxRewardItemAdapter(Context context, List<LottieEntry.DataBean.LuckyListBean> rewardList) {
        this.context = context;
        this.rewardList = rewardList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.box_reward_dialog_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final LottieEntry.DataBean.LuckyListBean data = rewardList.get(position);
        if(data == null){
            return;
        }

        ImageLoader.load(holder.icon,data.getBox_icon());
        holder.buttonText.setText(data.getButton_desc());
        // Both description strings go through Html.fromHtml, so the text may carry markup such as
        // colour tags. The button text is set as plain text.
        holder.descText.setText(Html.fromHtml(data.getBottom_desc()));
        holder.titleText.setText(Html.fromHtml(data.getTop_desc()));
        int buttonStatus = data.getButton_status();
        // Statuses 0 and 1 share the gray background and 2 gets red. Any other value sets no
        // background, so a recycled row keeps the one it had before.
        switch (buttonStatus) {
            case 0:
            case 1:
                holder.buttonText.setBackgroundResource(R.drawable.box_status_gray);
                break;
            case 2:
                holder.buttonText.setBackgroundResource(R.drawable.box_status_red);
                break;
        }
        holder.buttonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("bobge","data.getButton_action()"+data.getButton_action());
                // Read again at click time from the bean rather than from the bind-time local, so
                // a status changed on the same bean after binding decides what the click does.
                int buttonStatus = data.getButton_status();
                switch (buttonStatus) {
                    case 0:
                    case 1:
                        break;
                    case 2:
                        if(listener != null){
                            listener.onBoxClick(true);
                        }
                        // Started from the activity ActivityHolder holds, not from the adapter's
                        // context, and only after the listener has been told with true.
                        ActivityHolder.getInstance().getActivity().startActivity(new Intent(ActivityHolder.getInstance().getActivity(), DailyLottieActivity.class));
                        break;

                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return rewardList == null ? 0 : rewardList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon; //宝箱图标
        private TextView titleText; //标题文本
        private TextView descText; //描述文本
        private TextView buttonText; //按钮文本

        public ViewHolder(View convertView) {
            super(convertView);
            icon = convertView.findViewById(R.id.img_level);
            titleText = convertView.findViewById(R.id.tv_title);
            descText = convertView.findViewById(R.id.tv_desc);
            buttonText = convertView.findViewById(R.id.tv_btn);
        }
    }

    public interface BoxRewardClickListener {
        void onBoxClick(boolean isShow); //宝箱点击
    }
}
