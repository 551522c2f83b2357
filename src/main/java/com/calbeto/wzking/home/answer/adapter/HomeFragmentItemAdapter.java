/*
 * Binds fragment entries into rows that show a progress count and bar. Novice entries switch
 * between a progress look and a pulsing reward look once their count reaches the total. Icon taps
 * lead to a withdrawal, to a blind-box dialog plus the callback, or to ExchangeActivity.
 * setHighlight stores a count and a row position, and the first later bind of that row plays a
 * one-off rising label and then resets the position to -1. setData swaps the list and rebinds
 * every row, and getData returns the list reference the adapter holds.
 */
package com.calbeto.wzking.home.answer.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.AccountManager;
import app.dialog.ActivityHolder;
import app.dialog.ClickThrottle;
import app.dialog.DialogHelper;
import app.dialog.ImageLoader;
import app.dialog.WithdrawRequestUtils;

import com.calbeto.wzking.R;
import com.calbeto.wzking.home.answer.ExchangeActivity;
import com.calbeto.wzking.home.answer.entity.HomeFragmentEntry;

import java.util.List;

public class HomeFragmentItemAdapter extends RecyclerView.Adapter<HomeFragmentItemAdapter.ViewHolder> {

    private Context context;
    private List<HomeFragmentEntry.DataBean.FragmentListBean> dataList;
    /**
     * Count shown in the highlight label; it changes only through setHighlight.
     */
    private String fragmentCount = "0";
    /**
     * Row position whose next bind plays the highlight label. -1 means none, and onBindViewHolder
     * resets it to -1 once the label has started.
     */
    private int highlightPosition = -1;
    /**
     * Optional listener run after the blind-box dialog is shown from an icon tap; it may stay
     * null, and the tap checks for that.
     */
    private HomeFragmentItemAdapter.ItemClickCallback clickCallback;

    public HomeFragmentItemAdapter(Context context, List<HomeFragmentEntry.DataBean.FragmentListBean> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(context).inflate(R.layout.home_framgent_small_item, parent, false);
        return new HomeFragmentItemAdapter.ViewHolder(itemView);

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView progressText;
        private ProgressBar progressBar;
        private TextView withdrawHint;
        private TextView withdrawReward;
        private View lastDivider;
        private RelativeLayout itemLayout;
        private TextView addNumText;
        private ImageView likeIcon;
        private RelativeLayout progressLayout;
        /**
         * Pulse this holder last started, kept so that any later bind can cancel it before the
         * recycled view shows another entry.
         */
        private AnimatorSet rewardPulse;

        public ViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.img_item);
            progressBar = itemView.findViewById(R.id.progress_bar_cg);
            progressText = itemView.findViewById(R.id.tv_progress);
            withdrawHint = itemView.findViewById(R.id.tv_withdraw_hint);
            withdrawReward = itemView.findViewById(R.id.tv_withdraw_reward);
            lastDivider = itemView.findViewById(R.id.view_last);
            itemLayout = itemView.findViewById(R.id.lay_item);
            addNumText = itemView.findViewById(R.id.tv_add_num);
            likeIcon = itemView.findViewById(R.id.img_item_like_skin);
            progressLayout = itemView.findViewById(R.id.layout_progress);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final HomeFragmentEntry.DataBean.FragmentListBean bean = dataList.get(position);
        // A null entry returns early and leaves the recycled views with whatever the previous bind
        // set.
        if (bean == null) {
            return;
        }

        try {
            // A count larger than the total is shown alone: 12 and 10 give "12", while 7 and 10
            // give "7/10". A value that does not parse lands in the catch, which shows both raw
            // strings joined by a slash.
            if (Double.parseDouble(bean.getFragment()) > Double.parseDouble(bean.getAll_fragment())) {
                holder.progressText.setText(bean.getFragment());
            } else {
                holder.progressText.setText(bean.getFragment() + "/" + bean.getAll_fragment());
            }
        } catch (Exception e) {
            e.printStackTrace();
            holder.progressText.setText(bean.getFragment() + "/" + bean.getAll_fragment());
        }
        // Percentage for the bar, using toNumber so that non-numeric strings count as 0. For
        // example, 7 of 10 gives 70, and 1 of 3 gives 33.33, which the int cast truncates to 33.
        int progress = (int) (toNumber(bean.getFragment()) * 100 / toNumber(bean.getAll_fragment()));
        holder.progressBar.setProgress(progress);

