/*
 * Binds reward entries into RecyclerView rows and tracks one selected row. Each row shows a title,
 * fragment progress as text and as a bar, and an icon. Novice entries show a label and either a
 * hint or a pulsing withdraw badge. Other entries show their icon, marked with likeSkinIcon when
 * is_favor is "1", or show an add image when is_favor holds another non-empty value.
 * selectedPosition is shared by binding and the click handler: a tap on a selectable row stores
 * that index and rebinds every row, and binding the selected row calls the select listener.
 */
package com.calbeto.wzking.home.answer.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.AccountManager;
import app.dialog.ActivityHolder;
import app.dialog.DensityUtil;
import app.dialog.DialogHelper;
import app.dialog.ImageLoader;
import app.dialog.TrackerReporter;
import app.dialog.WithdrawRequestUtils;

import com.calbeto.wzking.R;
import com.calbeto.wzking.home.answer.entity.ExchangeEntry;

import java.util.List;

public class ExchangeRewardItemAdapter extends RecyclerView.Adapter<ExchangeRewardItemAdapter.ViewHolder> {

    private Context context;
    /**
     * Entries are read by index on every bind. A null list makes getItemCount return 0, and
     * setAwards replaces the whole list.
     */
    private List<ExchangeEntry.DataBean.AwardListBean> awards;
    private ItemSelectListener selectListener;
    /**
     * Index of the highlighted row. Binding moves it forward when it points at a novice entry, and
     * a tap on a selectable row sets it to that row's index.
     */
    private int selectedPosition = 0;
    private ItemClickListener clickListener;

    public ExchangeRewardItemAdapter(Context context, List<ExchangeEntry.DataBean.AwardListBean> awards, int selectedPosition) {
        this.context = context;
        this.awards = awards;
        this.selectedPosition = selectedPosition;
    }

