/*
 * Drives the scratch-card screen end to end under Robolectric against the sample backend. Each
 * test starts the card through its public launcher, waits for the page request to fill it, wipes
 * the layers with synthetic touch strokes, then checks the submit request, the reward dialog, the
 * video-doubling branch, toasts and the update_home broadcast. The controller field holds the most
 * recently started card so a test can drive it to destroy. advanceUntil moves the main looper
 * clock forward in 50 ms steps between polls so delayed work gets to run.
 */
package com.calbeto.wzking.home.joy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calbeto.wzking.AppTestBase;
import com.calbeto.wzking.R;
import com.calbeto.wzking.SampleDataCopy;
import com.calbeto.wzking.home.joy.views.ScratchView;
import com.lannevel.adx.sdk.AdTool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/** The scratch card: two layers to scratch off, then the bonus, optionally doubled by a video. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LotteryScratchActivityTest extends AppTestBase {

    /**
     * Set by start on every launch; a test that starts two cards keeps only the second one here.
     */
    private ActivityController<LotteryScratchActivity> controller;

    @Test
    public void scratchingBothCardsSubmitsShowsTheBonusAndDoublesItWithAVideo() throws Exception {
        // Registered before the card exists, so no update_home the card sends can be missed.
        AtomicInteger updates = countUpdateHome();
        LotteryScratchActivity card = open("card_7", 1000, "gold");
        assertEquals("{\"card_num\":\"card_7\"}", lastBody("lottery/scratch_card_page"));
        assertEquals("集齐3个金币即可赢得大奖！", text(card, R.id.tv_name));
        assertEquals("1000金币", text(card, R.id.tv_reward));
        assertEquals("200金币", text(card, R.id.tv_flash_coin));
        assertEquals(Arrays.asList("金币", "红包", "金币", "宝石", "金币", "红包"),
                shownTexts(card.findViewById(R.id.recyvlerview)));

        scratch(card.findViewById(R.id.scratch_top));
        assertEquals(View.GONE, card.findViewById(R.id.scratch_top).getVisibility());
        // With only the top layer wiped the card must not submit yet; the submit waits for the
        // bottom layer.
        assertFalse(requestedPaths().contains("lottery/scratch_card_submit"));
        // Wiping the bottom layer sends the submit with the same card number and opens the reward
        // dialog, whose bonus matches the page's 200 coin flash amount; exactly one update_home
        // follows.
        Dialog reward = scratch(card.findViewById(R.id.scratch_bottom));
        assertEquals("{\"card_num\":\"card_7\"}", lastBody("lottery/scratch_card_submit"));
        assertTrue(shownTexts(reward.getWindow().getDecorView()).contains("+200金币"));
        assertEquals(1, updates.get());

        // A true test reward means the video played to the end; after the close_video request
        // carrying the lottery type and card number, the dialog reports the doubled bonus, 200
        // becoming 400.
        AdTool.getAdTool().setTestRewardResult(true);
        reward.findViewById(R.id.dialog_video_button).performClick();
        advanceUntil(() -> texts(reward).contains("翻倍奖励已到账"), 10000);
        assertEquals("{\"lottery_type\":\"scratch_in_card\",\"card_num\":\"card_7\"}", lastBody("lottery/close_video"));
        assertTrue(texts(reward).contains("+400金币"));
        reward.findViewById(R.id.dialog_confirm).performClick();
        assertTrue(card.isFinishing());
        // Destroying the finished card must not send a second update_home; the 200 ms idle gives
        // any late broadcast time to arrive before the count is checked.
        controller.pause().stop().destroy();
        idleFor(200);
        assertEquals("update_home goes out once", 1, updates.get());
    }

    @Test
    public void cashPrizesAndABonusOfBothKindsAreShownInYuan() throws Exception {
        File data = SampleDataCopy.serve(this);
        // Cash variant: the page's slave_prize 0.5 shows as the flash amount in yuan, and the
        // launch reward 5 with type cash shows as 5 yuan.
        SampleDataCopy.put(data, "lottery/scratch_card_page", "{\"code\":1,\"message\":\"\",\"data\":{\"win_element_name\":"
                + "\"红包\",\"reward_type\":\"cash\",\"slave_prize\":0.5,\"master_element\":[{\"name\":\"红包\",\"icon\":\"\"}]}}");
        SampleDataCopy.put(data, "lottery/scratch_card_submit", "{\"code\":1,\"data\":{\"bonus_gold\":100,\"bonus_cash\":0.5}}");
        LotteryScratchActivity card = open("card_8", 5, "cash");
        assertEquals("5元现金", text(card, R.id.tv_reward));
        assertEquals("0.5元现金", text(card, R.id.tv_flash_coin));
        scratch(card.findViewById(R.id.scratch_top));
        Dialog reward = scratch(card.findViewById(R.id.scratch_bottom));
        // The submit's gold and cash bonus are shown together: 100 coins equal to 0.5 yuan,
        // written with two decimals as 0.50.
        assertTrue(texts(reward).contains("+100金币=0.50元"));
    }

    @Test
    public void withoutAVideoTheBonusStaysAndASkippedVideoClosesTheCard() throws Exception {
        LotteryScratchActivity card = open("card_7", 1000, "gold");
        scratch(card.findViewById(R.id.scratch_top));
        Dialog reward = scratch(card.findViewById(R.id.scratch_bottom));

        // A null test reward stands for a failed ad: only a network toast appears, the dialog
        // stays up and the card stays open, so the same button can be tried again. This case comes
        // first because the skipped case below finishes the card.
        AdTool.getAdTool().setTestRewardResult(null);
        reward.findViewById(R.id.dialog_video_button).performClick();
        advanceUntil(() -> "网络异常，请稍后再试".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 3000);
        assertTrue(reward.isShowing());
        assertFalse(card.isFinishing());

        // False means the video was skipped: the card closes with a skip toast and close_video is
        // never requested, so the bonus stays undoubled.
        AdTool.getAdTool().setTestRewardResult(false);
        reward.findViewById(R.id.dialog_video_button).performClick();
        advanceUntil(card::isFinishing, 3000);
        assertEquals("跳过视频，翻倍失败", ShadowToast.getTextOfLatestToast().toString());
        assertFalse(requestedPaths().contains("lottery/close_video"));
    }

    @Test
    public void aRefusedOrFailedCardPageToasts() throws Exception {
        File data = SampleDataCopy.serve(this);
        // A refusal with code 0 still gets the generic network toast rather than the server's
        // message, and the page fields stay empty.
        SampleDataCopy.put(data, "lottery/scratch_card_page", "{\"code\":0,\"message\":\"活动已结束\"}");
        LotteryScratchActivity card = start("card_9", 10, "gold");
        advanceUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("网络异常，请稍后再试", ShadowToast.getTextOfLatestToast().toString());
        assertEquals("", text(card, R.id.tv_name));

        // Cleared so that the wait below sees the second card's toast and not the one already
        // shown.
        ShadowToast.reset();
        // With the backend down the page request fails outright, and the same toast appears.
        backend.stop();
        start("card_9", 10, "gold");
        advanceUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("网络异常，请稍后再试", ShadowToast.getTextOfLatestToast().toString());
    }

    @Test
    public void leavingWithOneCardScratchedSubmitsNothing() throws Exception {
        AtomicInteger updates = countUpdateHome();
        LotteryScratchActivity card = open("card_7", 1000, "gold");
        ScratchView bottom = card.findViewById(R.id.scratch_bottom);
        // A tap alone clears too little to count.
        touch(bottom, MotionEvent.ACTION_DOWN, 40, 40);
        touch(bottom, MotionEvent.ACTION_UP, 40, 40);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        // One layer scratched, then back: leaving must neither submit nor broadcast update_home.
        scratch(card.findViewById(R.id.scratch_top));
        card.findViewById(R.id.img_back).performClick();
        assertTrue(card.isFinishing());
        controller.pause().stop().destroy();
        // The idle lets any request or broadcast posted during teardown go out before the checks.
        idleFor(300);
        assertFalse(requestedPaths().contains("lottery/scratch_card_submit"));
        assertEquals(0, updates.get());
    }

    @Test
    public void theHelpButtonShowsTheRules() throws Exception {
        LotteryScratchActivity card = open("card_7", 1000, "gold");
        card.findViewById(R.id.img_hint).performClick();
        // The rules dialog is the latest dialog Robolectric recorded after the click; its confirm
        // button dismisses it.
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing() && texts(hint).contains("玩法说明"));
        hint.findViewById(R.id.tv_hint_confirm).performClick();
        assertFalse(hint.isShowing());
    }

    // ------------------------------------------------------------------ helpers

    private LotteryScratchActivity start(String cardNum, int reward, String type) {
        // Launches through the static entry point from a bare host activity, so the card receives
        // exactly the extras a real caller would build; the recorded intent then builds and sets
        // up the real card.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LotteryScratchActivity.startLotteryActivity(host, cardNum, reward, type);
        Intent started = shadowOf(host).getNextStartedActivity();
        controller = Robolectric.buildActivity(LotteryScratchActivity.class, started).setup();
        return controller.get();
    }

    /** Starts the card and waits until its page is filled and laid out. */
    private LotteryScratchActivity open(String cardNum, int reward, String type) throws Exception {
        LotteryScratchActivity card = start(cardNum, reward, type);
        RecyclerView elements = card.findViewById(R.id.recyvlerview);
        // Waits until every adapter item has a child view and neither the list nor the bottom
        // layer has a layout pending; scratch needs real sizes and asserts them.
        advanceUntil(() -> elements.getAdapter() != null && elements.getChildCount() == elements.getAdapter().getItemCount()
                && !elements.isLayoutRequested() && !card.findViewById(R.id.scratch_bottom).isLayoutRequested(), 10000);
        return card;
    }

    /** Wipes over the whole layer in one stroke; returns the reward dialog once the second layer is off. */
    private static Dialog scratch(ScratchView layer) throws Exception {
        int w = layer.getWidth(), h = layer.getHeight();
        assertTrue(w > 0 && h > 0);
        touch(layer, MotionEvent.ACTION_DOWN, 0, 0);
        // Serpentine stroke: rows 30 px apart, points 20 px apart, even rows left to right and odd
        // rows right to left, so consecutive moves stay adjacent. For w = 100 and h = 100 the rows
        // run at y = 0, 30, 60, 90, 120 with six points each; the row past h covers the bottom
        // edge.
        for (int y = 0; y <= h + 30; y += 30) {
            for (int x = 0; x <= w; x += 20) {
                touch(layer, MotionEvent.ACTION_MOVE, (y / 30) % 2 == 0 ? x : w - x, y);
            }
        }
        touch(layer, MotionEvent.ACTION_UP, w, h);
        // The top layer alone opens nothing, so there is no dialog to wait for.
        if (layer.getId() == R.id.scratch_top) {
            return null;
        }
        // Waits until the latest dialog carries the reward heading, then returns that dialog.
        advanceUntil(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog()).contains("恭喜获得"), 10000);
        return ShadowDialog.getLatestDialog();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same instant; the meta state is zero.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static AtomicInteger countUpdateHome() {
        AtomicInteger count = new AtomicInteger();
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // Counts every update_home on the application's local broadcast manager; the receiver
        // stays registered for the rest of the test.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                count.incrementAndGet();
            }
        }, new IntentFilter("update_home"));
        return count;
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the id does not name a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> texts(Dialog dialog) {
        return shownTexts(dialog.getWindow().getDecorView());
    }

    private static void advanceUntil(Callable<Boolean> condition, long ms) throws Exception {
        idleUntil(() -> {
            // Each poll first runs the main looper forward 50 ms so posted and delayed tasks fire,
            // then checks the condition, until the base helper's timeout of ms runs out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        }, ms);
    }
}