        // Novice entries replace the progress text with their label and pick one of two looks,
        // depending on whether the count has reached the total.
        if (bean.getIs_novice() == 1) {
            holder.likeIcon.setVisibility(View.GONE);
            holder.progressText.setText(bean.getLabel());

            // Still short of the total: the hint shows, any pulse from an earlier bind stops, and
            // the progress area stays visible.
            if (toNumber(bean.getFragment()) < toNumber(bean.getAll_fragment())) {
                holder.withdrawHint.setVisibility(View.VISIBLE);
                if (holder.rewardPulse != null) {
                    holder.rewardPulse.cancel();
                }
                holder.withdrawReward.setVisibility(View.GONE);
                holder.itemLayout.setBackgroundResource(R.drawable.reward_item_bg1);
                holder.progressLayout.setVisibility(View.VISIBLE);
            } else {
                // Pulses the reward view from scale 1 to 1.1 and back over 500 ms, repeating
                // indefinitely. Each bind replaces the holder's earlier set.
                if (holder.rewardPulse != null) {
                    holder.rewardPulse.cancel();
                }
                AnimatorSet animSet = new AnimatorSet();
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(holder.withdrawReward, "scaleX", 1f, 1.1f, 1f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(holder.withdrawReward, "scaleY", 1f, 1.1f, 1f);
                scaleX.setRepeatCount(ValueAnimator.INFINITE);
                scaleY.setRepeatCount(ValueAnimator.INFINITE);
                animSet.setDuration(500);
                animSet.setInterpolator(new DecelerateInterpolator());
                animSet.play(scaleX).with(scaleY);
                holder.rewardPulse = animSet;
                animSet.start();
                holder.withdrawReward.setVisibility(View.VISIBLE);
                holder.withdrawHint.setVisibility(View.GONE);
                holder.itemLayout.setBackgroundResource(R.drawable.withdraw_bg1);
                holder.progressLayout.setVisibility(View.GONE);
            }
            ImageLoader.load(holder.iconView, bean.getIcon(), R.drawable.def_bg);
        } else {
            // Non-novice entries always take the progress look. The pulse is cancelled here too,
            // because the holder may last have shown a completed novice entry.
            holder.likeIcon.setVisibility(View.GONE);
            holder.withdrawHint.setVisibility(View.GONE);
            holder.progressLayout.setVisibility(View.VISIBLE);
            if (holder.rewardPulse != null) {
                holder.rewardPulse.cancel();
            }
            holder.withdrawReward.setVisibility(View.GONE);
            holder.itemLayout.setBackgroundResource(R.drawable.reward_item_bg1);
            ImageLoader.load(holder.iconView, bean.getIcon(), R.drawable.def_bg);
        }

        // Only the final row shows the trailing divider; the else branch clears it on recycled
        // holders.
        if (position == dataList.size() - 1) {
            holder.lastDivider.setVisibility(View.VISIBLE);
        } else {
            holder.lastDivider.setVisibility(View.GONE);
        }

        // The highlighted row shows the count label rising 70 pixels over 2.5 seconds, and the
        // listener hides it when the animation ends.
        if (position == highlightPosition) {
            holder.addNumText.setVisibility(View.VISIBLE);
            holder.addNumText.setText("碎片+" + fragmentCount);
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -70);
            animation.setDuration(2500);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    holder.addNumText.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            holder.addNumText.setAnimation(animation);
            animation.start();
            // Reset at once so that later rebinds of this row do not replay the label.
            highlightPosition = -1;
        } else {
            // Every other bind hides the label, which covers recycled holders that last showed it.
            holder.addNumText.setVisibility(View.GONE);
        }

        // The listener captures this bind's bean, so the next bind of the holder replaces it with
        // one for the new entry.
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A tap that ClickThrottle reports as a duplicate for this view id is ignored.
                if (ClickThrottle.checkDuplicate(view.getId())) {
                    return;
                }

                // Logged-out users get the login dialog and nothing else.
                if (!AccountManager.getInstance().isLoggedIn()) {
                    DialogHelper.showWxLoginDialog(context);
                    return;
                }

                // Uses the same completion test as the bind: a finished novice entry requests a
                // withdrawal with its amount and extract type. This needs the activity from
                // ActivityHolder; when there is none, the tap ends without action.
                if (bean.getIs_novice() == 1 && toNumber(bean.getFragment()) >= toNumber(bean.getAll_fragment())) {
                    Activity contextActivity = ActivityHolder.getInstance().getActivity();
                    if (contextActivity != null) {
                        WithdrawRequestUtils.withdrawFragment(contextActivity, bean.getAmount(), bean.getExtract_type());
                    }
                    return;
                }

                // An is_favor of "0" shows the blind-box dialog and then notifies the callback.
                // Any other value, including empty or null, falls through to ExchangeActivity.
                if (!TextUtils.isEmpty(bean.getIs_favor()) && "0".equals(bean.getIs_favor())) {

                    DialogHelper.fetchBlindBoxAndShow(context);
                    if (clickCallback != null) {
                        clickCallback.onClick();
                    }
                    return;
                }
                context.startActivity(new Intent(context, ExchangeActivity.class));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so setData(null) leaves the list showing no rows.
        return dataList == null ? 0 : dataList.size();
    }

    public void setData(List<HomeFragmentEntry.DataBean.FragmentListBean> data) {
        this.dataList = data;
        notifyDataSetChanged();
    }

    public List<HomeFragmentEntry.DataBean.FragmentListBean> getData() {
        return dataList;
    }

    /**
     * A fragment count as a number; an empty or non-numeric count is taken as 0.
     */
    public static double toNumber(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }

    public void setHighlight(String count, int position) {
        // Stores the count and row for the one-off label, then rebinds all rows so that the target
        // row picks it up.
        fragmentCount = count;
        highlightPosition = position;
        notifyDataSetChanged();
    }

    public void setClickCallback(HomeFragmentItemAdapter.ItemClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    /**
     * Callback without arguments, fired only from the is_favor "0" branch of an icon tap.
     */
    public interface ItemClickCallback {
        void onClick();
    }
}
