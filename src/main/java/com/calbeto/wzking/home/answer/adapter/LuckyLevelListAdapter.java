/*
 * Shows lucky levels as rows with a box icon and a level number, and marks the row whose level
 * equals the selected level. The caller supplies the list, the selected level and an animation key
 * prefix. Binding uses them to start or cancel a scale pulse on the icon and a spinning reward
 * background. A tap on a row with a negative level shows a tip toast. A tap on any other row goes
 * to the registered OnLevelClickListener with the level, position and icon type.
 */
package com.calbeto.wzking.home.answer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.AnimationHelper;
import app.dialog.ImageLoader;

import com.calbeto.wzking.R;
import com.calbeto.wzking.home.answer.entity.QuestionEntity;
import com.lannevel.box.BaseApplication;

import java.util.List;

public class LuckyLevelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * May be null: binding then returns early and the item count is zero.
     */
    private List<QuestionEntity.LuckyLevels> levels;
    /**
     * Compared with each item's level. The default 0 matches an item whose level is 0.
     */
    private int selectedLevel = 0;
    /**
     * Joined with "iv_box_icon" and the position to form the key, so prefix "p" at position 3
     * gives "piv_box_icon3". The same key both starts and cancels that row's pulse.
     */
    private String animKeyPrefix;

    private OnLevelClickListener levelClickListener;

    public LuckyLevelListAdapter(Context context, List<QuestionEntity.LuckyLevels> levels) {
        this.context = context;
        this.levels = levels;
    }

    public void setOnLevelClickListener(OnLevelClickListener listener) {
        this.levelClickListener = listener;
    }

    /**
     * Only stores the values; they take effect when rows are next bound, because nothing is
     * refreshed here.
     */
    public void setSelectedLevel(int selectedLevel, String animKeyPrefix) {
        this.selectedLevel = selectedLevel;
        this.animKeyPrefix = animKeyPrefix;
    }

    /**
     * Replaces the list and rebinds every row.
     */
    public void setLevels(List<QuestionEntity.LuckyLevels> levels) {
        this.levels = levels;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.lucky_level_item_layout, parent, false);

        return new LuckyLevelListAdapter.LevelHolder(view);


    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (levels == null) {
            return;
        }

        bindLevel(holder, position);
    }


    /**
     * Binds one row's number, icon, selected-row animations and click handler. The cast holds
     * because onCreateViewHolder always returns a LevelHolder.
     */
    private void bindLevel(RecyclerView.ViewHolder viewHolder, final int position) {

        LevelHolder holder = (LevelHolder) viewHolder;
        final QuestionEntity.LuckyLevels level = levels.get(position);

        if (level.getLevel() > 0) {
            holder.levelText.setText(level.getLevel() + "");
        }
        ImageLoader.load(holder.boxIcon, level.getIcon());

        // On the selected row the icon pulses between 0.9 and 1.1 scale over 1500 ms, and the
        // reward background is shown and rotated at a linear speed. Other rows hide the background
        // and cancel the pulse under the same key, so a holder reused from the selected row stops
        // animating.
        if (selectedLevel == level.getLevel()) {
            AnimationHelper.startScaleAnimation(holder.boxIcon, animKeyPrefix + "iv_box_icon" + position, 0.9f, 1.1f, 10f, 1500);

            Animation rotate = AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
            rotate.setInterpolator(new LinearInterpolator());
            holder.rewardBackground.setVisibility(View.VISIBLE);
            if (rotate != null) {
                holder.rewardBackground.startAnimation(rotate);
            } else {
                holder.rewardBackground.setAnimation(rotate);
                holder.rewardBackground.startAnimation(rotate);
            }
        } else {
            holder.rewardBackground.setVisibility(View.GONE);
            AnimationHelper.cancelAnimation(animKeyPrefix + "iv_box_icon" + position);
        }


        // The listener captures this row's level and position as they were at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Negative levels cannot be chosen: a tip toast is shown and the listener is not
                // called.
                if (level.getLevel() < 0) {
                    String strInfo = context.getResources().getString(R.string.guess_box_click_tips);

                    Toast.makeText(BaseApplication.getContext(), strInfo, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (levelClickListener != null) {
                    levelClickListener.onLevelClick(level.getLevel(), position, level.getIcon_type());
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return levels == null ? 0 : levels.size();
    }

    /**
     * Caches the number, icon and background views found in lucky_level_item_layout.
     */
    public final class LevelHolder extends RecyclerView.ViewHolder {
        public TextView levelText;
        public ImageView boxIcon;
        public ImageView rewardBackground;

        public LevelHolder(View view) {
            super(view);
            levelText = view.findViewById(R.id.tv_level);
            boxIcon = view.findViewById(R.id.iv_box_icon);
            rewardBackground = view.findViewById(R.id.iv_reward_bg);
        }
    }


    /**
     * Receives the tapped item's level, its adapter position and its icon type.
     */
    public interface OnLevelClickListener {
        void onLevelClick(int level, int position, int type);
    }
}
