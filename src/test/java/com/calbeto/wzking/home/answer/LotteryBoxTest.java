/*
 * Checks the lucky box flow from the answer tab. openBoxInfo opens the box dialog and waits for
 * its three progress rows, column reads one text view from each laid-out row, and lotteryDialog
 * finds the showing spin dialog or returns null. A claimable row closes the info dialog and opens
 * LotteryBoxDialog, which posts box/box_draw and spins its wheel to the reply's position before it
 * shows the prize. Robolectric draws no frames by itself, so the tests call draw on the wheel
 * inside await to drive the spin to its end.
 */
package com.calbeto.wzking.home.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calbeto.wzking.R;
import com.calbeto.wzking.home.HomeActivity;
import com.calbeto.wzking.lottery.LotteryBoxDialogView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import app.dialog.LotteryBoxDialog;

/**
 * The lucky box of the answer tab: box/box_info in its dialog (progress rows and prize cards), a
 * claimable row starts LotteryBoxDialog (box/box_draw_info, then box/box_draw), which spins to the
 * returned position and shows the prize; its lucky boxes lead on to DailyLottieActivity.
 */
public class LotteryBoxTest extends AnswerPageTestBase {

    private Dialog openBoxInfo(HomeActivity home) throws Exception {
        home.findViewById(R.id.box_view).performClick();
        // The wait needs the progress list as well as a showing dialog, so a different dialog on
        // top does not count.
        await(() -> latestDialog() != null && latestDialog().isShowing()
                && latestDialog().findViewById(R.id.dialog_box_progress_list) != null, 10000);
        Dialog info = latestDialog();
        RecyclerView rows = info.findViewById(R.id.dialog_box_progress_list);
        await(() -> rows.getChildCount() == 3, 10000);
        return info;
    }

    private static List<String> column(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static LotteryBoxDialog lotteryDialog() {
        // Only dialogs still showing count, so a dismissed spin dialog yields null, which the
        // refused-draw test waits for.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof LotteryBoxDialog && d.isShowing()) {
                return (LotteryBoxDialog) d;
            }
        }
        return null;
    }

    @Test
    public void claimableRowSpinsToTheReturnedPrizeWhoseBoxesLeadToTheDailyBoxes() throws Exception {
        HomeActivity home = startHome();
        Dialog info = openBoxInfo(home);
        RecyclerView rows = info.findViewById(R.id.dialog_box_progress_list);
        RecyclerView cards = info.findViewById(R.id.dialog_box_cards_list);
        await(() -> cards.getChildCount() == 3, 10000);
        assertEquals("[5/5, 8/10, 8/20]", column(rows, R.id.progress_tv).toString());
        assertEquals("[星空皮肤, 金币, 兑换卡]", column(cards, R.id.card_title).toString());

        // The rows read 5/5, 8/10 and 8/20. The first is full and can be claimed. The second is 2
        // short of 10, which is the number in the toast.
        rows.getChildAt(1).findViewById(R.id.btn_status).performClick();
        assertEquals("继续答对2道题可领取哦～", ShadowToast.getTextOfLatestToast());
        rows.getChildAt(0).findViewById(R.id.btn_status).performClick();
        // Waits for the reply to start the wheel, not just for the request to arrive.
        await(() -> count("box/box_draw") == 1 && lotteryDialog() != null
                && ReflectionHelpers.<Boolean>getField(lotteryDialog().findViewById(R.id.lotteryview), "started"), 10000);
        assertFalse(info.isShowing());
        // The draw posts the claimed row's index, "0" for the first row.
        assertEquals("{\"index\":\"0\"}", lastBody("box/box_draw"));
        LotteryBoxDialog lottery = lotteryDialog();
        LotteryBoxDialogView wheel = lottery.findViewById(R.id.lotteryview);
        assertEquals(1, wheel.getLuckNum()); // position 2 of the reply, counted from 0

        // Robolectric draws no window, so the test draws the wheel each frame as the screen would.
        Bitmap screen = Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888);
        // Each poll draws one frame onto an off-screen bitmap and then checks for the prize
        // dialog, so the spin moves on only as fast as await polls. 30000 leaves room for a full
        // spin.
        await(() -> {
            wheel.draw(new Canvas(screen));
            return texts(latestDialog()).contains("恭喜获得");
        }, 30000);
        Dialog prize = latestDialog();
        // The spin dialog is closed once the prize dialog is up.
        assertFalse(lottery.isShowing());
        assertTrue(texts(prize).toString(), texts(prize).contains("金币") && texts(prize).contains("x100"));

        RecyclerView boxes = prize.findViewById(R.id.dialog_recycler);
        await(() -> boxes.getChildCount() == 3, 10000);
        boxes.getChildAt(1).findViewById(R.id.tv_btn).performClick(); // the box that can be opened
        // Opening that box starts DailyLottieActivity and closes the prize dialog.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(DailyLottieActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(prize.isShowing());
    }

    @Test
    public void refusedDrawClosesTheBoxWithoutAPrize() throws Exception {
        serve("box_draw_refused");
        HomeActivity home = startHome();
        Dialog info = openBoxInfo(home);
        RecyclerView rows = info.findViewById(R.id.dialog_box_progress_list);
        rows.getChildAt(0).findViewById(R.id.btn_status).performClick();
        await(() -> count("box/box_draw") == 1, 10000);
        // After the refused draw the spin dialog closes. The settle gives any late prize dialog
        // time to appear, and no reward/lucky_box_info request shows that the prize's box list
        // never loaded.
        await(() -> lotteryDialog() == null, 10000);
        settle(3000);
        assertFalse(texts(latestDialog()).contains("恭喜获得"));
        assertEquals(0, count("reward/lucky_box_info"));
    }

    @Test
    public void onceStoppedTheWheelSpinsNoMore() throws Exception {
        RecyclerView rows = openBoxInfo(startHome()).findViewById(R.id.dialog_box_progress_list);
        rows.getChildAt(0).findViewById(R.id.btn_status).performClick();
        await(() -> lotteryDialog() != null, 10000);
        LotteryBoxDialog lottery = lotteryDialog();
        LotteryBoxDialogView wheel = lottery.findViewById(R.id.lotteryview);
        // Each frame notes where the lit card is drawn, or "" when none is.
        String[] lit = {""};
        // The canvas draws nothing. It only notes where the wheel's selectedZoomBitmap is placed,
        // read through reflection, which marks the lit card.
        Canvas canvas = new Canvas(Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                if (bitmap == ReflectionHelpers.getField(wheel, "selectedZoomBitmap")) {
                    lit[0] = left + "," + top;
                }
            }
        };
        List<String> frames = new ArrayList<>();
        // Frames are recorded until the spin dialog closes.
        await(() -> {
            lit[0] = "";
            wheel.draw(canvas);
            frames.add(lit[0]);
            return !lottery.isShowing();
        }, 30000);
        // stop is the first frame that shows the lit card in the same place as the frame before,
        // where the wheel has come to rest. For example, frames "", "0,0", "80,0", "80,0", "",
        // "80,0" give stop 3.
        int stop = 1;
        while (frames.get(stop).isEmpty() || !frames.get(stop).equals(frames.get(stop - 1))) {
            stop++;
        }
        // After that frame the card may blink off, but it must never light up at another place,
        // which would mean the wheel moved again.
        for (String frame : frames.subList(stop, frames.size())) {
            assertTrue(frames.toString(), frame.isEmpty() || frame.equals(frames.get(stop)));
        }
    }
}
