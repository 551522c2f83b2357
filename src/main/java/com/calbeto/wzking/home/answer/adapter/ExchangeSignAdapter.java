/*
 * Binds sign-in day entries into RecyclerView rows. Each row has an icon, a day number and two
 * connector backgrounds whose colours follow the sign status of this entry and of the next one.
 * Status -1 shows the signed icon and a different text colour. Status 0 shows the "明日签到" label,
 * and tapping such a row opens the next-sign dialog. The first row uses a separate layout through
 * view type 0.
 */
package com.calbeto.wzking.home.answer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ClickThrottle;
import app.dialog.DialogHelper;
import app.dialog.ImageLoader;

import com.calbeto.wzking.R;
import com.calbeto.wzking.home.answer.ExchangeActivity;
import com.calbeto.wzking.home.answer.entity.ExchangeEntry;

import java.util.List;

public class ExchangeSignAdapter extends RecyclerView.Adapter<ExchangeSignAdapter.ViewHolder> {

    /**
     * A null list makes getItemCount return 0. Binding reads the entry at its own position and
     * also the entry after it.
     */
    private List<ExchangeEntry.DataBean.SignInTaskBean.SignListBean> signList;
    private Context context;
    private int selectedIndex;

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Takes an ExchangeActivity but stores it as a plain Context, which is used for inflating, for
     * colours and for dialogs.
     */
    public ExchangeSignAdapter(ExchangeActivity context, List<ExchangeEntry.DataBean.SignInTaskBean.SignListBean> signList, int selectedIndex) {
        this.signList = signList;
        this.context = context;
        this.selectedIndex = selectedIndex;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.exchange_sign_item, parent, false);
        // Position 0 (view type 0) uses the _left layout, and the default layout inflated just
        // above is discarded.
        if (viewType == 0) {
            itemView = LayoutInflater.from(context).inflate(R.layout.exchange_sign_item_left, parent, false);
        }
        return new ExchangeSignAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ExchangeEntry.DataBean.SignInTaskBean.SignListBean signItem = signList.get(position);

        if (signItem != null) {
            // rightBg joins this entry to the next one, so its colour comes from the next entry's
            // status: a signed (-1) next entry gives task_daily_receive_bg, and anything else
            // gives task_daily_bg. The last row has no next entry, so its colour is not set here,
            // and it is hidden further down.
            if (position+1 < signList.size()){
                if (signList.get(position+1).getStatus() != -1){
                    holder.rightBg.setBackgroundColor(context.getResources().getColor(R.color.task_daily_bg));
                }else {
                    holder.rightBg.setBackgroundColor(context.getResources().getColor(R.color.task_daily_receive_bg));
                }
            }

            // leftBg follows the same rule using this entry's own status. Example: with days 1-3
            // signed and day 4 not, the receive colour appears left of days 2-3 (day 1's left
            // connector is hidden) and right of days 1-2.
            if (signItem.getStatus() != -1) {
                holder.leftBg.setBackgroundColor(context.getResources().getColor(R.color.task_daily_bg));
            } else {
                holder.leftBg.setBackgroundColor(context.getResources().getColor(R.color.task_daily_receive_bg));
            }
            if (signItem.getStatus() == -1) {
                holder.descText.setTextColor(Color.parseColor("#00999C"));
            } else {
                holder.descText.setTextColor(Color.parseColor("#FFFFFF"));
            }
            if (signItem.getStatus() == 0) {
                holder.claimText.setVisibility(View.VISIBLE);
                holder.claimText.setText("明日签到");
            } else {
                holder.claimText.setVisibility(View.GONE);
            }
            if (signItem.getStatus() == -1) {
                holder.signedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.signedIcon.setVisibility(View.GONE);
            }
            // Shows the entry's index followed by 天, e.g. index 3 gives "3天".
            holder.descText.setText(signItem.getIndex()+"天");
            ImageLoader.load(holder.signIcon, signItem.getIcon(), R.drawable.normal_fragment);

            // The first row hides its left connector and the last row hides its right one, so
            // connectors appear only between entries.
            if (position == 0) {
                holder.leftBg.setVisibility(View.GONE);
            } else {
                holder.leftBg.setVisibility(View.VISIBLE);
            }

            if (position == signList.size() - 1) {
                holder.rightBg.setVisibility(View.GONE);
            } else {
                holder.rightBg.setVisibility(View.VISIBLE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps that ClickThrottle reports as duplicates for this view id are dropped.
                    // Only entries with status 0 react, by showing the next-sign dialog.
                    if (ClickThrottle.checkDuplicate(v.getId())){
                        return;
                    }

                    if (signItem.getStatus() == 0) {
                        DialogHelper.showSignNextDialog(context);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (signList == null) {
            return 0;
        }
        return signList.size();
    }

    public void setSignList(List<ExchangeEntry.DataBean.SignInTaskBean.SignListBean> signList) {
        this.signList = signList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets type 0, so the first row never shares a holder with the other rows.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView leftBg;
        private TextView rightBg;
        private ImageView signIcon;
        private TextView countText;
        private TextView claimText;
        private TextView descText;
        private ImageView signedIcon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            leftBg = itemView.findViewById(R.id.tv_left_bg);
            rightBg = itemView.findViewById(R.id.tv_right_bg);
            signIcon = itemView.findViewById(R.id.iv_sign_icon);
            claimText = itemView.findViewById(R.id.tv_get);
            countText = itemView.findViewById(R.id.tv_count);
            descText = itemView.findViewById(R.id.tv_sign_desc);
            signedIcon = itemView.findViewById(R.id.img_signed);
        }
    }
}