    /**
     * Rebinds every row, so the select listener is called again when the newly selected row is
     * bound.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.exchange_reward_item, parent, false);
        return new ExchangeRewardItemAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Holders are reused, so this method resets text, sizes, visibility and icon layout on
        // each bind instead of relying on the view's earlier state.
        final ExchangeEntry.DataBean.AwardListBean awardListBean = awards.get(position);
        if (awardListBean != null) {
            holder.titleText.setText(awardListBean.getTitle());
            try {
                if (Double.parseDouble(awardListBean.getFragment()) > Double.parseDouble(awardListBean.getAll_fragment())) {
                    //防止出现 32/30 这种情况
                    holder.progressText.setText(awardListBean.getFragment());
                } else {
                    holder.progressText.setText(awardListBean.getFragment() + "/" + awardListBean.getAll_fragment());
                }
            } catch (Exception e) {
                e.printStackTrace();
                holder.progressText.setText(awardListBean.getFragment() + "/" + awardListBean.getAll_fragment());
            }

            //默认size
            holder.progressText.setTextSize(14);
            // Percentage truncated toward zero, e.g. 1 of 3 gives 33 and 15 of 30 gives 50. Values
            // that don't parse give 0.
            int progress = 0;
            try {
                // A zero total does not throw: in double arithmetic 5/0 gives Infinity and 0/0
                // gives NaN, which the int cast turns into Integer.MAX_VALUE and 0.
                // ProgressBar.setProgress then clamps the value to the bar's range.
                progress = (int) ((Double.parseDouble(awardListBean.getFragment()) * 100) / Double.parseDouble(awardListBean.getAll_fragment()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.progressBar.setProgress(progress);

            // Only the last row shows bgView; every other row hides it.
            if (position == awards.size() - 1) {
                holder.bgView.setVisibility(View.VISIBLE);
            } else {
                holder.bgView.setVisibility(View.GONE);
            }
            // The icon size is reset here to 80x110 dp with a 10 dp top margin. A recycled holder
            // may still carry the 84x114 dp size set for a non-favorited entry further down.
            RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams) holder.iconView.getLayoutParams();
            iconLayoutParams.width = DensityUtil.dpToPx(context, 80);
            iconLayoutParams.height = DensityUtil.dpToPx(context, 110);
            iconLayoutParams.topMargin = DensityUtil.dpToPx(context, 10);
            // A pulse started for this holder's previous item is stopped before the row is drawn.
            if (holder.withdrawAnimator != null) {
                holder.withdrawAnimator.cancel();
            }
            //新手
            if (awardListBean.getIs_novice() == 1) {
                //新手去黄心图标，去掉默认背景图
                holder.likeSkinIcon.setVisibility(View.GONE);
                holder.normalBgView.setVisibility(View.GONE);
                //label展示
                holder.progressText.setText(awardListBean.getLabel());
                // Fragments below the total (progress under 100) show the hint. Equal to or above
                // the total shows the withdraw badge.
                if (progress < 100) {
                    //显示提现提示
                    holder.withdrawHintText.setVisibility(View.VISIBLE);

                    // getAnimation returns a view Animation, not the AnimatorSet. The pulse itself
                    // is stopped through withdrawAnimator at the top of the bind.
                    if (holder.withdrawRewardText.getAnimation() != null) {
                        holder.withdrawRewardText.getAnimation().cancel();
                    }

                    holder.withdrawRewardText.setVisibility(View.GONE);

                } else {
                    //显示提现并动画点缀一下
                    AnimatorSet animatorSet = new AnimatorSet();
                    // The badge scales from 1 to 1.1 and back over 500 ms and repeats until it is
                    // cancelled. The set is kept on the holder so that the holder's next bind can
                    // cancel it.
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(holder.withdrawRewardText, "scaleX", 1f, 1.1f, 1f);
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(holder.withdrawRewardText, "scaleY", 1f, 1.1f, 1f);
                    scaleX.setRepeatCount(ValueAnimator.INFINITE);
                    scaleY.setRepeatCount(ValueAnimator.INFINITE);

                    // 设置动画播放时长
                    animatorSet.setDuration(500);

                    // 设置动画插入器
                    animatorSet.setInterpolator(new DecelerateInterpolator());

                    // 设置动画组合关系，这里为一起播放
                    animatorSet.play(scaleX).with(scaleY);

                    // 开始动画
                    animatorSet.start();
                    holder.withdrawAnimator = animatorSet;

                    holder.withdrawRewardText.setVisibility(View.VISIBLE);
                    holder.withdrawHintText.setVisibility(View.GONE);
                }

                // Novice entries always load the remote icon, with def_bg as the placeholder.
                ImageLoader.load(holder.iconView, awardListBean.getIcon(), R.drawable.def_bg);
                //新手结束
            } else {
                //普通
                holder.likeSkinIcon.setVisibility(View.GONE);
                holder.normalBgView.setVisibility(View.VISIBLE);
                holder.withdrawHintText.setVisibility(View.GONE);

                if (holder.withdrawRewardText.getAnimation() != null) {
                    holder.withdrawRewardText.getAnimation().cancel();
                }

                holder.withdrawRewardText.setVisibility(View.GONE);
                //收藏状态
                String favor = awardListBean.getIs_favor();
                // is_favor "1" shows the icon with likeSkinIcon. Any other non-empty value is
                // treated as not favorited. An empty or null value loads the icon without the
                // mark.
                if (!TextUtils.isEmpty(favor)) {
                    if ("1".equals(favor)) {
                        holder.likeSkinIcon.setVisibility(View.VISIBLE);
                        ImageLoader.load(holder.iconView, awardListBean.getIcon(), R.drawable.def_bg);
                    } else {
                        //未收藏，隐藏背景并显示加号
                        holder.normalBgView.setVisibility(View.GONE);
                        // A non-favorited row swaps the icon for an add image, shows "点击添加" at
                        // 12sp and enlarges the icon to 84x114 dp. The defaults set earlier in the
                        // next bind undo these changes.
                        holder.iconView.setImageResource(R.drawable.favorite_big_add);
                        holder.progressText.setText("点击添加");
                        holder.progressText.setTextSize(12);
                        iconLayoutParams.width = DensityUtil.dpToPx(context, 84);
                        iconLayoutParams.height = DensityUtil.dpToPx(context, 114);
                        iconLayoutParams.topMargin = DensityUtil.dpToPx(context, 10);
                    }
                } else {
                    ImageLoader.load(holder.iconView, awardListBean.getIcon(), R.drawable.def_bg);
                }
                //普通结束
            }

            //处理下新手position的问题
            if (awards.size() > selectedPosition && awards.get(selectedPosition).getIs_novice() == 1) {
                selectedPosition = selectedPosition + 1;
            }

            // The selected row gets the highlight background and also calls the select listener,
            // so the listener runs on every bind of that row, not only on taps.
            if (position == selectedPosition) {
                if (selectListener != null) {
                    selectListener.onItemSelected(holder.itemView, awardListBean);
                }
                holder.itemLayout.setBackgroundResource(R.drawable.reward_item_select_bg);


            } else {
                holder.itemLayout.setBackgroundResource(R.drawable.reward_item_bg);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click listener is notified before the login check, so it also runs for
                    // logged-out users.
                    if (clickListener != null) {
                        clickListener.onItemClick(awardListBean, position);
                    }

                    AccountManager accountManager = AccountManager.getInstance();
                    // A logged-out user gets the dialog from DialogHelper.showWxLoginDialog, and
                    // the tap ends there.
                    if (!accountManager.isLoggedIn()) {
                        DialogHelper.showWxLoginDialog(context);
                        return;
                    }

                    if (awardListBean.getIs_novice() == 1) {
                        //新手
                        Activity activity = ActivityHolder.getInstance().getActivity();
                        if (null != activity) {
                            WithdrawRequestUtils.withdrawFragment(activity, awardListBean.getAmount(), awardListBean.getExtract_type());
                        }
                    } else {
                        // is_favor "0" opens the blind box dialog. Any other value, including an
                        // empty one, selects the row.
                        if (!TextUtils.isEmpty(awardListBean.getIs_favor()) && "0".equals(awardListBean.getIs_favor())) {
                            //未收藏
                            DialogHelper.fetchBlindBoxAndShow(context);
                        } else {
                            TrackerReporter.reportEvent("b_click_reward_item", null);
                            // notifyDataSetChanged rebinds all rows, and that bind calls the
                            // select listener for this row again. Together with the direct call
                            // below, the listener can run twice for one tap.
                            selectedPosition = position;
                            notifyDataSetChanged();
                            holder.itemLayout.setBackgroundResource(R.drawable.reward_item_select_bg);
                            if (selectListener != null) {
                                selectListener.onItemSelected(v, awardListBean);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        // Non-empty payloads leave the row unchanged; only a payload-free update rebinds it fully.
        if (payloads.isEmpty()) {
            // 如果payloads为空，进行完全刷新
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        if (awards == null) {
            return 0;
        }
        return awards.size();
    }

    /**
     * selectedPosition is kept as it is, so it may point past the end of the new list. In that
     * case no row matches it.
     */
    public void setAwards(List<ExchangeEntry.DataBean.AwardListBean> awards) {
        this.awards = awards;
        notifyDataSetChanged();
    }


