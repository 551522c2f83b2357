/*
 * Robolectric tests of the lucky-draw wheel dialog, which TaskItemHandler.handleWithdrawClick
 * opens from a type-1 withdraw entry with a given countdown. Each test logs in through
 * AccountManager, opens the dialog with open(), and reads what LotteryDialogView paints by drawing
 * it onto the recording Drawn canvas, which sorts text and bitmap calls into a 3x3 grid. spin
 * steps the main looper until the wheel closes and returns the last cell drawn as lit. The tests
 * then check that cell, the requests sent to the reward paths and the result dialog or toast.
 * freshState clears static state before each test, because the prize list and the throttle outlive
 * a single test.
 */
package com.calbeto.wzking.lottery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.calbeto.wzking.AppTestBase;
import com.calbeto.wzking.R;
import com.calbeto.wzking.SampleDataCopy;
import com.calbeto.wzking.home.me.entity.RewardInfoEntity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import app.dialog.AccountManager;
import app.dialog.ClickThrottle;
import app.dialog.LotteryDialog;
import app.dialog.LotteryHolder;
import app.dialog.TaskItemHandler;

/** The lucky-draw wheel, opened from the my-page withdraw entry of type 1. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LotteryDialogTest extends AppTestBase {

    /** The sample prizes in grid order: server ring 0,1,2 / 7,centre,3 / 6,5,4. */
    private static final String[] SAMPLE_GRID = {"100金币", "0.3元", "50金币", "1兑换卡", "", "5碎片", "10金币", "1元", "20金币"};

    /**
     * The activity that every withdraw click is made from, so every dialog belongs to it.
     */
    private Activity host;

    @Before
    public void freshState() throws Exception {
        // The prize list is static and kept once loaded (the last assertions of the refused-list
        // test show this), so clearing it makes each test request the list again.
        LotteryHolder.lotteryInfos = null;
        // The throttle remembers the last click of an earlier test, whose clock has been reset.
        Field last = ClickThrottle.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // The field is static, so setLong is called with a null target.
        last.setLong(null, 0L);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void drawStopsOnTheServersPrizeAndShowsIt() throws Exception {
        login();
        // 3600_000 ms is one hour. Depending on how far the looper has been advanced, the
        // countdown reads 01:00:00 or 00:59:ss.
        LotteryDialog dialog = open(3600_000L);
        LotteryDialogView wheel = dialog.findViewById(R.id.lotteryview);
        // Polls until the top-left cell has text, which only happens once the prize list reply has
        // been drawn.
        advanceUntil(() -> !drawn(wheel).texts[0].isEmpty(), 10000);
        assertArrayEquals(SAMPLE_GRID, drawn(wheel).texts);
        String countDown = ((TextView) dialog.findViewById(R.id.lucky_count_down)).getText().toString();
        assertTrue(countDown, countDown.matches("01:00:00|00:59:\\d\\d"));

        tapCentre(wheel);
        // A second tap while the wheel turns must not start another draw, as the frequency of 1
        // below confirms.
        tapCentre(wheel);
        // Cell 2 is the top-right cell, which holds the third sample prize (50 coins). This
        // matches the "+50" line in the result dialog.
        assertEquals(2, spin(dialog, wheel));
        // The body sends the entry's level, 2, as a string.
        assertEquals("{\"level\":\"2\"}", lastBody("reward/lucky_draw"));
        assertEquals(1, Collections.frequency(requestedPaths(), "reward/lucky_draw"));
        // The wheel has already closed, so the latest dialog is the result dialog.
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result.isShowing());
        assertTrue(shownTexts(result.getWindow().getDecorView()).containsAll(
                java.util.Arrays.asList("恭喜获得", "+50金币", "下次可抽第2档")));
    }

    @Test
    public void aPrizeOtherThanCashOrGoldShowsTheDrawnCellsReward() throws Exception {
        File data = SampleDataCopy.serve(this);
        // tx_type card is neither cash nor gold, so the result dialog shows the reply's reward
        // text next to the level-2 line.
        SampleDataCopy.put(data, "reward/lucky_draw", "{\"code\":1,\"message\":\"\",\"data\":"
                + "{\"rotary_index\":8,\"next_level\":3,\"tx_type\":\"card\",\"reward\":\"兑换卡x1\"}}");
        login();
        LotteryDialog dialog = open(3600_000L);
        LotteryDialogView wheel = dialog.findViewById(R.id.lotteryview);
        advanceUntil(() -> !drawn(wheel).texts[0].isEmpty(), 10000);
        tapCentre(wheel);
        // Ring step 7 is the left cell of the middle row, which holds the server's eighth prize.
        assertEquals(3, spin(dialog, wheel));
        assertTrue(shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).containsAll(
                java.util.Arrays.asList("恭喜抽中", "兑换卡x1", "第2档抽奖奖励")));
    }

    @Test
    public void aRefusedOrFailedDrawToastsAndClosesTheWheel() throws Exception {
        File data = SampleDataCopy.serve(this);
        login();
        // Each row is a draw reply and the start of the toast it should cause. A null reply means
        // the backend is stopped, so the request fails and the toast starts with onError.
        String[][] cases = {{"{\"code\":0,\"message\":\"今日抽奖次数已用完\"}", "今日抽奖次数已用完"},
                {"{\"code\":-2,\"message\":\"\"}", "抽奖失败"}, {null, "onError"}};
        for (String[] c : cases) {
            if (c[0] == null) {
                // Stopping the backend is the last case, since every later request would fail as
                // well.
                backend.stop();
            } else {
                SampleDataCopy.put(data, "reward/lucky_draw", c[0]);
            }
            LotteryDialog dialog = open(3600_000L);
            LotteryDialogView wheel = dialog.findViewById(R.id.lotteryview);
            // The wheel is only tapped once it has a width, because tapCentre aims at half the
            // width and half the height.
            advanceUntil(() -> wheel.getWidth() > 0, 10000);
            tapCentre(wheel);
            // A refused or failed draw must close the wheel; if it doesn't, the loop stops polling
            // after 10 s.
            advanceUntil(() -> !dialog.isShowing(), 10000);
            assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith(c[1]));
        }
    }

    @Test
    public void aRefusedPrizeListLeavesTheGridEmptyAndIsAskedForAgain() throws Exception {
        File data = SampleDataCopy.serve(this);
        // A code-0 reply refuses the prize list, so the holder stays empty.
        SampleDataCopy.put(data, "reward/lucky_draw_info", "{\"code\":0,\"message\":\"busy\",\"data\":{}}");
        login();
        LotteryDialog first = open(3600_000L);
        advanceUntil(() -> requestedPaths().contains("reward/lucky_draw_info"), 10000);
        // After the request is seen, another 500 ms lets its reply be handled before the grid is
        // read.
        idleFor(500);
        // All nine cells, the centre included, draw no text.
        assertArrayEquals(new String[]{"", "", "", "", "", "", "", "", ""}, drawn(first.findViewById(R.id.lotteryview)).texts);
        first.dismiss();

        // restore puts the sample reply back, so the second wheel's request succeeds.
        SampleDataCopy.restore(data, "reward/lucky_draw_info");
        LotteryDialogView wheel = open(3600_000L).findViewById(R.id.lotteryview);
        advanceUntil(() -> !drawn(wheel).texts[0].isEmpty(), 10000);
        assertArrayEquals(SAMPLE_GRID, drawn(wheel).texts);
        // Once loaded, the list is kept for the next wheel.
        ShadowDialog.getLatestDialog().dismiss();
        LotteryDialogView third = open(3600_000L).findViewById(R.id.lotteryview);
        advanceUntil(() -> third.getWidth() > 0, 10000);
        assertArrayEquals(SAMPLE_GRID, drawn(third).texts);
        // Only two info requests were made: the refused one and the one that loaded; the third
        // wheel reused the kept list.
        assertEquals(2, Collections.frequency(requestedPaths(), "reward/lucky_draw_info"));
    }

    @Test
    public void whenTheCountdownEndsTheWheelTakesNoDrawAndClosesOnOutsideTap() throws Exception {
        login();
        // A 3000 ms countdown, so the four seconds idled below take it past its end.
        LotteryDialog dialog = open(3000L);
        LotteryDialogView wheel = dialog.findViewById(R.id.lotteryview);
        // While the countdown runs, a tap outside does not close the dialog.
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        advanceUntil(() -> !drawn(wheel).texts[0].isEmpty(), 10000);
        // Cell 4 is the centre of the grid, which shows this text once the countdown has ended.
        assertEquals("已结束", drawn(wheel).texts[4]);
        assertTrue(shadowOf(dialog).isCancelableOnTouchOutside());
        tapCentre(wheel);
        idleFor(300);
        // A tap on the centre after the end sends no draw request.
        assertFalse(requestedPaths().contains("reward/lucky_draw"));
    }

    @Test
    public void aTouristIsAskedToSignInInstead() throws Exception {
        // The info refresh that follows the login also says tourist, so its reply can't undo it.
        serveData("tourist_user");
        // Logging out first makes loginAsTourist start from a state without an account.
        AccountManager.getInstance().logoutAccount(true);
        AccountManager.getInstance().loginAsTourist();
        advanceUntil(() -> requestedPaths().contains("behaviors/info"), 10000);
        idleFor(500);
        assertTrue(AccountManager.getInstance().isTourist());
        // click is called directly, so countDownMs keeps its default of 0 because open was never
        // called here.
        click();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertFalse(shown instanceof LotteryDialog);
        // The dialog shown in its place is recognised as the sign-in dialog by the view id it
        // contains.
        assertTrue(shown.isShowing() && shown.findViewById(R.id.dialog_login_wechat) != null);
        assertFalse(requestedPaths().contains("reward/lucky_draw_info"));
    }

    // ------------------------------------------------------------------ helpers

    private void login() throws Exception {
        AccountManager.getInstance().autoLogin(null, -1, -1);
        // The wait lasts until the user info was requested and the account is no longer a tourist,
        // so every test starts as a signed-in user.
        advanceUntil(() -> requestedPaths().contains("behaviors/info") && !AccountManager.getInstance().isTourist(), 10000);
    }

    private void click() throws Exception {
        // The entry has withdraw_type 1 and level 2, and that level is what the draw request
        // sends.
        RewardInfoEntity entry = new Gson().fromJson(
                "{\"withdraw_type\":1,\"level\":2,\"extract_type\":\"lucky\"}", RewardInfoEntity.class);
        // One second of looper time passes before each click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TaskItemHandler.handleWithdrawClick(host, entry, countDownMs);
    }

    /**
     * Set by open and read by click, so a test that only calls click gets the value the last open
     * set, or 0.
     */
    private long countDownMs;

    private LotteryDialog open(long countDown) throws Exception {
        countDownMs = countDown;
        click();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the click opened a lucky-draw wheel that is showing.
        assertTrue(dialog instanceof LotteryDialog && dialog.isShowing());
        return (LotteryDialog) dialog;
    }

    /** Lets the wheel run until it closes; returns the grid cell lit last. */
    private static int spin(LotteryDialog dialog, LotteryDialogView wheel) throws Exception {
        // Stays -1 if the dialog closes before any frame is read.
        int lit = -1;
        long end = System.currentTimeMillis() + 30000;
        // The limit of 30 s is in real time, because each step advances the looper by 40 ms and
        // also sleeps 2 ms of real time, so other threads can run.
        while (dialog.isShowing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            Thread.sleep(2);
            // The lit cell is only read while the dialog shows, so the value returned comes from
            // the last frame before it closed.
            if (dialog.isShowing()) {
                lit = drawn(wheel).lit;
            }
        }
        assertFalse("the wheel did not stop", dialog.isShowing());
        return lit;
    }

    private static void tapCentre(LotteryDialogView wheel) {
        long t = SystemClock.uptimeMillis();
        // With width 0 both coordinates are 0, so the tap lands at the top-left corner.
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        // A down and an up event at the same point, 50 ms apart in event time, make one tap.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void advanceUntil(Callable<Boolean> condition, long ms) throws Exception {
        // Each poll runs 50 ms of main-looper time before checking the condition; ms is the time
        // limit passed on to idleUntil.
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        }, ms);
    }

    /** What the wheel draws: the texts of each grid cell and the cell drawn with another background. */
    private static final class Drawn extends Canvas {
        final String[] texts = new String[9];
        final Bitmap[] backgrounds = new Bitmap[9];
        final int width;
        int lit = -1;

        Drawn(int width, int height) {
            // createBitmap rejects a size of 0, so the backing bitmap is at least 1x1 even before
            // layout.
            super(Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888));
            this.width = width;
        }

        /**
         * Uses a third of the width as the cell side on both axes and clamps the row and column to
         * 0..2. For example, at width 300 the point (250, 120) gives row 1 and column 2, so cell
         * 5.
         */
        int cell(float x, float y) {
            int third = Math.max(width / 3, 1);
            return Math.min(2, (int) (y / third)) * 3 + Math.min(2, (int) (x / third));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            int i = cell(x, y);
            // When a cell receives several drawText calls, their texts are joined in drawing
            // order.
            texts[i] = texts[i] == null ? text : texts[i] + text;
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
            int i = cell(dst.exactCenterX(), dst.exactCenterY());
            // Only the first bitmap drawn into a cell is kept as its background.
            if (backgrounds[i] == null) {
                backgrounds[i] = bitmap;
            }
        }
    }

    private static Drawn drawn(LotteryDialogView wheel) {
        Drawn canvas = new Drawn(wheel.getWidth(), wheel.getHeight());
        // An unlaid-out wheel is not drawn, so every cell reads as empty text.
        if (wheel.getWidth() > 0) {
            wheel.draw(canvas);
        }
        for (int i = 0; i < 9; i++) {
            int same = 0;
            for (int j = 0; j < 9; j++) {
                // Compares bitmap objects by identity across the eight ring cells and leaves out
                // the centre. The count includes the cell itself, so a value of 1 means no other
                // ring cell shares its bitmap.
                same += i != 4 && j != 4 && canvas.backgrounds[i] == canvas.backgrounds[j] ? 1 : 0;
            }
            // The lit cell is the only ring cell with its own background. For example, if seven
            // cells share bitmap A and one has bitmap B, that one is lit; if no cell is unique,
            // lit stays -1.
            if (i != 4 && same == 1 && canvas.backgrounds[i] != null) {
                canvas.lit = i;
            }
        }
        for (int i = 0; i < 9; i++) {
            // Cells that received no text become "", so array comparisons and isEmpty checks never
            // meet null.
            canvas.texts[i] = canvas.texts[i] == null ? "" : canvas.texts[i];
        }
        return canvas;
    }
}
