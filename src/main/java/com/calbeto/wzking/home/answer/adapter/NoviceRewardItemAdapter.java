/*
 * Shows novice rewards as rows, each with a name and an icon that loads with def_bg as its
 * placeholder. onCreateViewHolder and onBindViewHolder hand off to the public createHolder and
 * bindHolder, which work on the adapter's own ViewHolder type.
 */
package com.calbeto.wzking.home.answer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ImageLoader;
import app.dialog.NoviceAward;

import com.calbeto.wzking.R;

import java.util.List;

public class NoviceRewardItemAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<NoviceAward> rewards;

    public NoviceRewardItemAdapter(Context context, List<NoviceAward> rewards) {
        this.context = context;
        this.rewards = rewards;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    /**
     * The view type is ignored; every row uses novice_reward_item.
     */
    public ViewHolder createHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.novice_reward_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder(((ViewHolder) viewHolder), i);
    }


    /**
     * A null entry in the list is skipped, which leaves the holder's views as they were last
     * bound.
     */
    public void bindHolder(ViewHolder viewHolder, int i) {
        NoviceAward noviceAward = rewards.get(i);
        if (noviceAward != null) {
            viewHolder.titleView.setText(noviceAward.getName());
            ImageLoader.load(viewHolder.iconView, noviceAward.getIcon(), R.drawable.def_bg);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound.
        return rewards == null ? 0 : rewards.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView titleView;

        public ViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.img_item);
            titleView = view.findViewById(R.id.tv_title);
        }
    }
}