    public void setSelectListener(ItemSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private ProgressBar progressBar;
        private TextView progressText;
        private TextView titleText;

        private View bgView;

        private TextView withdrawHintText;

        private TextView withdrawRewardText;

        private View normalBgView;

        private RelativeLayout itemLayout;
        private ImageView likeSkinIcon;
        /**
         * The pulse started by this holder's last bind, or null. It is cancelled at the start of
         * the next bind.
         */
        private AnimatorSet withdrawAnimator;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.img_item);
            progressBar = itemView.findViewById(R.id.progress_bar_cg);
            progressText = itemView.findViewById(R.id.tv_progress);
            titleText = itemView.findViewById(R.id.tv_title);
            bgView = itemView.findViewById(R.id.view_bg);

            withdrawHintText = itemView.findViewById(R.id.tv_withdraw_hint);

            withdrawRewardText = itemView.findViewById(R.id.tv_withdraw_reward);

            normalBgView = itemView.findViewById(R.id.normal_bg);

            itemLayout = itemView.findViewById(R.id.lay_item);
            likeSkinIcon = itemView.findViewById(R.id.img_item_like_skin);
        }
    }

    /**
     * Called with the selected row's view and entry, both from binding and from taps.
     */
    public interface ItemSelectListener {
        void onItemSelected(View view, ExchangeEntry.DataBean.AwardListBean awardListBean);
    }

    /**
     * Called on every row tap, before the login check, with the entry and the position captured
     * when the row was bound.
     */
    public interface ItemClickListener {
        void onItemClick(ExchangeEntry.DataBean.AwardListBean awardListBean, int position);
    }
}
