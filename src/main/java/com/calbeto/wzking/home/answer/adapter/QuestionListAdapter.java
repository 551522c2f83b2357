/*
 * Shows a questionnaire as a list. Each question is either a single-choice row of radio buttons or
 * a multiple-choice row of checkboxes, depending on its is_many flag. A second list, answers,
 * matches the questions by position: answers.get(position).getAnswer_list() holds the option texts
 * chosen so far. Binding reads that list to restore checks, and the row listeners write to it as
 * the user taps. After each change the OnAnswerChangedListener receives the position, and
 * allAnswered and getAnswers let the caller check and collect the result.
 */
package com.calbeto.wzking.home.answer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.DensityUtil;
import app.dialog.Logger;

import com.calbeto.wzking.R;
import com.calbeto.wzking.home.answer.entity.QuestionnaireEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuestionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Both lists are replaced in the constructor. answers needs an entry for every position in
     * questions, because binding reads answers.get(position).
     */
    private List<QuestionnaireEntity> questions = new ArrayList<>();
    private List<QuestionnaireEntity> answers = new ArrayList<>();

    private OnAnswerChangedListener listener;

    /**
     * The answers list is stored as given and updated in place, so the caller's list reflects
     * every choice.
     */
    public QuestionListAdapter(Context context, List<QuestionnaireEntity> list, List<QuestionnaireEntity> answers) {
        this.context = context;
        this.questions = list;
        this.answers = answers;
    }

    public void setOnAnswerChangedListener(OnAnswerChangedListener listener) {
        this.listener = listener;
    }

    /**
     * 是否每道题都已作答
     */
    public boolean allAnswered() {
        // Returns false at the first entry with no chosen option. An empty answers list counts as
        // all answered.
        for (int i = 0; i < answers.size(); i++) {
            if (answers.get(i).getAnswer_list().size() == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the same list the rows write into.
     */
    public List<QuestionnaireEntity> getAnswers() {
        return answers;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        Logger.debug("QuestionListAdapter", "QuestionListAdapter onCreateViewHolder ");
        // View type 1 comes from getItemViewType when is_many is 0. Any other type gets the
        // checkbox layout.
        if (i == 1) {//单选
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_show_questio_item_radio, viewGroup, false);
            return new RadioQuestionHolder(view);
        }

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_show_questio_item_check, viewGroup, false);

        return new CheckQuestionHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        Logger.debug("QuestionListAdapter", "QuestionListAdapter onBindViewHolder ");
        if (questions == null) {
            return;
        }

        // Uses the same view type that created the holder, so the cast in each bind method
        // matches.
        if (getItemViewType(i) == 1) {
            bindRadioQuestion(holder, questions.get(i), i);
        } else {
            bindCheckQuestion(holder, questions.get(i), i);
        }
    }


    private void bindRadioQuestion(RecyclerView.ViewHolder viewHolder, QuestionnaireEntity entity, final int position) {
        final RadioQuestionHolder holder = (RadioQuestionHolder) viewHolder;
        // A rebound holder drops the options and the checked id of its previous question first.
        holder.radioGroup.setOnCheckedChangeListener(null);
        holder.radioGroup.clearCheck();
        holder.radioGroup.removeAllViews();

        for (int i = 0; i < entity.getAnswer_list().size(); i++) {
            final RadioButton radioButton = (RadioButton) LayoutInflater.from(context).inflate(R.layout.questio_item_radiobutton, null);
            // The id is the option's index, which is unique only within this group.
            radioButton.setId(i);
            radioButton.setText(entity.getAnswer_list().get(i));
            // Each button is 58 by 28 dp with 4 dp side margins and a 6 dp top margin, converted
            // to pixels for this screen.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dpToPx(context, 58), DensityUtil.dpToPx(context, 28));
            lp.setMargins(DensityUtil.dpToPx(context, 4), DensityUtil.dpToPx(context, 6), DensityUtil.dpToPx(context, 4), 0);
            radioButton.setLayoutParams(lp);

            // Only restyles the button; the group's listener records the answer.
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        radioButton.setTextColor(Color.WHITE);
                        radioButton.setBackgroundResource(R.drawable.question_selector);
                    } else {
                        radioButton.setTextColor(Color.parseColor("#B3E2FF"));
                        radioButton.setBackgroundResource(R.drawable.question_no_selector);
                    }
                }
            });
            // An option already chosen shows as checked again.
            radioButton.setChecked(answers.get(position).getAnswer_list().contains(entity.getAnswer_list().get(i)));
            holder.radioGroup.addView(radioButton);
        }


        holder.titleView.setText(entity.getId() + "." + entity.getQuestion());

        // Set after all buttons are added, so the restored checks above neither rewrite the answer
        // nor notify the listener.
        holder.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Scans the children instead of using checkedId and stores the checked button's
                // text as the only answer. For example, choosing "B" after "A" leaves ["B"]. If no
                // button is checked, the previous answer stays.
                int childCount = holder.radioGroup.getChildCount();

                for (int i = 0; i < childCount; i++) {
                    RadioButton radioButton = (RadioButton) holder.radioGroup.getChildAt(i);
                    if (radioButton.isChecked()) {
                        answers.get(position).getAnswer_list().clear();
                        answers.get(position).getAnswer_list().add(radioButton.getText().toString());
                    }
                }

                if (listener != null) {
                    listener.onAnswerChanged(position);
                }
            }
        });
    }

    /**
     * Builds one checkbox per option. Any number can be ticked, and each tick adds or removes only
     * its own text.
     */
    private void bindCheckQuestion(RecyclerView.ViewHolder viewHolder, QuestionnaireEntity entity, final int position) {
        final CheckQuestionHolder holder = (CheckQuestionHolder) viewHolder;
        // A rebound holder drops the checkboxes of its previous question first.
        holder.checkBoxContainer.removeAllViews();

        for (int i = 0; i < entity.getAnswer_list().size(); i++) {
            final CheckBox checkBox = (CheckBox) LayoutInflater.from(context).inflate(R.layout.questio_item_checkbox, null);
            checkBox.setId(i);
            checkBox.setText(entity.getAnswer_list().get(i));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dpToPx(context, 58), DensityUtil.dpToPx(context, 28));
            lp.setMargins(DensityUtil.dpToPx(context, 4), DensityUtil.dpToPx(context, 6), DensityUtil.dpToPx(context, 4), 0);
            checkBox.setLayoutParams(lp);
            // An option already chosen shows as ticked again, before the listener that records it.
            if (answers.get(position).getAnswer_list().contains(entity.getAnswer_list().get(i))) {
                checkBox.setChecked(true);
                checkBox.setTextColor(Color.WHITE);
                checkBox.setBackgroundResource(R.drawable.question_selector);
            }
            holder.checkBoxContainer.addView(checkBox);

            // Attached after the restored tick, so restoring does not add the text a second time.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkBox.setTextColor(Color.WHITE);
                        checkBox.setBackgroundResource(R.drawable.question_selector);
                        // Appends the option text, one entry per tick.
                        answers.get(position).getAnswer_list().add(checkBox.getText().toString());
                    } else {
                        checkBox.setTextColor(Color.parseColor("#AE631F"));
                        checkBox.setBackgroundResource(R.drawable.question_no_selector);
                        // Removes every entry equal to this option's text, duplicates included.
                        // Removing through the iterator avoids a ConcurrentModificationException.
                        Iterator<String> iterator = answers.get(position).getAnswer_list().iterator();
                        while (iterator.hasNext()) {
                            String text = iterator.next();
                            if (text.equals(checkBox.getText().toString())) {
                                iterator.remove();
                            }
                        }
                    }

                    if (listener != null) {
                        listener.onAnswerChanged(position);
                    }
                }
            });

        }


        // The title is the question id, a dot, then the question text, so id 3 gives "3." followed
        // by the question.
        holder.titleView.setText(entity.getId() + "." + entity.getQuestion());
    }

    @Override
    public int getItemViewType(int position) {

        // is_many 0 means single choice and gives type 1. Any other value, such as 1, gives type 2
        // and checkboxes.
        if (questions.get(position).getIs_many() == 0) {
            return 1;
        } else {
            return 2;
        }
    }


    @Override
    public int getItemCount() {
        return questions == null ? 0 : questions.size();
    }

    /**
     * Holds the group that is refilled with radio buttons on each bind, plus the title view.
     */
    public final class RadioQuestionHolder extends RecyclerView.ViewHolder {

        public RadioGroup radioGroup;
        private final TextView titleView;

        public RadioQuestionHolder(View view) {
            super(view);
            radioGroup = view.findViewById(R.id.check_group);
            titleView = view.findViewById(R.id.tv_question_title);
        }
    }


    /**
     * Holds the container that is refilled with checkboxes on each bind, plus the title view.
     */
    public final class CheckQuestionHolder extends RecyclerView.ViewHolder {

        public LinearLayout checkBoxContainer;
        private final TextView titleView;

        public CheckQuestionHolder(View view) {
            super(view);
            checkBoxContainer = view.findViewById(R.id.check_box);
            titleView = view.findViewById(R.id.tv_question_title);
        }
    }


    /**
     * Called with the question's position after each recorded change.
     */
    public interface OnAnswerChangedListener {

        void onAnswerChanged(int position);
    }
}
