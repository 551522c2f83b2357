/*
 * Checks the daily lucky box screen against the served reward/lucky_box_info, which gives three
 * boxes. start builds the screen from a plain intent, as BoxRewardItemAdapter does, and waits
 * until all three list rows are laid out, so every test can index rows 0 to 2. Opening row 1 and
 * pressing level 1 each post {"level":"2"}. The last two tests edit or swap the served replies to
 * check reloads and refusals.
 */
package com.calbeto.wzking.home.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calbeto.wzking.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * The daily lucky boxes (reward/lucky_box_info), started as BoxRewardItemAdapter starts it: its
 * list (LottieItemAdapter) opens a ready box with reward/lucky_box {level}; its level strip
 * (LevelBoxProgressView, LuckyLevelListAdapter) shows a box's prizes from game/lucky_box_detail.
 */
public class DailyLottieActivityTest extends AnswerPageTestBase {

    private DailyLottieActivity start() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DailyLottieActivity.class);
        DailyLottieActivity screen = Robolectric.buildActivity(DailyLottieActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.lottie_recycler);
        await(() -> list.getChildCount() == 3, 10000);
        return screen;
    }

    @Test
    public void readyBoxOpensToItsRewardAndTheOthersSayWhy() throws Exception {
        DailyLottieActivity screen = start();
        RecyclerView list = screen.findViewById(R.id.lottie_recycler);
        // Row 0 is already open and row 2 still needs 7 more right answers, so only row 1 can be
        // opened. The tip under the list counts the 2 answers left to the next box.
        assertEquals("答对6题", text(list.getChildAt(1), R.id.tv_title));
        assertEquals("再答对2题可开下一个宝箱", text(screen.getWindow().getDecorView(), R.id.tv_recycle_guess_tips));

        list.getChildAt(0).performClick();
        assertEquals("宝箱已打开了哦", ShadowToast.getTextOfLatestToast());
        list.getChildAt(2).performClick();
        assertEquals("再答对7题可开启", ShadowToast.getTextOfLatestToast());

        list.getChildAt(1).performClick();
        await(() -> latestDialog() != null && texts(latestDialog()).contains("宝箱已开启"), 10000);
        assertEquals("{\"level\":\"2\"}", lastBody("reward/lucky_box"));
        List<String> shown = texts(latestDialog());
        assertTrue(shown.toString(), shown.contains("+100金币") && shown.contains("第2个宝箱"));
    }

    @Test
    public void levelShowsTheBoxPrizesFromItsDetail() throws Exception {
        DailyLottieActivity screen = start();
        RecyclerView levels = screen.findViewById(R.id.recycler_cg_progress);
        await(() -> levels.getChildCount() == 3, 10000);
        assertEquals("2", text(levels.getChildAt(1), R.id.tv_level));

        levels.getChildAt(1).performClick();
        await(() -> latestDialog() != null && texts(latestDialog()).contains("碎片x5"), 10000);
        assertEquals("{\"level\":\"2\"}", lastBody("game/lucky_box_detail"));
        List<String> shown = texts(latestDialog());
        assertTrue(shown.toString(), shown.contains("宝箱奖励") && shown.contains("可开启"));
    }

    /**
     * A box whose countdown ends reloads the list; the countdowns of the old list stop with it, so
     * none of them ends later to reload once more.
     */
    @Test
    public void reloadStopsTheOldListsCountdowns() throws Exception {
        // The first two expire_time values of 0 become 5 and 2 seconds before the screen starts,
        // and the reply served after that has 60 on the first and 0 elsewhere. The 2-second
        // countdown ends first and causes the second lucky_box_info request. If the old 5-second
        // countdown kept running, it would end within the 5000 ms settle and cause a third.
        Path info = new File(serveData(), "reward/lucky_box_info.json").toPath();
        String json = new String(Files.readAllBytes(info), "UTF-8");
        Files.write(info, json.replaceFirst("\"expire_time\": 0", "\"expire_time\": 5")
                .replaceFirst("\"expire_time\": 0", "\"expire_time\": 2").getBytes("UTF-8"));
        start();
        Files.write(info, json.replaceFirst("\"expire_time\": 0", "\"expire_time\": 60").getBytes("UTF-8"));
        await(() -> count("reward/lucky_box_info") == 2, 10000);
        settle(5000);
        assertEquals(2, count("reward/lucky_box_info"));
    }

    @Test
    public void refusedOpeningShowsTheNetworkToast() throws Exception {
        // The refused reply brings the network toast, and the single request shows the click is
        // not sent again.
        serve("lucky_box_refused");
        DailyLottieActivity screen = start();
        ((RecyclerView) screen.findViewById(R.id.lottie_recycler)).getChildAt(1).performClick();
        await(() -> "网络异常，请稍后再试".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(1, count("reward/lucky_box"));
    }
}
