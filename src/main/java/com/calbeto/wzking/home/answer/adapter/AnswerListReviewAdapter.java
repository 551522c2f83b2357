/*
 * Shows answer options for review as rows with a label, a selectable button and a pulsing guide
 * image. A row whose wrong mask is 1 is drawn selected and ignores taps. Other rows mark the
 * button selected on tap and pass the position to the listener. The guide appears on the row
 * matching selectedAnswerId. It shares the "key_second_use_step" preference with
 * AnswerListAdapter, so hiding the guide in either adapter disables it in both.
 */
package com.calbeto.wzking.home.answer.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.Logger;
import app.dialog.SpUtils;

import com.calbeto.wzking.R;
import com.calbeto.wzking.home.answer.entity.QuestionEntity;

import java.util.List;

public class AnswerListReviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Context context;
	private List<QuestionEntity.AnswerListBean> answerList;
	private OnReviewClickListener listener;
	private String selectedAnswerId;

	public void setOnReviewClickListener(OnReviewClickListener listener){
		this.listener = listener;
	}

	public void setSelectedAnswerId(String selectedAnswerId) {
		// The preference defaults to true, so the id is accepted only until some hideGuide has
		// stored false.
		boolean stepUsed = !SpUtils.getBoolean("file_answer_data", "key_second_use_step", true);
		if (!stepUsed) {
			this.selectedAnswerId = selectedAnswerId;
			notifyDataSetChanged();
		}
	}

	public AnswerListReviewAdapter(Context context, List<QuestionEntity.AnswerListBean> list) {
		this.context = context;
		this.answerList = list;
	}

	public interface OnReviewClickListener{
		void onAnswerItemClick(int position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		Logger.debug("AnswerListAdapter", "onCreateViewHolder=" + i);
		View view = LayoutInflater.from(context).inflate(R.layout.answer_item_review_layout, viewGroup, false);
		return new AnswerHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		if(null == answerList){
			return;
		}
		handleAnswer(viewHolder,position);
	}

	private void handleAnswer(RecyclerView.ViewHolder viewHolder, int position){
		AnswerHolder answerHolder = (AnswerHolder)viewHolder;
		QuestionEntity.AnswerListBean answer = answerList.get(position);
		answerHolder.answerText.setText(answer.getAnswer_name());
		// Selection is recomputed on every bind from the wrong mask. A tap's selected mark
		// therefore lasts only until the row is rebound.
		answerHolder.answerButton.setSelected(false);
		answerHolder.answerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Masked rows stay selected and are inert: no listener call and no guide change.
				if(answer.getWrong_mask() == 1){
					return;
				}
				Logger.debug("AnswerListAdapter", "handleAnswer item click:"+position);
				if(listener != null){
					// The button is marked selected before the listener runs, and only when a
					// listener is set.
					answerHolder.answerButton.setSelected(true);
					listener.onAnswerItemClick(position);
					hideGuide(answerHolder);
				}
			}
		});
		if (answer.getWrong_mask() == 1) {
			answerHolder.answerButton.setSelected(true);
		} else {
			answerHolder.answerButton.setSelected(false);
		}
		// No row matches after hideGuide clears selectedAnswerId, so later binds stop pulses on
		// recycled holders.
		if (answer.getAnswer_id().equals(selectedAnswerId)) {
			startGuideAnimation(answerHolder);
		} else {
			// Only a tap on the guided row uses the guide up; a recycled holder just drops it.
			if (answerHolder.guideAnimator != null) {
				answerHolder.guideAnimator.cancel();
			}
			answerHolder.guideImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Same pulse as the answer adapter: 1.0 to 1.15 to 1.0 over 500 ms, repeating until cancelled.
	 * Any earlier set on the holder is cancelled first.
	 */
	private void startGuideAnimation(AnswerHolder viewHolder) {
		if (viewHolder.guideAnimator != null) {
			viewHolder.guideAnimator.cancel();
		}
		viewHolder.guideImage.setVisibility(View.VISIBLE);
		AnimatorSet animatorSet = new AnimatorSet();
		ObjectAnimator animation_X = ObjectAnimator.ofFloat(viewHolder.guideImage, "scaleX", 1.0f, 1.15f, 1.0f);
		ObjectAnimator animation_Y = ObjectAnimator.ofFloat(viewHolder.guideImage, "scaleY", 1.0f, 1.15f, 1.0f);

		animation_X.setRepeatCount(ObjectAnimator.INFINITE);
		animation_Y.setRepeatCount(ObjectAnimator.INFINITE);
		animatorSet.setDuration(500);
		animatorSet.setInterpolator(new DecelerateInterpolator());
		//两个动画同时执行
		animatorSet.play(animation_X).with(animation_Y);
		viewHolder.guideImage.bringToFront();
		viewHolder.guideAnimator = animatorSet;
		animatorSet.start();
	}

	private void hideGuide(AnswerHolder viewHolder) {
		if (viewHolder.guideImage.getVisibility() == View.VISIBLE) {
			selectedAnswerId = "";
			viewHolder.guideAnimator.cancel();
			viewHolder.guideImage.setVisibility(View.GONE);
			// Persisting false makes setSelectedAnswerId ignore all later calls, here and in
			// AnswerListAdapter.
			SpUtils.putBoolean("file_answer_data", "key_second_use_step", false);
		}
	}

	@Override
	public int getItemCount() {
		return answerList == null ? 0: answerList.size();
	}

	@Override
	public int getItemViewType(int position) {
		// One holder class and layout serve every view type reported here.
		Logger.debug("AnswerListAdapter","itemviewtype="+ (answerList == null ? 0 :answerList.get(position).getViewType()));
		if(answerList != null){
			return answerList.get(position).getViewType();
		}
		return 0;
	}

	/**
	 * Caches row views. guideAnimator lets a rebind or hideGuide stop the pulse on this holder.
	 */
	public final class AnswerHolder extends RecyclerView.ViewHolder{
		public TextView answerText;
		public ImageButton answerButton;
		public ImageView guideImage;
		public RelativeLayout mainLayout;
		public AnimatorSet guideAnimator;

		public AnswerHolder(View itemView) {
			super(itemView);
			answerText = itemView.findViewById(R.id.tv_answer);
			answerButton = itemView.findViewById(R.id.ib_answer_btn);
			guideImage = itemView.findViewById(R.id.img_guide_item);
			mainLayout = itemView.findViewById(R.id.lay_main);
		}
	}
}
