/*
 * Checks the wish-skin blind box screen against served replies: how the answer tab opens it, how
 * its grid limits and sends wishes, how a ready box draws, and how search handles a blank
 * probability. item finds a grid row by its shown name, so tests press skins by name rather than
 * by position. readyBox builds the screen through BlindBoxActivity.startActivity with status 1,
 * the path both draw tests need. Toasts are read through ShadowToast, and requests through the
 * base class's count and lastBody.
 */
package com.calbeto.wzking.home.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calbeto.wzking.R;
import com.calbeto.wzking.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;


/**
 * The wish-skin blind box, reached from the blind-box entry of AnswerFragmentTest (the answer tab
 * when behaviors/config ab_flag is 1): up to three wishes go to blind/blind_update as a bare id
 * array, and a box that is ready draws (blind/blind_draw) to the skin it gave.
 */
public class BlindBoxActivityTest extends AnswerPageTestBase {

    /**
     * Only rows that are laid out are searched, so callers await the expected child count first. A
     * name that is not shown fails the test at once.
     */
    private static View item(RecyclerView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.item_blind_box_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no item " + name);
    }

    @Test
    public void entryOpensTheWishListWhichTakesAtMostThreeWishes() throws Exception {
        serve("answer_ab");
        HomeActivity home = startHome();
        boolean abTab = false;
        // Every fragment is checked, so the flag is true if any one of them is an
        // AnswerFragmentTest.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            abTab |= f instanceof AnswerFragmentTest;
        }
        assertTrue(abTab);
        View entry = home.findViewById(R.id.fragment_blind_box_rl);
        assertTrue(entry.isShown());
        entry.performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(BlindBoxActivity.class.getName(), started.getComponent().getClassName());

        // The started intent is replayed into a real build of the screen, so the screen gets
        // whatever extras the entry put on it.
        BlindBoxActivity box = Robolectric.buildActivity(BlindBoxActivity.class, started).setup().get();
        RecyclerView grid = box.findViewById(R.id.blind_box_recycler_view);
        await(() -> grid.getChildCount() == 4, 10000);
        TextView insert = box.findViewById(R.id.tv_insert);
        assertEquals("加入心愿单", insert.getText().toString());

        item(grid, "星空皮肤").performClick(); // chosen by the server; now none is
        insert.performClick();
        assertEquals("请选择心愿皮肤", ShadowToast.getTextOfLatestToast());
        // With no skin chosen, the first three presses select 星空皮肤, 海风皮肤 and 晨曦皮肤. The fourth,
        // 夜影皮肤, is refused with the limit toast, and nothing is sent before the insert button is
        // pressed.
        for (String name : new String[] {"星空皮肤", "海风皮肤", "晨曦皮肤", "夜影皮肤"}) {
            item(grid, name).performClick();
        }
        assertEquals("只可以选择3个心愿", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("blind/blind_update"));

        later(1000);
        insert.performClick();
        await(() -> "明日来领心愿皮肤".equals(insert.getText().toString()), 10000);
        // The wishes go as a bare JSON array of ids, b1 to b3 for the three skins chosen. The
        // crystal box in RareBoxActivityTest sends an object with a type instead.
        assertEquals("[\"b1\",\"b2\",\"b3\"]", lastBody("blind/blind_update"));
        assertEquals("添加心愿成功，明天记得来领取哦～", ShadowToast.getTextOfLatestToast());
    }

    /** A box that is ready (status 1), started by its own starter. */
    private static TextView readyBox() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BlindBoxActivity.startActivity(host, 1, 0);
        BlindBoxActivity box = Robolectric.buildActivity(BlindBoxActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        return box.findViewById(R.id.tv_insert);
    }

    @Test
    public void readyBoxDrawsToTheSkinItGave() throws Exception {
        TextView insert = readyBox();
        assertEquals("领取心愿皮肤", insert.getText().toString());
        // The draw is pressed only after blind_info has been requested, so the click comes once
        // the screen has asked for its box data.
        await(() -> count("blind/blind_info") > 0, 10000);

        insert.performClick();
        await(() -> latestDialog() != null && texts(latestDialog()).contains("恭喜抽中"), 10000);
        assertTrue(texts(latestDialog()).contains("星空皮肤"));
        // The wish draw posts an empty body, while the crystal draw posts {"type":"crystal"}.
        assertEquals("", lastBody("blind/blind_draw"));
    }

    /** A skin with no probability, found by the search in a reused row, shows no probability. */
    @Test
    public void searchedSkinShowsNoOtherSkinsProbability() throws Exception {
        // Blanking the probability of 40 in the served box data leaves one skin with none.
        // Searching 夜影 then shows that skin in a reused row, whose probability view must be GONE
        // rather than keep an earlier value.
        edit(serveData(), "blind/blind_info.json", "\"probability\": \"40\"", "\"probability\": \"\"");
        BlindBoxActivity box = Robolectric.buildActivity(BlindBoxActivity.class).setup().get();
        RecyclerView grid = box.findViewById(R.id.blind_box_recycler_view);
        await(() -> grid.getChildCount() == 4, 10000);
        ((TextView) box.findViewById(R.id.blind_box_input_et)).setText("夜影");
        await(() -> grid.getChildCount() == 1, 10000);
        assertEquals(View.GONE, item(grid, "夜影皮肤").findViewById(R.id.item_blind_box_probability_tv).getVisibility());
    }

    @Test
    public void refusedDrawShowsTheFailureToast() throws Exception {
        serve("blind_draw_refused");
        TextView insert = readyBox();
        await(() -> count("blind/blind_info") > 0, 10000);
        insert.performClick();
        await(() -> "网络连接失败，请重试".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // settle gives any late reply time to arrive, so the null check proves the refused draw
        // opened no prize dialog.
        settle(2000);
        assertEquals(null, latestDialog());
    }

    @Test
    public void aRefreshBeforeAnyQuestionLoadsTheFirst() throws Exception {
        // The shared refresh check runs here with the blind-box fragment and the answer_ab
        // replies, and the first question it loads must bring up the blind box entry.
        View root = refreshAfterARefusedQuestion(AnswerFragmentTest.class, "answer_ab");
        await(() -> root.findViewById(R.id.fragment_blind_box_rl).isShown(), 10000);
    }
}
