/*
 * Drives the answer tab in its review form against served replies. One test answers a question and
 * goes on to the next. The other two hand the review fragment class and the "reviewing_ui" reply
 * set to shared checks in AnswerPageTestBase. Each test picks its reply set with serve before
 * starting the home screen, then waits on the views or on the request log.
 */
package com.calbeto.wzking.home.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calbeto.wzking.R;
import com.calbeto.wzking.home.HomeActivity;

import org.json.JSONObject;
import org.junit.Test;


/** With config reviewing_ui 1 the answer tab is AnswerReviewFragment; answering works there too. */
public class AnswerReviewFlowTest extends AnswerPageTestBase {

    @Test
    public void reviewingUiAnswersThroughTheReviewTab() throws Exception {
        serve("reviewing_ui");
        HomeActivity home = startHome();
        AnswerReviewFragment tab = null;
        // The tab is found by type among the manager's fragments. If none matches, tab stays null
        // and the getView call below throws, so the test fails there.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof AnswerReviewFragment) {
                tab = (AnswerReviewFragment) f;
            }
        }
        View root = tab.getView();
        RecyclerView answers = root.findViewById(R.id.recycler_question);
        await(() -> answers.getChildCount() == 4, 10000);

        // The third row's answer is the one pressed, and the submitted answer_id checked below is
        // "a3".
        answers.getChildAt(2).findViewById(R.id.ib_answer_btn).performClick();
        await(() -> latestDialog() != null && texts(latestDialog()).contains("回答正确"), 10000);
        assertEquals("a3", new JSONObject(lastBody("game/submit_answer")).getString("answer_id"));

        Dialog result = latestDialog();
        // The count is taken before the confirm press, so the wait below needs exactly one new
        // get_question request, and that request must carry is_relive.
        long asked = count("game/get_question");
        result.findViewById(R.id.dialog_confirm).performClick();
        await(() -> count("game/get_question") == asked + 1, 10000);
        assertTrue(new JSONObject(lastBody("game/get_question")).has("is_relive"));
    }

    @Test
    public void aRebuiltReviewViewStillGoesOnAndTheGuideFollowsTheRightAnswer() throws Exception {
        rebuiltViewGoesOnWithTheGuide(AnswerReviewFragment.class, "reviewing_ui");
    }

    @Test
    public void aRefreshBeforeAnyQuestionLoadsTheFirst() throws Exception {
        View root = refreshAfterARefusedQuestion(AnswerReviewFragment.class, "reviewing_ui");
        await(() -> ((RecyclerView) root.findViewById(R.id.recycler_question)).getChildCount() == 4, 10000);
    }
}
