/*
 * Shows answer options as rows with a label, a button and a pulsing guide image. A tap is passed
 * to the listener by position unless the answer's wrong mask is 1. The guide runs only on the row
 * whose answer id matches selectedAnswerId. setSelectedAnswerId is honoured only while the
 * "key_second_use_step" preference still reads true. Tapping the guided row hides the guide and
 * stores false there. updateResultState sets a one-shot right/wrong background that the next bind
 * uses and then resets.
 */
package com.calbeto.wzking.home.answer.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Log;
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

public class AnswerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Context context;
	private List<QuestionEntity.AnswerListBean> answerList;
	private OnAnswerClickListener listener;
	/**
	 * Result background for the next bind: 1 is right, 0 is wrong, and -1 or any other value is
	 * the normal selector. handleAnswer resets it to -1 after every bind.
	 */
	private int resultState = -1;
	private String selectedAnswerId;

	public void setOnAnswerClickListener(OnAnswerClickListener listener){
		this.listener = listener;
	}

	public void setSelectedAnswerId(String selectedAnswerId) {
		// The preference defaults to true when absent, so stepUsed is false until hideGuide stores
		// false. From then on every call is ignored.
		boolean stepUsed = !SpUtils.getBoolean("file_answer_data", "key_second_use_step", true);
		if (!stepUsed) {
			this.selectedAnswerId = selectedAnswerId;
			notifyDataSetChanged();
		}
	}

	public AnswerListAdapter(Context context, List<QuestionEntity.AnswerListBean> list) {
		this.context = context;
		this.answerList = list;
	}

	public interface OnAnswerClickListener{
		void onAnswerClick(int position);
	}

	/**
	 * The state is not tied to row p. It is read by whichever row binds next, so a rebind of
	 * another row arriving first would consume it.
	 */
	public void updateResultState(int state,int p){
		resultState = state;
		notifyItemChanged(p);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		Logger.debug("AnswerListAdapter", "onCreateViewHolder=" + i);
		View view = LayoutInflater.from(context).inflate(R.layout.answer_item_layout, viewGroup, false);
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
		// The click listener captures this bean and the bind-time position. Each rebind replaces
		// the listener so these stay current.
		QuestionEntity.AnswerListBean answer = answerList.get(position);
		answerHolder.answerText.setText(answer.getAnswer_name());
		answerHolder.answerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Masked answers ignore taps completely: the listener is not called and the guide
				// stays.
				if(answer.getWrong_mask() == 1){
					return;
				}
				Logger.debug("AnswerListAdapter", "handleAnswer item click:"+position);
				if(listener != null){
					listener.onAnswerClick(position);
					// Runs after the listener, and only when a listener is set. hideGuide acts
					// only if this holder's guide image is visible.
					hideGuide(answerHolder);
				}
			}
		});
		// Once hideGuide clears selectedAnswerId, later binds take the else branch and stop any
		// pulse left on a recycled holder.
		if (answer.getAnswer_id().equals(selectedAnswerId)) {
			startGuideAnimation(answerHolder);
		} else {
			// Only a tap on the guided row uses the guide up; a recycled holder just drops it.
			if (answerHolder.guideAnimator != null) {
				answerHolder.guideAnimator.cancel();
			}
			answerHolder.guideImage.setVisibility(View.GONE);
		}
		Log.e("AnswerListAdapter", "handleAnswer: "+resultState+":::position:"+position);
		// Example: updateResultState(1, 2) makes the next bind paint answer_right_bg. A later
		// rebind of row 2 then finds -1 and shows answer_selector_bg again.
		if(resultState == 1){
			answerHolder.answerButton.setBackgroundResource(R.drawable.answer_right_bg);
		}else if(resultState == 0) {
			answerHolder.answerButton.setBackgroundResource(R.drawable.answer_error_bg);
		}
		else{
			answerHolder.answerButton.setBackgroundResource(R.drawable.answer_selector_bg);
		}
		// Consuming the state here keeps the right/wrong background from spreading to other rows
		// bound afterwards.
		resultState = -1;
	}

	/**
	 * Cancels any set already on the holder, so a reused holder never runs two pulses at once.
	 */
	private void startGuideAnimation(AnswerHolder viewHolder) {
		if (viewHolder.guideAnimator != null) {
			viewHolder.guideAnimator.cancel();
		}
		viewHolder.guideImage.setVisibility(View.VISIBLE);
		AnimatorSet animatorSet = new AnimatorSet();
		// Each cycle scales 1.0 to 1.15 and back over 500 ms. Both child animators repeat forever,
		// so the pulse runs until cancel.
		ObjectAnimator animation_X = ObjectAnimator.ofFloat(viewHolder.guideImage, "scaleX", 1.0f, 1.15f, 1.0f);
		ObjectAnimator animation_Y = ObjectAnimator.ofFloat(viewHolder.guideImage, "scaleY", 1.0f, 1.15f, 1.0f);

		animation_X.setRepeatCount(ObjectAnimator.INFINITE);
		animation_Y.setRepeatCount(ObjectAnimator.INFINITE);
		animatorSet.setDuration(500);
		animatorSet.setInterpolator(new DecelerateInterpolator());
		//两个动画同时执行
		animatorSet.play(animation_X).with(animation_Y);
		// Raises the guide above its siblings in the item layout so the pulse is not hidden under
		// the button.
		viewHolder.guideImage.bringToFront();
		// Stored on the holder so that hideGuide and later binds can cancel this exact set.
		viewHolder.guideAnimator = animatorSet;
		animatorSet.start();
	}

	private void hideGuide(AnswerHolder viewHolder) {
		if (viewHolder.guideImage.getVisibility() == View.VISIBLE) {
			selectedAnswerId = "";
			viewHolder.guideAnimator.cancel();
			viewHolder.guideImage.setVisibility(View.GONE);
			// This stored false is what makes setSelectedAnswerId in both answer adapters ignore
			// all later calls.
			SpUtils.putBoolean("file_answer_data", "key_second_use_step", false);
		}
	}

	@Override
	public int getItemCount() {
		return answerList == null ? 0: answerList.size();
	}

	@Override
	public int getItemViewType(int position) {
		// The view type comes from each bean. There is only one holder class and one layout, so
		// every type inflates the same row.
		Logger.debug("AnswerListAdapter","itemviewtype="+ (answerList == null ? 0 :answerList.get(position).getViewType()));
		if(answerList != null){
			return answerList.get(position).getViewType();
		}
		return 0;
	}

	/**
	 * Caches the row's views. guideAnimator belongs to the holder and is replaced on each
	 * startGuideAnimation.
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
