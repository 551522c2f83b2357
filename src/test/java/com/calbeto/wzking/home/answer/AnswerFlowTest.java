/*
 * Drives the answer tab against served data: a test picks an overlay or edits the data copy,
 * starts home (which returns once the first question was asked), taps an answer by its text and
 * reads the dialog the reply brings. The requests sent are checked by body or by count, and
 * counting game/get_question before a click and awaiting one more proves the next question was
 * asked. Overlays and edits take effect for the replies served after them, so most are made before
 * startHome. SoundPlayer instances are cleared by reflection before a start so that start creates
 * its own.
 */
package com.calbeto.wzking.home.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calbeto.wzking.R;
import com.calbeto.wzking.SampleDataCopy;
import com.calbeto.wzking.home.HomeActivity;
import com.lannevel.adx.sdk.AdTool;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import app.dialog.SoundPlayer;
import app.dialog.SpUtils;

/** Answering on the answer tab (AnswerFragment): a question, its result dialog, the next one. */
public class AnswerFlowTest extends AnswerPageTestBase {

    @Test
    public void rightAnswerShowsItsRewardAndContinueBringsTheNextQuestion() throws Exception {
        HomeActivity home = startHome();
        View root = home.getWindow().getDecorView();
        assertEquals("这段旋律出自哪首歌？", text(root, R.id.tv_question_title));

        // The tapped answer sends question q1001 with answer a3, and the dialog shows the
        // right-answer text and +2.
        Dialog result = answer(root, "稻香");
        JSONObject sent = new JSONObject(lastBody("game/submit_answer"));
        assertEquals("q1001", sent.getString("question_id"));
        assertEquals("a3", sent.getString("answer_id"));
        List<String> shown = texts(result);
        assertTrue(shown.toString(), shown.contains("回答正确") && shown.contains("+2"));
        assertEquals("继续答题", text(result.getWindow().getDecorView(), R.id.dialog_confirm));

        // Counting first means the wait below needs exactly one new question request after the
        // click.
        long asked = count("game/get_question");
        result.findViewById(R.id.dialog_confirm).performClick();
        await(() -> count("game/get_question") == asked + 1, 10000);
        assertFalse(result.isShowing());
        JSONObject next = new JSONObject(lastBody("game/get_question"));
        // The next request asks with is_relive and question_id both "0".
        assertEquals("0", next.getString("is_relive"));
        assertEquals("0", next.getString("question_id"));
    }

