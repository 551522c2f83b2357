/*
 * Shows exchangeable award rows, each with an icon, a fragment-progress bar and text, a selected
 * or plain background and a favour marker. Selection is single-choice and lives on the beans
 * themselves. Clicking an unselected row clears the flag on every bean, sets it on that one and
 * reports its id; clicking the selected row clears it and reports "-1". After either, the whole
 * list is redrawn so a previous selection loses its highlight, and ids reach a listener only once
 * one is registered through setOnItemSelectListener.
 */
package com.calbeto.wzking.home.answer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ClickThrottle;
import app.dialog.ImageLoader;

import com.calbeto.wzking.R;
import com.calbeto.wzking.home.answer.entity.ExchangeEntry;

import java.util.List;

/**
 * 奖励对话框适配器
 */
public class ExchangeDialogItemAdapter extends RecyclerView.Adapter<ExchangeDialogItemAdapter.ViewHolder> {

    private Context context;
    private List<ExchangeEntry.DataBean.AwardListBean> awardList;
    private ExchangeSelectListener listener;

    public ExchangeDialogItemAdapter(Context context, List<ExchangeEntry.DataBean.AwardListBean> awardList) {
        this.context = context;
        this.awardList = awardList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.exchange_dialog_reward_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ExchangeEntry.DataBean.AwardListBean awardBean = awardList.get(position);
        if(awardBean == null){
            return;
        }
        // Fragment counts arrive as strings. They are shown as "curr/total" and must parse as
        // numbers for the progress step below.
        String curr = awardBean.getFragment();
        String total = awardBean.getAll_fragment();
        holder.progressText.setText(curr + "/" + total);
        ImageLoader.load(holder.icon,awardBean.getIcon(), R.drawable.def_bg);
        // Scaled to a percentage and truncated by the int cast, so 3 of 8 fragments gives 37.5 and
        // the bar shows 37.
        double doubleProgress = Double.parseDouble(curr) * 100 / Double.parseDouble(total);
        holder.progressBar.setProgress((int) doubleProgress);
        if(awardBean.isSelect()){
            holder.itemLayout.setBackgroundResource(R.drawable.reward_item_bg_select);
        }else{
            holder.itemLayout.setBackgroundResource(R.drawable.reward_item_bg);
        }
        // The marker shows only for the exact string "1". Null, empty or any other value hides it.
        if(!TextUtils.isEmpty(awardBean.getIs_favor())){
            if("1".equals(awardBean.getIs_favor())){
                holder.likeIcon.setVisibility(View.VISIBLE);
            }else{
                holder.likeIcon.setVisibility(View.GONE);
            }
        }else{
            holder.likeIcon.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that the throttle reports as duplicates for this view id are dropped before
                // any selection flag changes.
                if(ClickThrottle.checkDuplicate(v.getId())){
                    return;
                }
                if(awardBean.isSelect()){
                    awardBean.setSelect(false);
                    if(listener != null){
                        listener.onItemSelected("-1");
                    }
                }else{
                    // Clearing every bean first keeps at most one selected, even when the old
                    // selection sits in a row that is off screen.
                    for(ExchangeEntry.DataBean.AwardListBean bean:awardList){
                        bean.setSelect(false);
                    }
                    awardBean.setSelect(true);
                    if(listener != null){
                        listener.onItemSelected(awardBean.getId());
                    }
                }
                // Redraws every row, not just the tapped one, because clearing the flags can
                // change a previously selected row elsewhere in the list.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return awardList == null ? 0 : awardList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon; //奖励的图标
        private ProgressBar progressBar; //进度百分比
        private TextView progressText; //进度文本
        private RelativeLayout itemLayout;
        private ImageView likeIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.img_item);
            progressBar = itemView.findViewById(R.id.progress_bar_cg);
            progressText = itemView.findViewById(R.id.tv_progress);
            itemLayout = itemView.findViewById(R.id.lay_item);
            likeIcon = itemView.findViewById(R.id.img_item_like_skin);
        }
    }

    /**
     * Until this is called, taps still change the selection flags and highlight, but no id is
     * reported.
     */
    public void setOnItemSelectListener(ExchangeSelectListener listener){
        this.listener = listener;
    }

    public interface ExchangeSelectListener{
        void onItemSelected(String rewardId);
    }
}
