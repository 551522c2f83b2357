/*
 * Tests the questionnaire screen in two ways. Through the task tab, tapping the questionnaire row
 * starts TaskQuestionActivity, and its submit button posts behaviors/answer_summit only once each
 * question has an answer. Opened directly, the screen takes a built list of QuestionnaireEntity in
 * the "answerList" extra, and its RecyclerView is scrolled until rows are reused. The first test
 * checks the body, whose answer_list is a JSON string with one entry per question; the second
 * checks that each reused row keeps exactly its own options.
 */
package com.calbeto.wzking.home.task;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.calbeto.wzking.R;
import com.calbeto.wzking.home.HomeActivity;
import com.calbeto.wzking.home.answer.entity.QuestionnaireEntity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

public class TaskQuestionActivityTest extends TaskTestSupport {

    /**
     * The questionnaire task opens its questions. Nothing is sent until every question has an
     * answer; a refused submit keeps the screen, an accepted one closes it and the task list reloads.
     */
    @Test
    public void submitsOnceAllAnswered() throws Exception {
        serveCopy();
        HomeActivity home = startHome();
        openTab(home, "任务");
        View page = page(home, TaskFragment.class);
        // The questionnaire row is on the pass-task list, so that list is opened and loaded first.
        page.findViewById(R.id.layout_cg).performClick();
        settle();
        clickText(page, "完成问卷调查");
        TaskQuestionActivity screen = open(TaskQuestionActivity.class,
                shadowOf(home).getNextStartedActivity()).get();
        settle();
        View root = screen.getWindow().getDecorView();
        View submit = screen.findViewById(R.id.tv_submit);
        // Only the first question is answered, so the submit must be refused locally.
        findText(root, "摇滚").performClick();
        submit.performClick();
        assertEquals("请完成问卷后再提交", ShadowToast.getTextOfLatestToast());
        assertFalse(requestedPaths().contains("behaviors/answer_summit"));

        // The second question takes two picks, and both must appear in its answers.
        findText(root, "家里").performClick();
        findText(root, "运动时").performClick();
        // Code 0 is a refusal; its message is toasted and the screen stays.
        write("behaviors/answer_summit", "{\"code\":0,\"message\":\"问卷已提交过\",\"data\":{}}");
        submit.performClick();
        settle();
        assertEquals("问卷已提交过", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        write("behaviors/answer_summit", "{\"code\":1,\"message\":\"提交成功\",\"data\":{}}");
        // Baseline count, so the task-list reload after a successful submit can be detected.
        int lists = count(requestedPaths(), "tasks/task_list");
        submit.performClick();
        settle();
        JSONObject body = new JSONObject(lastBody("behaviors/answer_summit"));
        assertEquals("task", body.getString("source"));
        // answer_list arrives as a string holding JSON, so it is parsed a second time.
        JSONArray answers = new JSONArray(body.getString("answer_list"));
        assertEquals("[\"摇滚\"]", answers.getJSONObject(0).getJSONArray("answer_list").toString());
        assertEquals("[\"家里\",\"运动时\"]", answers.getJSONObject(1).getJSONArray("answer_list").toString());
        assertTrue(screen.isFinishing());
        assertTrue(count(requestedPaths(), "tasks/task_list") > lists);
    }

    /** Rows reused while a long questionnaire scrolls show their own three options, no more. */
    @Test
    public void scrolledRowsShowOnlyTheirOwnOptions() throws Exception {
        ArrayList<QuestionnaireEntity> questions = new ArrayList<>();
        // Sixteen questions make the list long enough to scroll.
        for (int i = 1; i <= 16; i++) {
            QuestionnaireEntity q = new QuestionnaireEntity();
            q.setId("" + i);
            // i % 2 alternates the questions: odd ids get 1 and even ids get 0, so both row kinds
            // are recycled.
            q.setIs_many(i % 2);
            q.setQuestion("问题");
            q.setAnswer_list(Arrays.asList("甲", "乙", "丙"));
            questions.add(q);
        }
        TaskQuestionActivity screen = open(TaskQuestionActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), TaskQuestionActivity.class)
                .putExtra("answerList", questions)).get();
        RecyclerView list = screen.findViewById(R.id.recyclerview_task_question);
        // Twenty steps of 100 px, each settled, push rows off screen so they are rebound to later
        // questions.
        for (int i = 0; i < 20; i++) {
            list.scrollBy(0, 100);
            settle();
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row holds either check_group or check_box depending on its kind; whichever one it
            // has is checked.
            View options = row.findViewById(R.id.check_group) != null ? row.findViewById(R.id.check_group) : row.findViewById(R.id.check_box);
            // Every question has three options, so options left over from an earlier binding would
            // raise the count above 3.
            assertEquals(3, ((ViewGroup) options).getChildCount());
        }
    }
}