    @Test
    public void atPhoneSizeEachAnswerCanBeShownAndTappedAndTheClipPlays() throws Exception {
        // Clearing defaultInstance makes getDefault build a player for this start's question clip.
        ReflectionHelpers.setStaticField(SoundPlayer.class, "defaultInstance", null);
        HomeActivity home = startHome();
        assertEquals("https://media.example/q1001.mp3", ReflectionHelpers.getField(SoundPlayer.getDefault(), "url"));
        RecyclerView answers = home.findViewById(R.id.recycler_question);
        await(() -> answers.getChildCount() == 4, 10000);
        Rect shown = new Rect();
        Rect box = new Rect();
        for (int i = 0; i < 4; i++) {
            View row = answers.getChildAt(i);
            // Each row is scrolled into view and must be shown at its full height without
            // overlapping box_view.
            row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true);
            assertTrue(row.getGlobalVisibleRect(shown) && shown.height() == row.getHeight());
            home.findViewById(R.id.box_view).getGlobalVisibleRect(box);
            assertFalse(Rect.intersects(shown, box));
        }
        // Tapping the fourth row must reach the network, shown by a submit_answer body.
        answers.getChildAt(3).findViewById(R.id.ib_answer_btn).performClick();
        await(() -> lastBody("game/submit_answer") != null, 10000);
    }

    @Test
    public void wrongAnswerShowsTheRightOneAndCloseGoesOn() throws Exception {
        serve("answer_wrong");
        View root = startHome().getWindow().getDecorView();

        Dialog result = answer(root, "晴天");
        List<String> shown = texts(result);
        assertTrue(shown.toString(), shown.contains("回答错误") && shown.contains("正确答案：稻香"));
        // A wrong answer shows the right answer's text and no +2 reward.
        assertFalse(shown.toString(), shown.contains("+2"));

        long asked = count("game/get_question");
        // The close button also leads to the next question request.
        result.findViewById(R.id.dialog_close).performClick();
        await(() -> count("game/get_question") == asked + 1, 10000);
        assertFalse(result.isShowing());
    }

    @Test
    public void refusedAnswerShowsTheServerMessageAndItsButtonGoesOn() throws Exception {
        // The refused reply's server message appears in a dialog whose confirm button asks for the
        // next question.
        serve("answer_refused");
        View root = startHome().getWindow().getDecorView();

        Dialog refusal = answer(root, "稻香");
        assertTrue(texts(refusal).toString(), texts(refusal).contains("答题太快了，请稍后再试"));
        long asked = count("game/get_question");
        refusal.findViewById(R.id.dialog_confirm).performClick();
        await(() -> count("game/get_question") == asked + 1, 10000);
    }

    @Test
    public void lostNetworkShowsItsDialogThenTheRetryView() throws Exception {
        View root = startHome().getWindow().getDecorView();
        // The backend stops after the first question loaded, so only the submit fails; confirming
        // the failure dialog shows the retry view.
        backend.stop();

        Dialog failure = answer(root, "稻香");
        assertTrue(texts(failure).toString(), texts(failure).contains("网络异常"));
        failure.findViewById(R.id.dialog_confirm).performClick();
        await(() -> root.findViewById(R.id.layout_net_empty).isShown(), 10000);
    }

    @Test
    public void noMoreQuestionsShowsTheEndTextFromTheConfig() throws Exception {
        serve("no_more_questions");
        View root = startHome().getWindow().getDecorView();
        TextView end = root.findViewById(R.id.tv_end_text);
        await(() -> end.getVisibility() == View.VISIBLE, 10000);

        assertEquals("今天的题目已答完，明天再来吧", end.getText().toString());
        // The end text follows a behaviors/config request made after the question reply, and the
        // answer list is not visible.
        assertTrue(requestedPaths().lastIndexOf("behaviors/config") > requestedPaths().indexOf("game/get_question"));
        assertFalse(root.findViewById(R.id.recycler_question).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aRefusedVideoRewardStillBringsTheNextQuestion() throws Exception {
        // The video reward reply is served with code 0.
        SampleDataCopy.put(serveData(), "fragment/fragment_video", "{\"code\":0,\"message\":\"\"}");
        View root = startHome().getWindow().getDecorView();
        Dialog result = answer(root, "稻香");
        long asked = count("game/get_question");
        // The ad tool is set to report a reward; the finally block resets it to null so later
        // tests see the default.
        AdTool.getAdTool().setTestRewardResult(true);
        try {
            result.findViewById(R.id.dialog_video_button).performClick();
            // Even with the code-0 reward reply the next question is asked.
            await(() -> count("fragment/fragment_video") == 1 && count("game/get_question") == asked + 1, 10000);
        } finally {
            AdTool.getAdTool().setTestRewardResult(null);
        }
    }

    @Test
    public void theTuneOfATextQuestionStopsWhenItIsAnswered() throws Exception {
        // Turns the question's "music" type into "text" in the answer_ab data.
        edit(serveData("answer_ab"), "game/get_question.json", "\"music\"", "\"text\"");
        // Every source reports a 60000 ms duration, so the player can start and keep playing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ReflectionHelpers.setStaticField(SoundPlayer.class, "effectInstance", null);
        SpUtils.putBoolean("file_user_data", "is_first_enter_home", false); // no new-user guide first
        View root = startHome().getWindow().getDecorView();
        SoundPlayer tune = SoundPlayer.getEffect();
        // The tune is playing before the answer, so its stop afterwards comes from answering.
        await(() -> tune.player.isPlaying(), 10000);
        answer(root, "稻香");
        assertFalse(tune.player.isPlaying());
    }

    @Test
    public void aRebuiltViewStillGoesOnAndTheGuideFollowsTheRightAnswer() throws Exception {
        // Runs the shared rebuilt-view guide check on the answer tab.
        rebuiltViewGoesOnWithTheGuide(AnswerFragment.class);
    }

    @Test
    public void itemsWithoutACountStillShow() throws Exception {
        File data = serveData();
        // Empties the counts 35 and 12 in the item list.
        edit(data, "fragment/fragment_list.json", "\"fragment\": \"35\"", "\"fragment\": \"\"");
        edit(data, "fragment/fragment_list.json", "\"fragment\": \"12\"", "\"fragment\": \"\"");
        View root = startHome().getWindow().getDecorView();
        RecyclerView items = root.findViewById(R.id.recycler_fragment);
        // Items still appear, and the progress shows "/100" with an empty count.
        await(() -> items.getChildCount() > 0 && "/100".equals(text(root, R.id.f_tv_progress)), 10000);
    }

    @Test
    public void aRefreshBeforeAnyQuestionLoadsTheFirst() throws Exception {
        // After the refused first question and a code-7 refresh, the tab loads four answer rows.
        View root = refreshAfterARefusedQuestion(AnswerFragment.class);
        await(() -> ((RecyclerView) root.findViewById(R.id.recycler_question)).getChildCount() == 4, 10000);
    }
}
