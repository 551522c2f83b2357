/*
 * Checks the exchange centre against served data: how it opens from the answer page, how exchanges
 * and video rewards depend on fields of fragment/fragment_info, and that reloads show the server's
 * values. Tests that change the reply call serveCopy before they edit the fragment_info JSON.
 * Pause then resume on the controller makes the screen take in a later edit, which is how several
 * tests check a second case on the same screen. Rewarded video is set per test through AdTool's
 * test reward result and cleared after each test.
 */
package com.calbeto.wzking.home.answer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.calbeto.wzking.R;
import com.calbeto.wzking.home.HomeActivity;
import com.calbeto.wzking.home.task.TaskTestSupport;
import com.lannevel.adx.sdk.AdTool;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class ExchangeActivityTest extends TaskTestSupport {

    @After
    public void noAd() {
        AdTool.getAdTool().setTestRewardResult(null);
    }

    /**
     * The answer page's shard bar opens the exchange centre from fragment_info. The novice sign-in
     * reward comes up (closing it leaves the centre) and a day still to come tells when to sign.
     */
    @Test
    public void opensFromAnswerPage() throws Exception {
        HomeActivity home = startHome();
        // Pressing lay_all on the answer page starts the centre, and open replays that started
        // intent.
        page(home, AnswerFragment.class).findViewById(R.id.lay_all).performClick();
        ExchangeActivity screen = open(ExchangeActivity.class,
                shadowOf(home).getNextStartedActivity()).get();
        settle();
        assertTrue(requestedPaths().contains("fragment/fragment_info"));
        List<String> awards = shownTexts(screen.findViewById(R.id.recycler_reward));
        assertTrue(awards.toString(), awards.contains("星空皮肤") && awards.contains("35/100"));
        Dialog sign = ShadowDialog.getLatestDialog();
        List<String> signTexts = shownTexts(sign.getWindow().getDecorView());
        assertTrue(signTexts.toString(), signTexts.contains("新人签到奖励"));
        assertTrue(signTexts.contains("今日签到得碎片"));

        // 明日签到 marks a day still to come. Pressing it brings up a second dialog with the sign tip
        // over the reward dialog.
        clickText(screen.findViewById(R.id.recycler_sign), "明日签到");
        assertTrue(shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("签到提示"));
        // Closing the novice reward dialog finishes the whole screen, not only the dialog.
        sign.findViewById(R.id.dialog_close).performClick();
        settle();
        assertTrue(screen.isFinishing());
    }

    /**
     * Too few shards gives the award's note and sends nothing; an exchangeable award goes to
     * exchange_skin {id} and the result shows once the wait closes, a refusal as a toast.
     */
    @Test
    public void exchangesSkinOnlyWhenReady() throws Exception {
        serveCopy();
        edit("fragment/fragment_info", data -> {
            // sign_in_data is dropped here and in most later tests. In opensFromAnswerPage it is
            // present, and it brings up the novice reward dialog, whose close button ends the
            // screen.
            data.remove("common_info");
            data.remove("sign_in_data");
            // can_exchange 2 marks an award short of shards: the press gives the 碎片不足 toast and
            // sends no exchange_skin request.
            data.getJSONArray("award_list").getJSONObject(0).getJSONObject("desc_info").put("can_exchange", 2);
        });
        ActivityController<ExchangeActivity> controller = open(ExchangeActivity.class, null);
        settle();
        View exchange = controller.get().findViewById(R.id.layout_answer);
        exchange.performClick();
        assertEquals("碎片不足", ShadowToast.getTextOfLatestToast());
        assertFalse(requestedPaths().contains("behaviors/exchange_skin"));

        edit("fragment/fragment_info", data ->
                data.getJSONArray("award_list").getJSONObject(0).getJSONObject("desc_info").put("can_exchange", 1));
        // The edit to can_exchange 1 takes effect only after the screen reloads on resume.
        controller.pause().resume();
        settle();
        exchange.performClick();
        settle();
        assertEquals("k1", new JSONObject(lastBody("behaviors/exchange_skin")).getString("id"));
        // The clock moves past the wait before the result dialog is read.
        tick(1500);
        List<String> texts = shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("兑换成功"));
        assertTrue(texts.contains("星空皮肤"));

        // A reply with code 0 is a refusal here: its message 库存不足 comes up as a toast.
        write("behaviors/exchange_skin", "{\"code\":0,\"message\":\"库存不足\",\"data\":{}}");
        exchange.performClick();
        settle();
        tick(1500);
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The universal-shard button plays a rewarded video: no ad or a skipped one reports nothing,
     * a watched one goes to fragment_video and the page reloads; the task video stops at its limit.
     */
    @Test
    public void rewardsWatchedVideoOnly() throws Exception {
        serveCopy();
        edit("fragment/fragment_info", data -> {
            data.remove("sign_in_data");
            // is_limit true on fragment_task makes the task list's 去观看 refuse at the end of the
            // test with the limit toast.
            data.getJSONObject("fragment_task").put("is_limit", true);
        });
        ExchangeActivity screen = open(ExchangeActivity.class, null).get();
        settle();
        View button = screen.findViewById(R.id.layout_answer_btn);
        button.performClick();
        settle();
        assertEquals("观看视频即可获得碎片奖励", ShadowToast.getTextOfLatestToast());
        // false stands for a skipped video: the skip toast comes up and nothing goes to
        // fragment_video.
        AdTool.getAdTool().setTestRewardResult(false);
        tick(900);
        button.performClick();
        settle();
        assertEquals("跳过视频,获取翻倍奖励失败", ShadowToast.getTextOfLatestToast());
        assertFalse(requestedPaths().contains("fragment/fragment_video"));

        AdTool.getAdTool().setTestRewardResult(true);
        tick(900);
        // The fragment_info count is taken before the watched video, so the check proves exactly
        // one reload follows the reward.
        int pages = count(requestedPaths(), "fragment/fragment_info");
        button.performClick();
        settle();
        // A watched video posts ad_type wn_video and gives the 获得2个碎片 toast.
        assertEquals("wn_video", new JSONObject(lastBody("fragment/fragment_video")).getString("ad_type"));
        assertEquals("获得2个碎片", ShadowToast.getTextOfLatestToast());
        assertEquals(pages + 1, count(requestedPaths(), "fragment/fragment_info"));

        clickText(screen.findViewById(R.id.recycler_task), "去观看");
        assertEquals("已达上限，快去答题赢碎片", ShadowToast.getTextOfLatestToast());
    }

    /** A novice task in its cooldown only tells the time left; a watched one is reported with its id. */
    @Test
    public void rewardsNoviceTaskVideo() throws Exception {
        serveCopy();
        // count_down is a millisecond time 30 seconds in the past, and a press on this task only
        // reports the time left, ending in 后可再次领奖.
        final long thirtySecondsAgo = System.currentTimeMillis() - 30_000;
        edit("fragment/fragment_info", data -> {
            data.remove("sign_in_data");
            data.getJSONObject("fragment_task").put("is_limit", true);
            data.getJSONArray("novice_task").put(new JSONObject().put("id", "n2").put("ad_type", "novice_video")
                    .put("desc", "再看一次得碎片").put("count_down", thirtySecondsAgo).put("is_limit", false));
        });
        ExchangeActivity screen = open(ExchangeActivity.class, null).get();
        settle();
        View tasks = screen.findViewById(R.id.recycler_new_task);
        clickText(tasks, "再看一次得碎片");
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("后可再次领奖"));

        AdTool.getAdTool().setTestRewardResult(true);
        tick(900);
        // The added task n2 is still in cooldown. The one pressed here is the served novice task,
        // whose id n1 is posted with ad_type novice_video.
        clickText(tasks, "看视频得碎片");
        settle();
        JSONObject body = new JSONObject(lastBody("fragment/fragment_video"));
        assertEquals("novice_video", body.getString("ad_type"));
        assertEquals("n1", body.getString("id"));
    }

    /** Opening the centre and coming back to it start no video unasked. */
    @Test
    public void startsNoVideoUnasked() throws Exception {
        ActivityController<ExchangeActivity> controller = open(ExchangeActivity.class, null);
        settle();
        controller.pause().resume();
        settle();
        // With the reward result null, any start of a video would show this toast, so its absence
        // proves that neither opening nor resuming started one.
        assertFalse(ShadowToast.showedToast("观看视频即可获得碎片奖励"));
    }

    /** A reload shows an award's countdown as the server gives it, not less the time since the last one. */
    @Test
    public void reloadShowsTheServersCountdown() throws Exception {
        serveCopy();
        edit("fragment/fragment_info", data -> {
            data.remove("sign_in_data");
            data.getJSONArray("award_list").getJSONObject(0).getJSONObject("desc_info")
                    .put("can_exchange", 3).put("expire_time", 300);
        });
        ActivityController<ExchangeActivity> controller = open(ExchangeActivity.class, null);
        settle();
        TextView time = controller.get().findViewById(R.id.layout_answer_time_tv);
        String shown = time.getText().toString();
        // Two real seconds pass before the reload. A countdown that took off the time since the
        // last load would then read lower.
        Thread.sleep(2000);
        controller.pause().resume();
        settle();
        assertEquals(shown, time.getText().toString());
    }

    /** An exchange that fails shows nothing, not the result of the exchange before it. */
    @Test
    public void failedExchangeShowsNoEarlierResult() throws Exception {
        serveCopy();
        edit("fragment/fragment_info", data -> {
            data.remove("common_info");
            data.remove("sign_in_data");
            data.getJSONArray("award_list").getJSONObject(0).getJSONObject("desc_info").put("can_exchange", 1);
        });
        View exchange = open(ExchangeActivity.class, null).get().findViewById(R.id.layout_answer);
        settle();
        exchange.performClick();
        settle();
        tick(1500);
        assertTrue(shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("兑换成功"));
        // offline makes the second exchange fail. The latest dialog after it must not be the
        // earlier success dialog.
        offline();
        exchange.performClick();
        settle();
        tick(1500);
        assertFalse(shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("兑换成功"));
    }

    /** Awards without a fragment count, and then no awards at all, still show the centre. */
    @Test
    public void oddAwardListsStillShowTheCentre() throws Exception {
        serveCopy();
        edit("fragment/fragment_info", data -> {
            data.remove("sign_in_data");
            // Status 3 in common_info and blank fragment counts on the first three awards must
            // still let the award list show its skins.
            data.getJSONObject("common_info").put("status", 3);
            for (int i = 0; i < 3; i++) {
                data.getJSONArray("award_list").getJSONObject(i).put("fragment", "");
            }
        });
        ActivityController<ExchangeActivity> controller = open(ExchangeActivity.class, null);
        settle();
        ExchangeActivity screen = controller.get();
        assertTrue(shownTexts(screen.findViewById(R.id.recycler_reward)).contains("星空皮肤"));

        // An empty award list must not bring up the empty-network view.
        edit("fragment/fragment_info", data -> data.put("award_list", new JSONArray()));
        controller.pause().resume();
        settle();
        assertEquals(View.GONE, screen.findViewById(R.id.layout_net_empty).getVisibility());
    }
}
